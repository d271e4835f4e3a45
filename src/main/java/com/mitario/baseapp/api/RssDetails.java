package com.mitario.baseapp.api;

/**
 * The page structure used to read one game's results feed, by feed id.
 */
public class RssDetails {
    private String id;
    private RssStructure structure;

    public String getId() {
        return id;
    }

    public RssStructure getStructure() {
        return structure;
    }
}
