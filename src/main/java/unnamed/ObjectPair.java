package unnamed;

public final class ObjectPair {
  public final Object reader;
  public final Object value;

  /**
   * Both fields are typed Object, so reader must be cast back to Bus.
   */
  public ObjectPair(com.squareup.otto.Bus reader, Object value) {
    this.reader = reader;
    this.value = value;
  }
}
