/*
 * Binds ImageItem rows for a lock screen background list, using the images, context, picasso and
 * imageCache fields inherited from ImageAdapter. getView reuses recycled rows through a ViewHolder
 * kept in the view tag and resets the download, remove and progress views on every bind. It then
 * picks the thumbnail source by item type. Local path items get a remove button that takes the
 * item out of the list, deletes it through imageCache in the background and refreshes the list.
 */
package unnamed;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.URLUtil;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.albelio.launcher.R;
import com.albelio.launcher.wallpaper.ImageItem;
import com.albelio.launcher.wallpaper.LockscreenBgActivity;

import java.io.File;
import java.util.List;

/**
 * Lock screen background items adapter
 */
public final class LockBgAdapter extends ImageAdapter {
    /**
     * Views wrapper of a background item
     */
    final class ViewHolder {
        /**
         * Thumbnail of the background
         */
        ImageView image;
        /**
         * Shown only for URL items whose full path is still a network URL.
         */
        ImageView downloadView;
        /**
         * Shown only for unchecked path items with a local, non-network thumbnail.
         */
        ImageView removeView;

        /**
         * Shown while the item is downloading, but always hidden for resource and path items.
         */
        LinearLayout progressLayout;
        LinearLayout checkLayout;
    }

    public LockBgAdapter(LockscreenBgActivity context, List<ImageItem> images) {
        super();
        init(context, images);
    }

    /**
     * @see android.widget.Adapter#getView(int, View, ViewGroup)
     */
    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        final ImageItem item = images.get(position);

        // Inflation and the findViewById lookups run only for a new row; recycled rows take the
        // holder back from the tag.
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.item_lock_bg, null);

            holder = new ViewHolder();
            holder.checkLayout = (LinearLayout) convertView.findViewById(R.id.check_layout);
            holder.downloadView = (ImageView) convertView.findViewById(R.id.iv_download);
            holder.removeView = (ImageView) convertView.findViewById(R.id.iv_remove);
            holder.image = (ImageView) convertView.findViewById(R.id.image_item);
            holder.progressLayout = (LinearLayout) convertView.findViewById(R.id.progress_layout);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // A recycled row still carries the visibility set for its previous item, so both buttons
        // start hidden before the type switch decides.
        holder.downloadView.setVisibility(View.GONE);
        holder.removeView.setVisibility(View.GONE);
        holder.progressLayout.setVisibility(item.isDownloading() ? View.VISIBLE : View.GONE);

        switch (item.getType()) {
            case ImageItem.TYPE_ADD_ICON:
            case ImageItem.TYPE_RESID: {
                holder.progressLayout.setVisibility(View.GONE);

                // the thumbnail path names a drawable resource
                String iconPath = item.getThumbnailPath();
                // getIdentifier returns 0 when no drawable has that name, so a misnamed thumbnail
                // makes getView throw instead of binding the row.
                int iconId = context.getResources().getIdentifier(iconPath, "drawable", context.getPackageName());
                if (iconId == 0) {
                    throw new IllegalArgumentException("Resource ID must not be zero.");
                }
                picasso.load(iconId).tag(context).into(holder.image, null);
            }
            break;
            case ImageItem.TYPE_PATH: {
                holder.progressLayout.setVisibility(View.GONE);

                // Network thumbnails on a path item load directly and get no remove button.
                if (URLUtil.isNetworkUrl(item.getThumbnailPath())) {
                    picasso.load(item.getThumbnailPath()).tag(context).into(holder.image, null);
                } else {
                    // A checked item keeps its remove button hidden.
                    holder.removeView.setVisibility(item.isChecked() ? View.GONE : View.VISIBLE);
                    holder.removeView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The list is changed and refreshed at once inside the click handler,
                            // while the cache deletion runs through BackgroundExecutor.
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

                    Uri uri = Uri.fromFile(new File(item.getThumbnailPath()));
                    picasso.load(uri).tag(context).into(holder.image, null);
                }
            }
            break;
            case ImageItem.TYPE_URL: {
                // When online, the thumbnail path is loaded; when offline, the file at the item's
                // full path is used instead.
                if (isNetworkConnected(context)) {
                    picasso.load(item.getThumbnailPath()).tag(context).into(holder.image, null);
                } else {
                    Uri uri = Uri.fromFile(new File(item.getPath()));
                    picasso.load(uri).tag(context).into(holder.image, null);
                }

                holder.downloadView.setVisibility(URLUtil.isNetworkUrl(item.getPath()) ? View.VISIBLE : View.GONE);
            }
            break;
        }

        holder.checkLayout.setVisibility(item.isChecked() ? View.VISIBLE : View.GONE);

        return convertView;
    }

    /**
     * Returns false when there is no ConnectivityManager or no active network; otherwise it
     * reports whether the active network is available.
     */
    private boolean isNetworkConnected(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivityManager != null) {
            NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
            if (networkInfo != null) {
                return networkInfo.isAvailable();
            }
        }
        return false;
    }
}
