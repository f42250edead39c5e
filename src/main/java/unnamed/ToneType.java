/*
 * Three fixed tone constants, compared by identity. The private constructor prevents other
 * instances, and name only labels each one.
 */
package unnamed;

public final class ToneType {

  public static final ToneType WITH_TONE_NUMBER = new ToneType("WITH_TONE_NUMBER");
  public static final ToneType WITHOUT_TONE = new ToneType("WITHOUT_TONE");
  public static final ToneType WITH_TONE_MARK = new ToneType("WITH_TONE_MARK");

  protected String name;

  private ToneType(String name) {
    this.name = name;
  }
}
