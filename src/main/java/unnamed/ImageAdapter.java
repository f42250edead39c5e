/*
 * Adapter over a list of ImageItem for an ImageActivity; it also holds a WallpaperDbHelper and a
 * Picasso instance, both built from that activity. init must run before the adapter is used, since
 * getCount and getItem read the list it sets.
 */
package unnamed;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.albelio.launcher.wallpaper.ImageActivity;
import com.albelio.launcher.wallpaper.ImageItem;
import com.squareup.picasso.Picasso;

import java.util.List;

public class ImageAdapter extends BaseAdapter {

	final void init(final ImageActivity imageActivity, final List<ImageItem> images) {
		this.images = images;
		this.context = imageActivity;        
		this.imageCache = new WallpaperDbHelper(imageActivity);
		picasso = Picasso.with(context);        
	}

	Picasso picasso;
	WallpaperDbHelper imageCache;	
	Context context;
	List<ImageItem> images;

	@Override   
	public int getCount() {
		return images.size();
	}

	@Override
	public Object getItem(int position) {
		return images.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the item id, so an id names a different item once the list
		// changes.
		return position;
	}

	@Override 
	public View getView(int position, View convertView, ViewGroup parent) {
		return null;
	}
}
