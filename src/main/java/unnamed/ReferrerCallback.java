package unnamed;

import android.content.Context;
import android.net.Uri;

import java.util.Map;

/**
 * Receives events carrying a URL and passes its referrer query parameter
 * off to ReferrerStore.
 */
final class ReferrerCallback implements TagManager.TagManagerListener {
    private final Context context;

    public ReferrerCallback(Context context){
        this.context = context;
    }

    @Override
    public final void onEvent(Map<String, Object> event) {
        // Check both the top-level key and the nested "gtm" map.
        Object url = event.get("gtm.url");
        // The nested "gtm" map is consulted only when the top-level "gtm.url" key is absent.
        if (url == null) {
            Object wrapped = event.get("gtm");
            if (wrapped != null && wrapped instanceof Map) {
                Map<?, ?> wrappedMap = (Map<?, ?>)wrapped;
                url = wrappedMap.get("url");
            }
        }
        // Non-string URLs are ignored, and a URL without a referrer parameter stores nothing.
        if (url == null || !(url instanceof String)) {
            return;
        }
        // getQueryParameter throws UnsupportedOperationException for opaque URIs such as mailto:
        // ones, so those carry no referrer.
        Uri uri = Uri.parse((String)url);
        String referrer = uri.isHierarchical() ? uri.getQueryParameter("referrer") : null;
        if (referrer != null) {
            ReferrerStore.store(context, referrer);
        }
    }
}
