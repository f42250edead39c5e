/*
 * Base screen for wallpaper image lists. It registers itself with the shared event holder in
 * onCreate and unregisters in onDestroy, so subscriber methods in subclasses receive events only
 * while the activity exists. It opens a WallpaperDbHelper and leaves gridView, adapter and items
 * for the subclass to fill. showStatusView builds a touch-blocking overlay on first use and makes
 * it visible.
 */
package com.albelio.launcher.wallpaper;

import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewStub;
import android.widget.GridView;
import android.widget.LinearLayout;

import com.albelio.launcher.R;
import com.albelio.libraries.base.BaseActivity;

import java.util.LinkedList;
import java.util.List;

import unnamed.ImageAdapter;
import unnamed.SharedInstanceHolder;
import unnamed.WallpaperDbHelper;

public class ImageActivity extends BaseActivity {
    WallpaperDbHelper dbManager;
    GridView gridView;
    ImageAdapter adapter;
    List<ImageItem> items = new LinkedList<>();
    LinearLayout statusView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        actionBar.setIcon(R.drawable.action_back);
        initImageScreen();
    }

    private void initImageScreen() {
        SharedInstanceHolder.getInstance().register(this);
        getActionBar().setHomeButtonEnabled(true);
        getActionBar().setDisplayHomeAsUpEnabled(true);

        dbManager = new WallpaperDbHelper(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        SharedInstanceHolder.getInstance().unregister(this);
    }

    final void showStatusView() {
        // A ViewStub can be inflated only once, so the overlay is created on the first call and
        // reused afterwards.
        if (statusView == null) {
            ((ViewStub) findViewById(R.id.status_view_stub)).inflate();
            statusView = (LinearLayout) findViewById(R.id.status_view);
            // Returning true consumes every touch, so taps do not pass through the overlay while
            // it is visible.
            statusView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public final boolean onTouch(View view, MotionEvent event) {
                    return true; // do nothing except consume the event.
                }
            });
        }
        if (statusView.getVisibility() != View.VISIBLE) {
            statusView.setVisibility(View.VISIBLE);
        }
    }

}
