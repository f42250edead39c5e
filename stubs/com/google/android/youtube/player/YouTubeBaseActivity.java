package com.google.android.youtube.player;

import android.app.Activity;

/**
 * Stand-in for the YouTube Android Player API (not served here): the activity base that hosts a
 * YouTubePlayerView. The stand-in player needs nothing from it.
 */
public class YouTubeBaseActivity extends Activity {
}
