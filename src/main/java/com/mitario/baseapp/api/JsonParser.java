/*
 * Static helpers that read the value at the reader's current position; a JSON null is consumed
 * with nextNull and gives null, where nextString or nextInt would throw.
 */
package com.mitario.baseapp.api;

import android.util.JsonReader;
import android.util.JsonToken;

import java.io.IOException;

/**
 * Reads single values for the Parseable models; a JSON null gives null.
 */
public class JsonParser {

    public static String readString(JsonReader reader) throws IOException {
        if (reader.peek() == JsonToken.NULL) {
            reader.nextNull();
            return null;
        }
        return reader.nextString();
    }

    /**
     * Returns a boxed Integer so that a null can come back.
     */
    public static Integer readInt(JsonReader reader) throws IOException {
        if (reader.peek() == JsonToken.NULL) {
            reader.nextNull();
            return null;
        }
        return reader.nextInt();
    }
}
