/*
 * Wraps the app-private SharedPreferences file named face behind a single instance, reading it
 * fresh from Super's context on each call. put picks the typed setter from the value's runtime
 * class and writes asynchronously with apply.
 */
package com.tm.face.utils;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashSet;
import java.util.Set;

/**
 * The app's saved values, in one SharedPreferences file.
 */
public class Save {
    public static final Save instance = new Save();

    private SharedPreferences prefs() {
        // Super.context must be set before any call, or this throws.
        return Super.getContext().getSharedPreferences("face", Context.MODE_PRIVATE);
    }

    public boolean getBoolean(String key, boolean def) {
        return prefs().getBoolean(key, def);
    }

    public String getString(String key, String def) {
        return prefs().getString(key, def);
    }

    /** A copy, so that a changed set written back with put is stored. */
    public Set<String> getSet(String key, Set<String> def) {
        Set<String> set = prefs().getStringSet(key, def);
        return set == null ? null : new HashSet<>(set);
    }

    @SuppressWarnings("unchecked")
    public void put(String key, Object value) {
        SharedPreferences.Editor editor = prefs().edit();
        if (value instanceof Boolean) {
            editor.putBoolean(key, (Boolean) value);
        } else if (value instanceof Set) {
            editor.putStringSet(key, (Set<String>) value);
        } else {
            // Any value that is neither Boolean nor Set goes through the String cast, so other
            // types such as Integer throw ClassCastException.
            editor.putString(key, (String) value);
        }
        editor.apply();
    }
}
