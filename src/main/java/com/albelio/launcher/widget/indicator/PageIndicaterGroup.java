/*
 * Lays out a row of page dots centred in its box. It keeps the dot positions, the current page and
 * a home index consistent as pages are added or removed. setPageCount grows or trims the dot list
 * to match a page count. onMeasure gives each dot at most a fifteenth of the width, or an equal
 * share once there are 15 or more dots, and onLayout places the dots side by side. Page changes go
 * through setCurrentPage, which clamps the index and tells every dot to expand or shrink.
 */
package com.albelio.launcher.widget.indicator;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

public class PageIndicaterGroup extends ViewGroup {
    private Context context;
    private int homePosition = 0;
    private int currentPosition = 0;
    public boolean ready = true;
    private int groupWidth;
    private int groupHeight;
    private MODE mode;

    public PageIndicaterGroup(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
    }

    public PageIndicaterGroup(Context context) {
        this(context, null);
    }

    public PageIndicaterGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    /**
     * Extra children are removed from the end. New ones are appended with positions continuing
     * from the old count, e.g. 3 children and 5 pages add positions 3 and 4.
     */
    public void setPageCount(int pages, int currentPage) {
        ready = false;
        int childCount = getChildCount();
        // A positive diff means too many dots and a negative one too few; for example, 5 dots and
        // 3 pages give diff 2, so two dots are removed from the end.
        int diff = childCount - pages;
        int absDiff = Math.abs(diff);

        for (int i = 0; i < absDiff; i++) {
            if (diff > 0) {
                removeViewAt(getChildCount() - 1);
            } else {
                PageIndicaterChild child = new GeneralPageIndicaterChild(context);
                child.setMyPosition(childCount + i);
                addView(child);
            }
        }
        childCount = getChildCount();
        // Every dot compares currentPage with its own position; unlike setCurrentPage, the index
        // is not clamped here.
        for (int i = 0; i < childCount; i++) {
            ((PageIndicaterChild) getChildAt(i)).setCurrentPage(currentPage);
        }
        requestLayout();
    }

    /**
     * Measure the view and its content to determine the measured width and the measured height.
     * This method is invoked by {@link #measure(int, int)} and should be overridden by subclasses to
     * provide accurate and efficient measurement of their contents.
     * <p/>
     * 与Child的宽度定义完全无关
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        final int w = resolveWidth(widthMeasureSpec);
        final int h = resolveHeight(heightMeasureSpec);
        int childCount = getChildCount();
        int childWidthSpec;
        int childHeightSpec = MeasureSpec.makeMeasureSpec(h, MeasureSpec.AT_MOST);
        // For example, a width of 300 with 4 dots caps each dot at 20 wide, while 20 dots get 15
        // each; mode records which rule was used.
        if (childCount < 15) {
            childWidthSpec = MeasureSpec.makeMeasureSpec(w / 15, MeasureSpec.AT_MOST);
            mode = MODE.LESS;
        } else {
            childWidthSpec = MeasureSpec.makeMeasureSpec(w / childCount, MeasureSpec.AT_MOST);
            mode = MODE.GREAT;
        }
        measureChildren(childWidthSpec, childHeightSpec);
        setMeasuredDimension(w, h);
    }

    /**
     * UNSPECIFIED falls through and gives 0, while AT_MOST and EXACTLY take the full spec size.
     */
    private static int resolveWidth(int measureSpec) {
        int result = 0;
        int specMode = MeasureSpec.getMode(measureSpec);
        int specSize = MeasureSpec.getSize(measureSpec);
        switch (specMode) {
            case MeasureSpec.AT_MOST:
            case MeasureSpec.EXACTLY:
                result = specSize;
                break;
        }
        return result;
    }

    private static int resolveHeight(int measureSpec) {
        int result = 0;
        int specMode = MeasureSpec.getMode(measureSpec);
        int specSize = MeasureSpec.getSize(measureSpec);
        switch (specMode) {
            case MeasureSpec.AT_MOST:
            case MeasureSpec.EXACTLY:
                result = specSize;
                break;
        }
        return result;
    }

    /**
     * 将所有Children并排布局,整体水平、垂直居中
     */
    @Override
    protected void onLayout(boolean isChanged, int l, int t, int r, int b) {
        groupWidth = this.getMeasuredWidth();
        groupHeight = this.getMeasuredHeight();

        int totalWidth = 0;
        int count = this.getChildCount();
        for (int i = 0; i < count; i++) {
            View child = this.getChildAt(i);
            totalWidth += child.getMeasuredWidth();
        }
        int myWidth = 0;
        for (int i = 0; i < count; i++) {
            View child = this.getChildAt(i);
            int height = child.getMeasuredHeight();
            int width = child.getMeasuredWidth();
            // Each left edge is the group centre minus half the row width plus the widths already
            // placed; a 300-wide group with three 20-wide dots gives lefts 120, 140 and 160.
            int left = groupWidth / 2 - totalWidth / 2 + myWidth;
            // Each dot is centred vertically on its own measured height.
            int top = groupHeight / 2 - height / 2;
            child.layout(left, top, left + width, top + height);
            myWidth += width;
        }
    }

    public final void setCurrentPage(int current) {
        int count = getChildCount();
        // With 4 dots, -1 becomes 0 and 7 becomes 3; with no dots the index ends at -1 and the
        // loop does nothing.
        current = current < 0 ? 0 : current;
        current = current >= count ? count - 1 : current;
        currentPosition = current;
        for (int i = 0; i < count; i++) {
            PageIndicaterChild child = (PageIndicaterChild) getChildAt(i);
            child.setCurrentPage(currentPosition);
        }
    }

    public final void addPage(int position, GeneralPageIndicaterChild child) {
        // A position equal to the child count is allowed and appends the dot at the end.
        if (position <= getChildCount() && position >= 0) {
            // Existing dots are shifted before the new one is inserted, so the new dot keeps the
            // position its caller gave it.
            this.shiftChildPositions(position, true);
            shiftCurrentPosition(position, true);
            shiftHomePosition(position, true);
            addView(child, position);
            requestLayout();
        }
    }

    private void shiftCurrentPosition(int position, boolean increase) {
        // On insert, an index at or after the slot moves up. On removal, only an index strictly
        // after the slot moves down. For example, with current 3, removing 3 leaves it at 3, which
        // now names the next page, and removing 1 makes it 2.
        if (position <= this.currentPosition) {
            if (increase) {
                this.currentPosition++;
            } else if (position < this.currentPosition) {
                this.currentPosition--;
            }
        }
    }

    /**
     * Each dot applies the same at-or-after rule through shiftPosition.
     */
    private void shiftChildPositions(int position, boolean increase) {
        int childCount = this.getChildCount();
        for (int i = 0; i < childCount; i++) {
            ((PageIndicaterChild) getChildAt(i)).shiftPosition(position, increase);
        }
    }

    public void setHomePosition(int homePosition) {
        this.homePosition = homePosition;
    }

    private void shiftHomePosition(int position, boolean increase) {
        if (position <= this.homePosition) {
            if (increase) {
                this.homePosition++;
            } else if (position < this.homePosition) {
                this.homePosition--;
            }
        }
    }

    public final void removePage(int position) {
        if (position < getChildCount() && position >= 0) {
            // The dot is removed before shifting so that the removed dot is not renumbered. The
            // later setCurrentPage clamps the index if it now runs past the end, and it
            // re-animates every dot.
            removeViewAt(position);
            shiftCurrentPosition(position, false);
            shiftChildPositions(position, false);
            shiftHomePosition(position, false);
            setCurrentPage(currentPosition);
            requestLayout();
        }
    }

    public enum MODE {
        GREAT, LESS
    }
}
