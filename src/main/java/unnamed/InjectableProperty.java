/*
 * Bean property that carries an injectable value id and an annotated parameter holder, which it
 * returns as its member. Deserializing through it reads a value, but set ignores that value, so
 * the target instance is not changed.
 */
package unnamed;

import org.codehaus.jackson.JsonParser;

public final class InjectableProperty extends BeanProperty
{
    /**
     * Holds the param given to the constructor, not a deserializer.
     */
    protected final AnnotatedParamHolder typeDeserializer;

    /**
     * Injectable value id
     */
    protected final Object injectableValueId;

    @Override
    public final BeanProperty withValueDeserializer(Deserializer<Object> deser) {
        // Copy that shares the member and id and differs only in its deserializer.
        return new InjectableProperty(this, deser);
    }

    public InjectableProperty(String name, JavaType type,
                              TypeDeserializer valueTypeDeser, TypeDeserializer2 contextAnnotations,
                              AnnotatedParamHolder param, int index, Object injectableValueId
    ) {
        super(name, type, valueTypeDeser, contextAnnotations);
        typeDeserializer = param;
        propertyIndex = index;
        this.injectableValueId = injectableValueId;
    }

    /**
     * Constructor used for creating copies.
     */
    public InjectableProperty(InjectableProperty src, Deserializer<Object> deser)
    {
        super(src, deser);
        typeDeserializer = src.typeDeserializer;
        injectableValueId = src.injectableValueId;
    }

    @Override
    public final AnnotatedMember2 getMember() {
        return typeDeserializer;
    }

    @Override
    public final void deserializeAndSet(JsonParser jp, DeserializationContext ctxt, Object instance)
    {
        // The result is discarded and instance is not touched.
        deserialize(jp, ctxt);
    }

    @Override
	public final void set(Object instance, Object value) {}

    @Override
    public final Object getInjectableValueId() { return injectableValueId; }
}
