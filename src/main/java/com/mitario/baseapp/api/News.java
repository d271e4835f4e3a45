/*
 * Plain holder with four string fields, filled by its setters, copied field by field, and turned
 * to JSON with Gson.
 */
package com.mitario.baseapp.api;

import com.google.gson.Gson;

/**
 * One news item, read from the news list JSON or from an RSS item.
 */
public class News {
    private String title;
    private String snippet;
    private String link;
    private String date;

    public News() {
    }

    /**
     * Copies the four references; the fields are Strings, which cannot change, so the copy and the
     * source do not share anything that can change.
     */
    public News(News news) {
        this.title = news.title;
        this.snippet = news.snippet;
        this.link = news.link;
        this.date = news.date;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getSnippet() {
        return snippet;
    }

    public void setSnippet(String snippet) {
        this.snippet = snippet;
    }

    public String getLink() {
        return link;
    }

    public void setLink(String link) {
        this.link = link;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    /**
     * Builds a new Gson on each call and writes the fields under their Java names; Gson's default
     * settings leave null fields out.
     */
    public String toJson() {
        return new Gson().toJson(this);
    }

    @Override
    public String toString() {
        return toJson();
    }
}
