/*
 * Abstract contract for deserializing polymorphic values: implementations report how type
 * information is included and under which property name, and read a typed value from a JSON
 * object, array, scalar or any token.
 */
package unnamed;

import org.codehaus.jackson.JsonParser;
import org.codehaus.jackson.annotate.JsonTypeInfo;

public abstract class TypeDeserializer
{
    public abstract JsonTypeInfo.As getTypeInclusion();

    public abstract String getPropertyName();

    public abstract Object deserializeTypedFromObject(JsonParser jp, DeserializationContext ctxt);

    public abstract Object deserializeTypedFromArray(JsonParser jp, DeserializationContext ctxt);

    public abstract Object deserializeTypedFromScalar(JsonParser jp, DeserializationContext ctxt);

    public abstract Object deserializeTypedFromAny(JsonParser jp, DeserializationContext ctxt);
}
