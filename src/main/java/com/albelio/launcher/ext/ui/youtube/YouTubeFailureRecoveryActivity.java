package com.albelio.launcher.ext.ui.youtube;

import android.content.Intent;
import android.widget.Toast;

import com.albelio.launcher.R;
import com.google.android.youtube.player.YouTubeBaseActivity;
import com.google.android.youtube.player.YouTubeInitializationResult;
import com.google.android.youtube.player.YouTubePlayerView;

import unnamed.PlayerLoaderCallback;

/**
 * A base activity that defers initialization failure to the user.
 */
public abstract class YouTubeFailureRecoveryActivity extends YouTubeBaseActivity implements PlayerLoaderCallback.PlayerInitListener {

  private final static int RECOVERY_DIALOG_REQUEST = 1;

  /**
   * Recoverable errors show the library's dialog, whose result returns through onActivityResult
   * with RECOVERY_DIALOG_REQUEST. All other errors only get a long toast.
   */
  @Override
  public final void onInitFailure(YouTubeInitializationResult errorReason) {
    if (errorReason.isUserRecoverableError()) {
      errorReason.getErrorDialog(this, RECOVERY_DIALOG_REQUEST).show();
    } else {
      // error_player is used as a format string, with the error's name as its single argument.
      String errorMessage = String.format(getString(R.string.error_player), errorReason.toString());
      Toast.makeText(this, errorMessage, Toast.LENGTH_LONG).show();
    }
  }
  
  @Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
	  // The result code is not checked, so initialization is retried however the dialog was
	  // closed.
	  if (requestCode == RECOVERY_DIALOG_REQUEST) {
		  // Initialize the player again once the recovery dialog returns.
		  getPlayerView().initialize("YOUR_YOUTUBE_DEVELOPER_KEY", this);
      }
  }

  /**
   * Must return the view to initialize again after recovery.
   */
  protected abstract YouTubePlayerView getPlayerView();
}
