/*
 * Runtime-visible type annotation naming a DeserializerSource subclass, so code can read the
 * handler class by reflection.
 */
package unnamed;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@MarkerAnnotation
@Target(ElementType.TYPE)
@Retention(RetentionPolicy.RUNTIME)
public @interface HandlerAnnotation {
  Class<? extends DeserializerSource> handler();
}
