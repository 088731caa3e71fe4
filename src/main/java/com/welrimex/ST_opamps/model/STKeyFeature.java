/*
 * Holds one key feature of a product as a name, a title and a list of content strings, set all at
 * once by the three-argument constructor or one by one through the setters.
 */
package com.welrimex.ST_opamps.model;

import java.util.List;

public class STKeyFeature {

    private String featureName;
    private String featureTitle;
    private List<String> featureContent;

    public STKeyFeature(){};

    public STKeyFeature(String featureName, String featureTitle, List<String> featureContent){
        this.featureName = featureName;
        this.featureTitle = featureTitle;
        this.featureContent = featureContent;
    }

    public String getFeatureName(){return this.featureName;};
    public void setFeatureName(String featureName){this.featureName = featureName;};

    public String getFeatureTitle() {return this.featureTitle;};
    public void setFeatureTitle(String featureTitle){this.featureTitle = featureTitle;};

    /**
     * The list is handed out and taken in as is, not copied, so edits through either reference
     * show in both.
     */
    public List<String> getFeatureContent() {return this.featureContent;};
    public void setFeatureContent(List<String> featureContent){this.featureContent = featureContent;};
}
