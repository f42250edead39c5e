/*
 * Maps annotations found on classes, members, parameters and methods to the settings Jackson's
 * AnnotationIntrospector asks for: deserializer and type overrides, property names, ignore flags,
 * property order, managed and back references, subtype lists and polymorphic type handling. Each
 * override reads one or a few annotations off the element it is given and returns null, or false,
 * when they are absent, so the caller keeps its own default. Where an annotation attribute holds a
 * placeholder class such as DefaultDeserializer.None or UtilityHolder, that counts as unset and
 * also yields null. The three Converter overrides share buildTypeResolver, and the class keeps no
 * state between calls.
 */
package unnamed;

import java.lang.annotation.Annotation;
import java.util.ArrayList;

import org.codehaus.jackson.annotate.JsonAutoDetect;
import org.codehaus.jackson.annotate.JsonTypeInfo;
import org.codehaus.jackson.map.AnnotationIntrospector;
import org.codehaus.jackson.map.DeserializationConfig;
import org.codehaus.jackson.map.annotate.JsonSerialize;

public final class JsonAnnotationResolver
  extends AnnotationIntrospector
{
  /**
   * Returns the class named by using() on DeserializeAnnotation; DefaultDeserializer.None.class
   * marks the attribute as left at its default, so it gives null just as a missing annotation
   * does.
   */
  @Override
  public final Class ˋ(AnnotatedClass annotated)
  {
    DeserializeAnnotation annotation = annotated.getAnnotation(DeserializeAnnotation.class);
    if (annotation != null)
    {
      Class deserializer = annotation.using();
      if (deserializer != DefaultDeserializer.None.class) {
        return deserializer;
      }
    }
    return null;
  }
  
  /**
   * True when the annotation's own type carries MarkerAnnotation, so any annotation type opts in
   * by being meta-annotated rather than by being listed here.
   */
  @Override
  public final boolean ˊ(Annotation annotation)
  {
    Class<? extends Annotation> type = annotation.annotationType();
    return type.getAnnotation(MarkerAnnotation.class) != null;
  }
  
  /**
   * Uses the constant's declared name(), so an enum that overrides toString() still maps to its
   * identifier.
   */
  @Override
  public final String ˊ(Enum<?> value)
  {
    return value.name();
  }
  
  /**
   * Tri-state result: null when IgnoreAnnotation is absent, so the caller keeps its default,
   * otherwise the annotation's value as TRUE or FALSE.
   */
  @Override
  public final Boolean ˊ(AnnotatedMember member)
  {
    IgnoreAnnotation annotation = member.getAnnotation(IgnoreAnnotation.class);
    if (annotation == null) {
      return null;
    }
    if (annotation.value()) {
      return Boolean.TRUE;
    }
    return Boolean.FALSE;
  }
  
  @Override
  public final String ˋ(AnnotatedMember member)
  {
    NamedTarget annotation = member.getAnnotation(NamedTarget.class);
    if (annotation == null) {
      return null;
    }
    return annotation.value();
  }
  
  /**
   * This method and the next both read IgnoredPropsAnnotation: this one returns the listed
   * property names, the next its ignoreUnknown flag, and each gives null without the annotation.
   */
  @Override
  public final String[] ˎ(AnnotatedMember member)
  {
    IgnoredPropsAnnotation annotation = member.getAnnotation(IgnoredPropsAnnotation.class);
    if (annotation == null) {
      return null;
    }
    return annotation.value();
  }
  
  @Override
  public final Boolean ˏ(AnnotatedMember member)
  {
    IgnoredPropsAnnotation annotation = member.getAnnotation(IgnoredPropsAnnotation.class);
    if (annotation == null) {
      return null;
    }
    return annotation.ignoreUnknown();
  }
  
  @Override
  public final Boolean ᐝ(AnnotatedMember member)
  {
    BooleanFlagAnnotation annotation = member.getAnnotation(BooleanFlagAnnotation.class);
    if (annotation == null) {
      return null;
    }
    return annotation.value();
  }
  
  /**
   * Hands back the incoming config untouched when there is no JsonAutoDetect, so visibility rules
   * passed in by the caller change only through an explicit annotation, via withAutoDetect.
   */
  @Override
  public final AutoDetectConfig<?> ˊ(AnnotatedMember member, AutoDetectConfig<?> config)
  {
    JsonAutoDetect detect = member.getAnnotation(JsonAutoDetect.class);
    if (detect == null) {
      return config;
    }
    return config.withAutoDetect(detect);
  }
  
  /**
   * ReferenceAnnotation2 is checked first and yields MANAGED_REFERENCE, then ReferenceAnnotation
   * yields BACK_REFERENCE; a member carrying both is treated as managed. The reference attribute
   * is the name that links the two sides.
   */
  @Override
  public final AnnotationIntrospector.ReferenceProperty ˊ(AnnotatedMember2 member)
  {
    ReferenceAnnotation2 managed = member.getAnnotation(ReferenceAnnotation2.class);
    if (managed != null)
    {
      String name = managed.reference();
      return new AnnotationIntrospector.ReferenceProperty(AnnotationIntrospector.ReferenceProperty.Type.MANAGED_REFERENCE, name);
    }
    ReferenceAnnotation back = member.getAnnotation(ReferenceAnnotation.class);
    if (back != null)
    {
      String name = back.reference();
      return new AnnotationIntrospector.ReferenceProperty(AnnotationIntrospector.ReferenceProperty.Type.BACK_REFERENCE, name);
    }
    return null;
  }
  
  /**
   * Gives TRUE only for a Flag with enabled() true; a Flag with enabled() false returns null
   * rather than FALSE, the same as no annotation at all.
   */
  @Override
  public final Boolean ˋ(AnnotatedMember2 member)
  {
    Flag flag = member.getAnnotation(Flag.class);
    if (flag != null) {
      if (flag.enabled()) {
        return Boolean.TRUE;
      }
    }
    return null;
  }
  
  @Override
  public final boolean ˎ(AnnotatedMember2 member)
  {
    IgnoredMarkerAnnotation annotation = member.getAnnotation(IgnoredMarkerAnnotation.class);
    return (annotation != null) && (annotation.value());
  }
  
  /**
   * An empty NameAnnotation value means the name is derived. A non-parameter member, or a
   * parameter at index 0, gets the member's own name; a parameter at any other index gets its
   * owner's name, so an empty value on a parameter at index 2 returns param.getOwner().getName().
   * A non-empty value is returned as written.
   */
  @Override
  public final String ˏ(AnnotatedMember2 member)
  {
    NameAnnotation annotation = member.getAnnotation(NameAnnotation.class);
    if (annotation == null) {
      return null;
    }
    String str = annotation.value();
    if (str.length() == 0)
    {
      if (!(member instanceof AnnotatedParam)) {
        return member.getMember().getName();
      }
      AnnotatedParam param = (AnnotatedParam)member;
      if (param.getIndex() == 0) {
        return member.getMember().getName();
      }
      return param.getOwner().getName();
    }
    return str;
  }
  
  /**
   * Delegates straight to buildTypeResolver without looking at the type.
   */
  @Override
  public final Converter ˊ(DeserializationConfig config, AnnotatedMember member, JavaType type)
  {
    return buildTypeResolver(config, member);
  }
  
  /**
   * Container types get null here and go through the next method instead, which accepts only
   * container types and throws IllegalArgumentException for anything else, so the two split the
   * cases between them.
   */
  @Override
  public final Converter ˊ(DeserializationConfig config, AnnotatedMember2 member, JavaType type)
  {
    if (type.isContainerType()) {
      return null;
    }
    return buildTypeResolver(config, member);
  }
  
  @Override
  public final Converter ˋ(DeserializationConfig config, AnnotatedMember2 member, JavaType type)
  {
    if (!type.isContainerType()) {
      throw new IllegalArgumentException("Must call method with a container type (got " + type + ")");
    }
    return buildTypeResolver(config, member);
  }
  
  /**
   * Builds one NamedTypeEntry per Subtype, in declaration order, pairing the subtype class from
   * value() with its name(); an annotation with an empty array yields an empty list, not null.
   */
  @Override
  public final ArrayList ˊ(AnnotatedClass annotated)
  {
    SubtypesAnnotation annotation = annotated.getAnnotation(SubtypesAnnotation.class);
    if (annotation == null) {
      return null;
    }
    SubtypesAnnotation.Subtype[] subtypes = annotation.value();
    int count = subtypes.length;
    ArrayList list = new ArrayList(count);
    int i = 0;
    while (i < count)
    {
      SubtypesAnnotation.Subtype subtype = subtypes[i];
      list.add(new NamedTypeEntry(subtype.value(), subtype.name()));
      i += 1;
    }
    return list;
  }
  
  @Override
  public final String ʻ(AnnotatedMember member)
  {
    ViewTag annotation = member.getAnnotation(ViewTag.class);
    if (annotation == null) {
      return null;
    }
    return annotation.value();
  }
  
  /**
   * This and the next two overloads apply the same rule as the AnnotatedMember2 version: ignored
   * only when IgnoredMarkerAnnotation is present and its value is true.
   */
  @Override
  public final boolean ˊ(AnnotatedParam param)
  {
    IgnoredMarkerAnnotation annotation = param.getAnnotation(IgnoredMarkerAnnotation.class);
    return (annotation != null) && (annotation.value());
  }
  
  @Override
  public final boolean ˊ(AnnotatedField field)
  {
    IgnoredMarkerAnnotation annotation = field.getAnnotation(IgnoredMarkerAnnotation.class);
    return (annotation != null) && (annotation.value());
  }
  
  @Override
  public final boolean ˊ(AnnotatedMethod method)
  {
    IgnoredMarkerAnnotation annotation = method.getAnnotation(IgnoredMarkerAnnotation.class);
    return (annotation != null) && (annotation.value());
  }
  
  /**
   * PropertyOrderAnnotation supplies both the explicit order, here, and the alphabetic flag in the
   * next method; each returns null when the annotation is missing.
   */
  @Override
  public final String[] ʼ(AnnotatedMember member)
  {
    PropertyOrderAnnotation annotation = member.getAnnotation(PropertyOrderAnnotation.class);
    if (annotation == null) {
      return null;
    }
    return annotation.value();
  }
  
  @Override
  public final Boolean ʽ(AnnotatedMember member)
  {
    PropertyOrderAnnotation annotation = member.getAnnotation(PropertyOrderAnnotation.class);
    if (annotation == null) {
      return null;
    }
    return annotation.alphabetic();
  }
  
  /**
   * Looks up a parameter's name in priority order: PrimaryNameAnnotation, then
   * AlternateNameAnnotation. If neither is present but JsonSerialize or BindingMarker is, the
   * empty string is returned, which keeps such a parameter distinct from one with none of these
   * annotations, which gets null.
   */
  @Override
  public final String ˋ(AnnotatedParam param)
  {
    PrimaryNameAnnotation primary = param.getAnnotation(PrimaryNameAnnotation.class);
    if (primary != null) {
      return primary.value();
    }
    AlternateNameAnnotation alternate = param.getAnnotation(AlternateNameAnnotation.class);
    if (alternate != null) {
      return alternate.value();
    }
    if ((param.getAnnotation(JsonSerialize.class) != null) || (param.getAnnotation(BindingMarker.class) != null)) {
      return "";
    }
    return null;
  }
  
  @Override
  public final boolean ˎ(AnnotatedParam param)
  {
    ContainerFlagAnnotation annotation = param.getAnnotation(ContainerFlagAnnotation.class);
    return (annotation != null) && (annotation.value());
  }
  
  /**
   * Same priority scheme as the parameter version above, without the AlternateNameAnnotation step.
   */
  @Override
  public final String ˋ(AnnotatedMethod method)
  {
    PrimaryNameAnnotation primary = method.getAnnotation(PrimaryNameAnnotation.class);
    if (primary != null) {
      return primary.value();
    }
    if ((method.getAnnotation(JsonSerialize.class) != null) || (method.getAnnotation(BindingMarker.class) != null)) {
      return "";
    }
    return null;
  }
  
  /**
   * keyUsing() is compared with DefaultSerializer.None, whereas using() and contentUsing() treat
   * DefaultDeserializer.None as unset.
   */
  @Override
  public final Class<? extends DefaultSerializer> ˎ(AnnotatedClass annotated)
  {
    DeserializeAnnotation annotation = annotated.getAnnotation(DeserializeAnnotation.class);
    if (annotation != null)
    {
      Class serializer = annotation.keyUsing();
      if (serializer != DefaultSerializer.None.class) {
        return serializer;
      }
    }
    return null;
  }
  
  @Override
  public final Class<? extends DefaultDeserializer<?>> ˏ(AnnotatedClass annotated)
  {
    DeserializeAnnotation annotation = annotated.getAnnotation(DeserializeAnnotation.class);
    if (annotation != null)
    {
      Class deserializer = annotation.contentUsing();
      if (deserializer != DefaultDeserializer.None.class) {
        return deserializer;
      }
    }
    return null;
  }
  
  /**
   * as() here, and keyAs() and contentAs() in the next two methods, all treat UtilityHolder.class
   * as unset and return null for it.
   */
  @Override
  public final Class<?> ᐝ(AnnotatedClass annotated)
  {
    DeserializeAnnotation annotation = annotated.getAnnotation(DeserializeAnnotation.class);
    if (annotation != null)
    {
      Class type = annotation.as();
      if (type != UtilityHolder.class) {
        return type;
      }
    }
    return null;
  }
  
  @Override
  public final Class<?> ʻ(AnnotatedClass annotated)
  {
    DeserializeAnnotation annotation = annotated.getAnnotation(DeserializeAnnotation.class);
    if (annotation != null)
    {
      Class type = annotation.keyAs();
      if (type != UtilityHolder.class) {
        return type;
      }
    }
    return null;
  }
  
  @Override
  public final Class<?> ʼ(AnnotatedClass annotated)
  {
    DeserializeAnnotation annotation = annotated.getAnnotation(DeserializeAnnotation.class);
    if (annotation != null)
    {
      Class type = annotation.contentAs();
      if (type != UtilityHolder.class) {
        return type;
      }
    }
    return null;
  }
  
  @Override
  public final Class ͺ(AnnotatedMember member)
  {
    ModuleAnnotation annotation = member.getAnnotation(ModuleAnnotation.class);
    if (annotation == null) {
      return null;
    }
    return annotation.value();
  }
  
  /**
   * PrimaryNameAnnotation wins, then ValueNameAnnotation; failing both, DeserializeAnnotation,
   * BindingMarker or either reference annotation still marks the parameter, with an empty name.
   */
  @Override
  public final String ˏ(AnnotatedParam param)
  {
    PrimaryNameAnnotation primary = param.getAnnotation(PrimaryNameAnnotation.class);
    if (primary != null) {
      return primary.value();
    }
    ValueNameAnnotation valueName = param.getAnnotation(ValueNameAnnotation.class);
    if (valueName != null) {
      return valueName.value();
    }
    if ((param.getAnnotation(DeserializeAnnotation.class) != null) || (param.getAnnotation(BindingMarker.class) != null) || (param.getAnnotation(ReferenceAnnotation.class) != null) || (param.getAnnotation(ReferenceAnnotation2.class) != null)) {
      return "";
    }
    return null;
  }
  
  @Override
  public final boolean ᐝ(AnnotatedParam param)
  {
    return param.getAnnotation(MethodTag.class) != null;
  }
  
  @Override
  public final boolean ʻ(AnnotatedParam param)
  {
    return param.getAnnotation(MethodAnnotation.class) != null;
  }
  
  @Override
  public final boolean ˊ(AnnotatedExecutable executable)
  {
    return executable.getAnnotation(EnumValueAnnotation.class) != null;
  }
  
  /**
   * Same as the parameter lookup above, without the ValueNameAnnotation step.
   */
  @Override
  public final String ˎ(AnnotatedMethod method)
  {
    PrimaryNameAnnotation primary = method.getAnnotation(PrimaryNameAnnotation.class);
    if (primary != null) {
      return primary.value();
    }
    if ((method.getAnnotation(DeserializeAnnotation.class) != null) || (method.getAnnotation(BindingMarker.class) != null) || (method.getAnnotation(ReferenceAnnotation.class) != null) || (method.getAnnotation(ReferenceAnnotation2.class) != null)) {
      return "";
    }
    return null;
  }
  
  /**
   * Unlike the other lookups, this one accepts a null holder and returns null for it.
   */
  @Override
  public final String ˊ(AnnotatedParamHolder holder)
  {
    if (holder != null)
    {
      PrimaryNameAnnotation primary = holder.getAnnotation(PrimaryNameAnnotation.class);
      if (primary != null) {
        return primary.value();
      }
    }
    return null;
  }
  
  /**
   * Returns null whenever JsonTypeInfo is missing, even if TypeConverterAnnotation is present.
   * With the converter annotation, the resolver comes from config.ʼ applied to its value. Without
   * it, use() of NONE returns at once a factory initialised with NONE and no handler, skipping
   * inclusion, property and default settings; otherwise a fresh TypeResolverFactory is configured
   * below.
   */
  private static TypeResolverFactory buildTypeResolver(DeserializationConfig config, AnnotatedClass annotated)
  {
    JsonTypeInfo typeInfo = annotated.getAnnotation(JsonTypeInfo.class);
    TypeConverterAnnotation converterAnnotation = annotated.getAnnotation(TypeConverterAnnotation.class);
    Converter resolver;
    if (converterAnnotation != null)
    {
      if (typeInfo == null) {
        return null;
      }
      resolver = config.ʼ(converterAnnotation.value());
    }
    else
    {
      if (typeInfo == null) {
        return null;
      }
      if (typeInfo.use() == JsonTypeInfo.Id.NONE) {
        return new TypeResolverFactory().init(JsonTypeInfo.Id.NONE, null);
      }
      resolver = new TypeResolverFactory();
    }
    // HandlerAnnotation is optional; when absent, the id type is set with a null handler.
    HandlerAnnotation handlerAnnotation = annotated.getAnnotation(HandlerAnnotation.class);
    TypeIdHandler idHandler = handlerAnnotation == null ? null : config.ʽ(handlerAnnotation.value());
    Converter withIdType = resolver.withIdType(typeInfo.use(), idHandler);
    JsonTypeInfo.As inclusion = typeInfo.include();
    // an external type property on a member is handled as a regular property
    TypeResolverFactory result = withIdType.withInclusion(inclusion == JsonTypeInfo.As.EXTERNAL_PROPERTY && annotated instanceof AnnotatedMember ? JsonTypeInfo.As.PROPERTY : inclusion).withProperty(typeInfo.property());
    // JsonTypeInfo.None is the unset marker for defaultImpl, so withDefaultImpl is applied only
    // when a real class is named.
    Class defaultImpl = typeInfo.defaultImpl();
    return defaultImpl != JsonTypeInfo.None.class ? result.withDefaultImpl(defaultImpl) : result;
  }
}
