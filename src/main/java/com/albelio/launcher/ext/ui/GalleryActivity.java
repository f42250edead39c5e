/*
 * Shows a floating, full-width window at the top of the screen with a strip of thumbnails for the
 * URLs in the "img_urls" extra, loaded with Picasso. Tapping a thumbnail hides the strip and loads
 * that URL into a zoomable image with a close button. Close or back returns to the strip, and
 * another back or a touch outside the window finishes the activity. The loading bar's visibility
 * doubles as a gate: thumbnail taps are ignored while it is visible.
 */
package com.albelio.launcher.ext.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.albelio.launcher.R;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

import uk.co.senab.photoview.PhotoViewAttacher;
import com.squareup.picasso.Callback;

public class GalleryActivity extends Activity {

	private ArrayList<String> imageUrls;
	ImageView expandedImage;
	ImageView closeButton;
	ProgressBar loadingBar;

	PhotoViewAttacher attacher;
	
	private LinearLayout container;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		WindowManager.LayoutParams params = getWindow().getAttributes();
		params.width = WindowManager.LayoutParams.MATCH_PARENT;
		imageUrls = getIntent().getStringArrayListExtra("img_urls");

		params.y = 0;
		params.x = 0;
		params.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
		 
		getWindow().setAttributes(params);

		// NOT_TOUCH_MODAL lets touches outside this window reach the windows behind it, and
		// WATCH_OUTSIDE_TOUCH still sends this activity an ACTION_OUTSIDE event, which
		// onTouchEvent uses to finish.
		this.getWindow().setFlags(
				WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL,
				WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);
		this.getWindow().setFlags(
				WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH,
				WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH);
		setContentView(R.layout.activity_gallery);

		setFinishOnTouchOutside(true);

		container = (LinearLayout) findViewById(R.id.ll_container);
		expandedImage = (ImageView) findViewById(R.id.expanded_image);
		// The view starts at CENTER, and the attacher is then switched to FIT_CENTER.
		expandedImage.setScaleType(ImageView.ScaleType.CENTER);
		
		attacher = new PhotoViewAttacher(expandedImage);
		ImageView.ScaleType scaleType = ImageView.ScaleType.FIT_CENTER;
		// The attacher is updated only when FIT_CENTER is supported and differs from its current
		// scale type.
		if (PhotoViewAttacher.isSupportedScaleType(scaleType) && scaleType != attacher.scaleType) {
			attacher.scaleType = scaleType;
			attacher.update();
		}
		closeButton = (ImageView) findViewById(R.id.close);
		
		closeButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				hidePreview();
			}
		});
		
		loadingBar = (ProgressBar) findViewById(R.id.pb_loading);

		loadingBar.setVisibility(View.VISIBLE);

		// Each thumbnail joins the container only when its load succeeds, so the strip follows
		// load completion order and leaves out failed URLs. The first load to finish, success or
		// failure, hides the loading bar.
		for (int i = 0; i < imageUrls.size(); i++) {
			final String url = imageUrls.get(i);
			final View itemView = LayoutInflater.from(this).inflate(
					R.layout.item_gallery, null);
			itemView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
			ImageView thumb = (ImageView) itemView.findViewById(R.id.iv_thumb);

			Picasso.with(this).load(url)
					.into(thumb, new Callback() {
						
						@Override
						public void onSuccess() {
							loadingBar.setVisibility(View.GONE);
							container.addView(itemView);
						}
						
						@Override
						public void onError() {
							loadingBar.setVisibility(View.GONE);
						}
					});

			thumb.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (loadingBar.getVisibility() == View.GONE) {
						container.setVisibility(View.GONE);
						// A new attacher is built for each preview because hidePreview calls
						// cleanup on the previous one.
						attacher = new PhotoViewAttacher(expandedImage);
						ImageView.ScaleType previewScaleType = ImageView.ScaleType.FIT_CENTER;
						if (PhotoViewAttacher.isSupportedScaleType(previewScaleType) && previewScaleType != attacher.scaleType) {
							attacher.scaleType = previewScaleType;
							attacher.update();
						}
						showPreview(url);
					}
				}
			});
		}
	}

	private void hidePreview() {
		// Acts only while a preview is shown; otherwise the thumbnail strip is already visible.
		if (expandedImage.getVisibility() == View.VISIBLE) {
			container.setVisibility(View.VISIBLE);
			attacher.cleanup();
			expandedImage.setVisibility(View.GONE);
			closeButton.setVisibility(View.GONE);
			loadingBar.setVisibility(View.GONE);
		}
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		
		if (MotionEvent.ACTION_OUTSIDE == event.getAction()){
			finish();
			return true;
		}
		return super.onTouchEvent(event);
	}

	@Override
	public void onBackPressed() {
		// The first back press closes an open preview and shows the thumbnails again; only a press
		// with no preview open leaves the activity.
		if (expandedImage.getVisibility() == View.VISIBLE) {
			expandedImage.setVisibility(View.GONE);
			closeButton.setVisibility(View.GONE);
			loadingBar.setVisibility(View.GONE);
			container.setVisibility(View.VISIBLE);
		} else {
			super.onBackPressed();
		}
	}

	private void showPreview(String url) {

		// The image view is shown at once, with the loading bar over it until Picasso reports
		// success or failure.
		loadingBar.setVisibility(View.VISIBLE);
		closeButton.setVisibility(View.VISIBLE);
		Picasso.with(this).load(url)
				.into(expandedImage, new Callback() {
					
					@Override
					public void onSuccess() {
						loadingBar.setVisibility(View.GONE);
					}
					
					@Override
					public void onError() {
						loadingBar.setVisibility(View.GONE);
					}
				});
		expandedImage.setVisibility(View.VISIBLE);
	}
}
