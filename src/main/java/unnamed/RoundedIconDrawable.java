/*
 * Draws a bitmap scaled into its bounds with its corners rounded by one sixth of the bitmap width.
 * The shader paints the bitmap in its own pixel space, so draw moves and scales the canvas instead
 * of the shader. Alpha and colour filter go to the shared paint.
 */
package unnamed;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;

/** An app icon drawn with rounded corners. */
public final class RoundedIconDrawable extends Drawable {
    private final Bitmap bitmap;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF rect = new RectF();

    public RoundedIconDrawable(Bitmap bitmap) {
        this.bitmap = bitmap;
        // CLAMP edges, since the drawn shape never reaches past the bitmap's own size.
        paint.setShader(new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
    }

    @Override
    public void draw(Canvas canvas) {
        rect.set(getBounds());
        canvas.save();
        canvas.translate(rect.left, rect.top);
        // Maps bitmap pixels onto the bounds. A 96x96 bitmap in 48x48 bounds scales by 0.5, so the
        // 16 px radius shows as 8 px.
        canvas.scale(rect.width() / bitmap.getWidth(), rect.height() / bitmap.getHeight());
        float radius = bitmap.getWidth() / 6f;
        // Draws in bitmap coordinates so the shader lines up with the shape; the canvas transform
        // does the resizing.
        canvas.drawRoundRect(new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight()), radius, radius, paint);
        // Undoes the translate and scale so later drawing on the same canvas is not affected.
        canvas.restore();
    }

    @Override
    public int getIntrinsicWidth() {
        return bitmap.getWidth();
    }

    @Override
    public int getIntrinsicHeight() {
        return bitmap.getHeight();
    }

    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        // The rounded corners are left transparent, so the drawable is never opaque.
        return PixelFormat.TRANSLUCENT;
    }
}
