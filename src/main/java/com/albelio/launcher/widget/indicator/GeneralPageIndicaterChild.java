/*
 * Draws one page dot as a white anti-aliased circle centred in the view. The base class's
 * animation handler moves its radius and alpha one frame at a time toward the selected or
 * unselected look. The sizes are fixed on the first layout from the measured box: the largest
 * radius is half the shorter side, and the smallest is 60 percent of that, rounded down.
 */
package com.albelio.launcher.widget.indicator;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;

public class GeneralPageIndicaterChild extends PageIndicaterChild {
    private Paint paint;
    private float maxRadius = 12;
    private int maxAlpha = 255;
    private double minRadius = 7;
    private int alpha = maxAlpha;
    private float radius = maxRadius;
    private int alphaStep = 30;
    private float radiusStep = 1;
    private boolean initialized = false;

    public GeneralPageIndicaterChild(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public GeneralPageIndicaterChild(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public GeneralPageIndicaterChild(Context context) {
        super(context);
    }

    @Override
    protected final void expand() {
        // Alpha rises by 30 only while it is at or below 225, so it stops at 255; starting from
        // 105 it goes 135, 165, 195, 225, 255.
        if (alpha <= 225) alpha += alphaStep;
        radius = Math.min(radius + radiusStep, maxRadius);
        // An animation frame can run before the first layout has built the paint, so it is created
        // here on demand.
        if (paint == null) {
            paint = new Paint();
            paint.setAntiAlias(true);
            paint.setColor(Color.WHITE);
        }
        paint.setAlpha(alpha);
    }

    @Override
    protected final void shrink() {
        // Alpha falls by 30 only while it is at or above 135, so from 255 it goes 225, 195, 165,
        // 135, 105, which is the same value the unselected layout uses.
        if (alpha >= 135) alpha -= alphaStep;
        radius = (float) Math.max(radius - radiusStep, minRadius);
        if (paint == null) {
            paint = new Paint();
            paint.setAntiAlias(true);
            paint.setColor(Color.WHITE);
        }
        paint.setAlpha(alpha);
    }

    @Override
    protected final boolean canExpand() {
        return radius < maxRadius;
    }

    @Override
    protected final boolean canShrink() {
        return radius > minRadius;
    }

    @Override
    protected void onLayout(boolean isChanged, int l, int t, int r, int b) {
        super.onLayout(isChanged, l, t, r, b);
        // Only the first layout sets the radii; a later change in size keeps the old values.
        if (!initialized) {
            viewWidth = getMeasuredWidth();
            viewHeight = getMeasuredHeight();
            // For example, a 30 by 20 box gives a largest radius of 10 and a smallest of
            // floor(6.0) = 6.
            maxRadius = (float) Math.min(viewWidth, viewHeight) / 2;
            minRadius = Math.floor(maxRadius * 0.6);
            paint = new Paint();
            paint.setAntiAlias(true);
            paint.setColor(Color.WHITE);
            if (selected) {
                radius = maxRadius;
                alpha = maxAlpha;
            } else {
                radius = (float) minRadius;
                // A dot that starts unselected is dimmed to 105 rather than fully hidden.
                alpha = 105;
            }
            paint.setAlpha(alpha);
            initialized = true;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawCircle((float) viewWidth / 2, (float) viewHeight / 2, radius, paint);
    }
}
