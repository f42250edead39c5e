/*
 * Serializes a crash or session report into the protobuf wire format, with each public method
 * appending one part: the session header, app, OS, device, identifiers and the session event with
 * its threads, exception chain, custom attributes and device state. Every length-delimited message
 * is written as tag, then byte length, then fields. The length is computed before any field is
 * written, mostly by a matching sizeOf method that must count exactly the fields its writer emits.
 * writeSessionEvent stores thread arrays, stack traces and process info in instance fields, and
 * the private thread and execution helpers read whatever that call stored. The API key for the app
 * message is looked up from the Context each time it is needed.
 */
package unnamed;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.crashlytics.android.core.CodedOutputStream;

import io.fabric.sdk.android.services.common.CommonUtils;
import io.fabric.sdk.android.services.common.IdManager;

import java.io.UnsupportedEncodingException;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * Writes session data in protobuf wire format. Tags are built with
 * {@code BitPacking.pack(field, wireType)}, where wire type 0 is varint,
 * 2 is length-delimited and 5 is fixed32.
 */
final class SessionProtobufWriter {
    /**
     * Used only to look up the API key for the app message.
     */
    private final Context context;
    /**
     * Written as field 3 of the identity message in writeThreads and counted by sizeOfIdentity.
     */
    private final EncodedString appVersion;
    /**
     * Installation id with every hyphen removed, or null when none was given; when null, field 4
     * of the identity message is left out by both writeThreads and sizeOfIdentity.
     */
    private final EncodedString installationId;
    /**
     * Depth limit for the cause chain. writeThrowable and sizeOfThrowable start the top throwable
     * at depth 1 and write causes in full while the depth is below this, so at most eight
     * throwables are written in full and any further causes become a single count.
     */
    private final int maxCauseDepth = 8;
    /**
     * Per-event state set at the start of writeSessionEvent. When non-null the execution message
     * gets a flag, and sizeOfExecution counts that flag under the same condition.
     */
    private ActivityManager.RunningAppProcessInfo appProcessInfo;
    /**
     * Stack traces for the other threads, matched to threads by index. It needs at least as many
     * entries as threads has, since both writeThreads and sizeOfThreads call get(index) for each
     * thread.
     */
    private List<StackTraceElement[]> threadStackTraces;
    /**
     * Frames of the crashed thread, written with importance 4 and the remapped flag set.
     */
    private StackTraceElement[] stackTrace;
    /**
     * Every other thread in the report, written after the crashed thread in array order.
     */
    private Thread[] threads;
    /**
     * Shared placeholder string used for both string fields of the signal message in writeThreads
     * and sizeOfThreads.
     */
    private static final EncodedString zeroValue = EncodedString.fromString("0");

    /**
     * Example: an installId of "ab-12-cd" is stored as "ab12cd", and a null installId leaves
     * installationId null instead of failing.
     */
    public SessionProtobufWriter(Context context, String installId, String appVersionName) {
        this.context = context;
        appVersion = EncodedString.fromString(appVersionName);
        installationId = installId == null ? null : EncodedString.fromString(installId.replace("-", ""));
    }

    /**
     * Writes the session header as top-level fields: the generator name as field 1, the session id
     * as field 2 and the start time as a varint field 3. These are plain fields with no enclosing
     * length, so no size method is involved.
     */
    public static void writeBeginSession(CodedOutputStream out, String sessionId, String generatorName, long startedAtSeconds) {
        out.ˊ(1, EncodedString.fromString(generatorName));
        out.ˊ(2, EncodedString.fromString(sessionId));
        out.ˊ(BitPacking.pack(3, 0));
        out.ˊ(startedAtSeconds);
    }

    /**
     * Write session app.
     *
     * @param cos                            CodedOutputStream
     * @param identifierSdkVersion           Identifier Sdk Version
     * @param appDisplayVersion              App display version
     * @param fabricBuildName                Fabric build name
     * @param installIdFromResourceGenerator Install id from resource generator
     * @param deliveryMechanism              Delivery Mechanism
     * @throws UnsupportedEncodingException If a value cannot be encoded.
     */
    public final void writeSessionApp(CodedOutputStream cos,
        String identifierSdkVersion,
        String appDisplayVersion,
        String fabricBuildName,
        String installIdFromResourceGenerator,
        int deliveryMechanism)
        throws UnsupportedEncodingException {
        // All four strings are encoded once up front so the same byte arrays are both counted by
        // sizeOfSessionApp and written below.
        EncodedString encodedIdentifierSDKVersion = EncodedString.fromString(identifierSdkVersion);
        EncodedString encodedDisplayVersion = EncodedString.fromString(appDisplayVersion);
        EncodedString encodedFabricBuildName = EncodedString.fromString(fabricBuildName);
        EncodedString encodedInstallationID = EncodedString.fromString(installIdFromResourceGenerator);

        // Field 7 opens the app message; its length has to be written before any of its fields,
        // which is why it is computed from the same encoded values.
        cos.ˊ(BitPacking.pack(7, 2));
        cos.ˊ(sizeOfSessionApp(
            encodedIdentifierSDKVersion,
            encodedDisplayVersion,
            encodedFabricBuildName,
            encodedInstallationID,
            deliveryMechanism));
        cos.ˊ(1, encodedIdentifierSDKVersion);
        cos.ˊ(2, encodedDisplayVersion);
        cos.ˊ(3, encodedFabricBuildName);
        // Field 5 is a nested organization message. The length written next is a field 1 tag plus
        // the encoded API key with its length prefix, matching organizationIdSize in
        // sizeOfSessionApp.
        cos.ˊ(BitPacking.pack(5, 2));
        // get the apiKey
        new ApiKeyProvider();
        // The key comes from readApiKey, and only when that is empty from readFallbackApiKey. If
        // both are empty the method throws when FabricLogger.isDebuggable() or
        // CommonUtils.ʾ(context) is true, and otherwise goes on after calling
        // FabricLogger.getLogger().
        String apiKey = ApiKeyProvider.readApiKey(context);
        if (TextUtils.isEmpty(apiKey)) {
            apiKey = ApiKeyProvider.readFallbackApiKey(context);
        }
        if (TextUtils.isEmpty(apiKey)) {
            if (FabricLogger.isDebuggable() || CommonUtils.ʾ(context)) {
                throw new IllegalArgumentException("Fabric could not be initialized, API key missing from AndroidManifest.xml. Add the following tag to your Application element \n\t<meta-data android:name=\"io.fabric.ApiKey\" android:value=\"YOUR_API_KEY\"/>");
            } else {
                FabricLogger.getLogger();
            }
        }
        EncodedString encodedOrganizationId = EncodedString.fromString(apiKey);
        cos.ˊ(CodedOutputStream.ˋ(BitPacking.pack(1, 0))
            + (CodedOutputStream.ˋ(encodedOrganizationId.bytes.length) + encodedOrganizationId.bytes.length) + 0);

        // the api key is resolved again for the organization id itself
        new ApiKeyProvider();
        // The same lookup is repeated to get the string that fills the organization message, so
        // the bytes written here come from the same two sources, in the same order, as the length
        // written above.
        String organizationApiKey = ApiKeyProvider.readApiKey(context);
        if (TextUtils.isEmpty(organizationApiKey)) {
            organizationApiKey = ApiKeyProvider.readFallbackApiKey(context);
        }
        if (TextUtils.isEmpty(organizationApiKey)) {
            if (FabricLogger.isDebuggable() || CommonUtils.ʾ(context)) {
                throw new IllegalArgumentException("Fabric could not be initialized, API key missing from AndroidManifest.xml. Add the following tag to your Application element \n\t<meta-data android:name=\"io.fabric.ApiKey\" android:value=\"YOUR_API_KEY\"/>");
            } else {
                FabricLogger.getLogger();
            }
        }
        cos.ˊ(organizationApiKey);

        // Field 10 closes the app message. sizeOfSessionApp counts a negative deliveryMechanism as
        // ten bytes.
        cos.ˊ(6, encodedInstallationID);
        // delivery mechanism
        cos.ˋ(10, deliveryMechanism);
    }

    /**
     * Writes the OS message as field 8: a fixed value 3 as field 1, the Android release as field
     * 2, the codename as field 3 and osFlag as a one-byte boolean field 4. The constant 3 must
     * stay in step with sizeOfOsInfo, which sizes that same literal.
     */
    public static void writeOsInfo(CodedOutputStream cos, boolean osFlag) {
        EncodedString release = EncodedString.fromString(Build.VERSION.RELEASE);
        EncodedString codename = EncodedString.fromString(Build.VERSION.CODENAME);
        cos.ˊ(BitPacking.pack(8, 2));
        cos.ˊ(sizeOfOsInfo(release, codename, osFlag));
        cos.ˋ(1, 3);
        cos.ˊ(2, release);
        cos.ˊ(3, codename);
        cos.ˊ(BitPacking.pack(4, 0));
        cos.ˊ(osFlag ? (byte) 1 : 0);
    }

    /**
     * Writes the device message as field 9 after sizing it with sizeOfDeviceInfo. The model,
     * manufacturer and unique id are encoded only when non-null, and the size method counts null
     * ones as zero bytes. The manufacturer and unique id fields are then skipped on write under
     * the same test.
     */
    public final void writeDeviceInfo(CodedOutputStream out, String appModel, int cores, String deviceModel, int availableProcessors, long ramSize, long diskSpace, boolean simulator, Map<IdManager.DeviceIdentifierType, String> ids, int platform, String deviceManufacturer, String uniqueId) {
        EncodedString encodedAppModel;
        EncodedString encodedDeviceModel;
        EncodedString encodedDeviceManufacturer;
        EncodedString encodedDeviceUniqueId;
        encodedAppModel = EncodedString.fromString(appModel);
        encodedDeviceModel = deviceModel == null ? null : EncodedString.fromString(deviceModel);
        encodedDeviceUniqueId = uniqueId == null ? null : EncodedString.fromString(uniqueId);
        encodedDeviceManufacturer = deviceManufacturer == null ? null : EncodedString.fromString(deviceManufacturer);
        out.ˊ(BitPacking.pack(9, 2));
        out.ˊ(sizeOfDeviceInfo(cores, encodedAppModel, encodedDeviceModel, availableProcessors, ramSize, diskSpace, simulator, ids, platform, encodedDeviceManufacturer, encodedDeviceUniqueId));
        out.ˊ(1, encodedAppModel);
        out.ˋ(3, cores);
        out.ˊ(4, encodedDeviceModel);
        out.ˊ(BitPacking.pack(5, 0));
        out.ˊ(availableProcessors);
        out.ˊ(BitPacking.pack(6, 0));
        out.ˊ(ramSize);
        out.ˊ(BitPacking.pack(7, 0));
        out.ˊ(diskSpace);
        out.ˊ(BitPacking.pack(10, 0));
        out.ˊ(simulator ? (byte) 1 : 0);
        // Each identifier becomes its own repeated field 11 entry: a nested message holding the
        // type's protobufIndex as field 1 and the value as field 2, with its length from
        // sizeOfIdentifier. Map iteration order decides the entry order, and sizeOfDeviceInfo
        // walks the same map so the totals agree.
        for (Map.Entry<IdManager.DeviceIdentifierType, String> entry : ids.entrySet()) {
            out.ˊ(BitPacking.pack(11, 2));
            IdManager.DeviceIdentifierType idfierType = entry.getKey();
            String idfierValue = entry.getValue();
            int sizeOfDeviceId = sizeOfIdentifier(idfierType, idfierValue);
            out.ˊ(sizeOfDeviceId);
            out.ˋ(1, entry.getKey().protobufIndex);
            out.ˊ(2, EncodedString.fromString(entry.getValue()));
        }
        out.ˊ(BitPacking.pack(12, 0));
        out.ˊ(platform);
        if (encodedDeviceManufacturer != null) {
            out.ˊ(13, encodedDeviceManufacturer);
        }
        if (encodedDeviceUniqueId != null) {
            out.ˊ(14, encodedDeviceUniqueId);
        }
    }

    /**
     * Writes the identifier message as top-level field 6. A null gmpAppId is encoded as an empty
     * string, so field 1 is always present, while a null installationUuid or firebaseInstanceId
     * drops field 2 or 3 entirely.
     */
    public static void writeIdentifierFields(CodedOutputStream out, String gmpAppId, String installationUuid, String firebaseInstanceId) {
        int[] types;
        EncodedString encodedGmpAppId;
        EncodedString encodedInstallationuuid;
        EncodedString encodedInstanceId;
        if (gmpAppId == null) {
            encodedGmpAppId = EncodedString.fromString("");
        } else {
            encodedGmpAppId = EncodedString.fromString(gmpAppId);
        }

        if (installationUuid == null) {
            encodedInstallationuuid = null;
        } else {
            encodedInstallationuuid = EncodedString.fromString(installationUuid);
        }

        if (firebaseInstanceId == null) {
            encodedInstanceId = null;
        } else {
            encodedInstanceId = EncodedString.fromString(firebaseInstanceId);
        }

        // The length is summed before anything is written because it must precede the fields. Each
        // present field adds its tag, the length prefix of its bytes and the bytes themselves. The
        // types array only carries the field number for each tag.
        int size = 0;

        types = new int[]{1, } ;
        size += CodedOutputStream.ˋ(BitPacking.pack(types[0],0));
        size += encodedGmpAppId.bytes.length + CodedOutputStream.ˋ(encodedGmpAppId.bytes.length);

        // The size and write steps use the same null tests, so a field is counted exactly when it
        // is written.
        if (installationUuid != null) {
            types = new int[]{2, } ;
            size += CodedOutputStream.ˋ(BitPacking.pack(types[0],0));
            size += encodedInstallationuuid.bytes.length + CodedOutputStream.ˋ(encodedInstallationuuid.bytes.length);
        }

        if (firebaseInstanceId != null) {
            types = new int[]{3, } ;
            size += CodedOutputStream.ˋ(BitPacking.pack(types[0],0));
            size += encodedInstanceId.bytes.length + CodedOutputStream.ˋ(encodedInstanceId.bytes.length);
        }

        out.ˊ(BitPacking.pack(6, 2));
        out.ˊ(size);

        out.ˊ(1, encodedGmpAppId);

        if (installationUuid != null) {
            out.ˊ(2, encodedInstallationuuid);
        }

        if (firebaseInstanceId != null) {
            out.ˊ(3, encodedInstanceId);
        }
    }

    /**
     * Writes the session event as top-level field 10. The thread, stack trace and process
     * arguments are saved into instance fields first because sizeOfSessionEvent reaches them
     * through sizeOfExecution and sizeOfThreads, and the write helpers read them again afterwards.
     * Reordering these steps would size or write the previous event's threads. linkedList must
     * hold one stack trace per entry of allThreads.
     */
    public final void writeSessionEvent(CodedOutputStream out, long timestamp, Thread exceptionThread, Throwable throwable, String sessionId, Thread[] allThreads, float batteryLevel, int batteryVelocity, boolean inProximity, int orientation, long availableMemory, long availableDisk, ActivityManager.RunningAppProcessInfo appProcessInfo, LinkedList linkedList, StackTraceElement[] stackTrace, PendingReport pendingReport, Map customAttributes) {
        this.appProcessInfo = appProcessInfo;
        this.threadStackTraces = linkedList;
        this.stackTrace = stackTrace;
        this.threads = allThreads;
        // The optional custom event payload is read from the report before its source is released.
        // A null result means field 6 is left out of both the size and the output.
        EncodedString encodedEventOneof = pendingReport.readContent();

        if (encodedEventOneof == null) {
            FabricLogger.getLogger();
        }
        // The report's source is handed to CommonUtils.ˊ and then set to null, so the report no
        // longer holds it once its content has been read.
        CommonUtils.ˊ(pendingReport.source);
        pendingReport.source = null;

        out.ˊ(BitPacking.pack(10, 2));
        out.ˊ(sizeOfSessionEvent(exceptionThread, throwable, sessionId, timestamp, customAttributes, batteryLevel, batteryVelocity, inProximity, orientation, availableMemory, availableDisk, encodedEventOneof));

        // Fields go out in ascending order: timestamp 1, session id 2, execution 3, device state 5
        // and the optional payload 6. sizeOfSessionEvent adds up the same set.
        out.ˊ(BitPacking.pack(1, 0));
        out.ˊ(timestamp);
        out.ˊ(2, EncodedString.fromString(sessionId));

        // orientation is passed in the signalNumber slot here, and sizeOfSessionEvent passes it to
        // sizeOfExecution the same way, so field 4 of the execution message carries that value on
        // both sides.
        writeExecution(out, exceptionThread, throwable, orientation, customAttributes);

        writeDeviceState(out, batteryLevel, batteryVelocity, inProximity, orientation, availableMemory, availableDisk);

        // Field 6 is a nested message whose only field is the payload as field 1. typeUrlSize is
        // that nested message's length and matches sizeOfEventEnc in sizeOfSessionEvent.
        if (encodedEventOneof != null) {
            out.ˊ(BitPacking.pack(6, 2));
            int typeUrlSize = CodedOutputStream.ˋ(BitPacking.pack(1, 0))
                + CodedOutputStream.ˋ(encodedEventOneof.bytes.length)
                + encodedEventOneof.bytes.length;
            out.ˊ(typeUrlSize);
            out.ˊ(1, encodedEventOneof);
        }
    }

    /**
     * Writes the execution message as field 3 of the event: the threads message, the custom
     * attributes, an optional process flag and field 4 from signalNumber. Its length comes from
     * sizeOfExecution, which takes the same arguments and reads the same appProcessInfo field.
     */
    private void writeExecution(CodedOutputStream out, Thread exceptionThread, Throwable throwable, int signalNumber, Map<String, String> customAttributes) {
        out.ˊ(BitPacking.pack(3, 2));
        out.ˊ(sizeOfExecution(exceptionThread, throwable, signalNumber, customAttributes));
        writeThreads(out, exceptionThread, throwable);
        // A null or empty map writes nothing here. sizeOfExecution skips a null map and adds
        // nothing for an empty one, so the two stay equal.
        if (customAttributes != null && customAttributes.isEmpty() == false) {
            writeCustomAttributes(out, customAttributes);
        }
        // The flag is true whenever the process importance is anything other than 100, the
        // platform's foreground importance. For example, an importance of 400 writes 1 and 100
        // writes 0. Without process info the field is left out, and sizeOfExecution drops its tag
        // and byte too.
        if (this.appProcessInfo != null) {
            boolean z;
            if (this.appProcessInfo.importance != 100) {
                z = true;
            } else {
                z = false;
            }
            out.ˊ(BitPacking.pack(3, 0));
            out.ˊ(z ? (byte) 1 : (byte) 0);
        }
        out.ˊ(BitPacking.pack(4, 0));
        out.ˊ(signalNumber);
    }

    /**
     * Writes the threads message as field 1 of the execution message, in this order: the crashed
     * thread with importance 4, every other thread with importance 0, the throwable chain as field
     * 2, a signal message as field 3 and an identity message as field 4. sizeOfThreads walks the
     * same parts, so any part added or dropped here must change there too.
     */
    private void writeThreads(CodedOutputStream out, Thread thread, Throwable throwable) {
        int index;
        out.ˊ(BitPacking.pack(1, 2));
        out.ˊ(sizeOfThreads(thread, throwable));
        writeThread(out, thread, this.stackTrace, 4, true);
        // threads and threadStackTraces are indexed together, so a list shorter than the array
        // makes get(index) throw.
        int length = this.threads.length;
        for (index = 0; index < length; index++) {
            writeThread(out, this.threads[index], this.threadStackTraces.get(index), 0, false);
        }
        // The throwable starts at depth 1 and is written as field 2 of the threads message; nested
        // causes use field 6 inside their parent.
        writeThrowable(out, throwable, 1, 2);
        out.ˊ(BitPacking.pack(3, 2));
        // The signal message always holds the placeholder string in fields 1 and 2 and zero in
        // field 3. Its length is assembled inline here and again in sizeOfThreads, and the two
        // expressions must match.
        int signalSize = CodedOutputStream.ˋ(BitPacking.pack(1, 0))
            + (CodedOutputStream.ˋ(zeroValue.bytes.length) + zeroValue.bytes.length) + 0;
        out.ˊ(signalSize
            + (CodedOutputStream.ˋ(BitPacking.pack(2, 0)) + (CodedOutputStream.ˋ(zeroValue.bytes.length) + zeroValue.bytes.length))
            + (CodedOutputStream.ˋ(BitPacking.pack(3, 0)) + CodedOutputStream.ˋ(0L)));
        out.ˊ(1, zeroValue);
        out.ˊ(2, zeroValue);
        out.ˊ(BitPacking.pack(3, 0));
        out.ˊ(0L);
        // The identity message uses zero for fields 1 and 2, the app version for field 3, and the
        // stripped installation id for field 4 when present; sizeOfIdentity makes the same
        // choices.
        out.ˊ(BitPacking.pack(4, 2));
        out.ˊ(sizeOfIdentity());
        out.ˊ(BitPacking.pack(1, 0));
        out.ˊ(0L);
        out.ˊ(BitPacking.pack(2, 0));
        out.ˊ(0L);
        out.ˊ(3, this.appVersion);
        if (this.installationId != null) {
            out.ˊ(4, this.installationId);
        }
    }

    /**
     * Each map entry becomes its own repeated field 2 entry: a nested message with the key as
     * field 1 and the value as field 2. A null value is written as an empty string, and the inline
     * size uses the same substitution so the length prefix matches. For example, key "k" with a
     * null value needs a tag, length 1 and one byte, then a tag and length 0.
     */
    private static void writeCustomAttributes(CodedOutputStream out, Map<String, String> customAttributes) {
        for (Map.Entry<String, String> pairs : customAttributes.entrySet()) {
            out.ˊ(BitPacking.pack(2, 2));
            String key = pairs.getKey();
            String value = pairs.getValue();
            int size = CodedOutputStream.ˋ(BitPacking.pack(1, 0)) + CodedOutputStream.ˋ(EncodedString.fromString(key).bytes.length) + EncodedString.fromString(key).bytes.length;
            if (value == null) {
                value = "";
            }
            size += CodedOutputStream.ˋ(BitPacking.pack(2, 0)) + CodedOutputStream.ˋ(EncodedString.fromString(value).bytes.length) + EncodedString.fromString(value).bytes.length;
            out.ˊ(size);
            out.ˊ(1, EncodedString.fromString(pairs.getKey()));
            value = pairs.getValue();
            if (value == null) {
                value = "";
            }
            out.ˊ(2, EncodedString.fromString(value));
        }
    }

    /**
     * Writes one throwable as a length-delimited field numbered sequenceNum. It holds the class
     * name as field 1, the localized message as field 3 when non-null, each stack frame as field 4
     * with the remapped flag set, then either the cause or a count of causes. The length comes
     * from sizeOfThrowable with the same depth, so both recurse the same way.
     */
    private void writeThrowable(CodedOutputStream out, Throwable throwable, int maxChainedExceptions, int sequenceNum) {
        int chainedExceptionCount = 0;
        out.ˊ(BitPacking.pack(sequenceNum, 2));
        out.ˊ(sizeOfThrowable(throwable, maxChainedExceptions));
        out.ˊ(1, EncodedString.fromString(throwable.getClass().getName()));
        String localizedMessage = throwable.getLocalizedMessage();
        if (localizedMessage != null) {
            out.ˊ(3, EncodedString.fromString(localizedMessage));
        }
        for (StackTraceElement frame : throwable.getStackTrace()) {
            writeFrame(out, 4, frame, true);
        }
        Throwable cause = throwable.getCause();
        // Below the depth limit the cause is written in full as field 6 nested in this throwable,
        // and the method returns. At the limit the rest of the chain is only counted. Example with
        // a top throwable and nine causes: depths 1 through 8 are written in full, and the eighth
        // has two causes left, so field 7 is written as 2.
        if (cause != null) {
            if (maxChainedExceptions < this.maxCauseDepth) {
                writeThrowable(out, cause, maxChainedExceptions + 1, 6);
                return;
            }
            // too deep: only the number of remaining causes is written
            while (cause != null) {
                cause = cause.getCause();
                chainedExceptionCount++;
            }
            out.ˊ(BitPacking.pack(7, 0));
            out.ˊ(chainedExceptionCount);
        }
    }

    /**
     * Writes one thread entry as field 1 of the threads message: the name as field 1, importance
     * as field 2 and each frame as field 3. firstStackTraceIsCrash is passed down as each frame's
     * remapped flag, so only the crashed thread's frames carry it.
     */
    private void writeThread(CodedOutputStream out, Thread thread, StackTraceElement[] stacktrace, int importance, boolean firstStackTraceIsCrash) {
        out.ˊ(BitPacking.pack(1, 2));
        out.ˊ(sizeOfThread(thread, stacktrace, importance, firstStackTraceIsCrash));
        out.ˊ(1, EncodedString.fromString(thread.getName()));
        out.ˊ(BitPacking.pack(2, 0));
        out.ˊ(importance);
        for (StackTraceElement frame : stacktrace) {
            writeFrame(out, 3, frame, firstStackTraceIsCrash);
        }
    }

    private static void writeFrame(CodedOutputStream out, int fieldNumber, StackTraceElement frame, boolean writeRemapped) {
        out.ˊ(BitPacking.pack(fieldNumber, 2));
        out.ˊ(sizeOfFrame(frame, writeRemapped));
        if (frame.isNativeMethod()) {
            out.ˊ(BitPacking.pack(1, 0));
            out.ˊ((long) Math.max(frame.getLineNumber(), 0));
        } else {
            out.ˊ(BitPacking.pack(1, 0));
            out.ˊ(0L);
        }
        // The method name is joined to the class name with a dot, so "a.B" and "run" give
        // "a.B.run"; sizeOfFrame builds the same string to size it.
        out.ˊ(2, EncodedString.fromString(frame.getClassName() + "." + frame.getMethodName()));
        if (frame.getFileName() != null) {
            out.ˊ(3, EncodedString.fromString(frame.getFileName()));
        }
        if (!(frame.isNativeMethod() || frame.getLineNumber() <= 0)) {
            out.ˊ(4, (long) frame.getLineNumber());
        }
        out.ˊ(5, writeRemapped ? 4 : 0);
    }

    /**
     * Writes the device state message as field 5 of the event. Battery level is a fixed32 field 1
     * holding the float's raw bits, so it always takes four bytes. Proximity is a one-byte
     * boolean, and orientation, RAM and disk are plain varints in fields 4 to 6.
     */
    private static void writeDeviceState(CodedOutputStream out, float batteryLevel, int batteryVelocity, boolean proximityEnabled, int orientation, long ramUsed, long diskUsed) {
        out.ˊ(BitPacking.pack(5, 2));
        out.ˊ(sizeOfDeviceState(batteryLevel, batteryVelocity, proximityEnabled, orientation, ramUsed, diskUsed));
        out.ˊ(BitPacking.pack(1, 5));
        out.ˎ(Float.floatToRawIntBits(batteryLevel));
        // Field 2 stores the velocity so that small negative values stay short: -1 maps to 1, 1 to
        // 2 and -2 to 3. sizeOfDeviceState sizes the same expression.
        out.ˊ(BitPacking.pack(2, 0));
        // zigzag encoding
        out.ˊ((batteryVelocity << 1) ^ (batteryVelocity >> 31));
        out.ˊ(BitPacking.pack(3, 0));
        out.ˊ(proximityEnabled ? (byte) 1 : (byte) 0);
        out.ˊ(BitPacking.pack(4, 0));
        out.ˊ(orientation);
        out.ˊ(BitPacking.pack(5, 0));
        out.ˊ(ramUsed);
        out.ˊ(BitPacking.pack(6, 0));
        out.ˊ(diskUsed);
    }

    /**
     * Computes the app message length for writeSessionApp from fields 1 to 3 with their length
     * prefixes, the nested organization message under field 5, the installation id as field 6 and
     * deliveryMechanism as field 10. Only tag sizes matter here. In the protobuf tag layout the
     * wire type sits in the low three bits, so tags built with wire type 0 take the same space as
     * those written with wire type 2.
     */
    private int sizeOfSessionApp(EncodedString identifierSdkVersion, EncodedString appDisplayVersion, EncodedString fabricBuildName, EncodedString installId, int deliveryMechanism) {
        int size = CodedOutputStream.ˋ(BitPacking.pack(1, 0))
            + (CodedOutputStream.ˋ(identifierSdkVersion.bytes.length) + identifierSdkVersion.bytes.length) + 0
            + (CodedOutputStream.ˋ(BitPacking.pack(2, 0)) + (CodedOutputStream.ˋ(appDisplayVersion.bytes.length) + appDisplayVersion.bytes.length))
            + (CodedOutputStream.ˋ(BitPacking.pack(3, 0)) + (CodedOutputStream.ˋ(fabricBuildName.bytes.length) + fabricBuildName.bytes.length));

        // get the apiKey
        new ApiKeyProvider();
        // The API key lookup mirrors writeSessionApp, including the exception when both sources
        // are empty, so the organization length counted here matches the key written there.
        String apiKey = ApiKeyProvider.readApiKey(context);
        if (TextUtils.isEmpty(apiKey)) {
            apiKey = ApiKeyProvider.readFallbackApiKey(context);
        }
        if (TextUtils.isEmpty(apiKey)) {
            if (FabricLogger.isDebuggable() || CommonUtils.ʾ(context)) {
                throw new IllegalArgumentException("Fabric could not be initialized, API key missing from AndroidManifest.xml. Add the following tag to your Application element \n\t<meta-data android:name=\"io.fabric.ApiKey\" android:value=\"YOUR_API_KEY\"/>");
            } else {
                FabricLogger.getLogger();
            }
        }
        EncodedString encodedOrganizationId = EncodedString.fromString(apiKey);
        int organizationIdSize = CodedOutputStream.ˋ(BitPacking.pack(1, 0))
            + (CodedOutputStream.ˋ(encodedOrganizationId.bytes.length) + encodedOrganizationId.bytes.length) + 0;
        // A negative deliveryMechanism is counted as ten bytes because protobuf encodes a negative
        // int32 as a sign-extended 64-bit varint.
        return CodedOutputStream.ˋ(BitPacking.pack(5, 0)) + CodedOutputStream.ˋ(organizationIdSize) + organizationIdSize + size
            + (CodedOutputStream.ˋ(BitPacking.pack(6, 0)) + (CodedOutputStream.ˋ(installId.bytes.length) + installId.bytes.length))
            + (CodedOutputStream.ˋ(BitPacking.pack(10, 0)) + (deliveryMechanism >= 0 ? CodedOutputStream.ˋ(deliveryMechanism) : 10));
    }

    /**
     * Sizes the OS message: field 1 with the constant 3, the release and codename with their
     * length prefixes, and one byte for the boolean in field 4. The types array only holds each
     * field number.
     */
    private static int sizeOfOsInfo(EncodedString osRel, EncodedString osName, boolean osFlag) {
        int[] types;
        int size;

        size = 0;
        types = new int[]{1, } ;
        size += CodedOutputStream.ˋ(BitPacking.pack(types[0],0));
        size += CodedOutputStream.ˋ(3);

        types = new int[]{2, } ;
        size += CodedOutputStream.ˋ(BitPacking.pack(types[0],0));
        size += osRel.bytes.length + CodedOutputStream.ˋ(osRel.bytes.length);

        types = new int[]{3, } ;
        size += CodedOutputStream.ˋ(BitPacking.pack(types[0],0));
        size += osName.bytes.length + CodedOutputStream.ˋ(osName.bytes.length);

        types = new int[]{4, } ;
        size += CodedOutputStream.ˋ(BitPacking.pack(types[0],0));
        size += 1;

        return size;
    }

    /**
     * Sizes one device identifier entry: the type's protobufIndex in field 1, counted as ten bytes
     * when negative, plus the encoded value with its length prefix in field 2. writeDeviceInfo
     * uses the result as the entry's length prefix.
     */
    private static int sizeOfIdentifier(IdManager.DeviceIdentifierType idfierType, String idfierValue) {
        int[] types;
        int size;

        size = 0;
        types = new int[]{1, } ;
        size += CodedOutputStream.ˋ(BitPacking.pack(types[0],0));
        size += idfierType.protobufIndex < 0 ? 10 : CodedOutputStream.ˋ(idfierType.protobufIndex);

        types = new int[]{2, } ;
        size += CodedOutputStream.ˋ(BitPacking.pack(types[0],0));
        EncodedString encodedIdfierValue = EncodedString.fromString(idfierValue);
        size += encodedIdfierValue.bytes.length + CodedOutputStream.ˋ(encodedIdfierValue.bytes.length);

        return size;
    }

    /**
     * Sums every device info field. A null model, manufacturer or unique id adds nothing, a
     * negative core count costs ten bytes, and the simulator flag is one byte. Each identifier
     * entry adds a field 11 tag, its length prefix and the body from sizeOfIdentifier, and a null
     * ids map adds nothing.
     */
    private static int sizeOfDeviceInfo(int cores, EncodedString appModel, EncodedString deviceModel, int availableProcessors, long ramSize, long diskSpace, boolean simulator, Map<IdManager.DeviceIdentifierType, String> ids, int platform, EncodedString deviceManufacturer, EncodedString uniqueId) {
        int size = CodedOutputStream.ˋ(BitPacking.pack(1, 0)) + (CodedOutputStream.ˋ(appModel.bytes.length) + appModel.bytes.length) + 0
            + (CodedOutputStream.ˋ(BitPacking.pack(3, 0)) + (cores >= 0 ? CodedOutputStream.ˋ(cores) : 10))
            + (deviceModel == null ? 0
                : CodedOutputStream.ˋ(BitPacking.pack(4, 0)) + (CodedOutputStream.ˋ(deviceModel.bytes.length) + deviceModel.bytes.length))
            + (CodedOutputStream.ˋ(BitPacking.pack(5, 0)) + CodedOutputStream.ˋ(availableProcessors))
            + (CodedOutputStream.ˋ(BitPacking.pack(6, 0)) + CodedOutputStream.ˋ(ramSize))
            + (CodedOutputStream.ˋ(BitPacking.pack(7, 0)) + CodedOutputStream.ˋ(diskSpace))
            + (CodedOutputStream.ˋ(BitPacking.pack(10, 0)) + 1);

        if (ids != null) {
            for (Map.Entry<IdManager.DeviceIdentifierType, String> entry : ids.entrySet()) {
                int sizeOfIdFier = sizeOfIdentifier(entry.getKey(), entry.getValue());
                size += CodedOutputStream.ˋ(BitPacking.pack(11, 0)) + CodedOutputStream.ˋ(sizeOfIdFier) + sizeOfIdFier;
            }
        }

        return CodedOutputStream.ˋ(BitPacking.pack(12, 0)) + CodedOutputStream.ˋ(platform) + size
            + (deviceManufacturer == null ? 0
                : CodedOutputStream.ˋ(BitPacking.pack(13, 0)) + (CodedOutputStream.ˋ(deviceManufacturer.bytes.length) + deviceManufacturer.bytes.length))
            + (uniqueId == null ? 0
                : CodedOutputStream.ˋ(BitPacking.pack(14, 0)) + (CodedOutputStream.ˋ(uniqueId.bytes.length) + uniqueId.bytes.length));
    }

    /**
     * Sizes the identity message written at the end of writeThreads: two zero varints, the app
     * version, and the installation id only when it is non-null.
     */
    private int sizeOfIdentity() {
        int[] types;
        int size;

        size = 0;

        types = new int[]{1, } ;
        size += CodedOutputStream.ˋ(BitPacking.pack(types[0],0));
        size += CodedOutputStream.ˋ(0L);

        types = new int[]{2, } ;
        size += CodedOutputStream.ˋ(BitPacking.pack(types[0],0));
        size += CodedOutputStream.ˋ(0L);

        types = new int[]{3, } ;
        size += CodedOutputStream.ˋ(BitPacking.pack(types[0],0));
        size += this.appVersion.bytes.length + CodedOutputStream.ˋ(this.appVersion.bytes.length);

        if (this.installationId != null) {
            types = new int[]{4, } ;
            size += CodedOutputStream.ˋ(BitPacking.pack(types[0],0));
            size += this.installationId.bytes.length + CodedOutputStream.ˋ(this.installationId.bytes.length);
        }

        return size;
    }

    /**
     * Adds up the event fields in the order writeSessionEvent writes them. The nested execution
     * and device state messages each add a tag, a length prefix and their own size, which is why
     * their sizes are computed first. It relies on the instance fields that writeSessionEvent sets
     * before calling it.
     */
    private int sizeOfSessionEvent(Thread eventThread, Throwable t, String logName, long timestamp, Map<String, String> attributes, float batteryLevel, int batteryVelocity, boolean proximityEnabled, int orientation, long ramUsed, long diskUsed, EncodedString customEventData) {
        int size;
        int[] types;
        size = 0;
        types = new int[]{1, } ;
        size += CodedOutputStream.ˋ(BitPacking.pack(types[0],0));
        size += CodedOutputStream.ˋ(timestamp);

        types = new int[]{2, } ;
        size += CodedOutputStream.ˋ(BitPacking.pack(types[0],0));
        EncodedString logNameEnc = EncodedString.fromString(logName);
        size += logNameEnc.bytes.length + CodedOutputStream.ˋ(logNameEnc.bytes.length);

        // execution
        int sizeOfExecution = sizeOfExecution(eventThread, t, orientation, attributes);
        types = new int[]{3, } ;
        size += CodedOutputStream.ˋ(BitPacking.pack(types[0],0));
        size += CodedOutputStream.ˋ(sizeOfExecution) + sizeOfExecution;

        // device state
        int sizeOfDeviceState = sizeOfDeviceState(batteryLevel, batteryVelocity, proximityEnabled, orientation, ramUsed, diskUsed);
        types = new int[]{5, } ;
        size += CodedOutputStream.ˋ(BitPacking.pack(types[0],0));
        size += CodedOutputStream.ˋ(sizeOfDeviceState) + sizeOfDeviceState;

        // customEventData is the same encoded payload that writeSessionEvent writes, wrapped as
        // field 1 of a nested message under field 6.
        if (customEventData != null) {
            int sizeOfEventEnc = CodedOutputStream.ˋ(BitPacking.pack(1, 0)) + CodedOutputStream.ˋ(customEventData.bytes.length) + customEventData.bytes.length;

            types = new int[]{6, } ;
            size += CodedOutputStream.ˋ(BitPacking.pack(types[0],0));
            size += CodedOutputStream.ˋ(sizeOfEventEnc) + sizeOfEventEnc;
        }
        return size;
    }

    /**
     * Sizes the execution message: the threads message under field 1, and one field 2 entry per
     * custom attribute, with null values counted as empty strings. It also adds a tag and one byte
     * for the process flag when appProcessInfo is set, and field 4 from the orientation argument.
     */
    private int sizeOfExecution(Thread eventThread, Throwable t, int orientation, Map<String, String> attributes) {
        int sizeOfThreads = sizeOfThreads(eventThread, t);
        int size = CodedOutputStream.ˋ(BitPacking.pack(1, 0)) + CodedOutputStream.ˋ(sizeOfThreads) + sizeOfThreads + 0;

        if (attributes != null) {
            for (Map.Entry<String, String> entry : attributes.entrySet()) {
                String key = entry.getKey();
                String value = entry.getValue();
                EncodedString encodedKey = EncodedString.fromString(key);
                int attributeSize = CodedOutputStream.ˋ(BitPacking.pack(1, 0)) + (CodedOutputStream.ˋ(encodedKey.bytes.length) + encodedKey.bytes.length);
                EncodedString encodedValue = EncodedString.fromString(value == null ? "" : value);
                attributeSize += CodedOutputStream.ˋ(BitPacking.pack(2, 0)) + (CodedOutputStream.ˋ(encodedValue.bytes.length) + encodedValue.bytes.length);
                size += CodedOutputStream.ˋ(BitPacking.pack(2, 0)) + CodedOutputStream.ˋ(attributeSize) + attributeSize;
            }
        }

        if (this.appProcessInfo != null) {
            size += CodedOutputStream.ˋ(BitPacking.pack(3, 0)) + 1;
        }

        return CodedOutputStream.ˋ(BitPacking.pack(4, 0)) + CodedOutputStream.ˋ(orientation) + size;
    }

    /**
     * Sizes the threads message by walking the same parts as writeThreads: the crashed thread from
     * this.stackTrace with importance 4, each other thread with its index-matched trace, the
     * throwable chain from depth 1, the placeholder signal message and the identity message.
     */
    private int sizeOfThreads(Thread thread, Throwable throwable) {
        int crashedThreadSize = sizeOfThread(thread, this.stackTrace, 4, true);
        int size = CodedOutputStream.ˋ(BitPacking.pack(1, 0)) + CodedOutputStream.ˋ(crashedThreadSize) + crashedThreadSize + 0;

        int length = this.threads.length;
        for (int index = 0; index < length; index++) {
            int threadSize = sizeOfThread(this.threads[index], this.threadStackTraces.get(index), 0, false);
            size += CodedOutputStream.ˋ(BitPacking.pack(1, 0)) + CodedOutputStream.ˋ(threadSize) + threadSize;
        }

        int throwableSize = sizeOfThrowable(throwable, 1);
        size += CodedOutputStream.ˋ(BitPacking.pack(2, 0)) + CodedOutputStream.ˋ(throwableSize) + throwableSize;

        int signalSize = CodedOutputStream.ˋ(BitPacking.pack(1, 0)) + (CodedOutputStream.ˋ(zeroValue.bytes.length) + zeroValue.bytes.length) + 0
            + (CodedOutputStream.ˋ(BitPacking.pack(2, 0)) + (CodedOutputStream.ˋ(zeroValue.bytes.length) + zeroValue.bytes.length))
            + (CodedOutputStream.ˋ(BitPacking.pack(3, 0)) + CodedOutputStream.ˋ(0L));
        size += CodedOutputStream.ˋ(BitPacking.pack(3, 0)) + CodedOutputStream.ˋ(signalSize) + signalSize;

        int identitySize = sizeOfIdentity();
        return CodedOutputStream.ˋ(BitPacking.pack(3, 0)) + CodedOutputStream.ˋ(identitySize) + identitySize + size;
    }

    /**
     * Sizes one thread entry: the name with its length prefix, the importance varint, and for
     * every frame a field 3 tag, the frame's length prefix and the frame itself from sizeOfFrame.
     */
    private static int sizeOfThread(Thread thread, StackTraceElement[] frames, int importance, boolean writeRemapped) {
        EncodedString threadName = EncodedString.fromString(thread.getName());
        int size = CodedOutputStream.ˋ(BitPacking.pack(1, 0))
            + (CodedOutputStream.ˋ(threadName.bytes.length) + threadName.bytes.length)
            + (CodedOutputStream.ˋ(BitPacking.pack(2, 0)) + CodedOutputStream.ˋ(importance));

        for (StackTraceElement frame : frames) {
            int sizeOfFrame = sizeOfFrame(frame, writeRemapped);
            size += CodedOutputStream.ˋ(BitPacking.pack(3, 0)) + CodedOutputStream.ˋ(sizeOfFrame) + sizeOfFrame;
        }
        return size;
    }

    /**
     * Recurses along the cause chain exactly as writeThrowable does and shares its depth limit, so
     * the count at the limit and the nested sizes match the bytes emitted. Every frame is sized
     * with the remapped flag set, as writeThrowable writes them.
     */
    private int sizeOfThrowable(Throwable throwable, int maxChainedExceptions) {
        int size = 0;

        EncodedString clsName = EncodedString.fromString(throwable.getClass().getName());
        size += CodedOutputStream.ˋ(BitPacking.pack(1,0));
        size += clsName.bytes.length + CodedOutputStream.ˋ(clsName.bytes.length);

        String msg = throwable.getLocalizedMessage();

        if (msg != null) {
            size += CodedOutputStream.ˋ(BitPacking.pack(3,0));
            EncodedString clsMsg = EncodedString.fromString(msg);
            size += clsMsg.bytes.length + CodedOutputStream.ˋ(clsMsg.bytes.length);
        }

        StackTraceElement[] allFrames = throwable.getStackTrace();
        for (StackTraceElement frame : allFrames) {
            size += CodedOutputStream.ˋ(BitPacking.pack(4,0));

            int frameSize = sizeOfFrame(frame, true);
            size += CodedOutputStream.ˋ(frameSize) + frameSize ;
        }
        Throwable cause = throwable.getCause();
        if (cause != null) {
            if (maxChainedExceptions < this.maxCauseDepth) {
                int size4 = sizeOfThrowable(cause, maxChainedExceptions + 1);
                size = size + CodedOutputStream.ˋ(BitPacking.pack(6,0)) + CodedOutputStream.ˋ(size4) + size4;
            } else {
                int chainedExceptionCount = 0;
                while (cause != null) {
                    cause = cause.getCause();
                    chainedExceptionCount++;
                }

                size = size + CodedOutputStream.ˋ(BitPacking.pack(7,0)) + CodedOutputStream.ˋ(chainedExceptionCount);
            }
        }
        return size;
    }

    /**
     * Sizes one frame with the same branches as writeFrame: a clamped line number in field 1 for
     * native frames and zero otherwise, and the class-and-method string. It adds the file name
     * when present, the line number in field 4 only for non-native frames with a positive line,
     * and field 5.
     */
    private static int sizeOfFrame(StackTraceElement frame, boolean writeRemapped) {
        int size;
        if (frame.isNativeMethod()) {
            long lineNum = Math.max(frame.getLineNumber(), 0);
            size = CodedOutputStream.ˋ(BitPacking.pack(1, 0)) + CodedOutputStream.ˋ(lineNum) + 0;
        } else {
            size = CodedOutputStream.ˋ(BitPacking.pack(1, 0)) + CodedOutputStream.ˋ(0L) + 0;
        }

        EncodedString classEnc = EncodedString.fromString(frame.getClassName() + "." + frame.getMethodName());
        size += CodedOutputStream.ˋ(BitPacking.pack(2, 0)) + (CodedOutputStream.ˋ(classEnc.bytes.length) + classEnc.bytes.length);

        if (frame.getFileName() != null) {
            EncodedString fileEnc = EncodedString.fromString(frame.getFileName());
            size += CodedOutputStream.ˋ(BitPacking.pack(3, 0)) + (CodedOutputStream.ˋ(fileEnc.bytes.length) + fileEnc.bytes.length);
        }

        if (!frame.isNativeMethod() && frame.getLineNumber() > 0) {
            long lineNum = frame.getLineNumber();
            size += CodedOutputStream.ˋ(BitPacking.pack(4, 0)) + CodedOutputStream.ˋ(lineNum);
        }

        int frameType = writeRemapped ? 2 : 0;
        return CodedOutputStream.ˋ(BitPacking.pack(5, 0)) + CodedOutputStream.ˋ(frameType) + size;
    }

    /**
     * Sizes the device state message: four bytes for the fixed32 battery level, the velocity
     * computed with the same expression as writeDeviceState, one byte for the boolean, and varints
     * for orientation, RAM and disk.
     */
    private static int sizeOfDeviceState(float batteryLevel, int batteryVelocity, boolean proximityEnabled, int orientation, long ramUsed, long diskUsed) {
        int[] types;
        int size;

        size = 0;

        types = new int[]{1, } ;
        size += CodedOutputStream.ˋ(BitPacking.pack(types[0],0));
        size += 4;

        types = new int[]{2, } ;
        size += CodedOutputStream.ˋ(BitPacking.pack(types[0],0)) ;
        size += CodedOutputStream.ˋ((batteryVelocity << 1) ^ (batteryVelocity >> 31));

        types = new int[]{3, } ;
        size += CodedOutputStream.ˋ(BitPacking.pack(types[0],0));
        size += 1;

        types = new int[]{4, } ;
        size += CodedOutputStream.ˋ(BitPacking.pack(types[0],0));
        size += CodedOutputStream.ˋ(orientation);

        types = new int[]{5, } ;
        size += CodedOutputStream.ˋ(BitPacking.pack(types[0],0));
        size += CodedOutputStream.ˋ(ramUsed);

        types = new int[]{6, } ;
        size += CodedOutputStream.ˋ(BitPacking.pack(types[0],0));
        size += CodedOutputStream.ˋ(diskUsed);

        return size;
    }
}
