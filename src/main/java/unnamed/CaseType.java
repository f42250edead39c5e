/*
 * Two fixed case constants; the private constructor prevents any other instance.
 */
package unnamed;

public final class CaseType {

  public static final CaseType UPPERCASE = new CaseType("UPPERCASE");
  public static final CaseType LOWERCASE = new CaseType("LOWERCASE");

  protected String name;
  
  private CaseType(String name) {
    this.name = name;
  }
}
