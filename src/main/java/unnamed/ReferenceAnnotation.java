/*
 * Runtime-visible, MarkerAnnotation-tagged annotation for fields or methods that carries one
 * string, reference, which falls back to "defaultReference" when omitted.
 */
package unnamed;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(value = {ElementType.FIELD,ElementType.METHOD})
@MarkerAnnotation
public @interface ReferenceAnnotation {
    String reference() default "defaultReference";
}
