/*
 * Final class with only a private constructor, so it cannot be subclassed or built from outside.
 */
package unnamed;

public final class UtilityHolder {
  private UtilityHolder() { }
}
