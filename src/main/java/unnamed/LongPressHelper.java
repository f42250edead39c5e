/*
 * Posts a delayed long-press check on a view. Either post method clears hasPerformedLongPress and
 * posts one reused CheckForLongPress with the short or the normal timeout from
 * LauncherApplication. When the check runs, it fires performLongClick only if the view is still
 * attached, focused and not yet long-pressed.
 */
package unnamed;

import android.view.View;

import com.albelio.launcher.app.LauncherApplication;

public final class LongPressHelper {

	/**
	 * 短按长按监听类
	 */
	public final class CheckForLongPress implements Runnable {
		CheckForLongPress() {
		}

		@Override
		public void run() {
			// The conditions short-circuit: performLongClick runs only after the attach, focus and
			// flag checks pass, and if it returns false the flag stays unset.
			if (view.getParent() == null || !view.hasWindowFocus()
					|| hasPerformedLongPress || !view.performLongClick())
				return;
			view.setPressed(false);
			hasPerformedLongPress = true;
		}

	}

	public LongPressHelper(View view) {
		this.view = view;
	}

	public void postShortLongPress() {
		hasPerformedLongPress = false;
		if (pendingCheck == null)
			pendingCheck = new CheckForLongPress();
		view.postDelayed(pendingCheck, LauncherApplication.getShortLongPressTimeout());
	}

	public void postLongPress() {
		hasPerformedLongPress = false;
		if (pendingCheck == null)
			pendingCheck = new CheckForLongPress();
		view.postDelayed(pendingCheck, LauncherApplication.getLongPressTimeout());
	}

	public View view;
	public boolean hasPerformedLongPress;
	public CheckForLongPress pendingCheck;
}
