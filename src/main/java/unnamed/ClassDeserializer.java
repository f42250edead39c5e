/*
 * Reads a JSON string token and turns it into a Class object through ClassResolver. Any failure is
 * reported through the context's mapping exception, and all throwables then leave through rethrow
 * unchanged.
 */
package unnamed;

import org.codehaus.jackson.JsonParser;
import org.codehaus.jackson.JsonToken;

@ArrayTypeAnnotation
public final class ClassDeserializer extends TypedDeserializer {
    public ClassDeserializer() {
        super(Class.class);
    }

    private Class<?> deserializeClass(JsonParser jp, DeserializationContext ctxt)  {
        try {
            JsonToken curr = jp.ˏ();
            // Any token other than a string is rejected before a name is read.
            if (curr != JsonToken.VALUE_STRING) {
                throw ctxt.mappingException(_valueClass, curr);
            }
            String className = jp.ͺ();
            try {
                // An unknown name becomes a mapping exception that carries the original cause.
                return ClassResolver.resolve(className);
            } catch (ClassNotFoundException e) {
                throw ctxt.mappingException(_valueClass, e);
            }
        } catch(Throwable t) {throw rethrow(t);}
    }
    @Override
    public final Object deserialize(JsonParser jp, DeserializationContext ctxt) {
        return deserializeClass(jp, ctxt);
    }
    /**
     * The unchecked cast to T is erased, so the original throwable, checked or not, is thrown
     * as-is without being declared.
     */
    private static <T extends Throwable> RuntimeException rethrow(Throwable t) throws T {
        throw (T) t;
    }
}
