/*
 * Wraps an org.json JSONObject so that parsing, reads and writes never throw to the caller.
 * Failures are logged through G.log and become an empty object, an empty string, zero or an empty
 * Array. Nested objects and arrays of objects go in and out through the same wrapper, with
 * Json.Array holding a list of Json values.
 */
package ag.bot.tools;

import ag.bot.G;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class Json {

    /**
     * Never null; every constructor ends with an object here.
     */
    private JSONObject jo;

    public Json() {
        jo = new JSONObject();
    }

    public Json(String s) {
        try {
            // Blank or null input gives an empty object; text that fails to parse is logged and
            // also gives an empty object.
            jo = T.empty(s) ? new JSONObject() : new JSONObject(s);
        } catch (Exception e) {
            G.log.severe("Json: " + s);
            jo = new JSONObject();
        }
    }

    public Json(JSONObject jo) {
        if (jo == null) jo = new JSONObject();
        this.jo = jo;
    }

    public void put(String key, String val) {
        try {
            jo.put(key, val);
        } catch (Exception e) {
            G.log.severe("put: " + key + " " + val);
        }
    }

    public void put(String key, long val) {
        try {
            jo.put(key, val);
        } catch (Exception e) {
            G.log.severe("put: " + key + " " + val);
        }
    }

    public void put(String key, Json j) {
        try {
            jo.put(key, j.jo);
        } catch (Exception e) {
            G.log.severe("put: " + key + " " + j);
        }
    }

    public void put(String key, Array a) {
        try {
            // Only the wrapped objects of the Array are written, as a JSON array in the same
            // order.
            JSONArray ja = new JSONArray();
            for (int i = 0; i < a.size(); i++) {
                ja.put(a.get(i).jo);
            }
            jo.put(key, ja);
        } catch (Exception e) {
            G.log.severe("put: " + key + " " + a);
        }
    }

    public boolean isEmpty(String key) {
        return T.empty(get(key));
    }

    public String get(String key) {
        try {
            // A missing key makes opt return null, so toString throws; the catch logs it and
            // returns "". Numbers and nested values come back as their JSON text.
            return jo.opt(key).toString();
        } catch (Exception e) {
            G.log.severe("get: " + key);
            return "";
        }
    }

    public int getInt(String key) {
        try {
            String s = jo.opt(key).toString();
            // Missing keys and non-integer values both give 0, e.g. "12" gives 12 but "1.5" gives
            // 0.
            return T.parseInt(s);
        } catch (Exception e) {
            return 0;
        }
    }

    public String get(String key1, String key2) {
        try {
            // Gives "" when key1 is absent or not an object, and when key2 is missing.
            return jo.getJSONObject(key1).opt(key2).toString();
        } catch (Exception e) {
            G.log.severe("get: " + key1 + " " + key2);
            return "";
        }
    }

    public Json getJson(String key) {
        // A missing or non-object value yields an empty Json, not null.
        return new Json(jo.optJSONObject(key));
    }

    public Array getArray(String key) {
        Array a = new Array();
        try {
            JSONArray ja = jo.getJSONArray(key);
            for (int i = 0; i < ja.length(); i++) {
                // An element that is not an object stops the loop; elements already added are kept
                // and the rest are dropped.
                a.add(new Json(ja.getJSONObject(i)));
            }
        } catch (Exception e) {
            G.log.severe("getArray: " + key);
        }
        return a;
    }

    public List<String> keys() {
        ArrayList<String> al = new ArrayList<>();
        Iterator<String> it = jo.keys();
        while (it.hasNext()) al.add(it.next());
        return al;
    }

    public void remove(String key) {
        jo.remove(key);
    }

    @Override
    public String toString() {
        return jo.toString();
    }

    public static class Array {
        private ArrayList<Json> al;

        public Array() {
            al = new ArrayList<>();
        }

        public int size() {
            return al.size();
        }

        public Json get(int i) {
            // An index past the end gives a new empty Json instead of throwing; a negative index
            // still throws.
            if (i < al.size()) return al.get(i);
            return new Json();
        }

        public void add(Json jo) {
            al.add(jo);
        }


    }

}
