/*
 * Mutable int box whose value starts at 0 and can be changed in place.
 */
package unnamed;

public final class IntHolder {
  public int value;
}
