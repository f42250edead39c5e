/*
 * Chooses a helper implementation by platform level and defines the layout and state calls each
 * one must provide.
 */
package unnamed;

import android.content.Context;
import android.os.Build;

public abstract class CompatHelper {
    /**
     * Levels below 9 get ScrollerWrapper, levels 9 to 13 get GingerbreadHelper, and 14 or above
     * get ModernHelper.
     */
    public static CompatHelper create(Context context) {
        if (Build.VERSION.SDK_INT < 9) {
            return new ScrollerWrapper(context);
        }
        if (Build.VERSION.SDK_INT < 14) {
            return new GingerbreadHelper(context);
        }
        return new ModernHelper(context);
    }

    public abstract int getColumnCount();

    public abstract int getRowCount();

    public abstract boolean isAvailable();

    public abstract boolean isEnabled();

    public abstract void setLayout(int colCount, int rowCount, int colSpan, int rowSpan,
                                   int topPadding, int bottomPadding, int leftPadding, int rightPadding);

    public abstract void refresh();
}
