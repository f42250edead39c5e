/*
 * Draws any drawable into a square 48dp ARGB bitmap.
 */
package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;

/** Turns icon drawables into bitmaps of the launcher's icon size. */
public final class IconHelper {
    private IconHelper() {
    }

    public static Bitmap drawableToBitmap(Drawable drawable, Context context) {
        // 48dp at density 3 gives 144 pixels.
        int size = (int) (48 * context.getResources().getDisplayMetrics().density);
        Bitmap bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // This sets the bounds on the drawable the caller passed in, which stays changed
        // afterwards.
        drawable.setBounds(0, 0, size, size);
        drawable.draw(canvas);
        // Detaches the bitmap from the canvas once drawing is done.
        canvas.setBitmap(null);
        return bitmap;
    }
}
