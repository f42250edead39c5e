/*
 * Holds a label's text, color, icon resource and title resource; each constructor fills only its
 * own fields and leaves the others at zero or null.
 */
package unnamed;

import android.content.res.Resources;

public final class LabelSpec {
    public CharSequence text;
    public int color;
    public int iconResId;
    public int titleResId;

    public LabelSpec(Resources res, int textRes, int color) {
        this.text = res.getString(textRes);
        this.color = color;
    }

    public LabelSpec(int titleResId, int iconResId, int color) {
        this.iconResId = iconResId;
        this.titleResId = titleResId;
        this.color = color;
    }

    public LabelSpec(String text) {
        this.text = text;
    }
}
