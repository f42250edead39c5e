/*
 * Contract for loading a JSONObject and storing one together with a long checksum.
 */
package unnamed;

import org.json.JSONObject;

public interface JsonStorage {
  JSONObject load();
  void store(long checksum, JSONObject values);
}
