package com.welrimex.ST_opamps.model;

/**
 * A link to a further schematic (the "schematicMore" table).
 */
public class STSchematicMore {

    private String title;
    private String url;

    public STSchematicMore() {
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
