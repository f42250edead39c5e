/*
 * Binds an icon into an ImageView according to its kind; any other kind leaves the view untouched.
 */
package unnamed;

import android.content.ComponentName;
import android.content.Intent;
import android.text.TextUtils;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;

/**
 * Where a search row's icon comes from: kind 1 an image URL, 3 a drawable id written as a number,
 * 4 an app as "pkg#cls".
 */
public final class IconInfo {
    public final int kind;
    public final String value;

    public IconInfo(int kind, String value) {
        this.kind = kind;
        this.value = value;
    }

    public void bind(ImageView imageView) {
        if (kind == 1) {
            // Picasso loads asynchronously into the view.
            Picasso.with(imageView.getContext()).load(TextUtils.isEmpty(value) ? null : value).into(imageView);
        } else if (kind == 3) {
            // value must parse as an int, or NumberFormatException is thrown.
            imageView.setImageResource(Integer.parseInt(value));
        } else if (kind == 4) {
            // "a.b#a.b.Main" splits into a package and a class name; a value without "#" fails on
            // parts[1].
            String[] parts = value.split("#");
            Intent intent = new Intent();
            intent.setComponent(new ComponentName(parts[0], parts[1]));
            imageView.setImageBitmap(IconCache.getInstance().getIcon(intent));
        }
    }
}
