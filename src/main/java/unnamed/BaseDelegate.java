/*
 * Empty abstract base class; it declares no members or behavior.
 */
package unnamed;

public abstract class BaseDelegate {
}
