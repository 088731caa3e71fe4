/*
 * Holds one power-amplifier record: STProduct supplies the shared part data, and this class adds a
 * grade text, an int channel, the booleans r2rIn and r2rOut, and eleven floats. An object can be
 * built empty and filled through the setters, built with only the inherited fields, or built with
 * every field at once. isAutoGrade reads the grade text as a boolean, while getStringAutoGrade
 * returns it unchanged. The overrides at the end read and write the inherited fields directly, so
 * code holding an STProduct reference reaches this object's values through them.
 */
package com.welrimex.ST_opamps.model;

import java.util.List;

public class STPowerAmplifier extends STProduct {
    /**
     * Raw grade text, null allowed and unchecked; only isAutoGrade gives it a meaning.
     */
    private String autoGrade;
    /**
     * channel and the eleven floats default to 0 with no range checks, so a value never set reads
     * the same as a real zero.
     */
    private int channel;
    private float en;
    private float iccMax;
    private float iccTyp;
    private float iOut;
    private float iib;
    private float gbp;
    private float psrr;
    /**
     * Both flags default to false, so an unset flag cannot be told apart from a false one.
     */
    private boolean r2rIn;
    private boolean r2rOut;
    private float sr;
    private float vccMax;
    private float vccMin;
    private float vio;

    /**
     * Leaves every field at its default so the object can be filled later through the setters.
     */
    public STPowerAmplifier(){};

    /**
     * Fills only the inherited fields. autoGrade stays null, the numbers stay 0, and r2rIn and
     * r2rOut stay false, so isAutoGrade gives false until setAutoGrade is called.
     */
    public STPowerAmplifier(String partNumber, String generalDescription, String marketingStatus, float unitPriceMin, float unitPriceMax, String packages, List<STCPN> cpn, int temperatureMin, int temperatureMax, String urlDatasheet, String description, List<STKeyFeature> keyFeatures, float unitPrice, int marketingRank){
        super(partNumber, generalDescription, marketingStatus, unitPriceMin, unitPriceMax, packages, cpn, temperatureMin, temperatureMax, urlDatasheet, description, keyFeatures, unitPrice, marketingRank);
    }

    /**
     * Passes the first fourteen arguments to STProduct in the same order and stores the fifteen
     * after them as given, in the order the fields are declared. That order differs from the one
     * in STOperationalAmplifier, where gbp comes before iOut and the icc pair; here it follows
     * iib. Adjacent floats such as vccMax and vccMin (max first) still compile when swapped.
     */
    public STPowerAmplifier(String partNumber, String generalDescription, String marketingStatus, float unitPriceMin, float unitPriceMax, String packages, List<STCPN> cpn, int temperatureMin, int temperatureMax, String urlDatasheet, String description, List<STKeyFeature> keyFeatures, float unitPrice, int marketingRank, String autoGrade, int channel, float en, float iccMax, float iccTyp, float iOut, float iib, float gbp, float psrr, boolean r2rIn, boolean r2rOut, float sr, float vccMax, float vccMin, float vio){
        super(partNumber, generalDescription, marketingStatus, unitPriceMin, unitPriceMax, packages, cpn, temperatureMin, temperatureMax, urlDatasheet, description, keyFeatures, unitPrice, marketingRank);
        this.autoGrade = autoGrade;
        this.channel = channel;
        this.en = en;
        this.iccMax = iccMax;
        this.iccTyp = iccTyp;
        this.iOut = iOut;
        this.iib = iib;
        this.gbp = gbp;
        this.psrr = psrr;
        this.r2rIn = r2rIn;
        this.r2rOut = r2rOut;
        this.sr = sr;
        this.vccMax = vccMax;
        this.vccMin = vccMin;
        this.vio = vio;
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
     * Returns the grade text exactly as stored, possibly null, when a caller needs more than the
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

    public int getChannel() {
        return this.channel;
    }
    public void setChannel(int channel) {
        this.channel = channel;
    }

    public float getEn() {
        return this.en;
    }
    public void setEn(float en) {
        this.en = en;
    }

    public float getIccMax() {
        return this.iccMax;
    }
    public void setIccMax(float iccMax) {
        this.iccMax = iccMax;
    }

    public float getIccTyp() {
        return this.iccTyp;
    }
    public void setIccTyp(float iccTyp) {
        this.iccTyp = iccTyp;
    }

    /**
     * The accessors keep the lowercase i of the field name, so the bean property name taken from
     * getiOut and setiOut stays iOut.
     */
    public float getiOut() {
        return this.iOut;
    }
    public void setiOut(float iOut) {
        this.iOut = iOut;
    }

    public float getIib() {
        return this.iib;
    }
    public void setIib(float iib) {
        this.iib = iib;
    }

    public float getGbp() {
        return this.gbp;
    }
    public void setGbp(float gbp) {
        this.gbp = gbp;
    }

    public float getPsrr() {
        return this.psrr;
    }
    public void setPsrr(float psrr) {
        this.psrr = psrr;
    }

    /**
     * Boolean getters take the is prefix, so the bean property names are r2rIn and r2rOut.
     */
    public boolean isR2rIn() {
        return this.r2rIn;
    }
    public void setR2rIn(boolean r2rIn) {
        this.r2rIn = r2rIn;
    }

    public boolean isR2rOut() {
        return this.r2rOut;
    }
    public void setR2rOut(boolean r2rOut) {
        this.r2rOut = r2rOut;
    }

    public float getSr() {
        return this.sr;
    }
    public void setSr(float sr) {
        this.sr = sr;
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

    public float getVio() {
        return this.vio;
    }
    public void setVio(float vio) {
        this.vio = vio;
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
