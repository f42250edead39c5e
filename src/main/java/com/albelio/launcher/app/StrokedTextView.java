/*
 * A TextView that draws its text with an outline by rendering it twice into an offscreen bitmap,
 * first widened by the stroke width in the stroke colour, then in the text colour, and copying
 * that bitmap to the screen. The bitmap matches the view size and is redrawn only when the dirty
 * flag is set by a text or size change. When the view has no area there is no bitmap and ordinary
 * TextView drawing is used. Text is right-aligned and vertically centred on its x height, and
 * compound drawables are drawn at the top-left padding corner.
 */
package com.albelio.launcher.app;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.TextView;

import unnamed.ResourceIds;

public class StrokedTextView extends TextView
{
    private int strokeColor;
    private float strokeWidth;
    private int textColor;
   
    /**
     * Reused for each redraw by pointing it at the current buffer.
     */
    private final Canvas bufferCanvas = new Canvas();
    private final Paint paint = new Paint();
    
    /**
     * Set at construction, on text changes and on resizes, and cleared after the buffer is
     * redrawn, so unchanged frames only copy the bitmap.
     */
    private boolean dirty;
    private Bitmap buffer;
    
    public StrokedTextView(Context context)
    {
        super(context);
        initStroke(context, null, 0);
    }
    
    public StrokedTextView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        initStroke(context, attrs, 0);
    }
    
    public StrokedTextView(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
        initStroke(context, attrs, defStyle);
    }
    
    /**
     * Reads the colours and width from the StrokedTextView styleable and prepares the one
     * anti-aliased fill-and-stroke paint used by both text passes.
     */
    private void initStroke(Context context, AttributeSet attrs, int defStyle)
    {
        // Load styled attributes.  
        final TypedArray a = context.obtainStyledAttributes(
            attrs, ResourceIds.Styleable.StrokedTextView, defStyle, 0);
        // Stroke color defaults to black, text color to white, stroke width to 0.
        strokeColor = a.getColor(ResourceIds.Styleable.StrokedTextView_sstrokeColor, Color.BLACK);
        strokeWidth = a.getFloat(ResourceIds.Styleable.StrokedTextView_sstrokeWidth, 0); // set to 0.0f
        textColor = a.getColor(ResourceIds.Styleable.StrokedTextView_sstrokeTextColor, Color.WHITE);
        a.recycle();
        
        dirty = true;
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.FILL_AND_STROKE);
    }
    
    @Override
    protected void onTextChanged(CharSequence text, int start,
            int lengthBefore, int lengthAfter)
    {
        super.onTextChanged(text, start, lengthBefore, lengthAfter);
        dirty = true;
    }
    
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh)
    {
        super.onSizeChanged(w, h, oldw, oldh);
        if (w > 0 && h > 0)
        {
            dirty = true;
            // A fresh bitmap for every non-empty size, marked dirty so the next draw fills it;
            // zero width or height drops it.
            buffer = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        }
        else
        {
            buffer = null;
        }
    }
    
    @Override
    protected void onDraw(Canvas canvas)
    {
        if (buffer != null)
        {
            if (dirty)
            {
                int viewWidth = getMeasuredWidth();
                int viewHeight = getMeasuredHeight();
                
                // Determine correct object boundaries
                String text = getText().toString();
                Rect bounds = new Rect();
                Paint textPaint = getPaint();
                int textWidth = (int) textPaint.measureText(text);
                // The height of a lowercase x is used for the vertical centring below.
                textPaint.getTextBounds("x", 0, 1, bounds);
                
                bufferCanvas.setBitmap(buffer);
                // Clears the reused bitmap so earlier text or drawables do not show through.
                bufferCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
                
                int paddingLeft = getPaddingLeft();
                int paddingTop = getPaddingTop();
                
                // Calculate the positions
                int posx = paddingLeft;
                int posy = paddingTop;
                
                // Compound drawables are the drawables that belong to this
                // TextView positioned left, right, top or bottom
                Drawable[] drawables = this.getCompoundDrawables();
                // Every non-null compound drawable, whichever side it belongs to, is placed at its
                // intrinsic size at the same top-left padding corner, so several would overlap.
                for (int i = 0; i < drawables.length; ++i)
                {
                    if (drawables[i] != null)
                    {
                        drawables[i].setBounds(
                            posx, 
                            posy,
                            posx + drawables[i].getIntrinsicWidth(),
                            posy + drawables[i].getIntrinsicHeight());
                        drawables[i].draw(bufferCanvas);
                    }
                }
                // Right-aligns the text and centres its x height: width 200, right padding 8 and
                // text width 120 give x = 72, and height 100 with an x height of 10 gives a
                // baseline of 55.
                posx = viewWidth - getPaddingRight() - textWidth;
                posy = (bounds.height() + viewHeight) / 2;

                // First pass: text widened by strokeWidth in strokeColor. The second pass draws the
                // same text at width 0 in textColor on top.
                paint.setStrokeWidth(strokeWidth);
                paint.setColor(strokeColor);
                // Takes the TextView's current text size for both passes.
                paint.setTextSize(this.getTextSize());
                bufferCanvas.drawText(text, posx, posy, paint);

                paint.setStrokeWidth(0);
                paint.setColor(textColor);
                bufferCanvas.drawText(text, posx, posy, paint);
                
                dirty = false;
            }
            // The paint still holds textColor from the last pass when the bitmap is blitted.
            canvas.drawBitmap(buffer, 0, 0, paint);
        }
        else
            super.onDraw(canvas);
    }
}
