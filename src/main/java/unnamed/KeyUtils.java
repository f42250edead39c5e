/*
 * handleKey always returns false, so every key event goes on to the view's default handling.
 */
package unnamed;

import android.view.KeyEvent;
import android.view.View;

/**
 * Key handling for folder icons: no key is consumed here, so the framework's focus search moves
 * between icons and Enter or the d-pad centre clicks the focused one.
 */
public final class KeyUtils {
    public static boolean handleKey(View view, int keyCode, KeyEvent event) {
        return false;
    }
}
