package com.mitario.baseapp.api;

import android.util.JsonReader;

import java.io.IOException;

/**
 * A model that fills itself from the name/value pairs of the JSON object the reader is in.
 */
public interface Parseable {
    Parseable parseObj(JsonReader reader) throws IOException;
}
