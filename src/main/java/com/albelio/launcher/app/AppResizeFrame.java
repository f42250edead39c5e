/*
 * Shows a frame with edge handles around an item on a cell grid and turns drags on those handles
 * into new cell positions and spans. On touch down hitTestHandles picks the grabbed edges and
 * snapshots the frame; each move calls resizeBy, which clamps the pixel drag, reshapes the frame's
 * drag-layer params and calls snapToGrid to try a live cell resize through CellLayout.tryResize.
 * Finger up runs a final snapToGrid commit, then startResize, which rebases the drag state and
 * posts positionFrame to refit the frame around the item. offsetX/offsetY carry the cells already
 * applied between these steps.
 */
package com.albelio.launcher.app;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.animation.ValueAnimator;
import android.appwidget.AppWidgetHostView;
import android.content.Context;
import android.graphics.Rect;
import android.os.Build;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.albelio.launcher.R;
import com.albelio.launcher.smartbar.SmartBar;

import unnamed.AnimatorFactory;
import unnamed.ViewWrapperBase;

/**
 * App resize frame.
 */

public class AppResizeFrame extends FrameLayout {

    /**
     * The item being resized; the CellLayout params of its view hold the cell and span that
     * snapToGrid edits.
     */
    private ViewWrapperBase resizeTarget;

    private Launcher launcher;

    // Cell Layout
    private CellLayout cellLayout;
    private Workspace workspace;
    private DragLayer dragLayer;

    // Min
    private int minWidth;
    /**
     * minWidth and minHeight are in grid cells, not pixels: the item's span when the frame was
     * built, below which shrinking is refused.
     */
    private int minHeight;

    // Handles
    private boolean leftHandle;
    private boolean rightHandle;
    private boolean topHandle;
    private boolean bottomHandle;
    /**
     * Touch band in pixels, 24 dp rounded up, e.g. 48 px at density 2; touchArea, twice that, is
     * how far in from an edge a touch still grabs that handle.
     */
    private int touchPadding;
    private int touchArea;

    // Current
    private int left;
    /**
     * left, top and the measured size are snapshotted on touch down by hitTestHandles and are the
     * base every resizeBy works from; deltaX and deltaY hold the last clamped drag in pixels.
     */
    private int top;
    private int measuredWidth;
    private int measuredHeight;
    private int deltaX;
    private int deltaY;

    // Scaled
    private int scaledWidth;
    /**
     * Pixel size of the cells applied before the current gesture (offset times cell pitch),
     * rebased by startResize so that a new gesture's cell count starts from zero.
     */
    private int scaledHeight;

    /**
     * How far the frame sticks out above (positive) or below (negative) the drag layer, set by
     * positionFrame; hitTestHandles widens the top or bottom band by that amount so the handle
     * stays reachable.
     */
    private int overflowTop = 0;
    private int overflowBottom = 0;

    // Bit 1: horizontal handles, bit 2: vertical handles
    private int resizeMode;

    // Insets
    private int insetLeft;
    private int insetRight;
    private int insetTop;
    private int insetBottom;

    /**
     * Signed count of cells the dragged edges have been moved; snapToGrid adds each successful
     * step and subtracts the total from the drag in cells, so one stretch of drag is never applied
     * twice.
     */
    private int offsetX;
    private int offsetY;

    /**
     * Shared by all instances and by the static helpers, which hand it out from computeResizeRect,
     * so its contents are overwritten on the next call.
     */
    private static Rect tempRect = new Rect();
    /**
     * Direction per axis (-1, 0 or 1) the edge moved in this step, passed to tryResize; savedDelta
     * keeps the last live direction so the commit on finger up can reuse it.
     */
    int[] cellDelta = new int[2];
    int[] savedDelta = new int[2];

    // Handle views
    private ImageView leftHandleView;
    private ImageView rightHandleView;
    private ImageView topHandleView;
    private ImageView bottomHandleView;

    final int animDuration = 150;
    final int handleSizeDp = 24;
    final float snapFloor = 0f;
    /**
     * A drag has to pass two thirds of a cell pitch before a span changes; e.g. 0.6 of a cell
     * changes nothing, 0.7 rounds to one cell.
     */
    final float snapThreshold = 0.66f;

    public AppResizeFrame(Context context, ViewWrapperBase target, CellLayout cellLayout, DragLayer dragLayer) {
        super(context);

        this.setFitsSystemWindows(true);
        this.launcher = (Launcher) context;
        this.cellLayout = cellLayout;
        this.resizeTarget = target;
        // Bit 1 enables the left and right handles, bit 2 the top and bottom ones; 3 enables both
        // pairs.
        this.resizeMode = 3;
        this.dragLayer = dragLayer;
        this.workspace = (Workspace) dragLayer.findViewById(R.id.workspace);

        int[] minSpanXY = target.getGridSize();
        minWidth = minSpanXY[0];
        // The current span becomes the lower limit, so the item can shrink no smaller than it was
        // when the frame opened.
        minHeight = minSpanXY[1];

        setBackgroundResource(R.drawable.widget_resize_frame_holo);
        this.setPadding(0, 0, 0, 0);

        leftHandleView = new ImageView(this.getContext());
        leftHandleView.setImageResource(R.drawable.widget_resize_handle_left);
        this.addView(leftHandleView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.LEFT | Gravity.CENTER_VERTICAL));

        rightHandleView = new ImageView(this.getContext());
        rightHandleView.setImageResource(R.drawable.widget_resize_handle_right);
        this.addView(rightHandleView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.RIGHT | Gravity.CENTER_VERTICAL));

        topHandleView = new ImageView(this.getContext());
        topHandleView.setImageResource(R.drawable.widget_resize_handle_top);
        this.addView(topHandleView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.CENTER_HORIZONTAL));

        bottomHandleView = new ImageView(this.getContext());
        bottomHandleView.setImageResource(R.drawable.widget_resize_handle_bottom);
        this.addView(bottomHandleView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL));

        // The four sides of the target's bounds are kept as insets that positionFrame subtracts
        // from the frame size and adds to its position.
        Rect padding = target.getBounds();

        insetLeft = padding.left;
        insetRight = padding.right;
        insetTop = padding.top;
        insetBottom = padding.bottom;

        if (resizeMode == 1) {
            topHandleView.setVisibility(GONE);
            bottomHandleView.setVisibility(GONE);
        } else if (resizeMode == 2){
            leftHandleView.setVisibility(GONE);
            rightHandleView.setVisibility(GONE);
        }

        final float density = launcher.getResources().getDisplayMetrics().density;
        touchPadding = (int) Math.ceil(handleSizeDp * density);
        touchArea = touchPadding * 2;

        cellLayout.tryAddView(resizeTarget.getView(), cellLayout.defaultParams);
    }

    private int downX;
    private int downY;

    /**
     * A drag that starts on a handle resizes the target; lifting the finger commits its cells and
     * snaps the frame to it. Deltas are taken on the screen, as the frame moves under the finger.
     */
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        int x = (int) ev.getRawX();
        int y = (int) ev.getRawY();
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = x;
                downY = y;
                // When no handle is hit this returns false, so Android delivers no further events
                // of that gesture to the frame and the move and up cases do not run.
                return hitTestHandles((int) ev.getX(), (int) ev.getY());
            case MotionEvent.ACTION_MOVE:
                resizeBy(x - downX, y - downY);
                break;
            case MotionEvent.ACTION_UP:
                resizeBy(x - downX, y - downY);
                snapToGrid(true);
                startResize();
                break;
        }
        return true;
    }

    /**
     * Mark valid resize handle using touchX/Y coordinate.
     * @param touchX Start touch X coordinate
     * @param touchY Start touch Y coordinate
     * @return Whether a handle was hit
     */
    public final boolean hitTestHandles(int touchX, int touchY) {
        boolean hitHandle;

        boolean horizontalSupported = (resizeMode & 1) != 0;
        boolean verticalSupported = (resizeMode & 2) != 0;

        // Coordinates here are local to the frame. On a frame narrower than two touch areas both
        // left and right can be true; the else-if chains in clampDelta, resizeBy and snapToGrid
        // then favour left, and likewise top.
        leftHandle = touchX < touchArea && horizontalSupported;
        rightHandle = touchX > getWidth() - touchArea && horizontalSupported;
        topHandle = touchY < touchArea + overflowTop && verticalSupported;
        // overflowBottom is zero or negative, so adding it lowers the threshold: with height 300,
        // touchArea 96 and 40 px below the screen, the bottom band starts at 164 instead of 204.
        bottomHandle = touchY > getHeight() - touchArea + overflowBottom && verticalSupported;

        hitHandle = leftHandle || rightHandle || topHandle || bottomHandle;
        measuredWidth = getMeasuredWidth();
        measuredHeight = getMeasuredHeight();

        // Initialize start position
        left = getLeft();
        top = getTop();

        if (hitHandle) {
            // Only the grabbed handles stay visible during the drag; positionFrame fades them all
            // back in afterwards.
            leftHandleView.setAlpha(leftHandle ? 1.0f : 0.0f);
            rightHandleView.setAlpha(rightHandle ? 1.0f : 0.0f);
            topHandleView.setAlpha(topHandle ? 1.0f : 0.0f);
            bottomHandleView.setAlpha(bottomHandle ? 1.0f : 0.0f);
        }

        return hitHandle;
    }

    private void clampDelta(int deltaX, int deltaY) {
        if (leftHandle) {
            // A left drag may not push the frame past the drag layer's left edge and may shrink it
            // only until it is two touch areas wide; e.g. left 100, width 400 and touchArea 96
            // give a range of -100 to 208.
            this.deltaX = Math.max(-left, deltaX);
            this.deltaX = Math.min(measuredWidth - touchArea * 2, this.deltaX);
        } else if (rightHandle) {
            // A right drag may not pass the drag layer's right edge and keeps the same minimum
            // width. An axis with no grabbed handle leaves its delta field unchanged.
            this.deltaX = Math.min(dragLayer.getWidth() - (left + measuredWidth), deltaX);
            this.deltaX = Math.max(-measuredWidth + touchArea * 2, this.deltaX);
        }

        if (topHandle) {
            this.deltaY = Math.max(-top, deltaY);
            this.deltaY = Math.min(measuredHeight - touchArea * 2, this.deltaY);
        } else if (bottomHandle) {
            this.deltaY = Math.min(dragLayer.getHeight() - (top + measuredHeight), deltaY);
            this.deltaY = Math.max(-measuredHeight + touchArea * 2, this.deltaY);
        }
    }

    final void resizeBy(int deltaX, int deltaY) {
        clampDelta(deltaX, deltaY);

        DragLayer.LayoutParams lp = (DragLayer.LayoutParams) getLayoutParams();
        if (leftHandle) {
            // The left edge follows the drag while the width changes by the opposite amount, so
            // the right edge stays fixed; the top handle works the same way on y and height.
            lp.x = left + this.deltaX;
            lp.width = measuredWidth - this.deltaX;
        } else if (rightHandle) {
            lp.width = measuredWidth + this.deltaX;
        }
        if (topHandle) {
            lp.y = top + this.deltaY;
            lp.height = measuredHeight - this.deltaY;
        } else if (bottomHandle) {
            lp.height = measuredHeight + this.deltaY;
        }

        // After every move this checks whether the drag now covers enough of a cell to change the
        // span; requestLayout then applies the new params.
        snapToGrid(false);
        requestLayout();
    }

    /**
     * Stick resize frame to grid.
     *
     * @param onActionUp is 'Action Up' or not
     */

    final void snapToGrid(boolean onActionUp) {
        int newSpanX = -1;
        int newSpanY = -1;
        int newCellX = -1;
        int newCellY = -1;
        int cellXShift = 0;
        int cellYShift = 0;

        int hSpanIncrement = cellLayout.cellWidth + cellLayout.widthGap;
        int vSpanIncrement = cellLayout.cellHeight + cellLayout.heightGap;

        /**
         * Calculate new size
         */

        int newWidth = scaledWidth + deltaX;
        int newHeight = scaledHeight + deltaY;
        // Drag in cell pitches minus the cells already applied: scaledWidth over the pitch cancels
        // the offset from gesture start, so with pitch 100, a 170 px drag and one cell applied
        // during this drag, widthInc is 0.7 and one more cell is added.
        float widthInc = (newWidth * 1f) / hSpanIncrement - offsetX;
        float heightInc = (newHeight * 1f) / vSpanIncrement - offsetY;
        int spanXInc = 0;
        int spanYInc = 0;

        int countX = cellLayout.countX;
        int countY = cellLayout.countY;

        if (Math.abs(widthInc) > snapThreshold) spanXInc = Math.round(widthInc);
        if (Math.abs(heightInc) > snapThreshold) spanYInc = Math.round(heightInc);
        // During a move nothing happens until at least one axis passes the threshold; on finger up
        // the commit always goes ahead.
        if (!onActionUp && spanXInc == 0 && spanYInc == 0) return;

        // The target's cell and span, to be moved by the handles.
        CellLayout.LayoutParams lp = (CellLayout.LayoutParams) resizeTarget.getView().getLayoutParams();
        newSpanX = lp.spanX;
        newSpanY = lp.spanY;
        newCellX = lp.cellX;
        newCellY = lp.cellY;

        /**
         * Init. resize
         */

        int cellYDelta = 0;
        int cellXDelta = 0;

        if (leftHandle) {
            // Left handle: dragging left moves the start cell left by at most cellX, so it stays
            // at 0 or more, and moving it right is capped so the span stays at least minWidth.
            cellXShift = Math.max(-newCellX, spanXInc); // Prevents to get negative value
            cellXShift = Math.min(lp.spanX - minWidth, cellXShift);

            // The span changes opposite to the start cell so the right edge stays put: cellX 2,
            // spanX 2, minWidth 1 and an increment of -3 give a shift of -2 and a span of 4.
            spanXInc = Math.min(newCellX, spanXInc * -1);
            cellXDelta = -(spanXInc = Math.max(-(lp.spanX - minWidth), spanXInc));
        } else if (rightHandle) {
            // max cell count
            spanXInc = Math.min(countX - (newCellX + newSpanX), spanXInc);
            cellXDelta = spanXInc = Math.max(-(lp.spanX - minWidth), spanXInc);
        }
        if (topHandle) {
            // The top and bottom handles follow the same rules on rows, using countY and
            // minHeight.
            cellYShift = Math.max(-newCellY, spanYInc);
            cellYShift = Math.min(lp.spanY - minHeight, cellYShift);

            spanYInc = Math.min(newCellY, spanYInc * -1);
            cellYDelta = -(spanYInc = Math.max(-(lp.spanY - minHeight), spanYInc));
        } else if (bottomHandle) {
            spanYInc = Math.min(countY - (newCellY + newSpanY), spanYInc);
            cellYDelta = spanYInc = Math.max(-(lp.spanY - minHeight), spanYInc);
        }

        cellDelta[0] = 0;
        cellDelta[1] = 0;

        /**
         * Update all
         */

        if (leftHandle || rightHandle) {
            newSpanX += spanXInc;
            newCellX += cellXShift;
            if (cellXDelta != 0) {
                cellDelta[0] = leftHandle ? -1 : 1; // If handle is left decrease otherwise increase
            }
        }
        if (topHandle || bottomHandle) {
            newSpanY += spanYInc;
            newCellY += cellYShift;
            if (cellYDelta != 0)
                cellDelta[1] =  topHandle ? -1 : 1; // If handle is top decrease otherwise increase
        }

        // A live step whose increments were all clamped to zero stops here.
        if (!onActionUp && cellYDelta == 0 && cellXDelta == 0) return;

        // The finger-up commit uses the direction of the last live step instead of this step's,
        // which is zero when the live steps have already applied the cells.
        if (onActionUp) {
            cellDelta[0] = savedDelta[0];
            cellDelta[1] = savedDelta[1];
        } else {
            savedDelta[0] = cellDelta[0];
            savedDelta[1] = cellDelta[1];
        }

        // tryResize decides whether the new cell and span can be taken; only then are the params
        // updated and the applied cells added to the offsets, and the grid size is pushed to the
        // target only during live steps.
        boolean resized = cellLayout.tryResize(newCellX, newCellY, newSpanX, newSpanY, resizeTarget.getView(), cellDelta, onActionUp);
        if (resized) {
            lp.cellX = newCellX;
            lp.cellY = newCellY;

            lp.spanX = newSpanX;
            lp.spanY = newSpanY;
            offsetY += cellYDelta;
            offsetX += cellXDelta;
            if (!onActionUp) resizeTarget.setGridSize(newSpanX, newSpanY);
        }
        // The target is laid out again even when tryResize refused the change.
        resizeTarget.getView().requestLayout();
    }

    static void updateWidgetSize(
            AppWidgetHostView view,
            Launcher launcher,
            int spanX,
            int spanY) {
        // The rect carries minimum width, minimum height, maximum width and maximum height in its
        // left, top, right and bottom fields, the order updateAppWidgetSize takes them in; its
        // options Bundle is passed as null.
        Rect rect = computeResizeRect(launcher, spanX, spanY, tempRect);
        view.updateAppWidgetSize(null, rect.left, rect.top, rect.right, rect.bottom);
    }

    static void resizeSmartBar(
            SmartBar sb, Launcher launcher, int spanX, int spanY) {

        if (sb instanceof SmartBar) {
            sb.setGridSize(spanX, spanY);
        } else {
            Rect rect = computeResizeRect(launcher, spanX, spanY, tempRect);
            CellLayout.LayoutParams lp = (CellLayout.LayoutParams) sb.getLayoutParams();
            // In this branch the layout width takes the rect's minimum width and the height its
            // maximum height.
            lp.width = rect.left;
            lp.height = rect.bottom;
        }
    }

    /**
     * Calculate width & height of Widget(par, Smart Bar) app for specific span X/Y
     * @param launcher Reference to the home screen
     * @param spanX Horizontal size of the widget(or Smart Bar)
     * @param spanY Vertical size of the widget(or Smart Bar)
     * @param rect Return val indicating correct dimension of the given span X/Y
     * @return Rect
     */
    public static Rect computeResizeRect(Launcher launcher, int spanX, int spanY, Rect rect) {
        if (rect == null) rect = new Rect();
        // Each inset rect is read as cell size (left, top) and gap (right, bottom): size = span ×
        // cell + (span − 1) × gap, divided by density and truncated; e.g. spanX 2, cell 80, gap 10
        // and density 2 give (160 + 10) / 2 = 85. Widths from index 1 and heights from index 0
        // form the minimum, the other pairing the maximum.
        Rect padLand = Workspace.getPageInsets(launcher, 0);
        Rect padPort = Workspace.getPageInsets(launcher, 1);

        final float density = launcher.getResources().getDisplayMetrics().density;

        int minHSize = (int) ((spanX * padPort.left + (spanX - 1) * padPort.right) / density);
        int minVSize = (int) ((spanY * padLand.top + (spanY - 1) * padLand.bottom) / density);

        int hSize = (int) ((spanX * padLand.left + (spanX - 1) * padLand.right) / density);
        int vSize = (int) ((spanY * padPort.top + (spanY - 1) * padPort.bottom) / density);

        rect.set(minHSize, minVSize, hSize, vSize);
        return rect;
    }

    public final void startResize() {
        int hSpanIncrement = cellLayout.cellWidth + cellLayout.widthGap;
        int vSpanIncrement = cellLayout.cellHeight + cellLayout.heightGap;
        // Rebasing the scaled size to the applied offset and zeroing the deltas makes widthInc and
        // heightInc start at zero on the next gesture.
        scaledWidth = hSpanIncrement * offsetX;
        scaledHeight = vSpanIncrement * offsetY;
        deltaX = deltaY = 0;

        // Posted rather than called, so positioning runs on a later turn of the main thread's
        // message queue, after the current touch event has returned.
        this.post(new Runnable() {
            @Override
            public void run() {
                positionFrame(true);
            }
        });
    }

    public final void positionFrame(boolean animate) {
        DragLayer.LayoutParams lp = (DragLayer.LayoutParams) this.getLayoutParams();
        // Grid origin in drag-layer coordinates: the cell layout's position plus its padding,
        // minus the workspace scroll.
        int cellLeft = cellLayout.getLeft() + cellLayout.getPaddingLeft() - workspace.getScrollX();
        int cellTop = cellLayout.getTop() + cellLayout.getPaddingTop() - workspace.getScrollY();

        // The frame extends touchPadding beyond the target's content on each side: a 200 px wide
        // target with 48 px padding and no insets gives a 296 px frame starting 48 px left of it.
        int width = resizeTarget.getView().getWidth() + 2 * touchPadding - insetLeft - insetRight;
        int height = resizeTarget.getView().getHeight() + 2 * touchPadding - insetTop - insetBottom;
        int x = resizeTarget.getView().getLeft() - touchPadding + cellLeft + insetLeft;
        int y = resizeTarget.getView().getTop() - touchPadding + cellTop + insetTop;

        // overflowTop is the positive amount above the top edge, overflowBottom the negated amount
        // below the bottom edge; hitTestHandles reads both to widen its bands.
        if (y < 0) overflowTop = -y;
        else overflowTop = 0;
        if (y + height > dragLayer.getHeight()) overflowBottom = -(y + height - dragLayer.getHeight());
        else overflowBottom = 0;

        if (!animate) {
            lp.width = width;
            lp.height = height;
            lp.x = x;
            lp.y = y;

            // Offset status bar height to match widget area
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                lp.y = y + Launcher.statusBarHeight;
            }

            leftHandleView.setAlpha(1f);
            rightHandleView.setAlpha(1f);
            topHandleView.setAlpha(1f);
            bottomHandleView.setAlpha(1f);

            this.requestLayout();
            return;
        }

        // Animation builders
        PropertyValuesHolder widthValues = PropertyValuesHolder.ofInt("width", lp.width, width);
        PropertyValuesHolder heightValues = PropertyValuesHolder.ofInt("height", lp.height, height);

        // Offset status bar height to match widget area
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) y += Launcher.statusBarHeight;

        PropertyValuesHolder xValues = PropertyValuesHolder.ofInt("x", lp.x, x);
        PropertyValuesHolder yValues = PropertyValuesHolder.ofInt("y", lp.y, y);
        // The animator drives the drag-layer params object itself, and changing it does not lay
        // the frame out, so each update requests a layout.
        ObjectAnimator frameAnimator = AnimatorFactory.ofPropertyValuesHolder(lp, widthValues, heightValues, xValues, yValues);
        ObjectAnimator leftFadeIn = AnimatorFactory.createAnimator(leftHandleView, "alpha", new float[]{1f});
        ObjectAnimator rightFadeIn = AnimatorFactory.createAnimator(rightHandleView, "alpha", new float[]{1f});
        ObjectAnimator topFadeIn = AnimatorFactory.createAnimator(topHandleView, "alpha", new float[]{1f});
        ObjectAnimator bottomFadeIn = AnimatorFactory.createAnimator(bottomHandleView, "alpha", new float[]{1f});

        frameAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            public void onAnimationUpdate(ValueAnimator animation) {
                requestLayout();
            }
        });
        AnimatorSet set = AnimatorFactory.createSet();
        // Only the handles of the enabled axes fade back in; mode 3 restores all four.
        if (resizeMode == 2) {
            set.playTogether(frameAnimator, topFadeIn, bottomFadeIn);
        } else if (resizeMode == 1) {
            set.playTogether(frameAnimator, leftFadeIn, rightFadeIn);
        } else {
            set.playTogether(frameAnimator, leftFadeIn, rightFadeIn, topFadeIn, bottomFadeIn);
        }
        set.setDuration(animDuration);
        set.start();
    }
}
