/*
 * Non-generic TypedClassWrapper whose type argument and target class are both Object.
 */
package unnamed;

public final class ObjectTypeAdapter extends TypedClassWrapper<Object> {
  public ObjectTypeAdapter() {
    super(Object.class);
  }
}
