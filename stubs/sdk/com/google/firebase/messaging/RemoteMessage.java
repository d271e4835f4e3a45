/* Stand-in for Firebase Messaging's RemoteMessage (a plain stand-in, not the real SDK): the fields of an upstream message. */
package com.google.firebase.messaging;

import android.os.Bundle;

public class RemoteMessage {

    private final Bundle bundle;

    private RemoteMessage(Bundle bundle) {
        this.bundle = bundle;
    }

    public static class Builder {

        private final Bundle bundle = new Bundle();

        /**
         * Any to value is kept here; the real builder throws IllegalArgumentException for an empty
         * one.
         */
        public Builder(String to) {
            bundle.putString("google.to", to);
        }

        public Builder setMessageType(String messageType) {
            bundle.putString("message_type", messageType);
            return this;
        }

        public Builder setMessageId(String messageId) {
            bundle.putString("google.message_id", messageId);
            return this;
        }

        public Builder addData(String key, String value) {
            bundle.putString(key, value);
            return this;
        }

        public RemoteMessage build() {
            return new RemoteMessage(new Bundle(bundle));
        }
    }
}
