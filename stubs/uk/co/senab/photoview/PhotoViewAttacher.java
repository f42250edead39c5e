package uk.co.senab.photoview;

import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;

/**
 * Stand-in for PhotoView's attacher (pinch zoom on an ImageView), which is not served here. It
 * fits the picture into the view by scaleType, then lets the user pinch it between 1x and 3x and
 * drag it; a double tap returns to the fitted picture. update() fits it again (after the picture
 * or scaleType changed); cleanup() lets the view go.
 */
public class PhotoViewAttacher implements View.OnTouchListener, ViewTreeObserver.OnGlobalLayoutListener {
	private static final float MAX_SCALE = 3f;

	public ImageView.ScaleType scaleType = ImageView.ScaleType.FIT_CENTER;
	private ImageView imageView;
	private final Matrix baseMatrix = new Matrix();
	/** The user's zoom and drag on top of the fitted picture. */
	private final Matrix zoomMatrix = new Matrix();
	private final Matrix drawMatrix = new Matrix();
	private final ScaleGestureDetector scaleDetector;
	private final GestureDetector gestureDetector;
	private int fittedWidth, fittedHeight;
	private Drawable fittedDrawable;

	public PhotoViewAttacher(ImageView imageView) {
		this.imageView = imageView;
		imageView.setOnTouchListener(this);
		imageView.getViewTreeObserver().addOnGlobalLayoutListener(this);
		scaleDetector = new ScaleGestureDetector(imageView.getContext(), new ScaleGestureDetector.SimpleOnScaleGestureListener() {
			@Override
			public boolean onScale(ScaleGestureDetector detector) {
				float scale = getScale();
				float factor = Math.max(1f / scale, Math.min(detector.getScaleFactor(), MAX_SCALE / scale));
				zoomMatrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
				apply();
				return true;
			}
		});
		gestureDetector = new GestureDetector(imageView.getContext(), new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float dx, float dy) {
				zoomMatrix.postTranslate(-dx, -dy);
				apply();
				return true;
			}

			@Override
			public boolean onDoubleTap(MotionEvent e) {
				// A double tap always drops the user's zoom here, whereas PhotoView's default
				// double tap steps up to its medium scale, then its maximum, and then back to its
				// minimum.
				zoomMatrix.reset();
				apply();
				return true;
			}
		});
		update();
	}

	/**
	 * MATRIX gives false here, whereas PhotoView's own check throws an IllegalArgumentException
	 * for MATRIX; null gives false in both.
	 */
	public static boolean isSupportedScaleType(ImageView.ScaleType scaleType) {
		return scaleType != null && scaleType != ImageView.ScaleType.MATRIX;
	}

	public float getScale() {
		float[] values = new float[9];
		zoomMatrix.getValues(values);
		return values[Matrix.MSCALE_X];
	}

	/** Fits the current picture by scaleType and drops the user's zoom. */
	public void update() {
		if (imageView == null) {
			return;
		}
		imageView.setScaleType(ImageView.ScaleType.MATRIX);
		Drawable d = imageView.getDrawable();
		int w = imageView.getWidth() - imageView.getPaddingLeft() - imageView.getPaddingRight();
		int h = imageView.getHeight() - imageView.getPaddingTop() - imageView.getPaddingBottom();
		fittedDrawable = d;
		fittedWidth = imageView.getWidth();
		fittedHeight = imageView.getHeight();
		baseMatrix.reset();
		zoomMatrix.reset();
		if (d != null && d.getIntrinsicWidth() > 0 && d.getIntrinsicHeight() > 0 && w > 0 && h > 0) {
			RectF src = new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
			RectF dst = new RectF(0, 0, w, h);
			switch (scaleType) {
				case CENTER:
					baseMatrix.setTranslate((w - src.width()) / 2, (h - src.height()) / 2);
					break;
				case CENTER_CROP:
				case CENTER_INSIDE:
					float s = scaleType == ImageView.ScaleType.CENTER_CROP
							? Math.max(w / src.width(), h / src.height())
							: Math.min(1f, Math.min(w / src.width(), h / src.height()));
					baseMatrix.setScale(s, s);
					baseMatrix.postTranslate((w - src.width() * s) / 2, (h - src.height() * s) / 2);
					break;
				case FIT_XY:
					baseMatrix.setRectToRect(src, dst, Matrix.ScaleToFit.FILL);
					break;
				case FIT_START:
					baseMatrix.setRectToRect(src, dst, Matrix.ScaleToFit.START);
					break;
				case FIT_END:
					baseMatrix.setRectToRect(src, dst, Matrix.ScaleToFit.END);
					break;
				default:
					baseMatrix.setRectToRect(src, dst, Matrix.ScaleToFit.CENTER);
			}
		}
		apply();
	}

	private void apply() {
		drawMatrix.set(baseMatrix);
		drawMatrix.postConcat(zoomMatrix);
		imageView.setImageMatrix(drawMatrix);
	}

	public void cleanup() {
		if (imageView == null) {
			return;
		}
		imageView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
		imageView.setOnTouchListener(null);
		imageView = null;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		scaleDetector.onTouchEvent(event);
		if (!scaleDetector.isInProgress()) {
			gestureDetector.onTouchEvent(event);
		}
		return true;
	}

	/** Fits again once the view has its size or a new picture. */
	@Override
	public void onGlobalLayout() {
		if (imageView != null && (imageView.getDrawable() != fittedDrawable || imageView.getWidth() != fittedWidth
				|| imageView.getHeight() != fittedHeight)) {
			update();
		}
	}
}
