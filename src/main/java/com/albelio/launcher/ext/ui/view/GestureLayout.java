/*
 * Turns an upward drag on untouched parts of the overlay into a translation of the target views
 * and callback reports. onTouchEvent records the down point and enters dragging once the finger
 * has risen past the touch slop. On release it decides between completing and cancelling. report
 * and moveTargets pass these on to targetViews, which may be null.
 */
package com.albelio.launcher.ext.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

import java.util.ArrayList;

/**
 * Root of the lock overlay. A touch that no child takes (the icon row, the clock) and is dragged
 * upward moves the target views with the finger. Targets that are GestureCallbacks hear (1, 0)
 * when the drag starts, (1, 1) when it is let go past a third of the height, and (0, 0) when the
 * touch ends otherwise.
 */
public class GestureLayout extends FrameLayout {

    public interface GestureCallback {
        void onGestureProgress(int gest, float progress);

        void resetTouchedAlpha();
    }

    /**
     * Set by the owner; while null, touches are still consumed but nothing moves or hears.
     */
    public ArrayList<View> targetViews;
    private final int touchSlop;
    private float downY;
    private boolean dragging;

    public GestureLayout(Context context) {
        this(context, null);
    }

    public GestureLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Positive when the finger is above the down point. On ACTION_DOWN it uses the previous
        // downY and is not read.
        float dy = downY - event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = event.getY();
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                // Only an upward move past the slop starts the drag; moving down never does.
                if (!dragging && dy > touchSlop) {
                    dragging = true;
                    report(1, 0f);
                }
                if (dragging) {
                    // Targets follow the finger upward only; a move back below the down point
                    // holds them at 0.
                    moveTargets(-Math.max(dy, 0f));
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Completion needs a real lift, not a cancel, at least a third of the height up:
                // 300 pixels in a 900-pixel view.
                boolean done = dragging && event.getActionMasked() == MotionEvent.ACTION_UP
                        && dy >= getHeight() / 3f;
                dragging = false;
                // A plain tap with no drag also reports (0, 0).
                report(done ? 1 : 0, done ? 1f : 0f);
                if (done) {
                    moveTargets(0f);
                }
                if (targetViews != null) {
                    for (View view : targetViews) {
                        if (view instanceof GestureCallback) {
                            ((GestureCallback) view).resetTouchedAlpha();
                        }
                    }
                }
                break;
        }
        // Every touch is consumed, so the moves and the lift of the gesture reach this view.
        return true;
    }

    private void report(int gest, float progress) {
        if (targetViews != null) {
            for (View view : targetViews) {
                if (view instanceof GestureCallback) {
                    ((GestureCallback) view).onGestureProgress(gest, progress);
                }
            }
        }
    }

    private void moveTargets(float translationY) {
        if (targetViews != null) {
            for (View view : targetViews) {
                view.setTranslationY(translationY);
            }
        }
    }
}
