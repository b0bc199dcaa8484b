/*
 * Static helpers over the app's default SharedPreferences, fetched through AppApplication's
 * context on each call. Writes use apply, so they reach memory at once and disk later. String
 * lists are stored as a Gson-encoded JSON array under one string key and are rewritten whole on
 * every add or remove.
 */
package libs;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;

public class Shpf {

    public static final String IDENTITY = "Identity";

    public static final String DEVICE_ID = "DeviceID";
    public static final String FCM_TOKEN = "FCM_TOKEN";
    public static final String PLAYER_ID = "PlayerID";
    public static final String SITE_ID = "SiteID";
    public static final String PENDING_ORDER_ID = "PendingOrderId";

    public static int getInt(String key, int defaultValue) {
        return getSp().getInt(key, defaultValue);
    }

    private static SharedPreferences getSp() {
        return PreferenceManager.getDefaultSharedPreferences(AppApplication.getContext());
    }

    public static String getString(String key, String defaultValue) {
        return getSp().getString(key, defaultValue);
    }

    public static ArrayList<String> getStringList(String key) {
        Gson g = new Gson();
        Type type = new TypeToken<ArrayList<String>>() {}.getType();
        // A missing key passes null to fromJson, which returns null, so the caller gets a new
        // empty list instead.
        ArrayList<String> list = g.fromJson(getString(key, null), type);
        if (list == null) {
            return new ArrayList<>();
        }
        return list;
    }

    public static void putInt(String key, int value) {
        SharedPreferences.Editor edit = getSp().edit();
        edit.putInt(key, value);
        edit.apply();
    }

    public static void putString(String key, String value) {
        SharedPreferences.Editor edit = getSp().edit();
        edit.putString(key, value);
        edit.apply();
    }

    /**
     * Read-modify-write: duplicates are kept, so adding a to [a] stores [a, a].
     */
    public static void putStringList(String key, String newItem) {
        Gson g = new Gson();
        ArrayList<String> list = getStringList(key);
        list.add(newItem);
        putString(key, g.toJson(list));
    }
    public static void removeStringFromList(String key, String removeItem) {
        Gson g = new Gson();
        ArrayList<String> list = getStringList(key);
        // remove(Object) drops only the first equal entry, so [a, a] becomes [a]. A missing item
        // leaves the list unchanged, but the list is still rewritten.
        list.remove(removeItem);
        putString(key, g.toJson(list));
    }
}
