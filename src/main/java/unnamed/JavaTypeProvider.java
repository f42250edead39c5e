/*
 * Abstract supplier of a JavaType; subclasses decide how to produce it.
 */
package unnamed;

public abstract class JavaTypeProvider {
    public abstract JavaType getJavaType();
}
