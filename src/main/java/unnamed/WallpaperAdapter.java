/*
 * Binds ImageItem entries from the list passed to init into grid views, reusing inflated views
 * through a ViewHolder stored in the view tag. Each thumbnail is loaded with Picasso, tagged with
 * the activity. The item type decides the source and controls: types -1 and 2 name a drawable
 * resource. Type 1 is either a network URL or a local file the user can delete. Type 3 loads from
 * its thumbnail path and offers a download button when the full image is at a network URL.
 */
package unnamed;

import android.content.res.Resources;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.URLUtil;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.albelio.launcher.R;
import com.albelio.launcher.wallpaper.ImageItem;
import com.albelio.launcher.wallpaper.WallpaperActivity;

import java.io.File;
import java.util.ArrayList;

public final class WallpaperAdapter extends ImageAdapter {

    public WallpaperAdapter(WallpaperActivity context, ArrayList<ImageItem> images) {
        init(context, images);
    }

    @Override
    public final View getView(int position, View view, ViewGroup parent) {
        final ImageItem item = this.images.get(position);
        final ViewHolder holder;
        if (view == null) {
            view = LayoutInflater.from(this.context).inflate(R.layout.item_wp, parent, false);
            holder = new ViewHolder();
            holder.downloadButton = (ImageView) view
                    .findViewById(R.id.iv_download);
            holder.removeButton = (ImageView) view.findViewById(R.id.iv_remove);
            holder.image = (ImageView) view.findViewById(R.id.image_item);
            holder.progressLayout = (LinearLayout) view
                    .findViewById(R.id.progress_layout);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        // Recycled views keep the visibility set for their previous item, so each optional control
        // is reset before the type-specific settings.
        holder.downloadButton.setVisibility(View.GONE);
        holder.removeButton.setVisibility(View.GONE);
        holder.progressLayout.setVisibility(item.isDownloading() ? View.VISIBLE : View.GONE);
        switch (item.getType()) {
            case -1:
            case 2:
                holder.progressLayout.setVisibility(View.GONE);
                String res = item.getThumbnailPath();
                Resources resources = this.context.getResources();
                // getIdentifier returns 0 when no drawable has that name, and the bind then throws
                // instead of showing an image.
                final int resId = resources.getIdentifier(res, "drawable", this.context.getPackageName());
                if (resId == 0) {
                    throw new IllegalArgumentException("Resource ID must not be zero.");
                }
                this.picasso.load(resId).tag(this.context).into(holder.image, null);
                break;
            case 1:
                holder.progressLayout.setVisibility(View.GONE);
                // Network thumbnails are loaded directly and get no remove button.
                if (URLUtil.isNetworkUrl(item.getThumbnailPath())) {
                    this.picasso.load(item.getThumbnailPath()).tag(context).into(holder.image, null);
                    break;
                }
                // Local images show the remove button only while they are not checked.
                holder.removeButton.setVisibility(item.isChecked() ? View.GONE : View.VISIBLE);
                holder.removeButton.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // The item leaves the list on the UI thread right away, while deleting its
                        // cached image runs as a background job. The listener is set again on
                        // every bind, so it always refers to this position's item.
                        images.remove(item);
                        BackgroundExecutor.runInBackground(new Job() {

                            @Override
                            public void run() {
                                imageCache.deleteImage(item);
                            }
                        });
                        notifyDataSetChanged();
                    }
                });
                // A local thumbnail path is turned into a file URI.
                this.picasso.load(Uri.fromFile(new File(item.getThumbnailPath()))).tag(this.context).into(holder.image, null);
                break;
            case 3:
                // Here the progress layout keeps the downloading state set above, so a download in
                // progress stays visible.
                this.picasso.load(item.getThumbnailPath()).tag(context).into(holder.image, null);
                holder.downloadButton.setVisibility(URLUtil.isNetworkUrl(item.getPath()) ? View.VISIBLE
                        : View.GONE);
                break;
        }

        return view;
    }

    /**
     * Caches the child views found at inflation so rebinding skips findViewById.
     */
    final class ViewHolder {
        LinearLayout progressLayout;
        ImageView removeButton;
        ImageView downloadButton;
        ImageView image;
    }

}
