/*
 * Provides an image view for grid cells that keeps a fixed shape by deriving its height from its
 * width.
 */
package com.albelio.launcher.wallpaper;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.ImageView;

import unnamed.ResourceIds;

// Image view whose height is its measured width times a styled aspect ratio.
final class GridItemImageView extends ImageView {
    private float aspectRatio;

    public GridItemImageView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        TypedArray typedArray = context.obtainStyledAttributes(attributeSet, ResourceIds.Styleable.GridItemImageView);
        // Reads index 0 of the styled array; when the attribute is absent the default of 1.0 gives
        // a square.
        aspectRatio = typedArray.getFloat(0, 1.0F);
        typedArray.recycle();
    }

    @Override // android.widget.ImageView, android.view.View
    protected final void onMeasure(int widthSpec, int heightSpec) {
        super.onMeasure(widthSpec, heightSpec);
        // heightSpec is ignored. For example, a width of 300 with a ratio of 1.5 gives a height of
        // 450, truncated to int.
        setMeasuredDimension(getMeasuredWidth(), (int) (getMeasuredWidth() * aspectRatio));
    }
}
