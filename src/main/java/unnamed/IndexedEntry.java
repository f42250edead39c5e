/*
 * Immutable triple of an index, a Token and a Factory; the two-argument constructor sets index to
 * 0.
 */
package unnamed;

public final class IndexedEntry {
  public final int index;
  public final Token key;
  public final Factory factory;

  public IndexedEntry(Token key, Factory factory) {
    this(0, key, factory);
  }

  public IndexedEntry(int index, Token key, Factory factory) {
    this.index = index;
    this.key = key;
    this.factory = factory;
  }
}
