/*
 * Calls onInitSuccess at once, before initialize returns, and ignores the developer key. The
 * player only records the video id and start position and shows the id. Fullscreen and key events
 * do nothing.
 */
package com.google.android.youtube.player;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.widget.FrameLayout;
import android.widget.TextView;

import unnamed.ConnectionClient;
import unnamed.EmbeddedPlayer;
import unnamed.EmbeddedPlayerWrapper;
import unnamed.PlayerLoaderCallback;

/**
 * Stand-in for the YouTube Android Player API (not served here), whose player is a remote service
 * that cannot run here. initialize() gives the listener a player at once; the player plays
 * nothing: it records the video it is asked to load (videoId, from position startMillis) and
 * shows the id as text.
 */
public class YouTubePlayerView extends FrameLayout {
	public String videoId;
	public int startMillis;
	public boolean fullscreen;
	private final TextView screen;

	public YouTubePlayerView(Context context) {
		this(context, null);
	}

	public YouTubePlayerView(Context context, AttributeSet attrs) {
		super(context, attrs);
		screen = new TextView(context);
		screen.setTextColor(0xFFFFFFFF);
		setBackgroundColor(0xFF000000);
		addView(screen);
	}

	public void initialize(String developerKey, PlayerLoaderCallback.PlayerInitListener listener) {
		ConnectionClient client = new ConnectionClient() {
			@Override
			public void setFullscreen(boolean on) {
				fullscreen = on;
			}

			@Override
			public void update() {
				requestLayout();
			}
		};
		EmbeddedPlayer player = new EmbeddedPlayer() {
			@Override
			public Object getView() {
				return YouTubePlayerView.this;
			}

			@Override
			public void loadVideo(String id, int millis) {
				videoId = id;
				startMillis = millis;
				screen.setText(id);
			}

			@Override
			public void setFullscreen(boolean on) {
			}

			@Override
			public boolean onKeyDown(int keyCode, KeyEvent event) {
				return false;
			}

			@Override
			public boolean onKeyUp(int keyCode, KeyEvent event) {
				return false;
			}

			@Override
			public boolean restoreState(Bundle state) {
				videoId = state.getString("video_id");
				return videoId != null;
			}

			@Override
			public Bundle saveState() {
				Bundle state = new Bundle();
				state.putString("video_id", videoId);
				return state;
			}
		};
		listener.onInitSuccess(new EmbeddedPlayerWrapper(client, player), false);
	}
}
