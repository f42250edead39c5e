/*
 * Gives each view passed to forView one cached animator, chosen by platform version on the first
 * request and reused afterwards. The cache is a WeakHashMap keyed on the view. The setters return
 * a ViewAnimatorCompat, so calls can be chained.
 */
package unnamed;

import android.os.Build;
import android.view.View;

import com.albelio.launcher.lockscreen.widgets.EnhancedListView$2;

import java.util.WeakHashMap;

public abstract class ViewAnimatorCompat {
    private static final WeakHashMap<View,ViewAnimatorCompat> cache = new WeakHashMap<View,ViewAnimatorCompat>(0);

    public static ViewAnimatorCompat forView(View view) {
        ViewAnimatorCompat animator = cache.get(view);

        if (animator == null) {
            // Build.VERSION.SDK is a string holding the API level; 14 and above selects
            // IceCreamSandwichAnimator, 11 to 13 HoneycombAnimator, and anything lower
            // PropertyAnimator.
            int sdk = Integer.valueOf(Build.VERSION.SDK);

            if (sdk >= 14) {
                animator = new IceCreamSandwichAnimator(view);
            } else if (sdk >= 11) {
                animator = new HoneycombAnimator(view);
            } else {
                animator = new PropertyAnimator(view);
            }

            cache.put(view, animator);
        }

        return animator;
    }

    public abstract ViewAnimatorCompat setAlpha(float alpha);
    public abstract ViewAnimatorCompat setTranslationY(float translationY);
    public abstract ViewAnimatorCompat setDuration(long duration);
    public abstract ViewAnimatorCompat setListener(EnhancedListView$2 listener);
}
