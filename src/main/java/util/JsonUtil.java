/*
 * Converts between maps and JSON text with org.json. It builds an object string from a map, and
 * reads a boolean, a list of objects, or an object's key names out of a response string. Each
 * reader parses the whole string again on every call. On JSONException, every method logs through
 * Logger.errorWithException and returns a fallback ("", false or an empty list) instead of
 * throwing.
 */
package util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonUtil {

    // Return a json string containing all the values in the map
    public static String toJsonString(Map<String, Object> bodyMap) {
        JSONObject requestBodyJsonObj = new JSONObject();
        try {
            for (Map.Entry<String, Object> entry : bodyMap.entrySet()) {
                // A null map value leaves its key out of the JSON. A NaN or infinite number makes
                // put throw, which leads to the "" fallback.
                requestBodyJsonObj.put(entry.getKey(), entry.getValue());
            }

            String requestBodyStr = requestBodyJsonObj.toString();

            return requestBodyStr;
        } catch (JSONException e) {
            Logger.errorWithException("Could not create JSON string", e);
            return "";
        }
    }

    public static boolean getBoolean2(String responseStr, String key) {
        boolean result;
        try {
            JSONObject jsonObject = new JSONObject(responseStr);
            // A missing key, or a value getBoolean cannot read as a boolean, also ends in false.
            // Callers cannot tell that apart from a stored false.
            result = jsonObject.getBoolean(key);
            return result;
        } catch (JSONException e) {
            Logger.errorWithException("Could not get boolean from JSON", e);
            return false;
        }
    }

    public static List<Map<String, Object>> getObjectList(String responseStr, String key) {
        List<Map<String, Object>> result = new ArrayList<>();

        try {
            JSONObject jsonObject = new JSONObject(responseStr);
            JSONArray jsonArray = jsonObject.getJSONArray(key);
            for (int i = 0; i < jsonArray.length(); i++) {
                // Each array element is cast to JSONObject, and its entries are copied only one
                // level deep: nested objects and arrays stay JSONObject and JSONArray values in
                // the map.
                JSONObject item = (JSONObject) jsonArray.get(i);
                Map<String, Object> objItem = new HashMap<>();
                Iterator<String> iter = item.keys();
                while (iter.hasNext()) {
                    String currentKey = iter.next();
                    objItem.put(currentKey, item.get(currentKey));
                }
                result.add(objItem);
            }
            return result;
        } catch (JSONException e) {
            Logger.errorWithException("Could not get key values from JSON", e);
            return new ArrayList<>();
        }
    }

    public static List<String> getKeys(String responseStr, String key, String... path) {
        List<String> result = null;
        try {
            JSONObject jsonObject = new JSONObject(responseStr);
            // path names nested objects, walked in order from the root, and key then selects the
            // object whose key names are returned. For example, getKeys(s, "c", "a", "b") lists
            // the keys of s.a.b.c.
            for (String pathElement: path) {
                jsonObject = (JSONObject) jsonObject.get(pathElement);
            }
            JSONObject keysObj = (JSONObject) jsonObject.get(key);
            result = new ArrayList<>();
            Iterator<String> iterator = keysObj.keys();
            while (iterator.hasNext()) {
                String currentKey = iterator.next();
                result.add(currentKey);
            }
            return result;
        } catch (JSONException e) {
            Logger.errorWithException("Could not get keys from JSON", e);
            return new ArrayList<>();
        }
    }
}
