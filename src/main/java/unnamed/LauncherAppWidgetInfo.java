/*
 * Launcher item for an app widget. It holds the size limits, preview image, icon and provider
 * component taken from an AppWidgetProviderInfo, plus the host view, grid cell and span, saved
 * state and the widget id kept in the favorites table. One constructor builds it from provider
 * info and the other copies another item. onAddToDatabase adds the widget id to the values the
 * base item writes.
 */
package unnamed;

import android.appwidget.AppWidgetHostView;
import android.appwidget.AppWidgetProviderInfo;
import android.content.ContentValues;
import android.os.Bundle;
import android.os.Parcelable;

public final class LauncherAppWidgetInfo extends BaseItem{

	public LauncherAppWidgetInfo(AppWidgetProviderInfo info) {        
		super();
		// item type of app widgets
		itemType = 4;
		this.info = info;
		minWidth = info.minWidth;
		minHeight = info.minHeight;
		minResizeWidth = info.minResizeWidth;
		minResizeHeight = info.minResizeHeight;
		previewImage = info.previewImage;
		icon = info.icon;        
		componentName = info.provider;        
	}

	/**
	 * Copies field by field; info, hostView and storedState are shared with the source object, not
	 * duplicated.
	 */
	public LauncherAppWidgetInfo(LauncherAppWidgetInfo copyFrom) {
		minWidth = copyFrom.minWidth;
		minHeight = copyFrom.minHeight;
		minResizeWidth = copyFrom.minResizeWidth;
		minResizeHeight = copyFrom.minResizeHeight;
		previewImage = copyFrom.previewImage;
		icon = copyFrom.icon;        
		info = copyFrom.info;
		hostView = copyFrom.hostView;
		className = copyFrom.className;
		storedState =  copyFrom.storedState;
		componentName = copyFrom.componentName;
		itemType = copyFrom.itemType;
		cellX = copyFrom.cellX;
		cellY = copyFrom.cellY;
		spanX = copyFrom.spanX;
		spanY = copyFrom.spanY;

		// Deep copy the extras, so changing them on the copy won't change the bundle in
		// the original object.
		extras = copyFrom.extras == null ? null : (Bundle) copyFrom.extras.clone();
	}

	public int minWidth;
	public int previewImage;
	public int icon;
	public int minHeight;
	String className;
	public AppWidgetProviderInfo info;
	public AppWidgetHostView hostView;
	int minResizeWidth;
	int minResizeHeight;
	Parcelable storedState;
	public Bundle extras = null;
	/** The id the launcher's AppWidgetHost knows the widget by, saved in the favorites table. */
	public int appWidgetId = -1;

	@Override
	void onAddToDatabase(ContentValues values) {
		super.onAddToDatabase(values);
		// Called after the base class has filled in its columns, so the widget id joins the same
		// ContentValues row.
		values.put("appWidgetId", appWidgetId);
	}

	@Override
	public String toString() {
		return "Widget: " + componentName.toShortString();        
	}


}
