/*
 * A circular ImageView button that fills a circle in one color, shows a lighter fill while
 * pressed, and grows a translucent ring outward on press and back on release. onSizeChanged
 * derives the centre and radii from the view size. setPressed swaps the fill color and drives
 * pressAnimator, which feeds setAnimationProgress, and onDraw paints the ring, then the fill, then
 * the image. initView must run before setColor or setPressed, because both use the paints and the
 * animator it creates.
 */
package com.albelio.launcher.ext.widgets;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.ImageView;

import unnamed.ResourceIds;

public class CircleButton extends ImageView {

	private Paint fillPaint;
	private Paint strokePaint;

	private int radius;
	private int centerX;
	private int centerY;
	/**
	 * Current ring growth in pixels, animated between 0 and strokeWidth and added to innerRadius
	 * when drawing.
	 */
	private float animationProgress;
	/**
	 * Ring width in pixels: 4dip by default, overridable by the cb_pressed_ring_width attribute.
	 */
	private int strokeWidth;

	private ObjectAnimator pressAnimator;
	private int color = Color.BLACK;
	private int pressedColor;
	/**
	 * Ring radius at rest, set in onSizeChanged.
	 */
	private int innerRadius;

	public CircleButton(Context context) {
		super(context);
		initView(context, null);
	}

	public CircleButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context, attrs);
	}

	public CircleButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView(context, attrs);
	}

	@Override
	public void setPressed(boolean pressed) {
		super.setPressed(pressed);
		if (fillPaint != null) {
			fillPaint.setColor(pressed ? pressedColor : color);
		}
		if (pressed) {
			startPressAnimation();
		} else {
			// On release the ring shrinks from its full strokeWidth back to 0.
			pressAnimator.setFloatValues(strokeWidth, 0);
			pressAnimator.start();
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// Drawn before the fill so the fill covers the ring at rest; for example, with radius 50
		// and strokeWidth 8, the ring at 38 spans 34 to 42 under a fill of radius 42, and at
		// progress 8 it spans 42 to 50.
		canvas.drawCircle(centerX, centerY, innerRadius + animationProgress,
				strokePaint);
		canvas.drawCircle(centerX, centerY, radius - strokeWidth, fillPaint);
		// The image is drawn last so it sits on top of both circles.
		super.onDraw(canvas);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		centerX = w / 2;
		centerY = h / 2;
		// The smaller side is used so the circle fits inside non-square views.
		radius = Math.min(w, h) / 2;
		// For example, with radius 50 and strokeWidth 8, this gives 50 - 8 - 4 = 38.
		innerRadius = radius - strokeWidth - strokeWidth / 2;
	}

	/**
	 * This method is called internally and is made public for
	 * {@link #pressAnimator} to be able to call it. It's not meant to be used
	 * publicly.
	 */
	public void setAnimationProgress(float animationProgress) {
		// Called each animation frame, and invalidate redraws the ring at the new size.
		this.animationProgress = animationProgress;
		invalidate();
	}

	/**
	 * Changes the color of the button
	 */
	public void setColor(int color) {
		this.color = color;
		this.pressedColor = lightenColor(color);
		fillPaint.setColor(color);
		strokePaint.setColor(color);
		// Must follow setColor, because Paint.setColor also sets alpha; 75 of 255 makes the ring
		// translucent.
		strokePaint.setAlpha(75);
		invalidate();
	}

	private void startPressAnimation() {
		// Starting from the current progress lets a press during the shrink continue from where it
		// is.
		pressAnimator.setFloatValues(animationProgress, strokeWidth);
		pressAnimator.start();
	}

	private void initView(Context context, AttributeSet attrs) {
		setFocusable(true);
		setScaleType(ScaleType.CENTER_INSIDE);
		setClickable(true);

		fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		fillPaint.setStyle(Paint.Style.FILL);
		strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		strokePaint.setStyle(Paint.Style.STROKE);

		// applyDimension multiplies by the screen density, so this is 8 px at density 2; the cast
		// truncates any fraction.
		strokeWidth = (int) TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_DIP, 4, getResources()
						.getDisplayMetrics());
		int newColor = Color.BLACK;
		if (attrs != null) {
			TypedArray a = context.obtainStyledAttributes(attrs,
					ResourceIds.Styleable.CircleButton);
			newColor = a.getColor(ResourceIds.Styleable.CircleButton_cb_color, Color.BLACK);
			// getDimension already returns pixels, so no further conversion is applied.
			strokeWidth = (int) a.getDimension(ResourceIds.Styleable.CircleButton_cb_pressed_ring_width, strokeWidth);
			a.recycle();

		}

		// Must come after the paints are created, because setColor writes to both.
		setColor(newColor);

		strokePaint.setStrokeWidth(strokeWidth);

		int animationTime = getResources().getInteger(
				android.R.integer.config_shortAnimTime);
		// ObjectAnimator finds setAnimationProgress through the name "animationProgress", so
		// renaming either one stops the animation. The {0, 0} values are replaced before each
		// start.
		pressAnimator = ObjectAnimator.ofFloat(this, "animationProgress",
				new float[] { 0, 0 });
		pressAnimator.setDuration(animationTime);
	}

	/**
	 * Each RGB channel is raised by 10 and capped at 255, and alpha is unchanged; for example,
	 * black becomes (10, 10, 10), and a blue of 248 becomes 255.
	 */
	private static int lightenColor(int color) {
		return Color.argb(Math.min(255, Color.alpha(color)),
				Math.min(255, Color.red(color) + 10),
				Math.min(255, Color.green(color) + 10),
				Math.min(255, Color.blue(color) + 10));
	}
}
