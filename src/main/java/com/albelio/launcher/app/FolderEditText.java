/*
 * Catches Back on key up, before the input method handles it, and makes the bound folder commit
 * its name. Without a folder, the key goes on as usual.
 */
package com.albelio.launcher.app;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.widget.EditText;

/** The name field of an open folder: Back while typing commits the name. */
public class FolderEditText extends EditText {
	private Folder folder;

	public FolderEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setFolder(Folder folder) {
		this.folder = folder;
	}

	@Override
	public boolean onKeyPreIme(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP && folder != null) {
			folder.commitName();
			return true;
		}
		return super.onKeyPreIme(keyCode, event);
	}
}
