/*
 * Saves and reads the SE reader name under a single SharedPreferences key.
 */
package com.veltator.uwb.vendorservice.se;

import android.content.SharedPreferences;

import java.util.Optional;

/**
 * Stores the SE reader name in shared preferences.
 */
public class SeReaderCache {
    private static final String READER_NAME_KEY = "se_reader";
    private final SharedPreferences mSharedPrefs;

    public SeReaderCache(SharedPreferences sharedPreferences) {
        mSharedPrefs = sharedPreferences;
    }

    public void saveReaderName(String readerName) {
        // apply() updates memory at once and writes to disk in the background.
        mSharedPrefs.edit().putString(READER_NAME_KEY, readerName).apply();
    }

    public Optional<String> getReaderName() {
        // If the key is missing, the null default becomes an empty Optional.
        return Optional.ofNullable(mSharedPrefs.getString(READER_NAME_KEY, null));
    }
}
