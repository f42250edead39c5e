package unnamed;

import org.codehaus.jackson.JsonParser;

public abstract class TypedDeserializer<T> extends ValueDeserializer<T>
{
    protected TypedDeserializer(Class<?> paramClass)
    {
        super(paramClass);
    }

    /**
     * Typed values of this kind always go through the type handler's scalar path.
     */
    @Override
    public Object deserialize(JsonParser paramJsonParser, DeserializationContext paramDeserializationContext, TypeDeserializer paramTypeDeserializer)
    {
        return paramTypeDeserializer.deserializeTypedFromScalar(paramJsonParser, paramDeserializationContext);
    }
}
