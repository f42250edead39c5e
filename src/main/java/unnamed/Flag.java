/*
 * Runtime-retained marker annotation for fields, methods and parameters, carrying one boolean
 * switch that is on unless stated.
 */
package unnamed;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.FIELD, ElementType.METHOD, ElementType.PARAMETER})
@MarkerAnnotation
public @interface Flag {
  boolean enabled() default true;
}
