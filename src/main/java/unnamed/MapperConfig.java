/*
 * Holds the shared settings a mapper consults. A ConfigContext bundles the introspectors, subtype
 * resolver, naming strategy, type factory, date format and handlers, and MapperConfig answers most
 * getters by delegating to it. Beside the context it keeps a mix-in map looked up by ClassKey and
 * a type resolver built on first request. FeatureConfig adds an int bitmask of enabled features,
 * taken from a flag argument or from a DeserializationConfig. Subclasses supply introspection and
 * the annotation, typing and feature switches; the typing switch is also passed on when converter
 * and deserializer-source instances must be created.
 */
package unnamed;

import java.lang.reflect.Type;
import java.text.DateFormat;
import java.util.HashMap;

import org.codehaus.jackson.map.AnnotationIntrospector;
import org.codehaus.jackson.map.DeserializationConfig;
import org.codehaus.jackson.map.util.StdDateFormat;

public abstract class MapperConfig<T extends MapperConfig<T>>
        implements ClassIntrospector2.MixInResolver
{
    /**
     * Every field is final and set once in the constructor, so one context can serve several
     * configs, as the second MapperConfig constructor allows.
     */
    public static final class ConfigContext {
        protected final ClassIntrospector2<? extends BeanDescription> classIntrospector;

        protected final AnnotationIntrospector annotationIntrospector;

        protected final AutoDetectConfig<?> subtypeResolver;

        protected final NamingStrategy namingStrategy;

        protected final TypeFactory typeFactory;
        protected final Converter<?> filterProvider;

        protected final DateFormat dateFormat;

        protected final HandlerSet handlers;

        public ConfigContext(ClassIntrospector2<? extends BeanDescription> ci, AnnotationIntrospector ai, AutoDetectConfig<?> str,
                             NamingStrategy ns, TypeFactory tf, DateFormat df, HandlerSet hs)
        {
            classIntrospector = ci;
            annotationIntrospector = ai;
            subtypeResolver = str;
            namingStrategy = ns;
            typeFactory = tf;
            // filterProvider is not a constructor argument, so every context reports null from
            // getFilterProvider.
            filterProvider = null;
            dateFormat = df;
            handlers = hs;
        }

         public final ClassIntrospector2<? extends BeanDescription> getClassIntrospector() {
            return classIntrospector;
        }

         public final AnnotationIntrospector getAnnotationIntrospector() {
            return annotationIntrospector;
        }

         public final AutoDetectConfig<?> getSubtypeResolver() {
            return subtypeResolver;
        }

         public final NamingStrategy getNamingStrategy() {
            return namingStrategy;
        }

         public final TypeFactory getTypeFactory() {
            return typeFactory;
        }

         public final Converter<?> getFilterProvider()
        {
            return filterProvider;
        }

        public final DateFormat getDateFormat() {
            return dateFormat;
        }

         public final HandlerSet getHandlers()
        {
            return handlers;
        }
    }

    /**
     * Each feature contributes a bit mask, and buildDefaultMask ORs together the masks of the
     * features that are enabled by default.
     */
    public static interface ConfigFeature {
        public abstract int getMask();
        public abstract boolean enabledByDefault();
    }



    public static abstract class FeatureConfig<CFG extends ConfigFeature,
            T extends FeatureConfig<CFG,T>>
            extends MapperConfig<T>
    {
        public int features;

        public FeatureConfig(ClassIntrospector2<? extends BeanDescription> ci, AnnotationIntrospector ai, AutoDetectConfig<?> vc,
                TypeResolverBuilder2 typer,
                NamingStrategy ns, TypeFactory tf, HandlerSet hs, int featureFlags)
        {
            super(ci, ai, vc, typer, ns, tf, hs);
            features = featureFlags;
        }

        public FeatureConfig(DeserializationConfig src, ConfigContext ctxt, TypeResolverBuilder2 typer)
        {
            super(src, ctxt, typer);
            // The feature bits come from the source config's ͺ field rather than from any
            // defaults.
            features = src.ͺ;
        }

         /**
          * Example: an enum whose constants have masks 1, 2 and 4, with only the first and third
          * enabled by default, yields 1|4 = 5. An enum with no default-enabled constants yields 0.
          */
         public static <F extends Enum<F> & ConfigFeature> int buildDefaultMask(Class<F> featureClass)
        {
            int flags = 0;
            for (F f : featureClass.getEnumConstants()) {
                if (f.enabledByDefault()) {
                    flags |= f.getMask();
                }
            }
            return flags;
        }
    }
    /**
     * The first MapperConfig constructor always puts this shared format into its new context, so
     * no other date format can be chosen there.
     */
    protected static final DateFormat DEFAULT_DATE_FORMAT = StdDateFormat.instance;
    public ConfigContext config;
    public boolean initialized;
    /**
     * This stays null after the first constructor, and while it is null findMixInClassFor returns
     * null for every class.
     */
    public HashMap<ClassKey, Class<?>> mixIns;
    public TypeResolverBuilder2 typer;

    protected MapperConfig(ClassIntrospector2<? extends BeanDescription> ci, AnnotationIntrospector ai, AutoDetectConfig<?> vc,
            TypeResolverBuilder2 typer,
            NamingStrategy nas, TypeFactory tf, HandlerSet hs)
    {
        config = new ConfigContext(ci, ai, vc, nas, tf, DEFAULT_DATE_FORMAT, hs);
        this.typer = typer;
        initialized = true;
    }



    protected MapperConfig(DeserializationConfig src, ConfigContext ctxt, TypeResolverBuilder2 typer)
    {
        config = ctxt;
        this.typer = typer;
        initialized = true;
        // The mix-in map is the same object as src's ʻ field, so a later change through either
        // reference is seen by both.
        mixIns = src.ʻ;
    }



    public final ClassIntrospector2<? extends BeanDescription> getClassIntrospector() {
        return config.getClassIntrospector();
    }

    public abstract <DESC extends BeanDescription> DESC introspectDescription(JavaType javatype);

    public AnnotationIntrospector getAnnotationIntrospector() {
        return config.getAnnotationIntrospector();
    }

    public AutoDetectConfig<?> getSubtypeResolver() {
        return config.getSubtypeResolver();
    }

    public final NamingStrategy getNamingStrategy() {
        return config.getNamingStrategy();
    }

    public final HandlerSet getHandlers() {
        return config.getHandlers();
    }
    public final Class<?> findMixInClassFor(Class<?> cls)
    {
        if (mixIns == null) {
            return null;
        }
        return mixIns.get(new ClassKey(cls));
    }
    public final Converter<?> getFilterProvider() {
        return config.getFilterProvider();
    }

    public final TypeResolverBuilder2 getTypeResolver() {
        // The resolver is created on first request and then kept, so later calls return the same
        // DefaultTypeResolverBuilder unless typer is reassigned.
        if (typer == null) {
            typer = new DefaultTypeResolverBuilder();
        }
        return typer;
    }

    public abstract boolean isAnnotationsEnabled();

    public abstract boolean isDefaultTyping();

    public abstract boolean isEnabledFeature();

    public final TypeFactory getTypeFactory() {
        return config.getTypeFactory();
    }
    public final JavaType constructType(Class<?> c) {
        return config.getTypeFactory().constructType((Type) c, (TypeBindingContext) null);
    }

    public final JavaType constructSpecializedType(TypeDescriptor baseType, Class cls)
    {
        return config.getTypeFactory().constructSpecializedType(baseType, cls);
    }
    public final DateFormat getDateFormat() {
        return config.getDateFormat();
    }
    public final <DESC extends BeanDescription> DESC introspect(Class<?> cls)
    {
        // The JavaType is built as constructType builds it, with a null binding context, and the
        // subclass then produces the description.
        return introspectDescription(config.getTypeFactory().constructType((Type) cls, (TypeBindingContext) null));
    }
    public final Converter<?> serializerInstance(Class<? extends Converter<?>> cls)
    {
        // A converter supplied by the handler set wins and is returned whatever cls asks for. A
        // new instance of cls is created, with isDefaultTyping() passed along, only when the
        // handlers or their converter are null.
        HandlerSet hs = config.getHandlers();
        if (hs != null) {
            Converter<?> instance = hs.getConverter();
            if (instance != null) {
                return instance;
            }
        }
        return (Converter)ClassResolver.createInstance(cls, isDefaultTyping());
    }

    public final DeserializerSource deserializerInstance(Class<? extends DeserializerSource> cls)
    {
        // This follows the same precedence as serializerInstance, using the handler set's
        // deserializer source.
        HandlerSet hs = config.getHandlers();
        if (hs != null) {
            DeserializerSource instance = hs.getDeserializerSource();
            if (instance != null) {
                return instance;
            }
        }
        return (DeserializerSource)ClassResolver.createInstance(cls, isDefaultTyping());
    }
}
