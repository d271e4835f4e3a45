/*
 * Stand-in for Firebase Remote Config's FirebaseRemoteConfig (a plain stand-in, not the real SDK):
 * fetches a key -> value JSON object from the local server (stubs/server) over HTTPS, off the main
 * thread; activate() makes the fetched values the ones getAll() returns.
 */
package com.google.firebase.remoteconfig;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import org.json.JSONObject;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

public class FirebaseRemoteConfig {

    private static final String CONFIG_URL = "https://firebaseremoteconfig.googleapis.com/remote-config.json";
    private static final FirebaseRemoteConfig INSTANCE = new FirebaseRemoteConfig();

    private final Executor executor = Executors.newSingleThreadExecutor();
    private FirebaseRemoteConfigSettings settings;
    private Map<String, FirebaseRemoteConfigValue> fetched;
    private volatile Map<String, FirebaseRemoteConfigValue> active = Collections.emptyMap();

    public static FirebaseRemoteConfig getInstance() {
        return INSTANCE;
    }

    public Task<Void> setConfigSettingsAsync(FirebaseRemoteConfigSettings settings) {
        this.settings = settings;
        return Tasks.forResult(null);
    }

    /**
     * Downloads on every call, ignoring the interval argument and the stored settings, where the
     * real SDK throttles fetches by the minimum fetch interval.
     */
    public Task<Void> fetch(long minimumFetchIntervalInSeconds) {
        return Tasks.call(executor, () -> {
            download();
            return null;
        });
    }

    public Task<Boolean> activate() {
        return Tasks.forResult(activateFetched());
    }

    public Task<Boolean> fetchAndActivate() {
        return Tasks.call(executor, () -> {
            download();
            return activateFetched();
        });
    }

    /**
     * Holds only activated values; unlike the real SDK there are no in-app defaults to fall back
     * on.
     */
    public Map<String, FirebaseRemoteConfigValue> getAll() {
        return active;
    }

    private void download() throws Exception {
        try (InputStream in = new URL(CONFIG_URL).openStream()) {
            JSONObject json = new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
            Map<String, FirebaseRemoteConfigValue> values = new HashMap<>();
            for (Iterator<String> keys = json.keys(); keys.hasNext(); ) {
                String key = keys.next();
                values.put(key, new FirebaseRemoteConfigValue(String.valueOf(json.get(key))));
            }
            synchronized (this) {
                fetched = values;
            }
        }
    }

    /** Makes the last fetched values active; false when nothing new was fetched since. */
    private synchronized boolean activateFetched() {
        if (fetched == null) {
            return false;
        }
        active = Collections.unmodifiableMap(fetched);
        fetched = null;
        return true;
    }
}
