/*
 * Turns a search reply's JSON text into a SearchResponse with a flag and a list of items, or null
 * when the text cannot be read as such a reply.
 */
package unnamed;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The server's reply to sugg and search: {"success":..., "items":[{type, name, description, data,
 * icon}, ...]}.
 */
public final class SearchResponse {
    public boolean success;
    public List<SearchItem> items;

    /**
     * Returns null when the text is not such a reply.
     */
    public static SearchResponse parse(String json) {
        try {
            JSONObject object = new JSONObject(json);
            SearchResponse response = new SearchResponse();
            // A missing success key reads as false.
            response.success = object.optBoolean("success");
            // items stays null when the key is missing or not an array; "items":[] gives an empty
            // list instead.
            JSONArray array = object.optJSONArray("items");
            if (array != null) {
                response.items = new ArrayList<SearchItem>();
                for (int i = 0; i < array.length(); i++) {
                    // Throws if an element is not an object, which makes the whole parse return
                    // null.
                    JSONObject o = array.getJSONObject(i);
                    SearchItem item = new SearchItem();
                    // A fallback of null makes missing keys come out as null rather than an empty
                    // string.
                    item.type = o.optString("type", null);
                    item.name = o.optString("name", null);
                    item.description = o.optString("description", null);
                    item.data = o.optString("data", null);
                    item.icon = o.optString("icon", null);
                    response.items.add(item);
                }
            }
            return response;
        } catch (JSONException e) {
            // Malformed JSON, or a top level that is not an object, ends here.
            return null;
        }
    }
}
