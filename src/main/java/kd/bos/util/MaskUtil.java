/*
 * Masks text for display by keeping a short prefix of each string and appending "**".
 * maskJsonString parses input that looks like a JSON object or array and walks it recursively
 * through maskJsonObject and maskJsonArray. Those methods mask keys and leaf values with
 * maskString and keep the nesting. Input that is not JSON is masked as a single string. Parse
 * failures give just "**". sourceStr must not be null, and keepLength must not be negative.
 */
package kd.bos.util;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

public class MaskUtil {
    public static String maskJsonString(String sourceStr, int keepLength) {
        String maskedVal;
        // The choice of branch rests only on the first and last characters; text such as "{bad}"
        // takes the object branch and fails to parse, giving "**".
        if (sourceStr.startsWith("{") && sourceStr.endsWith("}")) {
            // json object
            try {
                JSONObject jsonObject = JSON.parseObject(sourceStr);
                maskedVal = maskJsonObject(jsonObject, keepLength).toJSONString();
            } catch (Exception e) {
                // ignore exception
                maskedVal = "**";
            }
        } else if (sourceStr.startsWith("[") && sourceStr.endsWith("]")) {
            // json array
            try {
                JSONArray jsonArray = JSON.parseArray(sourceStr);
                maskedVal = maskJsonArray(jsonArray, keepLength).toJSONString();
            } catch (Exception e) {
                // ignore exception
                maskedVal = "**";
            }
        } else {
            // string data
            maskedVal = maskString(sourceStr, keepLength);
        }
        return maskedVal;
    }

    public static JSONObject maskJsonObject(JSONObject jsonObject, int keepLength) {
        JSONObject maskedJsonObject = new JSONObject();
        for (String key : jsonObject.keySet()) {
            Object objVal = jsonObject.get(key);
            Object maskedObjVal;
            if (objVal instanceof JSONObject) {
                maskedObjVal = maskJsonObject((JSONObject) objVal, keepLength);
            } else if (objVal instanceof JSONArray) {
                maskedObjVal = maskJsonArray((JSONArray) objVal, keepLength);
            } else {
                // Numbers and booleans are turned to text and masked, so they come back as
                // strings; null values stay null.
                maskedObjVal = objVal == null ? null : maskString(objVal.toString(), keepLength);
            }
            // Keys are masked too, so keys that share their first keepLength characters collide:
            // with keepLength 3, "abc1" and "abc2" both become "abc**", and the later one
            // overwrites the earlier.
            maskedJsonObject.put(maskString(key, keepLength), maskedObjVal);
        }
        return maskedJsonObject;
    }

    public static JSONArray maskJsonArray(JSONArray jsonArray, int keepLength) {
        JSONArray maskedJsonArray = new JSONArray();
        // Element order is kept, and each element is masked by the same rules as object values.
        jsonArray.forEach(item -> {
            Object maskedObjVal;
            if (item instanceof JSONObject) {
                maskedObjVal = maskJsonObject((JSONObject) item, keepLength);
            } else if (item instanceof JSONArray) {
                maskedObjVal = maskJsonArray((JSONArray) item, keepLength);
            } else {
                maskedObjVal = item == null ? null : maskString(item.toString(), keepLength);
            }
            maskedJsonArray.add(maskedObjVal);
        });
        return maskedJsonArray;
    }

    public static String maskString(String original, int keepLength) {
        String maskedVal;
        // With keepLength 3, "secret" becomes "sec**", "ab" becomes "ab**" and null becomes "**";
        // a string exactly keepLength long is kept whole with "**" appended.
        if (original != null && original.length() >= keepLength) {
            maskedVal = original.substring(0, keepLength) + "**";
        } else {
            maskedVal = original == null ? "**" : original + "**";
        }
        return maskedVal;
    }
}
