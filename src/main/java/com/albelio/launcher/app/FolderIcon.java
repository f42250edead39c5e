/*
 * Ties a FolderInfo to a home-screen view and to the Folder panel it opens. create inflates both,
 * binds the Folder to the info and registers the icon as a listener. Later changes to the items or
 * title then come back through onChanged and onTitleChanged, which redraw the preview bitmap or
 * the label. The preview is drawn fresh each time into a previewSize square bitmap and set as the
 * top drawable.
 */
package com.albelio.launcher.app;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.TextView;

import com.albelio.launcher.R;

import unnamed.AnimatorFactory;
import unnamed.DragSource;
import unnamed.FolderInfo;
import unnamed.FolderItem;

/**
 * A folder on the home screen: a preview of its first four apps above its title. Tapping it opens
 * its Folder.
 */
public class FolderIcon extends TextView implements FolderInfo.Listener {
	Folder folder;
	FolderInfo info;
	private int previewSize;

	public FolderIcon(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/** Inflates the icon for the folder with the Folder it opens, bound to the folder's items. */
	static FolderIcon create(Launcher launcher, ViewGroup group, FolderInfo folderInfo) {
		LayoutInflater inflater = launcher.inflater;
		FolderIcon icon = (FolderIcon) inflater.inflate(R.layout.folder_icon, group, false);
		icon.info = folderInfo;
		// previewSize must be set before updatePreview, which sizes the bitmap from it; a size of
		// zero would make createBitmap throw.
		icon.previewSize = launcher.getResources().getDimensionPixelSize(R.dimen.folder_preview_size);
		icon.setTag(folderInfo);
		icon.setText(folderInfo.title);
		icon.setOnClickListener(launcher);
		// Inflated with no parent, so the Folder stays detached and is reachable through
		// icon.folder.
		Folder folder = (Folder) inflater.inflate(R.layout.user_folder, null);
		folder.setDragController(launcher.dragController);
		folder.folderIcon = icon;
		folder.bind(folderInfo, false);
		icon.folder = folder;
		folderInfo.listeners.add(icon);
		icon.updatePreview();
		return icon;
	}

	/** Draws up to four item icons, two by two, on the folder's plate. */
	private void updatePreview() {
		Bitmap preview = Bitmap.createBitmap(previewSize, previewSize, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(preview);
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setColor(Color.argb(0x99, 0x30, 0x30, 0x30));
		// The corner radius is a sixth of the size, so a 96px plate gets 16px corners.
		canvas.drawRoundRect(new RectF(0, 0, previewSize, previewSize), previewSize / 6f, previewSize / 6f, paint);
		int cell = previewSize / 2;
		int pad = previewSize / 12;
		for (int i = 0; i < Math.min(4, info.items.size()); i++) {
			Bitmap b = info.items.get(i).icon;
			// An item without an icon leaves its quarter empty.
			if (b != null) {
				// Indexes 0 to 3 map to a 2x2 grid at column i % 2 and row i / 2. With previewSize
				// 96, cell 48 and pad 8, item 3 fills (56,56)-(88,88).
				int left = (i % 2) * cell;
				int top = (i / 2) * cell;
				canvas.drawBitmap(b, null, new Rect(left + pad, top + pad, left + cell - pad, top + cell - pad), null);
			}
		}
		setCompoundDrawablesWithIntrinsicBounds(null, new BitmapDrawable(getResources(), preview), null, null);
	}

	/** A dragged item dropped on the icon goes into the folder. */
	public void onDrop(DragSource.DragObject d) {
		if (d.dragInfo instanceof FolderItem) {
			info.addItem((FolderItem) d.dragInfo);
		}
	}

	/** Before the folder is replaced by its last item: the preview shrinks to that item's icon. */
	public void prepareDestroyAnimation(int iconSize, int viewWidth) {
		setPivotX(getWidth() / 2f);
		setPivotY(previewSize / 2f);
	}

	/**
	 * Fades the preview into the last item's icon, then runs onComplete; an icon that stays (its
	 * folder got items meanwhile) is shown again.
	 */
	public void performDestroyAnimation(Drawable finalIcon, final Runnable onComplete) {
		setCompoundDrawablesWithIntrinsicBounds(null, finalIcon, null, null);
		ObjectAnimator animator = AnimatorFactory.ofPropertyValuesHolder(this,
				PropertyValuesHolder.ofFloat("alpha", 0.0F));
		animator.setDuration(200L);
		animator.addListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationEnd(Animator animation) {
				// onComplete runs while the icon is still fully transparent.
				onComplete.run();
				setAlpha(1f);
			}
		});
		animator.start();
	}

	@Override
	public void onChanged() {
		updatePreview();
	}

	@Override
	public void onTitleChanged(String title) {
		setText(title);
	}

	@Override
	public void onItemAdded(FolderItem item) {
	}

	@Override
	public void onItemRemoved(FolderItem item) {
	}
}
