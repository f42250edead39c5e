/*
 * A process-wide singleton that turns resolved activities into label and icon entries cached per
 * component. Every public lookup locks on cache and goes through cacheEntry. That method builds an
 * entry once from the resolver label, an optional caller label map or AppKeyResolver, plus a
 * bitmap of the activity icon loaded at launcher density. Labels produced by fillItemInfo and
 * getLabel are also copied into the static labelCache. Drawable loading falls back to the system
 * default app icon whenever resources or an icon id are missing.
 */
package unnamed;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;

import com.albelio.launcher.R;
import com.albelio.launcher.app.LauncherApplication;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class IconCache {
    /**
     * Replaced each time the constructor runs; synchronized because getLabelCache exposes it
     * outside the cache lock.
     */
    private static Map<ComponentName, String> labelCache;
    /**
     * volatile so that the double-checked locking in getInstance publishes a fully built instance.
     */
    private static volatile IconCache instance;
    private final String emptyLabel = "";
    private final Context context;
    /**
     * Guarded by its own monitor. It is public, so outside code must lock on it too to stay
     * consistent with cacheEntry.
     */
    public final HashMap<ComponentName, Entry> cache = new HashMap<>(50);
    private final PackageManager packageManager;
    private int density;
    public final Bitmap defaultIcon;
    private final Bitmap addIcon;
    private final Bitmap removeIcon;

    static final class Entry {
        public Bitmap icon;
        public String label;

        private Entry() {
        }
    }

    private IconCache(Context context) {
        this.context = context;
        labelCache = Collections.synchronizedMap(new HashMap<>());
        this.packageManager = context.getPackageManager();
        // Every drawable is loaded at the launcher's large icon density.
        this.density = ((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).getLauncherLargeIconDensity();
        this.defaultIcon = createDefaultIcon();
        this.addIcon = makeBadge(1);
        this.removeIcon = makeBadge(0);
    }

    public static IconCache getInstance() {
        if (instance == null) {
            synchronized (IconCache.class) {
                if (instance == null) {
                    // Built from the application context, so no activity is retained by the
                    // singleton.
                    instance = new IconCache(LauncherApplication.getContext());
                }
            }
        }
        return instance;
    }

    /**
     * Returns the drawable at the launcher density, or the system default app icon if the id is
     * missing or yields null.
     */
    public final Drawable loadDrawable(Resources resources, int resId) {
        Drawable drawable;
        try {
            drawable = resources.getDrawableForDensity(resId, this.density);
        } catch (Resources.NotFoundException e) {
            drawable = null;
        }
        if (drawable != null) {
            return drawable;
        }
        return loadDrawable(Resources.getSystem(), android.R.mipmap.sym_def_app_icon);
    }

    public final Drawable loadPackageDrawable(String packageName, int resId) {
        Resources resources = null;
        try {
            resources = this.packageManager.getResourcesForApplication(packageName);
        } catch (PackageManager.NameNotFoundException e) {
        }
        // A resId of 0 means no icon was declared, which selects the default icon just like an
        // unknown package.
        return (resources == null || resId == 0) ? loadDrawable(Resources.getSystem(), android.R.mipmap.sym_def_app_icon) : loadDrawable(resources, resId);
    }

    public final Drawable loadActivityDrawable(ActivityInfo activityInfo) {
        Resources resources = null;
        try {
            resources = this.packageManager.getResourcesForApplication(activityInfo.applicationInfo);
        } catch (PackageManager.NameNotFoundException e) {
        }
        int iconResource;
        // getIconResource falls back to the application icon, and 0 means neither is set.
        return (resources == null || (iconResource = activityInfo.getIconResource()) == 0) ? loadDrawable(Resources.getSystem(), android.R.mipmap.sym_def_app_icon) : loadDrawable(resources, iconResource);
    }

    private Bitmap createDefaultIcon() {
        Drawable drawable = loadDrawable(Resources.getSystem(), android.R.mipmap.sym_def_app_icon);
        // Drawables without an intrinsic size report -1, and createBitmap rejects zero or negative
        // sizes, so each side is clamped to at least 1.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(drawable.getIntrinsicWidth(), 1), Math.max(drawable.getIntrinsicHeight(), 1), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, bitmap.getWidth(), bitmap.getHeight());
        drawable.draw(canvas);
        // Detaches the bitmap so the canvas no longer references it.
        canvas.setBitmap(null);
        return bitmap;
    }

    /**
     * Index 0 gives the minus badge; any other index gives the add badge.
     */
    private Bitmap makeBadge(int index) {
        int iconRes;

        switch (index) {
            case 0:
                iconRes = R.drawable.ic_minus;
                break;
            case 1:
                iconRes = R.drawable.add_new_app;
                break;
            default:
                iconRes = R.drawable.add_new_app;
                break;
        }
        return IconHelper.drawableToBitmap(context.getResources().getDrawable(iconRes), context);
    }

    public final void fillItemInfo(LauncherAppInfo launcherAppInfo, ResolveInfo resolveInfo, HashMap<Object, CharSequence> labels) {
        synchronized (this.cache) {
            // Passing the same labels map across calls lets a batch reuse labels already resolved.
            Entry cacheEntry = cacheEntry(launcherAppInfo.componentName, resolveInfo, labels);
            launcherAppInfo.title = cacheEntry.label;
            launcherAppInfo.icon = cacheEntry.icon;
            launcherAppInfo.componentName.toShortString();
            // Mirrors the label into the static map so readers of getLabelCache see it.
            labelCache.put(launcherAppInfo.componentName, cacheEntry.label);
        }
    }

    public final String getLabel(Intent intent) {
        String label;
        synchronized (this.cache) {
            // A null intent yields null, while an unresolvable or implicit intent yields the empty
            // label and caches nothing.
            if (intent == null) {
                label = null;
            } else {
                ResolveInfo resolveActivity = this.packageManager.resolveActivity(intent, 0);
                ComponentName component = intent.getComponent();
                // getComponent is null for implicit intents, so only explicit intents are cached.
                if (resolveActivity == null || component == null) {
                    label = this.emptyLabel;
                } else {
                    Entry cacheEntry = cacheEntry(component, resolveActivity, null);
                    labelCache.put(component, cacheEntry.label);
                    component.toShortString();
                    label = cacheEntry.label;
                }
            }
        }
        return label;
    }

    public final Bitmap getIcon(Intent intent) {
        Bitmap bitmap;
        synchronized (this.cache) {
            if (intent == null) {
                // A null intent gives the add badge rather than the default app icon.
                bitmap = this.addIcon;
            } else {
                ResolveInfo resolveActivity = this.packageManager.resolveActivity(intent, 0);
                ComponentName component = intent.getComponent();
                if (resolveActivity == null || component == null) {
                    bitmap = this.defaultIcon;
                } else {
                    bitmap = cacheEntry(component, resolveActivity, null).icon;
                }
            }
        }
        return bitmap;
    }

    public final Bitmap getDefaultIcon() {
        Bitmap bitmap;
        synchronized (this.cache) {
            // Returns the add badge, the same bitmap getIcon gives for a null intent.
            bitmap = this.addIcon;
        }
        return bitmap;
    }

    public final Bitmap getComponentIcon(ComponentName componentName, ResolveInfo resolveInfo, HashMap<Object, CharSequence> labels) {
        Bitmap bitmap = null;
        synchronized (this.cache) {
            // Returns null if either argument is null, with nothing cached.
            if (!(resolveInfo == null || componentName == null)) {
                bitmap = cacheEntry(componentName, resolveInfo, labels).icon;
            }
        }
        return bitmap;
    }

    /**
     * The caller must hold the cache lock. An entry is computed once and never refreshed. When
     * labels is given, it acts as a shared label store: it is read if it holds the component and
     * filled otherwise. resolveInfo must be non-null because the icon step reads its activityInfo.
     */
    private Entry cacheEntry(ComponentName componentName, ResolveInfo resolveInfo, HashMap<Object, CharSequence> labels) {
        Entry entry = this.cache.get(componentName);
        if (entry == null) {
            CharSequence label;
            entry = new Entry();
            // The entry is registered before its fields are set; callers hold the lock, so no
            // other thread sees it half-filled.
            this.cache.put(componentName, entry);
            if (labels == null || !labels.containsKey(componentName)) {
                if (resolveInfo != null) {
                    label = resolveInfo.loadLabel(this.packageManager);
                    // A null resolver label becomes the empty label, which the fallback below then
                    // replaces.
                    entry.label = label != null ? label.toString() : this.emptyLabel;
                    if (labels != null) {
                        labels.put(componentName, entry.label);
                    }
                }
            } else {
                // A label already in labels takes precedence over the resolver's label.
                entry.label = labels.get(componentName).toString();
            }
            // An empty or null label from any source is replaced by the package's application
            // label.
            if (TextUtils.isEmpty(entry.label)) {
                entry.label = AppKeyResolver.loadAppLabel(this.context,componentName.getPackageName());
            }
            entry.icon = IconHelper.drawableToBitmap(loadActivityDrawable(resolveInfo.activityInfo), this.context);
        }
        return entry;
    }

    /**
     * Returns the live shared map, not a copy.
     */
    public static Map<ComponentName, String> getLabelCache() {
        return labelCache;
    }
}
