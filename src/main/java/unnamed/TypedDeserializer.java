/*
 * Abstract Jackson deserializer base whose type-aware deserialize passes the parser to the type
 * deserializer's scalar path, for values written as plain scalars.
 */
package unnamed;

import org.codehaus.jackson.JsonParser;

public abstract class TypedDeserializer<T> extends ValueDeserializer<T>
{
    protected TypedDeserializer(Class<?> valueClass)
    {
        super(valueClass);
    }

    @Override
    public Object deserialize(JsonParser jp, DeserializationContext ctxt, TypeDeserializer typeDeserializer)
    {
        return typeDeserializer.deserializeTypedFromScalar(jp, ctxt);
    }
}
