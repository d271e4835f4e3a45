package com.mitario.baseapp.api;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.Serializable;

/**
 * A JSONObject whose put never throws, so model setters can mirror their fields into it. The JSON
 * map is not serialized: after deserialization initializeJSONMapWithCurrentAttributes rebuilds it.
 */
public abstract class JSONObjectWithExceptionSuppression extends JSONObject implements Serializable {

    @Override
    public JSONObject put(String name, Object value) {
        try {
            return super.put(name, value);
        } catch (JSONException e) {
            e.printStackTrace();
            return this;
        }
    }

    public abstract void initializeJSONMapWithCurrentAttributes();

    protected Object readResolve() {
        initializeJSONMapWithCurrentAttributes();
        return this;
    }
}
