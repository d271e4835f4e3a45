package com.mitario.baseapp.api.requests;

import android.app.Activity;

import com.google.gson.Gson;
import com.mitario.baseapp.util.Logs;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Map;

/**
 * Sends one HTTP(S) request and parses the JSON answer with Gson into the class asked for
 * (arrays too). Calls block, so they are made off the main thread; they never return null.
 */
public class ServerAPIClient {

    /**
     * Rewrites the text of a successful answer before it is parsed.
     */
    public interface JsonStreamFilter {
        String applyFilterSuccessData(String originalData);
    }

    private JsonStreamFilter jsonStreamFilter;

    /**
     * Called once by the launcher activity. HttpURLConnection pools its connections itself, so
     * there is no queue to set up.
     */
    public static void initializeRequestQueue(Activity activity) {
    }

    public void setJsonStreamFilter(JsonStreamFilter jsonStreamFilter) {
        this.jsonStreamFilter = jsonStreamFilter;
    }

    /**
     * @param method 0 for GET, 1 for POST
     * @param body   sent with a POST; a GET sends none
     * @param tag    names the request in the error log instead of the url when not null
     * @return the parsed answer, or a not valid one holding the error
     */
    public <T> ResponseOrError<T> addRequest_synchronous_custom(int method, String url, String body, Class<T> cls,
                                                                Map<String, String> headers, String tag) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(10000);
            connection.setRequestMethod(method == 1 ? "POST" : "GET");
            if (headers != null) {
                for (Map.Entry<String, String> header : headers.entrySet()) {
                    connection.setRequestProperty(header.getKey(), header.getValue());
                }
            }
            if (method == 1) {
                connection.setDoOutput(true);
                try (OutputStream out = connection.getOutputStream()) {
                    out.write((body == null ? "" : body).getBytes(StandardCharsets.UTF_8));
                }
            }
            int code = connection.getResponseCode();
            if (code < 200 || code > 299) {
                return error(tag != null ? tag : url, "HTTP " + code);
            }
            String data;
            try (InputStream in = connection.getInputStream()) {
                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                byte[] buffer = new byte[8192];
                int read;
                while ((read = in.read(buffer)) > 0) {
                    bytes.write(buffer, 0, read);
                }
                data = bytes.toString("UTF-8");
            }
            if (jsonStreamFilter != null) {
                data = jsonStreamFilter.applyFilterSuccessData(data);
            }
            T parsed = new Gson().fromJson(data, cls);
            return parsed == null ? error(tag != null ? tag : url, "empty answer") : new ResponseOrError<>(parsed, null);
        } catch (Exception e) {
            return error(tag != null ? tag : url, String.valueOf(e));
        } finally {
            if (connection != null) connection.disconnect();
        }
    }

    private static <T> ResponseOrError<T> error(String name, String error) {
        Logs.logServer(name + ": " + error);
        return new ResponseOrError<>(null, error);
    }
}
