/*
 * Holds one current-sensing product record: STProduct supplies the part data shared by all
 * products, and this class adds a grade text, a features text and six floats (gain, icc, vccMax,
 * vccMin, vicmMax, vicmMin). An object can be built empty and filled through the setters, built
 * with only the inherited fields, or built with every field at once. isAutoGrade reads the grade
 * text as a boolean, while getStringAutoGrade returns it unchanged. The overrides at the end read
 * and write the inherited fields directly, so code holding an STProduct reference reaches this
 * object's values through them.
 */
package com.welrimex.ST_opamps.model;

import java.util.List;

public class STCurrentSensing extends STProduct {
    /**
     * Raw grade text, null allowed; nothing checks it on the way in, and only isAutoGrade gives it
     * a meaning.
     */
    private String autoGrade;
    private String features;
    /**
     * None of the six floats has a range check, and each defaults to 0.0f, so a value never set
     * reads the same as a real zero.
     */
    private float gain;
    private float icc;
    private float vccMax;
    private float vccMin;
    private float vicmMax;
    private float vicmMin;

    /**
     * Leaves every field at its default so the object can be filled later, one setter at a time.
     */
    public STCurrentSensing(){};

    /**
     * Fills only the inherited fields. autoGrade and features stay null and every float stays
     * 0.0f, so isAutoGrade gives false until setAutoGrade is called.
     */
    public STCurrentSensing(String partNumber, String generalDescription, String marketingStatus, float unitPriceMin, float unitPriceMax, String packages, List<STCPN> cpn, int temperatureMin, int temperatureMax, String urlDatasheet, String description, List<STKeyFeature> keyFeatures, float unitPrice, int marketingRank){
        super(partNumber,generalDescription,marketingStatus,unitPriceMin,unitPriceMax,packages, cpn, temperatureMin,temperatureMax,urlDatasheet,description,keyFeatures,unitPrice,marketingRank);
    }

    /**
     * Passes the first fourteen arguments to STProduct in the same order, then stores the other
     * eight as given. vccMax comes before vccMin, and vicmMax before vicmMin; these are adjacent
     * floats, so a swapped pair still compiles.
     */
    public STCurrentSensing(String partNumber, String generalDescription, String marketingStatus, float unitPriceMin, float unitPriceMax, String packages, List<STCPN> cpn, int temperatureMin, int temperatureMax, String urlDatasheet, String description, List<STKeyFeature> keyFeatures, float unitPrice, int marketingRank, String autoGrade, String features, float gain, float icc, float vccMax, float vccMin, float vicmMax, float vicmMin){
        super(partNumber,generalDescription,marketingStatus,unitPriceMin,unitPriceMax,packages, cpn, temperatureMin,temperatureMax,urlDatasheet,description,keyFeatures,unitPrice,marketingRank);
        this.autoGrade = autoGrade;
        this.features = features;
        this.gain = gain;
        this.icc = icc;
        this.vccMax = vccMax;
        this.vccMin = vccMin;
        this.vicmMax = vicmMax;
        this.vicmMin = vicmMin;
    }

    /**
     * The null check must come before the switch, because switching on a null String throws
     * NullPointerException.
     */
    public boolean isAutoGrade() {
        // No text (null) gives false. Matching is exact and case-sensitive, so only "Yes" gives
        // true; "yes", "No", "-" and any other text give false.
        if (autoGrade == null) return false;
        return switch (autoGrade) {
            case "Yes" -> true;
            case "No", "-" -> false;
            default -> false;
        };
    }
    /**
     * Returns the grade text exactly as stored, possibly null, for callers that need more than the
     * true or false from isAutoGrade.
     */
    public String getStringAutoGrade() {
        return this.autoGrade;
    }
    /**
     * isAutoGrade reads this field on every call, so a new value changes its result at once.
     */
    public void setAutoGrade(String autoGrade) {
        this.autoGrade = autoGrade;
    }

    /**
     * Overrides an inherited method, so a call through an STProduct reference returns this
     * features text, which is null until set.
     */
    @Override
    public String getFeatures() {
        return this.features;
    }
    public void setFeatures(String features) {
        this.features = features;
    }

    public float getGain() {
        return this.gain;
    }
    public void setGain(float gain) {
        this.gain = gain;
    }

    public float getIcc() {
        return this.icc;
    }
    public void setIcc(float icc) {
        this.icc = icc;
    }

    public float getVccMax() {
        return this.vccMax;
    }
    public void setVccMax(float vccMax) {
        this.vccMax = vccMax;
    }

    public float getVccMin() {
        return this.vccMin;
    }
    public void setVccMin(float vccMin) {
        this.vccMin = vccMin;
    }

    public float getVicmMax() {
        return this.vicmMax;
    }
    public void setVicmMax(float vicmMax) {
        this.vicmMax = vicmMax;
    }

    public float getVicmMin() {
        return this.vicmMin;
    }
    public void setVicmMin(float vicmMin) {
        this.vicmMin = vicmMin;
    }

    //METHODS TO IMPLEMENT COMMON ACCESSIBLE ATTRIBUTES BETWEEN PRODUCT CLASSES
    @Override
    public String getPartNumber() {
        // Each override from here on reads or writes the inherited field directly with no checks,
        // so nulls and any numbers, even a minimum above its maximum, are kept as given.
        return partNumber;
    }
    @Override
    public void setPartNumber(String partNumber) {
        this.partNumber = partNumber;
    }
    @Override
    public String getGeneralDescription() {
        return this.generalDescription;
    }
    @Override
    public void setGeneralDescription(String generalDescription) {
        this.generalDescription = generalDescription;
    }
    @Override
    public String getMarketingStatus() {
        return marketingStatus;
    }
    @Override
    public void setMarketingStatus(String marketingStatus) {
        this.marketingStatus = marketingStatus;
    }
    @Override
    public float getUnitPriceMin() {
        return unitPriceMin;
    }
    @Override
    public void setUnitPriceMin(float unitPriceMin) {
        this.unitPriceMin = unitPriceMin;
    }
    @Override
    public float getUnitPriceMax() {
        return unitPriceMax;
    }
    @Override
    public void setUnitPriceMax(float unitPriceMax) {
        this.unitPriceMax = unitPriceMax;
    }
    @Override
    public String getPackages() {
        return packages;
    }
    @Override
    public void setPackages(String packages) {
        this.packages = packages;
    }
    @Override
    public int getTemperatureMax() {
        return temperatureMax;
    }
    @Override
    public void setTemperatureMax(int temperatureMax) {
        this.temperatureMax = temperatureMax;
    }
    @Override
    public int getTemperatureMin() {
        return temperatureMin;
    }
    @Override
    public void setTemperatureMin(int temperatureMin) {
        this.temperatureMin = temperatureMin;
    }
    @Override
    public String getUrlDatasheet() {
        return urlDatasheet;
    }
    @Override
    public void setUrlDatasheet(String urlDatasheet) {
        this.urlDatasheet = urlDatasheet;
    }
    @Override
    public String getDescription() {
        return description;
    }
    @Override
    public void setDescription(String description) {
        this.description = description;
    }
    @Override
    public List<STKeyFeature> getKeyFeatures() {
        // Returns the stored list itself, not a copy, so a caller's edits change this product's
        // key features.
        return keyFeatures;
    }
    @Override
    public void setKeyFeatures(List<STKeyFeature> keyFeatures) {
        this.keyFeatures = keyFeatures;
    }
    @Override
    public List<STCPN> getCpn() {
        return cpn;
    }
    @Override
    public void setCpn(List<STCPN> cpn) {
        // Keeps the caller's list itself; null is accepted and later read back by getCpn.
        this.cpn = cpn;
    }
    @Override
    public float getUnitPrice() {
        return unitPrice;
    }
    @Override
    public void setUnitPrice(float unitPrice) {
        this.unitPrice = unitPrice;
    }
    @Override
    public int getMarketingRank() {
        return marketingRank;
    }
    @Override
    public void setMarketingRank(int marketingRank) {
        this.marketingRank = marketingRank;
    }
}
