/*
 * Declares two JSON parsing calls: one returns a JSONObject, the other a ParsedResult.
 */
package unnamed;

import org.json.JSONException;
import org.json.JSONObject;

public interface JsonParser2 {
    JSONObject parseJson(JSONObject json) throws JSONException;

    ParsedResult parseJsonWith(Timestamped data, JSONObject json) throws JSONException;
}
