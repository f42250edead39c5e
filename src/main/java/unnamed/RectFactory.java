/*
 * Creates a new empty Rect on each createInstance call.
 */
package unnamed;

import android.graphics.Rect;

public final class RectFactory extends ObjectFactory2 {

    @Override
    protected final Object createInstance() {
        return new Rect();
    }

}
