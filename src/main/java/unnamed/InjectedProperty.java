/*
 * Sets a bean property from an injectable value, looked up in the deserialization context using
 * the object given at construction.
 */
package unnamed;

public final class InjectedProperty extends PropertyInfo.PropertyBase {

    protected final Object field;

    public InjectedProperty(String name, JavaType type, TypeDeserializer2 tds, AnnotatedMember2 field, Object bean) {
        super(name, type, tds, field);
        this.field = bean;
    }

    public final void injectValue(DeserializationContext ctx, Object bean) {
        setter.set(bean, ctx.findInjectableValue(field));
    }
}
