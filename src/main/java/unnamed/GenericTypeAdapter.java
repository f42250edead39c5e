/*
 * Abstract base that only passes its target Class up to TypedClassWrapper.
 */
package unnamed;

public abstract class GenericTypeAdapter<T> extends TypedClassWrapper<T> {
  protected GenericTypeAdapter(Class<T> forType) {
    super(forType);
  }
}
