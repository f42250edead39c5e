/*
 * Shows the images from the "selected" URL list in a ViewPager, opening at the "index" extra (0 if
 * absent). setupPager inflates one page per URL, starts a Picasso load into its image and hides
 * that page's progress bar when the load succeeds or fails. All pages go into the adapter's views
 * list before it is attached to the pager, and the start page is chosen last.
 */
package com.albelio.launcher.ext.ui;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.albelio.launcher.R;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

import unnamed.PreviewPagerAdapter;
import com.squareup.picasso.Callback;

public class ImagePreviewActivity extends Activity {

	private ViewPager pager;
	private PreviewPagerAdapter adapter;
	private ArrayList<String> selectedUrls;
	private int startIndex;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		selectedUrls = getIntent().getStringArrayListExtra("selected");
		startIndex = getIntent().getIntExtra("index", 0);

		setContentView(R.layout.activity_image_preview);

		setupPager();

	}

	private void setupPager() {

		pager = (ViewPager) findViewById(R.id.vp_content);
		adapter = new PreviewPagerAdapter();

		for (int i = 0; i < selectedUrls.size(); i++) {
			View v = LayoutInflater.from(this).inflate(
					R.layout.item_preview, null);
			final ProgressBar progressBar = (ProgressBar) v
					.findViewById(R.id.progressbar);
			ImageView image = (ImageView) v.findViewById(R.id.image);

			progressBar.setVisibility(View.VISIBLE);
			Picasso.with(this).load(selectedUrls.get(i))
					.into(image, new Callback() {

						@Override
						public void onSuccess() {
							progressBar.setVisibility(View.GONE);
						}

						@Override
						public void onError() {
							progressBar.setVisibility(View.GONE);

						}
					});

			adapter.views.add(v);
		}
		pager.setAdapter(adapter);

		// Called after setAdapter, since the pager needs its pages before it can move to one.
		pager.setCurrentItem(startIndex);
	}
}
