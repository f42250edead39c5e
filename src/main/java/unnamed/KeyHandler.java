/*
 * Passes each view key event to KeyUtils.handleKey, whose result tells whether it was consumed.
 */
package unnamed;

import android.view.KeyEvent;
import android.view.View;

public final class KeyHandler implements View.OnKeyListener {
    @Override
    public final boolean onKey(View view, int keyCode, KeyEvent event) {
        return KeyUtils.handleKey(view, keyCode, event);
    }
}
