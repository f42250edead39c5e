/*
 * Resolves type ids to deserializers for polymorphic values. findDeserializerForTypeId maps an id
 * through the DeserializerSource to a JavaType, narrows the base type to it and builds a
 * deserializer with the context's factory. The result is cached per id in a map guarded by its own
 * lock. An id that does not resolve falls back to a lazily built deserializer for the default
 * implementation type, or raises an unknown-type error when no default was given.
 */
package unnamed;

import java.util.HashMap;

import org.codehaus.jackson.map.JsonMappingException;

public abstract class PolymorphicDeserializer extends TypeDeserializer {

    final protected JavaType baseType;
    final protected DeserializerSource typeIdResolver;
    final protected Serializer property;
    /**
     * Lazily built deserializer for specificType, shared by every unresolved id.
     */
    protected Deserializer<Object> valueDeserializer;
    final protected HashMap<String, Deserializer<Object>> deserializerCache;
    final protected JavaType specificType;

    /**
     * specificType is the base type specialized to defaultImpl, or null without one. It decides
     * whether unknown ids fall back or fail.
     */
    protected PolymorphicDeserializer(JavaType bt, DeserializerSource idRes, Serializer property,Class<?> defaultImpl) {
        this.baseType = bt;
        this.typeIdResolver = idRes;
        this.property = property;
        this.deserializerCache = new HashMap<String, Deserializer<Object>>();
        if (defaultImpl == null) {
            this.specificType = null;
            return;
        }
        this.specificType = bt.specialize(defaultImpl);
    }

    public final String getBaseTypeName() {
        return this.baseType.rawClass.getName();
    }

    @Override
    public String getPropertyName() {
        return null;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append('[').append(getClass().getName());
        sb.append("; base-type:").append(this.baseType);
        sb.append("; id-resolver: ").append(this.typeIdResolver);
        sb.append(']');
        return sb.toString();
    }

    /**
     * The lookup and creation both run under the cache lock, so each id is built once. The default
     * fallback is cached under the unknown id too. Any throwable, checked or not, is rethrown
     * unchanged through sneakyThrow.
     */
    protected final Deserializer<Object> findDeserializerForTypeId(DeserializationContext ctxt, String id) {
        try {
            Deserializer<Object> deser;
            synchronized (this.deserializerCache) {
                deser = this.deserializerCache.get(id);
                if (deser == null) {
                    JavaType type = this.typeIdResolver.resolveType(id);
                    if (type == null) {
                        if (this.specificType == null) {
                            throw ctxt.unknownTypeException(this.baseType, id);
                        }
                        deser = findDefaultDeserializer(ctxt);
                    } else {
                        // The base type is narrowed only when it is the same JavaType subclass as
                        // the resolved type; otherwise the resolved type is used directly.
                        JavaType type2 = this.baseType != null && this.baseType.getClass() == type.getClass() ? this.baseType.narrowBy(type.rawClass) : type;
                        deser = ctxt.getFactory().createDeserializer(ctxt.config, type2, this.property);
                    }
                    this.deserializerCache.put(id, deser);
                }
            }
            return deser;
        } catch (Throwable e) {
            throw sneakyThrow(e);
        }
    }

    protected final Deserializer<Object> findDefaultDeserializer(DeserializationContext ctxt) throws JsonMappingException {
        if (this.specificType == null) {
            return null;
        }
        Deserializer<Object> deser;
        // Locking on specificType makes sure only one default deserializer is created. When
        // reached from the id lookup, this lock is taken while the cache lock is held.
        synchronized (this.specificType) {
            if (this.valueDeserializer == null) {
                this.valueDeserializer = ctxt.getFactory().createDeserializer(ctxt.config, this.specificType, this.property);
            }
            deser = this.valueDeserializer;
        }
        return deser;
    }

    // Rethrows a checked exception without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
