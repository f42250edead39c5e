/*
 * Encodes byte arrays to Base64 text with a caller-given 64-character alphabet, optional padding
 * character and line length. The constructor fills the forward alphabet and a reverse lookup
 * table, and the copy constructors reuse another encoder's tables with new padding and line
 * settings. encode feeds whole 3-byte groups to encodeBlock, writes an escaped line break after
 * each line's worth of groups, and passes a trailing 1 or 2 bytes to encodeTail.
 */
package unnamed;

import java.util.Arrays;

public final class Base64Encoder {
    /**
     * Indexed by character code: -1 for characters outside the alphabet, the 0 to 63 value for
     * alphabet characters, and -2 for the padding character when padding is on.
     */
    public final int[] reverseTable = new int[128];
    private final char[] alphabetChars;
    private final byte[] alphabetBytes;
    final String name;
    public final boolean usePadding;
    public final char paddingChar;
    final int maxLineLength;

    public Base64Encoder(String name, String base64Alphabet, boolean usePad, char padChar, int maxLineLen) {
        this.alphabetChars = new char[64];
        this.alphabetBytes = new byte[64];
        this.name = name;
        this.usePadding = usePad;
        this.paddingChar = padChar;
        this.maxLineLength = maxLineLen;
        int alphaLen = base64Alphabet.length();
        if (alphaLen != 64) {
            throw new IllegalArgumentException("Base64Alphabet length must be exactly 64 (was " + alphaLen + ")");
        }
        base64Alphabet.getChars(0, alphaLen, this.alphabetChars, 0);
        Arrays.fill(this.reverseTable, -1);
        for (int i = 0; i < alphaLen; i++) {
            char alpha = this.alphabetChars[i];
            this.alphabetBytes[i] = (byte) alpha;
            this.reverseTable[alpha] = i;
        }
        if (usePad) {
            this.reverseTable[padChar] = -2;
        }
    }

    public Base64Encoder(Base64Encoder base, String name, boolean usePad, char padChar, int maxLineLen) {
        this.alphabetChars = new char[64];
        this.alphabetBytes = new byte[64];
        this.name = name;
        System.arraycopy(base.alphabetBytes, 0, this.alphabetBytes, 0, base.alphabetBytes.length);
        System.arraycopy(base.alphabetChars, 0, this.alphabetChars, 0, base.alphabetChars.length);
        System.arraycopy(base.reverseTable, 0, this.reverseTable, 0, base.reverseTable.length);
        this.usePadding = usePad;
        this.paddingChar = padChar;
        this.maxLineLength = maxLineLen;
    }

    public Base64Encoder(Base64Encoder base, String name) {
        this(base, name, base.usePadding, base.paddingChar, Integer.MAX_VALUE);
    }

    public final String encode(byte[] input, boolean addQuotes) {
        int inputEnd = input.length;
        // Reserves about 1.375 times the input to cover the 4/3 growth plus line breaks; 30 bytes
        // reserve 7+30+3 = 40 chars, exactly the 40 encoded chars.
        StringBuilder sb = new StringBuilder((inputEnd >> 2) + inputEnd + (inputEnd >> 3));
        if (addQuotes) {
            sb.append('\"');
        }
        int blocksBeforeBreak = this.maxLineLength >> 2;
        int inputPointer = 0;
        // The loop runs only while three whole bytes remain; 5 input bytes give one pass and leave
        // 2 for the tail.
        int safeInputEnd = inputEnd - 3;
        while (inputPointer <= safeInputEnd) {
            // The first byte keeps its sign extension, but encodeBlock's masks read only the low
            // 24 bits; later bytes are masked with 255 so their sign bits don't spill. Bytes 0x4D
            // 0x61 0x6E give 0x4D616E, split into indices 19, 22, 5, 46.
            int b24 = input[inputPointer++] << 8;
            b24 = (b24 | (input[inputPointer++] & 255)) << 8;
            encodeBlock(sb, b24 | (input[inputPointer++] & 255));
            // line break, written as an escaped "\n"
            if (--blocksBeforeBreak <= 0) {
                sb.append('\\');
                sb.append('n');
                blocksBeforeBreak = this.maxLineLength >> 2;
            }
        }
        int inputLeft = inputEnd - inputPointer;
        if (inputLeft > 0) {
            int b24 = input[inputPointer++] << 16;
            if (inputLeft == 2) {
                b24 |= (input[inputPointer] & 255) << 8;
            }
            encodeTail(sb, b24, inputLeft);
        }
        if (addQuotes) {
            sb.append('\"');
        }
        return sb.toString();
    }

    private void encodeBlock(StringBuilder sb, int input) {
        sb.append(this.alphabetChars[(input >> 18) & 63]);
        sb.append(this.alphabetChars[(input >> 12) & 63]);
        sb.append(this.alphabetChars[(input >> 6) & 63]);
        sb.append(this.alphabetChars[input & 63]);
    }

    /**
     * outputLength is the count of leftover input bytes, 1 or 2. With padding, one byte gives two
     * chars plus two pad chars and two bytes give three chars plus one; without padding they give
     * two or three chars.
     */
    private void encodeTail(StringBuilder sb, int input, int outputLength) {
        sb.append(this.alphabetChars[(input >> 18) & 63]);
        sb.append(this.alphabetChars[(input >> 12) & 63]);
        if (this.usePadding) {
            sb.append(outputLength == 2 ? this.alphabetChars[(input >> 6) & 63] : this.paddingChar);
            sb.append(this.paddingChar);
            return;
        }
        if (outputLength == 2) {
            sb.append(this.alphabetChars[(input >> 6) & 63]);
        }
    }

    public final String toString() {
        return this.name;
    }
}
