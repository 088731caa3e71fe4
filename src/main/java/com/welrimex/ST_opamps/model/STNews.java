package com.welrimex.ST_opamps.model;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * One news item of the "news" table. region holds one or more region codes (e.g. "EMEA,ASIA") and
 * date is "yyyy-MM-dd HH:mm" text. The natural order puts the newest item first.
 */
public class STNews implements Comparable<STNews> {

    public static final String REGION_CODE_EUR = "EMEA";
    public static final String REGION_CODE_AMERICA = "AMERICA";
    public static final String REGION_CODE_ASIA = "ASIA";

    private String title;
    private String description;
    private String content;
    private String imageUrl;
    private String region;
    private String date;

    public STNews() {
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

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getRegion() {
        return region;
    }

    public void setRegion(String region) {
        this.region = region;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    /**
     * The date text as a Date, or null when it cannot be read.
     */
    public Date getFormattedDate() {
        try {
            return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US).parse(date);
        } catch (ParseException e) {
            e.printStackTrace();
            return null;
        }
    }

    @Override
    public int compareTo(STNews other) {
        return other.getFormattedDate().compareTo(getFormattedDate());
    }
}
