package unnamed;

import com.google.android.gms.internal.qp;

import java.io.IOException;
import java.lang.reflect.Array;

/**
 * Typed descriptor for a field in a proto extension.
 */
public final class MessageExtension<M extends MessageLite<M>, T> {

    /**
     * The type of the extension field.
     */
    protected int type;

    /**
     * The Java type of the extension field.
     */
    protected Class<T> clazz;

    /**
     * The field tag of the extension field.  This is made of the
     * field number and the wire type.
     */
    public int tag;

    /**
     * {@code True} if the extension is repeated.
     */
    protected boolean repeated;

    /**
     * Null array elements are skipped here just as writeRepeated skips them, so the computed size
     * matches the bytes actually written.
     */
    private int computeRepeatedSerializedSize(Object value) {
        int result = 0;
        int length = Array.getLength(value);
        for (int i = 0; i < length; i++) {
            final Object element = Array.get(value, i);
            if (element != null) {
                result += computeSingularSerializedSize(Array.get(value, i));
            }
        }
        return result;
    }

    /**
     * Writes one element after the extension's tag. Type 11 is prefixed by the length from
     * getCachedSize, so that cached size must already match the message's current contents.
     */
    @SuppressWarnings("unchecked")
    private void writeSingular(Object value, qp output) {
        try {
            output.ˊ(tag);
            switch (type) {
                case 11:
                    final MessageField message = (MessageField) value;
                    output.ˊ(message.getCachedSize());
                    message.writeTo(output);
                    break;
                // Type 10 has no length prefix: the body is followed by an end tag with the same
                // field number and wire type 4.
                case 10:
                    MessageField value1 = (MessageField) value;
                    int tag2 = WireFormat.getFieldNumber(tag);
                    value1.writeTo(output);
                    // Closing tag of the group (wire type 4)
                    output.ˊ(WireFormat.makeTag(tag2, 4));
                    break;
                default:
                    throw new IllegalArgumentException("Unknown type " + type);
            }
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Type 11 counts the tag, the length prefix and the body. Type 10 counts the tag twice, once
     * for the start and once for the end tag, plus the body. Unknown types throw instead of
     * returning a wrong size.
     */
    @SuppressWarnings("unchecked")
    private int computeSingularSerializedSize(Object value) {
        int fieldNumber = WireFormat.getFieldNumber(tag);
        switch (type) {
            case 11:
                MessageField value1 = (MessageField) value;
                int dataSize = value1.computeSize();
                return qp.ˋ(WireFormat.makeTag(fieldNumber, 0)) +
                        (qp.ˋ(dataSize) + dataSize);
            case 10:
                MessageField value2 = (MessageField) value;
                return qp.ˋ(WireFormat.makeTag(fieldNumber,
                        0)) * 2 + value2.computeSize();
            default:
                throw new IllegalArgumentException("Unknown type " + type);
        }
    }

    /**
     * Each non-null element becomes its own tagged field, so a repeated extension is never written
     * as one packed field.
     */
    @SuppressWarnings("unchecked")
    private void writeRepeated(Object values, qp output) {
        int arrayLength = Array.getLength(values);
        for (int i = 0; i < arrayLength; i++) {
            final Object element = Array.get(values, i);
            if (element != null) {
                writeSingular(Array.get(values, i), output);
            }
        }
    }

    /**
     * Compute the number of bytes required to encode this extension.
     */
    final int computeSerializedSize(Object value) {
        return repeated ? computeRepeatedSerializedSize(value)
                : computeSingularSerializedSize(value);
    }

    /**
     * Write the value of this extension to {@code output}.
     */
    final void writeTo(Object value, qp output) {
        if (repeated) {
            writeRepeated(value, output);
        } else {
            writeSingular(value, output);
        }
    }
}
