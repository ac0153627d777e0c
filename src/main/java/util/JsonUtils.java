/*
 * Reads values from org.json objects by dotted key paths such as a.b.c. getParentObject walks
 * every segment but the last through nested objects, and lastKey names the field read there. Each
 * typed getter catches the JSONException thrown by a missing object on the path, a missing field
 * or a value of the wrong type, and returns the caller's default instead; getJsonObject returns
 * null.
 */
package util;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonUtils {


    public static String[] getStringArray(JSONObject json, String keyPath, String[] defaultValues) {
        String key = lastKey(keyPath);
        try {
            JSONArray array = getParentObject(json, keyPath).getJSONArray(key);
            if (array == null) return defaultValues;

            int len = array.length();
            String[] r = new String[len];

            for (int i = 0; i < len; i++)
                r[i] = (String)array.get(i);

            return r;

        } catch (JSONException e) {
            return defaultValues;
        }
    }


    public static boolean getBoolean(JSONObject json, String keyPath, boolean defaultValue) {
        String key = lastKey(keyPath);
        try {
            return getParentObject(json, keyPath).getBoolean(key);
        } catch (JSONException e) {
            return defaultValue;
        }

    }

    /**
     * split drops trailing empty strings, so for a.b the key is b. A path made only of dots splits
     * into an empty array and gives null.
     */
    private static String lastKey(String keyPath) {
        String[] keys = keyPath.split("\\.");
        return keys.length > 0 ? keys[keys.length - 1] : null;
    }

    /**
     * For a.b.c this returns json.a.b, and a path with no dot returns json unchanged.
     */
    private static JSONObject getParentObject(JSONObject json, String keyPath) throws JSONException {
        String[] keys = keyPath.split("\\.");
        for (int i = 0; i < keys.length - 1; i++)
            json = json.getJSONObject(keys[i]);

        return json;
    }

    public static int getInt(JSONObject json, String keyPath, int defaultValue) {
        String key = lastKey(keyPath);
        try {
            return getParentObject(json, keyPath).getInt(key);
        } catch (JSONException e) {
            return defaultValue;
        }

    }

    public static JSONObject getJsonObject(JSONObject json, String keyPath) {
        String key = lastKey(keyPath);
        try {
            return getParentObject(json, keyPath).getJSONObject(key);
        } catch (JSONException e) {
            return null;
        }
    }


    public static String getString(JSONObject json, String keyPath, String defaultValue) {
        String key = lastKey(keyPath);
        String v;
        try {
            v = getParentObject(json, keyPath).getString(key);
        } catch (JSONException e) {
            return defaultValue;
        }
        return v == null ? defaultValue : v;
    }
}
