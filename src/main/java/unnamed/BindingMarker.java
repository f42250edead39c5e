/*
 * Runtime-retained annotation for methods and fields, itself tagged with MarkerAnnotation so
 * reflection can find it.
 */
package unnamed;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target({ElementType.METHOD, ElementType.FIELD})
@Retention(RetentionPolicy.RUNTIME)
@MarkerAnnotation
public @interface BindingMarker { }
