package com.welrimex.ST_opamps.model;

/**
 * A technical document of the "technicalDocument/<language>" table; data is the HTML shown.
 */
public class STTechnicalDocument {

    private String title;
    private String description;
    private String data;

    public STTechnicalDocument() {
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }
}
