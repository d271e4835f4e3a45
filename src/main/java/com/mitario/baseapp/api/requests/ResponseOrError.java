package com.mitario.baseapp.api.requests;

/**
 * The answer of a request: the parsed response, or the error that stopped it. It is valid when
 * there is no error; a valid answer may still hold a null response.
 */
public class ResponseOrError<T> {
    public final T response;
    private final String error;

    public ResponseOrError(T response, String error) {
        this.response = response;
        this.error = error;
    }

    public T getResponse() {
        return response;
    }

    public boolean isValid() {
        return error == null;
    }

    @Override
    public String toString() {
        return "ResponseOrError{response=" + response + ", error=" + error + "}";
    }
}
