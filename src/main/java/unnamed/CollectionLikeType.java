/*
 * Models a container type with a single element type as a raw class plus a content JavaType,
 * passing value and type handler objects through to the base. Its with* methods return new
 * instances and leave this one unchanged, and three overrides forward to them. Equality and the
 * canonical name are built only from the raw class and the content type.
 */
package unnamed;

public class CollectionLikeType extends BaseType
{
    /**
     * Type of elements in collection
     */
    protected final JavaType contentType;
    @Override
    public BaseType withTypeBindings(TypeDeserializer typeDeserializer) {
        return withContentTypeBindings(typeDeserializer);
    }

    @Override
    public JavaType getContentType(Object context) {
        return withContentValue(context);
    }

    @Override
    public BaseType withContentTypeHandler(Object b) {
        return withContentValueHandler(b);
    }

    protected CollectionLikeType(Class<?> collT,
            JavaType contentT, Object valueHandler, Object typeHandler)
    {
        // contentT must be non-null, because its hash is handed to the base constructor.
        super(collT, contentT.hashCode(), valueHandler, typeHandler);
        contentType = contentT;
    }

    @Override
    protected BaseType withClassRaw(Class<?> subclass)
    {
        // Swaps the container class, keeping the content type and both handlers.
        return new CollectionLikeType(subclass, contentType,
                valueHandler, typeHandler);
    }

    @Override
    public BaseType withClass(Class<?> newClass)
    {
        // Narrows the element type, not the container; if newClass already is the content's raw
        // class, this is returned as is.
        if (newClass == contentType.rawClass) {
            return this;
        }
        return new CollectionLikeType(rawClass, contentType.narrowTo(newClass),
                valueHandler, typeHandler);
    }

    public CollectionLikeType withContentValueHandler(Object h) {
        // Passes h as the fourth constructor argument, so it replaces typeHandler;
        // withContentValue below replaces valueHandler instead.
        return new CollectionLikeType(rawClass, contentType,
                valueHandler, h);
    }

    public CollectionLikeType withContentTypeBindings(TypeDeserializer b)
    {
        // Bindings go onto the content type, while this container's handlers are kept.
        return new CollectionLikeType(rawClass, contentType.withContentTypeBindings(b),
                valueHandler, typeHandler);
    }

    public CollectionLikeType withContentValue(Object o) {
        return new CollectionLikeType(rawClass, contentType,
                o, typeHandler);
    }

    @Override
    public final boolean isContainerType() { return true; }

    @Override
    public final boolean isCollectionLike() { return true; }

    @Override
    public final JavaType getContentTypeRef() { return contentType; }

    @Override
    public final int containedTypeCount() { return 1; }

    @Override
    public final JavaType containedType(int index) { return (index == 0) ? contentType : null; }

    @Override
    public final String containedTypeName(int index)
    {
        // The one type parameter is named "E"; no other index has a name.
        if (index == 0) return "E";
        return null;
    }

    /*
    /**********************************************************
    /* Standard methods
    /**********************************************************
     */

    @Override
    protected String buildCanonicalName()
    {
        StringBuilder sb = new StringBuilder();
        sb.append(rawClass.getName());
        // For an ArrayList holding String this yields "java.util.ArrayList<java.lang.String>";
        // without a content type it yields only the class name.
        if (contentType != null) {
            sb.append('<');
            sb.append(contentType.getCanonicalName());
            sb.append('>');
        }
        return sb.toString();
    }

    @Override
    public boolean equals(Object o)
    {
        if (o == this) return true;
        if (o == null) return false;
        if (o.getClass() != getClass()) return false;

        /* Is it enough to just check class? For now seems to be...
         * (or maybe even equals in parent), but just in case, let's
         * add member check. Not 100% fool proof, but should work
         * in vast majority of cases, without significant overhead.
         */
        CollectionLikeType other = (CollectionLikeType) o;
        // Raw classes compare by reference and content types by equals; the handlers play no part.
        return (rawClass == other.rawClass) &&
            contentType.equals(other.contentType);
    }
    
    @Override
    public String toString() {
        return "[collection-like type; class "+rawClass.getName()+", contains "+contentType+"]";
    }

}
