/*
 * Serializer provider holding default JSON serializers. Static shared instances cover null values,
 * unknown types and null map keys. Per-instance fields start out pointing at them, beside a
 * serializer cache and a root-name lookup. The null-key default carries a message stating null map
 * keys aren't allowed, and the legacy null serializer is deprecated.
 */
package unnamed;

public final class DefaultSerializers extends BaseSerializerProvider {
	public final static BaseTypeAdapter<Object> nullKeyErrorSerializer = new NullKeySerializer("Null key for a Map not allowed in JSON (use a converting NullKeySerializer?)");

    @Deprecated
    public final static BaseTypeAdapter<Object> legacyNullSerializer = new LegacyNullSerializer();

    public final static BaseTypeAdapter<Object> nullSerializer = new ObjectTypeAdapter();    

    protected BaseTypeAdapter<Object> _nullValueSerializer = DefaultSerializers.nullSerializer;

    protected BaseTypeAdapter<Object> _unknownTypeSerializer = UnknownSerializer.instance;

    protected BaseTypeAdapter<Object> _nullKeySerializer = DefaultSerializers.nullKeyErrorSerializer;

    protected final AnnotationIntrospector2 _annotationIntrospector = null;
    
    protected final SerializerCache _serializerCache = new SerializerCache();

	protected final TypeResolverBuilder _typeResolverBuilder = null;

    protected final RootNameLookup _rootNames = new RootNameLookup();

}
