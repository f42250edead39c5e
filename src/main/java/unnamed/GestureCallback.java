/*
 * Contract for a component that can be shown, hidden, checked and handed three-int gestures.
 */
package unnamed;

public interface GestureCallback {
  public void onShow();
  
  public void onHide();
  
  public boolean isActive();
  
  public boolean handleGesture(int paramInt1, int paramInt2, int paramInt3);
}
