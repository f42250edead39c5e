/*
 * Loads a lock screen background bitmap and sets it on a LockView, following the
 * BackgroundExecutor.Work contract: compute produces the bitmap and onResult applies it, as
 * LockView.setBackgroundImage sets up through BackgroundExecutor.runWithResult. The lookup first
 * tries lockView.bitmapCache under the source string. On a miss it decodes at the requested size
 * and retries smaller. Only a successful decode is stored in the cache. A null or recycled result
 * leaves the current background unchanged.
 */
package com.albelio.launcher.lockscreen.ui;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;

import unnamed.BackgroundExecutor;
import unnamed.BitmapUtils;

public final class BitmapLoadTask extends BackgroundExecutor.Work {
    final LockView lockView;
    final int width;
    final int height;
    final String source;
    final int slot;

    BitmapLoadTask(LockView lockView, int width, int height, String source, int slot) {
        this.lockView = lockView;
        this.width = width;
        this.height = height;
        this.source = source;
        this.slot = slot;
    }

    @Override
    public final Bitmap compute() {
        return loadBitmap();
    }

    @Override
    public final void onResult(Object result) {
        Bitmap bitmap = (Bitmap)result;
        if (bitmap != null && !bitmap.isRecycled()) {
            @SuppressWarnings("deprecation")
            BitmapDrawable drawable = new BitmapDrawable(bitmap);
            lockView.setBackground(drawable);
        }
    }

    private Bitmap loadBitmap() {
        int w = width;
        int h = height;
        int failTimes = 0;
        Bitmap bitmap = lockView.bitmapCache.get(source);

        // There are at most three decode tries, and each failure scales both sides by 0.8. For
        // example, 1080x1920 is tried first, then 864x1536, then 691x1228 (1228.8 is truncated).
        // If all three fail, the method returns null or the recycled bitmap.
        while ((bitmap == null || bitmap.isRecycled()) && failTimes < 3) {
            // Slot 2 decodes a file path. Slot 1 parses the source as a resource id. Any other
            // slot yields no usable bitmap after three passes.
            if (slot == 2) {
                bitmap = BitmapUtils.decodeFileCropped(source, w, h);
            } else if (slot == 1) {
                bitmap = BitmapUtils.decodeResourceCropped(lockView.context, Integer.parseInt(source), w, h);
            }

            if (bitmap == null || bitmap.isRecycled()) {
                failTimes++;

                // Try to load again with reduced size.
                h = (int)(h * 0.8f);
                w = (int)(w * 0.8f);
            } else {
                lockView.bitmapCache.put(source, bitmap);
            }
        }

        return bitmap;
    }
}
