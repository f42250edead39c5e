/*
 * Key listener that hands each key event, with its view and key code, to KeyUtils.handleKey and
 * returns that result.
 */
package unnamed;

import android.view.KeyEvent;
import android.view.View;

public final class KeyEventListener implements View.OnKeyListener {

    @Override
    public final boolean onKey(View v, int keyCode, KeyEvent event) {
        return KeyUtils.handleKey(v, keyCode, event);
    }
}
