/*
 * A LinearLayout that spaces its children evenly by rewriting their margins after the normal
 * measure pass. Along the orientation axis, the space left after the children's total size is
 * split into equal margins on both sides of each child. Across that axis, the first child's size
 * alone sets a centering margin that every child gets. Negative leftover is clamped to zero
 * margins.
 */
package com.albelio.launcher.lockscreen.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.LinearLayout;

public class DistributeLayout extends LinearLayout {
    public DistributeLayout(Context context) {
        super(context);
    }

    public DistributeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // The code below reads child 0 and divides by the child count, so it needs at least one
        // child.
        if (getChildCount()==0)
        {
            return;
        }
        if (this.getOrientation()== LinearLayout.HORIZONTAL) {
            // This is the space inside the padding. It becomes leftover space once the children's
            // sizes are subtracted.
            int left=this.getMeasuredWidth()- (getPaddingLeft()+getPaddingRight());
            int top=this.getMeasuredHeight()- (getPaddingBottom()+getPaddingTop());
            int size=this.getChildCount();
            int sumWidth=0;
            for (int i=0; i<size; i++)
            {
                sumWidth+=this.getChildAt(i).getMeasuredWidth();
            }
            //单行显示，故仅计算宽
            left=left-sumWidth;
            top=top-this.getChildAt(0).getMeasuredHeight();
            //间距均匀
            int xMargin=Math.max(left/(getChildCount()*2),0);
            // This uses only the first child's height, so children of other heights still get the
            // same top and bottom margin.
            int yMargin=Math.max(top/2,0);
            for (int i=0; i<getChildCount(); i++)
            {
                ((ViewGroup.MarginLayoutParams)this.getChildAt(i).getLayoutParams()).leftMargin=xMargin;
                ((ViewGroup.MarginLayoutParams)this.getChildAt(i).getLayoutParams()).rightMargin=xMargin;
                ((ViewGroup.MarginLayoutParams)this.getChildAt(i).getLayoutParams()).topMargin=yMargin;
                ((ViewGroup.MarginLayoutParams)this.getChildAt(i).getLayoutParams()).bottomMargin=yMargin;
            }


        }
        else
        {
            int top=this.getMeasuredHeight()- (getPaddingTop()+getPaddingBottom());
            int left=this.getMeasuredWidth()- (getPaddingLeft()+getPaddingRight());
            int size=this.getChildCount();
            int sumHeight=0;
            for (int i=0; i<size; i++)
            {
                sumHeight+=this.getChildAt(i).getMeasuredHeight();
            }
            //单列显示，故仅计算高
            top=top-sumHeight;
            // This mirrors the horizontal case: the leftover height is shared along the column,
            // and the first child's width sets the side margins.
            left=left-this.getChildAt(0).getMeasuredWidth();
            //间距均匀
            int yMargin=Math.max(top/(getChildCount()*2),0);
            int xMargin=Math.max(left/2,0);
            for (int i=0; i<getChildCount(); i++)
            {
                ((ViewGroup.MarginLayoutParams)this.getChildAt(i).getLayoutParams()).topMargin=yMargin;
                ((ViewGroup.MarginLayoutParams)this.getChildAt(i).getLayoutParams()).bottomMargin=yMargin;
                ((ViewGroup.MarginLayoutParams)this.getChildAt(i).getLayoutParams()).leftMargin=xMargin;
                ((ViewGroup.MarginLayoutParams)this.getChildAt(i).getLayoutParams()).rightMargin=xMargin;
            }
        }
    }
}
