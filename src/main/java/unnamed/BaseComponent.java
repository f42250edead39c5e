/*
 * Abstract base that only adds a protected no-argument constructor to AbstractBase.
 */
package unnamed;

public abstract class BaseComponent extends AbstractBase
{
  protected BaseComponent()
  {
  }
}
