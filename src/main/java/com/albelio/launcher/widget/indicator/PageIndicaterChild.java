/*
 * Base for a page dot view that animates between its selected and unselected looks. setCurrentPage
 * compares the given page with the dot's own position and posts message 0 (expand) or 1 (shrink)
 * to the handler. Each message runs one subclass step, redraws, and reposts itself every
 * frameDelay milliseconds until the subclass reports it can go no further or the direction flag
 * flips. The dot's position follows page inserts and removals through shiftPosition.
 */
package com.albelio.launcher.widget.indicator;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;

import java.lang.ref.WeakReference;

public abstract class PageIndicaterChild extends View {
    /**
     * 是否处于展开状态
     */
    protected boolean expanding = true;
    /**
     * 当前的页数
     */
    protected int position = 0;
    /**
     * get frame delay in milliseconds
     */
    protected int frameDelay = 10;
    protected double viewWidth;
    protected double viewHeight;
    protected boolean selected = false;
    /**
     * A Handler built with no arguments is bound to the looper of the thread that creates the
     * view, so the frames run on that thread.
     */
    protected Handler animationHandler = new Handler() {
        @Override
        public final void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    // Checking the expanding flag ends a pending expand loop as soon as a shrink
                    // is requested, and the shrink case does the reverse, so only one direction
                    // keeps stepping.
                    if (canExpand() && expanding) {
                        expand();
                        invalidate();
                        if (handlerRef.get() != null) {
                            handlerRef.get().sendEmptyMessageDelayed(0, frameDelay);
                        }
                    }
                    break;
                case 1:
                    if (canShrink() && !expanding) {
                        shrink();
                        invalidate();
                        if (handlerRef.get() != null) {
                            handlerRef.get().sendEmptyMessageDelayed(1, frameDelay);
                        }
                    }
                    break;
            }
        }
    };
    protected WeakReference<Handler> handlerRef = new WeakReference<Handler>(animationHandler);
    LayoutInflater inflater;

    public PageIndicaterChild(Context context) {
        this(context, null);
    }

    protected PageIndicaterChild(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    protected PageIndicaterChild(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        inflater = LayoutInflater.from(context);
    }

    public final void shiftPosition(int position, boolean increase) {
        // A dot at or after the changed index moves by one; inserting at 2 moves a dot at 2 to 3
        // and leaves a dot at 1 alone.
        if (position <= this.position) {
            if (increase) {
                this.position++;
            } else {
                this.position--;
            }
        }
    }

    public final void setCurrentPage(int current) {
        // The dot is selected only when the page equals its own position, so every other dot
        // shrinks.
        animateSelection(current == position);
    }

    private void animateSelection(boolean select) {
        // The selected flag is stored even before layout, so the first layout can start the dot at
        // the right size.
        selected = select;
        if (select) {
            expanding = true;
            if (handlerRef.get() != null) {
                handlerRef.get().sendEmptyMessage(0);
            }
        } else {
            expanding = false;
            if (handlerRef.get() != null) {
                handlerRef.get().sendEmptyMessage(1);
            }
        }
    }

    public void setMyPosition(int position) {
        this.position = position;
    }

    protected abstract void expand();

    protected abstract void shrink();

    protected abstract boolean canExpand();

    protected abstract boolean canShrink();
}
