/*
 * Wraps one private SharedPreferences file in a process-wide holder. newInstance builds the holder
 * and replaces any earlier one, and getInstance returns the last one built, so getInstance gives
 * null until newInstance has run. Each put writes one key with apply, which updates memory at once
 * and writes to disk in the background. Set reads return a fresh HashSet that the caller can
 * change and store again with putStringSet.
 */
package com.brinerex.forphone;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashSet;
import java.util.Set;

/**
 * The app's one SharedPreferences store, created by MainApplication at start.
 */
public class RingPreferences {
    private static final String NAME = "ring_preferences";
    /**
     * Null until newInstance runs. A later newInstance replaces it, but an object fetched earlier
     * still reads the same named file.
     */
    private static RingPreferences instance;
    private SharedPreferences preferences;

    private RingPreferences(Context context) {
        preferences = context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
    }

    public static RingPreferences newInstance(Context context) {
        instance = new RingPreferences(context);
        return instance;
    }

    public static RingPreferences getInstance() {
        return instance;
    }

    public SharedPreferences getSharedPreferences() {
        return preferences;
    }

    public String getString(String key, String defValue) {
        return preferences.getString(key, defValue);
    }

    /**
     * The Long default is unboxed for getLong, so a null default throws a NullPointerException.
     */
    public Long getLong(String key, Long defValue) {
        return preferences.getLong(key, defValue);
    }

    public int getInteger(String key, int defValue) {
        return preferences.getInt(key, defValue);
    }

    public void putValue(String key, String value) {
        preferences.edit().putString(key, value).apply();
    }

    public void putValue(String key, long value) {
        preferences.edit().putLong(key, value).apply();
    }

    public void putValue(String key, int value) {
        preferences.edit().putInt(key, value).apply();
    }

    public Set<String> getStringSet(String key) {
        // The empty default means a missing key reads as an empty set rather than null.
        return getStringSet(key, new HashSet<String>());
    }

    /**
     * Hands out a copy: Android does not store a changed set that is the instance it handed out.
     */
    public Set<String> getStringSet(String key, Set<String> defValues) {
        // A null default with a missing key makes the HashSet copy constructor throw.
        return new HashSet<>(preferences.getStringSet(key, defValues));
    }

    public void putStringSet(String key, Set<String> values) {
        preferences.edit().putStringSet(key, values).apply();
    }
}
