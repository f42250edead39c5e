/*
 * Runtime-visible marker for methods, itself tagged with MarkerAnnotation; it carries no values.
 */
package unnamed;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
@MarkerAnnotation
public @interface MethodAnnotation {
}
