package com.mitario.baseapp.api;

/**
 * Where the help page of one language is found (AppSettings.helpFiles).
 */
public class HelpFile {
    private String lang;
    private String url;

    public String getLang() {
        return lang;
    }

    public String getUrl() {
        return url;
    }

    @Override
    public String toString() {
        return lang + ":" + url;
    }
}
