package unnamed;

public final class ObjectPair {
  public final Object bus;
  public final Object value;

  /**
   * Both fields are typed Object, so bus must be cast back to Bus.
   */
  public ObjectPair(com.squareup.otto.Bus bus, Object value) {
    this.bus = bus;
    this.value = value;
  }
}
