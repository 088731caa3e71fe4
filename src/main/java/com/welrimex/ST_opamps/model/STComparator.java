/*
 * Models a comparator product: the shared product data in STProduct plus comparator values such as
 * channel, iccTyp, output, r2rIn, timeResponse, the vcc range and vio. Three constructors give an
 * empty object, the shared data only, or the shared data plus these values. The overrides at the
 * end read and write the inherited fields directly, so STProduct must declare those fields visibly
 * to this class. autoGrade is kept as text and can also be read as a boolean.
 */
package com.welrimex.ST_opamps.model;

import java.util.List;

public class STComparator extends STProduct {

    /**
     * Raw text. isAutoGrade turns it into a boolean, and getStringAutoGrade returns it unchanged.
     */
    private String autoGrade;
    private int channel;
    private float iccTyp;
    private String output;
    private boolean r2rIn;
    private float timeResponse;
    private float vccMax;
    private float vccMin;
    private float vio;

    /**
     * Leaves the fields declared here at their defaults: null for strings, 0 for numbers and false
     * for r2rIn.
     */
    public STComparator(){}

    /**
     * Sets only the inherited product data. The comparator fields keep their defaults, so
     * isAutoGrade returns false and every comparator number reads 0.
     */
    public STComparator(String partNumber, String generalDescription, String marketingStatus, float unitPriceMin, float unitPriceMax, String packages, List<STCPN> cpn, int temperatureMax, int temperatureMin, String urlDatasheet, String description, List<STKeyFeature> keyFeatures, float unitPrice, int marketingRank) {
        super(partNumber, generalDescription, marketingStatus, unitPriceMin, unitPriceMax, packages, cpn, temperatureMax, temperatureMin, urlDatasheet, description, keyFeatures, unitPrice, marketingRank);
    }

    /**
     * The first fourteen arguments go to STProduct unchanged. The remaining nine fill the
     * comparator fields in declaration order.
     */
    public STComparator(String partNumber, String generalDescription, String marketingStatus, float unitPriceMin, float unitPriceMax, String packages, List<STCPN> cpn, int temperatureMax, int temperatureMin, String urlDatasheet, String description, List<STKeyFeature> keyFeatures, float unitPrice, int marketingRank, String autoGrade, int channel, float iccTyp, String output, boolean r2rIn, float timeResponse, float vccMax, float vccMin, float vio) {
        super(partNumber, generalDescription, marketingStatus, unitPriceMin, unitPriceMax, packages, cpn, temperatureMax, temperatureMin, urlDatasheet, description, keyFeatures, unitPrice, marketingRank);
        this.autoGrade = autoGrade;
        this.channel = channel;
        this.iccTyp = iccTyp;
        this.output = output;
        this.r2rIn = r2rIn;
        this.timeResponse = timeResponse;
        this.vccMax = vccMax;
        this.vccMin = vccMin;
        this.vio = vio;
    }

    /**
     * No text (null) returns false. Only the exact, case-sensitive "Yes" returns true. "No", "-"
     * and any other text return false.
     */
    public boolean isAutoGrade() {
        // This check is needed because a switch on a null String throws NullPointerException.
        if (autoGrade == null) return false;
        switch (autoGrade) {
            case "Yes":
                return true;
            case "No":
                return false;
            case "-":
                return false;
        }
        return false;
    }

    /**
     * May return null, for example after either of the first two constructors, where isAutoGrade
     * would return false.
     */
    public String getStringAutoGrade(){
        return autoGrade;
    }

    public void setAutoGrade(String autoGrade) {
        this.autoGrade = autoGrade;
    }

    public int getChannel() {
        return channel;
    }

    public void setChannel(int channel) {
        this.channel = channel;
    }

    public float getIccTyp() {
        return iccTyp;
    }

    public void setIccTyp(float iccTyp) {
        this.iccTyp = iccTyp;
    }

    public String getOutput() {
        return output;
    }

    public void setOutput(String output) {
        this.output = output;
    }

    public boolean isR2rIn() {
        return r2rIn;
    }

    public void setR2rIn(boolean r2rIn) {
        this.r2rIn = r2rIn;
    }

    public float getTimeResponse() {
        return timeResponse;
    }

    public void setTimeResponse(float timeResponse) {
        this.timeResponse = timeResponse;
    }

    public float getVccMax() {
        return vccMax;
    }

    public void setVccMax(float vccMax) {
        this.vccMax = vccMax;
    }

    public float getVccMin() {
        return vccMin;
    }

    public void setVccMin(float vccMin) {
        this.vccMin = vccMin;
    }

    public float getVio() {
        return vio;
    }

    public void setVio(float vio) {
        this.vio = vio;
    }

    /**
     * Each override from here on reads or writes the inherited field directly, with the same
     * result as a plain accessor.
     */
    @Override
    public String getPartNumber() {
        return partNumber;
    }

    @Override
    public void setPartNumber(String partNumber) {
        this.partNumber = partNumber;
    }

    @Override
    public String getGeneralDescription() {
        return generalDescription;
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

    /**
     * Returns the stored list reference itself, so changes made through it show up in this object.
     */
    @Override
    public List<STKeyFeature> getKeyFeatures() {
        return keyFeatures;
    }

    @Override
    public void setKeyFeatures(List<STKeyFeature> keyFeatures) {
        this.keyFeatures = keyFeatures;
    }

    /**
     * Also returns the stored reference, not a copy.
     */
    @Override
    public List<STCPN> getCpn() {
        return cpn;
    }

    @Override
    public void setCpn(List<STCPN> cpn) {
        this.cpn = cpn;
    }

    /**
     * A single price kept alongside the unitPriceMin and unitPriceMax range. Nothing here ties it
     * to that range.
     */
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
