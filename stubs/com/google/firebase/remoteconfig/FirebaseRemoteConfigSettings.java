// Part of the Firebase Remote Config stand-in (see FirebaseRemoteConfig): the settings object. The
// local overrides file costs nothing to read, so the minimum fetch interval is not applied.
package com.google.firebase.remoteconfig;

public class FirebaseRemoteConfigSettings {

    private FirebaseRemoteConfigSettings() {
    }

    public static class Builder {

        public Builder setMinimumFetchIntervalInSeconds(long seconds) {
            return this;
        }

        public FirebaseRemoteConfigSettings build() {
            return new FirebaseRemoteConfigSettings();
        }
    }
}
