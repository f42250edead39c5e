/*
 * Output options that default to WITH_U_AND_COLON, WITH_TONE_NUMBER and LOWERCASE.
 */
package unnamed;

public final class OutputFormat {

  public VCharType vCharType;
  public ToneType toneType;
  public CaseType caseType;
  
  public OutputFormat() {
    vCharType = VCharType.WITH_U_AND_COLON;
    toneType = ToneType.WITH_TONE_NUMBER;
    caseType = CaseType.LOWERCASE;
  }
}
