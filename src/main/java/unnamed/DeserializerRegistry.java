/*
 * Builds a table that maps JavaType to the scalar deserializers, and offers factory methods for
 * key deserializers and for String-based creators. The constructor registers each scalar
 * deserializer under the type made from its handledType, and getDeserializerMap hands that table
 * out. findStringCreator looks for a way to build the given type from a single String and prefers
 * a one-argument constructor over a factory method.
 */
package unnamed;

import java.lang.reflect.Constructor;
import java.lang.reflect.Member;
import java.lang.reflect.Method;
import java.util.HashMap;

import org.codehaus.jackson.map.DeserializationConfig;

public final class DeserializerRegistry {
    /**
     * Filled once in the constructor. A later deserializer with the same handled type would
     * replace an earlier one.
     */
    protected final HashMap<JavaType, Deserializer2> deserializers;

    /**
     * The constructor is protected and the class is final, so code outside the package reaches a
     * registry only through getDeserializerMap.
     */
    protected DeserializerRegistry() {
        deserializers = new HashMap<JavaType, Deserializer2>();

        // Each block turns the deserializer's handledType into a JavaType key with
        // TypeFactory.constructType before the put.
        ScalarDeserializer deser;
        deser = new ScalarDeserializer.PrimitiveDeserializer();
        TypeFactory.defaultInstance();
        deserializers.put(TypeFactory.constructType(deser.handledType()), deser);
        deser = new ScalarDeserializer.NumberDeserializer();
        TypeFactory.defaultInstance();
        deserializers.put(TypeFactory.constructType(deser.handledType()), deser);
        deser = new ScalarDeserializer.LongDeserializer();
        TypeFactory.defaultInstance();
        deserializers.put(TypeFactory.constructType(deser.handledType()), deser);
        deser = new ScalarDeserializer.ShortDeserializer();
        TypeFactory.defaultInstance();
        deserializers.put(TypeFactory.constructType(deser.handledType()), deser);
        deser = new ScalarDeserializer.ByteDeserializer();
        TypeFactory.defaultInstance();
        deserializers.put(TypeFactory.constructType(deser.handledType()), deser);
        deser = new ScalarDeserializer.CharDeserializer();
        TypeFactory.defaultInstance();
        deserializers.put(TypeFactory.constructType(deser.handledType()), deser);
        deser = new ScalarDeserializer.DoubleDeserializer();
        TypeFactory.defaultInstance();
        deserializers.put(TypeFactory.constructType(deser.handledType()), deser);
        deser = new ScalarDeserializer.FloatDeserializer();
        TypeFactory.defaultInstance();
        deserializers.put(TypeFactory.constructType(deser.handledType()), deser);
        deser = new ScalarDeserializer.BooleanDeserializer();
        TypeFactory.defaultInstance();
        deserializers.put(TypeFactory.constructType(deser.handledType()), deser);
        deser = new ScalarDeserializer.IntegerDeserializer();
        TypeFactory.defaultInstance();
        deserializers.put(TypeFactory.constructType(deser.handledType()), deser);
        deser = new ScalarDeserializer.DateDeserializer();
        TypeFactory.defaultInstance();
        deserializers.put(TypeFactory.constructType(deser.handledType()), deser);
    }

    /**
     * Builds a new registry on each call, so each caller gets its own map and changes to it affect
     * no other caller.
     */
    public static HashMap<JavaType, Deserializer2> getDeserializerMap() {
        DeserializerRegistry registry = new DeserializerRegistry();
        return registry.deserializers;
    }

    /**
     * Creates a key deserializer for the given key type.
     */
    public static ScalarDeserializer.KeyDeserializer createDeserializer(final KeyType type) {
        // Same as the two-argument form, with no annotated parameter.
        return new ScalarDeserializer.KeyDeserializer(type,null);
    }

    public static ScalarDeserializer.KeyDeserializer createDeserializer(final KeyType type, final AnnotatedParam param) {
        return new ScalarDeserializer.KeyDeserializer(type,param);
    }

    /**
     * Returns null when the type has neither a constructor taking one String nor a factory method
     * taking one String.
     */
    public static ScalarDeserializer findStringCreator(DeserializationConfig config, JavaType type)
    {
        // The result of the config lookups is cast to ClassIntrospector, which then answers the
        // constructor and factory queries.
        ClassIntrospector bi = (ClassIntrospector) config.ͺ().ˊ(config, type, config);
        Constructor ctor = bi.findSingleArgConstructor(String.class);
        if (ctor != null) {
            // Access checks are lifted only when CAN_OVERRIDE_ACCESS_MODIFIERS is enabled;
            // otherwise the constructor is wrapped as found.
            if (config.ˊ(DeserializationConfig.Feature.CAN_OVERRIDE_ACCESS_MODIFIERS)) {
                ClassResolver.makeAccessible(ctor);
            }
            return new ScalarDeserializer.StringConstructorCreator(ctor);
        }

        // Reached only when no String constructor exists, so a type with both uses the
        // constructor.
        Method fm = bi.findFactoryMethod(String.class);
        if (fm != null) {
            // Same access rule as for the constructor.
            if (config.ˊ(DeserializationConfig.Feature.CAN_OVERRIDE_ACCESS_MODIFIERS)) {
                ClassResolver.makeAccessible((Member) fm);
            }
            return new ScalarDeserializer.StringFactoryCreator(fm);
        }
        return null;
    }
}
