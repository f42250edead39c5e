/*
 * Factory whose creation hook returns a new, empty Android Canvas on each call.
 */
package unnamed;

import android.graphics.Canvas;

public final class CanvasFactory extends ObjectFactory2 {
    @Override
    protected final Object createCanvas() {
        return new Canvas();
    }
}
