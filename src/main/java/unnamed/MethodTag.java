/*
 * Method marker with no values, kept at runtime and tagged with MarkerAnnotation like
 * MethodAnnotation.
 */
package unnamed;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
@MarkerAnnotation
public @interface MethodTag {
}
