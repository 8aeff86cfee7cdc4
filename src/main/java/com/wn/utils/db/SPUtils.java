package com.wn.utils.db;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.wn.cutvideo.WnApp;

/**
 * The live screens' stored settings. Booleans, numbers and strings keep their own type; any other
 * value (a list of items, say) is stored as JSON and read back as the class of the default given,
 * an array for a list. A key never stored, or a value that no longer reads as that class, gives the
 * default.
 */
public class SPUtils {

    private static final String NAME = "wn_live_pusher";
    private static final Gson GSON = new Gson();

    private static SharedPreferences preferences() {
        return WnApp.getInstance().getSharedPreferences(NAME, Context.MODE_PRIVATE);
    }

    public static void put(String key, Object value) {
        SharedPreferences.Editor editor = preferences().edit();
        // Null removes the key, so a later get returns the caller's default.
        if (value == null) {
            editor.remove(key);
        } else if (value instanceof Boolean) {
            editor.putBoolean(key, (Boolean) value);
        } else if (value instanceof Integer) {
            editor.putInt(key, (Integer) value);
        } else if (value instanceof Long) {
            editor.putLong(key, (Long) value);
        } else if (value instanceof Float) {
            editor.putFloat(key, (Float) value);
        } else if (value instanceof String) {
            editor.putString(key, (String) value);
        } else {
            // Any other type goes through Gson; read it back with a default of the same class.
            editor.putString(key, GSON.toJson(value));
        }
        editor.apply();
    }

    @SuppressWarnings("unchecked")
    public static <T> T get(String key, T def) {
        SharedPreferences sp = preferences();
        // A null default gives null, since its class is needed to pick a reader.
        if (def == null || !sp.contains(key)) {
            return def;
        }
        try {
            if (def instanceof Boolean) {
                return (T) Boolean.valueOf(sp.getBoolean(key, (Boolean) def));
            } else if (def instanceof Integer) {
                return (T) Integer.valueOf(sp.getInt(key, (Integer) def));
            } else if (def instanceof Long) {
                return (T) Long.valueOf(sp.getLong(key, (Long) def));
            } else if (def instanceof Float) {
                return (T) Float.valueOf(sp.getFloat(key, (Float) def));
            } else if (def instanceof String) {
                return (T) sp.getString(key, (String) def);
            }
            // def.getClass() carries no type arguments, so a List default would read back Gson
            // maps. Pass an array such as new BgmItem[0] instead.
            T value = (T) GSON.fromJson(sp.getString(key, null), def.getClass());
            return value == null ? def : value;
        } catch (ClassCastException | JsonParseException e) {
            // A key stored with another type, e.g. an Integer read with a Long default, throws
            // ClassCastException and yields the default.
            return def;
        }
    }
}
