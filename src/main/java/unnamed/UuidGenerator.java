/*
 * Builds an identifier string from ten bytes: four of whole seconds and two of leftover
 * milliseconds from the clock, two from a process-wide counter and two from the process id. These
 * are hex-encoded and joined with the first twelve characters of what CommonUtils.ˊ returns for
 * idManager.ˊ(). The result is kept in a static field, so each new instance replaces the string
 * that toString returns on every instance.
 */
package unnamed;

import io.fabric.sdk.android.services.common.CommonUtils;
import io.fabric.sdk.android.services.common.IdManager;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicLong;

final class UuidGenerator {
    private static String uuid;
    /**
     * Shared by all instances, so the first construction gets 1. The (short) cast keeps only the
     * low 16 bits, written high byte first, so 65537 also writes 00 01.
     */
    private static final AtomicLong sequence = new AtomicLong(0);

    public UuidGenerator(IdManager idManager) {
        byte[] uuidBytes = new byte[10];
        fillTimeBytes(uuidBytes);

        long seq = sequence.incrementAndGet();
        ByteBuffer seqBuf = ByteBuffer.allocate(2);
        seqBuf.putShort((short) seq);
        seqBuf.order(ByteOrder.BIG_ENDIAN);
        ((Buffer) seqBuf).position(0);
        byte[] seqArray = seqBuf.array();
        uuidBytes[6] = seqArray[0];
        uuidBytes[7] = seqArray[1];

        // shortValue keeps the low 16 bits of the pid, e.g. 70000 becomes 4464 (0x1170), written
        // as bytes 11 70.
        long pid = Integer.valueOf(android.os.Process.myPid()).shortValue();
        ByteBuffer pidBuf = ByteBuffer.allocate(2);
        pidBuf.putShort((short) pid);
        pidBuf.order(ByteOrder.BIG_ENDIAN);
        ((Buffer) pidBuf).position(0);
        byte[] pidArray = pidBuf.array();
        uuidBytes[8] = pidArray[0];
        uuidBytes[9] = pidArray[1];

        String macSha = CommonUtils.ˊ(idManager.ˊ());
        String uuidStr = CommonUtils.hexify(uuidBytes);
        // The split points 12, 16 and 20 take bytes 0-5, 6-7 and 8-9, at two hex characters per
        // byte.
        uuid = String.format(Locale.US, "%s-%s-%s-%s", uuidStr.substring(0, 12),
                uuidStr.substring(12, 16),
                uuidStr.subSequence(16, 20),
                macSha.substring(0, 12)).toUpperCase(Locale.US);
    }

    private static void fillTimeBytes(byte[] bytes) {
        Date date = new Date();
        long millis = date.getTime();
        // For 1234567 ms this gives 1234 seconds and 567 left over; the remainder stays within 0
        // to 999 for a non-negative clock.
        long seconds = millis / 1000;
        millis = millis % 1000;

        ByteBuffer secBuf = ByteBuffer.allocate(4);
        secBuf.putInt((int) seconds);
        secBuf.order(ByteOrder.BIG_ENDIAN);
        ((Buffer) secBuf).position(0);
        byte[] secArray = secBuf.array();
        bytes[0] = secArray[0];
        bytes[1] = secArray[1];
        bytes[2] = secArray[2];
        bytes[3] = secArray[3];

        ByteBuffer milliBuf = ByteBuffer.allocate(2);
        milliBuf.putShort((short) millis);
        milliBuf.order(ByteOrder.BIG_ENDIAN);
        ((Buffer) milliBuf).position(0);
        byte[] milliArray = milliBuf.array();
        bytes[4] = milliArray[0];
        bytes[5] = milliArray[1];
    }

    @Override
    public final String toString() {
        return uuid;
    }
}
