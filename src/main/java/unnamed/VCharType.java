/*
 * Three fixed constants for writing the u-with-umlaut character, compared by identity. The private
 * constructor prevents other instances.
 */
package unnamed;

public final class VCharType {

  public static final VCharType WITH_U_AND_COLON = new VCharType("WITH_U_AND_COLON");
  public static final VCharType WITH_V = new VCharType("WITH_V");
  public static final VCharType WITH_U_UNICODE = new VCharType("WITH_U_UNICODE");

  protected String name;

  private VCharType(String name) {
    this.name = name;
  }
}
