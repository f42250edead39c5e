/*
 * Holds one compile-time switch, ENABLED, fixed at false.
 */
package unnamed;

public final class FeatureFlags {
  
  public final static boolean ENABLED = false;
  
}
