/* Stand-in for Firebase Remote Config's FirebaseRemoteConfigValue (a plain stand-in, not the real SDK). */
package com.google.firebase.remoteconfig;

public class FirebaseRemoteConfigValue {

    private final String value;

    FirebaseRemoteConfigValue(String value) {
        this.value = value;
    }

    public String asString() {
        return value;
    }
}
