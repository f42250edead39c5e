/*
 * Adds swipe-to-dismiss and tap handling to ListView. onTouchEvent first feeds every event to a
 * GestureDetector for taps, then tracks one row. ACTION_DOWN picks the row and its swipeable view,
 * and ACTION_MOVE takes over once the motion is mostly sideways, cancelling the list's own
 * handling. ACTION_UP either animates the view out and calls dismissCallback or slides it back.
 * Events outside a swipe go to ListView's own scrolling and clicks.
 */
package com.albelio.launcher.lockscreen.widgets;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ListView;

/**
 * The lock screen's list whose rows can be swiped away. A row is dragged sideways by its
 * swipingLayoutId view, while swipeEnabled is set and the swipe filter lets it; let go past a
 * third of the width, it slides out and dismissCallback hears its position. A tap calls
 * onItemClick, a double tap onDoubleTap.
 */
public class EnhancedListView extends ListView {

    public interface ItemListener {
        void onItemClick(int position);

        void onDoubleTap();
    }

    public interface SwipeFilter {
        boolean isSwipeBlocked(int position);
    }

    public interface DismissCallback {
        Undoable onDismiss(int position);
    }

    /**
     * What a dismiss may hand back to be undone.
     */
    public interface Undoable {
    }

    public enum UndoStyle {
        SINGLE_POPUP
    }

    /**
     * END lets rows go only toward the end side (right in left-to-right text); null lets them go
     * either way.
     */
    public enum SwipeDirection {
        END
    }

    /**
     * Must be set once swipes are possible; it is called after the slide-out animation with the
     * position recorded at ACTION_DOWN.
     */
    public DismissCallback dismissCallback;
    public boolean swipeEnabled;
    public UndoStyle undoStyle;
    public int undoTimeout;
    public SwipeDirection swipeDirection;
    /**
     * The id looked up inside the touched row; if the row lacks it, the whole row moves.
     */
    public int swipingLayoutId;

    private final SwipeFilter swipeFilter;
    private final GestureDetector gestureDetector;
    private final int touchSlop;
    private float downX;
    private float downY;
    /**
     * Kept from the first touch so the dismiss names the row that was touched, not the one under
     * the finger at release.
     */
    private int downPosition = INVALID_POSITION;
    /**
     * Non-null only from an ACTION_DOWN on a swipeable row until its gesture ends.
     */
    private View swipingView;
    private boolean swiping;

    public EnhancedListView(Context context, final ItemListener itemListener, SwipeFilter swipeFilter) {
        super(context);
        this.swipeFilter = swipeFilter;
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                // Fires on a confirmed single tap, so a double tap never also calls onItemClick;
                // taps off every row are ignored.
                int position = pointToPosition((int) e.getX(), (int) e.getY());
                if (position != INVALID_POSITION) {
                    itemListener.onItemClick(position);
                }
                return true;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                itemListener.onDoubleTap();
                return true;
            }
        });
    }

    /**
     * While swiping is on, the list claims sideways scrolling, so an enclosing pager leaves the
     * drag to it.
     */
    @Override
    public boolean canScrollHorizontally(int direction) {
        return swipeEnabled || super.canScrollHorizontally(direction);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The detector sees every event, including those of a swipe.
        gestureDetector.onTouchEvent(event);
        float dx = event.getX() - downX;
        // With END, leftward motion is clamped to 0, so no swipe starts or moves that way.
        if (swipeDirection == SwipeDirection.END) {
            dx = Math.max(dx, 0f);
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                downY = event.getY();
                swiping = false;
                swipingView = null;
                downPosition = pointToPosition((int) downX, (int) downY);
                // Blocked rows leave swipingView null, so ACTION_MOVE never starts a swipe for
                // them.
                if (downPosition != INVALID_POSITION && !swipeFilter.isSwipeBlocked(downPosition)) {
                    // The child index is the position minus the first visible one, because
                    // getChildAt counts only rows on screen.
                    View row = getChildAt(downPosition - getFirstVisiblePosition());
                    View inner = row.findViewById(swipingLayoutId);
                    swipingView = inner != null ? inner : row;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                // Sideways motion must beat both the slop and the vertical distance: dx 30, dy 10
                // and slop 16 start a swipe, while dx 30 and dy 40 leave the move to scrolling.
                if (!swiping && swipingView != null && swipeEnabled && Math.abs(dx) > touchSlop
                        && Math.abs(dx) > Math.abs(event.getY() - downY)) {
                    swiping = true;
                    // A synthetic cancel makes ListView drop its pressed state and any scroll it
                    // began; the copy is recycled afterwards.
                    MotionEvent cancel = MotionEvent.obtain(event);
                    cancel.setAction(MotionEvent.ACTION_CANCEL);
                    super.onTouchEvent(cancel);
                    cancel.recycle();
                }
                if (swiping) {
                    swipingView.setTranslationX(dx);
                    // Alpha fades linearly with distance; at dx 270 in a 540-wide list it is 0.5.
                    swipingView.setAlpha(1f - Math.min(1f, Math.abs(dx) / getWidth()));
                    // Swipe moves are consumed and never reach ListView.
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (swiping) {
                    swiping = false;
                    final View view = swipingView;
                    final int position = downPosition;
                    swipingView = null;
                    // Only a real lift past a third of the width dismisses, which is 360 pixels in
                    // a 1080-wide list; a cancel always slides back.
                    if (event.getActionMasked() == MotionEvent.ACTION_UP && Math.abs(dx) > getWidth() / 3f) {
                        view.animate().translationX(dx > 0 ? getWidth() : -getWidth()).alpha(0f)
                                .setDuration(200).setListener(new AnimatorListenerAdapter() {
                            @Override
                            public void onAnimationEnd(Animator animation) {
                                // The view is reset to rest before the callback because ListView
                                // reuses row views, and this one may show another item next.
                                view.animate().setListener(null);
                                view.setTranslationX(0f);
                                view.setAlpha(1f);
                                // The returned Undoable is not used here.
                                dismissCallback.onDismiss(position);
                            }
                        });
                    } else {
                        view.animate().translationX(0f).alpha(1f).setDuration(200).setListener(null);
                    }
                    return true;
                }
                break;
        }
        // Everything else, including the down event, goes to ListView as usual.
        return super.onTouchEvent(event);
    }
}
