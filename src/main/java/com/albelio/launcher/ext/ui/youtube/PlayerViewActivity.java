/*
 * Shows one video in a full-width window pinned to the top centre of the screen, with a light dim
 * behind it. onCreate reads the video id from the intent extra "extra_video_id", lays out the
 * window and starts player initialization with this activity as the listener. On success,
 * onInitSuccess loads the stored id, while failures go to the base class, which uses getPlayerView
 * to initialize again after its recovery dialog. onAttachedToWindow applies the top-centre gravity
 * again on the attached decor view.
 */
package com.albelio.launcher.ext.ui.youtube;

import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;

import com.albelio.launcher.R;
import com.google.android.youtube.player.YouTubePlayerView;

import unnamed.EmbeddedPlayerWrapper;

/**
 * This activity demonstrates using the {@link YouTubePlayerView} as a standalone component.
 */
public class PlayerViewActivity extends YouTubeFailureRecoveryActivity {
	private String videoId = null;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.playerview_demo);
		
		// Stretches the window to full width and anchors it at the top centre with zero x and y
		// offset.
		WindowManager.LayoutParams params = getWindow().getAttributes();
        params.width=WindowManager.LayoutParams.MATCH_PARENT;
        params.y = 0;
        params.x = 0;
        params.gravity = Gravity.TOP|Gravity.CENTER_HORIZONTAL;
        getWindow().setAttributes(params);
        
		// Kept in a field because it is only used later, when the asynchronous onInitSuccess
		// callback arrives.
		videoId = getIntent().getStringExtra("extra_video_id");
		
		// The YouTubePlayerView that displays the video.
	    YouTubePlayerView playerView = (YouTubePlayerView) findViewById(R.id.youtube_view);
	    playerView.setKeepScreenOn(true);
	    // Passing this activity as the listener routes the result to onInitSuccess here or to
	    // onInitFailure in the base class.
	    playerView.initialize("YOUR_YOUTUBE_DEVELOPER_KEY", this);
	    params = getWindow().getAttributes();
        // Sets the dim level behind the window on a 0 (none) to 1 (fully dark) scale.
        params.dimAmount=0.3f;
        getWindow().setAttributes(params);
	}

	/**
	 * Looked up by id on each call; the base class calls this to initialize the player again after
	 * recovery.
	 */
	@Override
	protected final YouTubePlayerView getPlayerView() {
		return (YouTubePlayerView) findViewById(R.id.youtube_view);
	}

	@Override
	public final void onInitSuccess(EmbeddedPlayerWrapper player,
			boolean wasRestored) {
		// The video is only loaded on a fresh initialization, not when the player restored its
		// earlier state.
		if (!wasRestored) {
	    	player.loadVideo(videoId);
	    }
	}
	
	/**
	 * Once the decor view is attached, its own window layout params get the same top-centre
	 * gravity and are pushed through the window manager.
	 */
	@Override
	public void onAttachedToWindow() {
		super.onAttachedToWindow();
		View view=getWindow().getDecorView();
		WindowManager.LayoutParams lp=(WindowManager.LayoutParams)view.getLayoutParams();
		lp.gravity=Gravity.TOP|Gravity.CENTER_HORIZONTAL;
		getWindowManager().updateViewLayout(view, lp);
	}
}
