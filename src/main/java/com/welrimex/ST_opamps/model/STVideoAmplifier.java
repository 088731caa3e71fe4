/*
 * Models a product record that adds five values (bw, gainMax, gainMin, input, numberOutputs) to
 * the common STProduct data. The inherited values go through the superclass constructor. The added
 * ones are set either by the longest constructor or afterwards through their setters. Every
 * overridden accessor reads or writes the inherited field directly, so those fields must be
 * visible here (protected or package-private in STProduct, which shares this package). The list
 * setters store, and the list getters hand back, the same references they are given.
 */
package com.welrimex.ST_opamps.model;

import java.util.List;

public class STVideoAmplifier extends STProduct
{
    /**
     * Left at 0 by the first two constructors, as are gainMax, gainMin and numberOutputs, while
     * input stays null.
     */
    private float bw;
    private float gainMax;
    private float gainMin;
    private String input ;
    private int numberOutputs;


    /**
     * Leaves this class's five fields at their Java defaults (0 or null); what the inherited
     * fields hold after this depends on STProduct's no-argument constructor.
     */
    public STVideoAmplifier()
    {
        super();
    }
    /**
     * Fills only the inherited product data. Until the setters are called, getBw, getGainMax,
     * getGainMin and getNumberOutputs return 0 and getInput returns null.
     */
    public STVideoAmplifier(String partNumber, String generalDescription, String marketingStatus, float unitPriceMin, float unitPriceMax, String packages, List<STCPN> cpn, int temperatureMax, int temperatureMin, String urlDatasheet, String description, List<STKeyFeature> keyFeatures, float unitPrice, int marketingRank) {
        super(partNumber, generalDescription, marketingStatus, unitPriceMin, unitPriceMax, packages, cpn, temperatureMax, temperatureMin, urlDatasheet, description, keyFeatures, unitPrice, marketingRank);
    }

    /**
     * Same as the previous constructor plus the five added values, which are stored as given with
     * no range or ordering checks.
     */
    public STVideoAmplifier(String partNumber, String generalDescription, String marketingStatus, float unitPriceMin, float unitPriceMax, String packages, List<STCPN> cpn, int temperatureMax, int temperatureMin, String urlDatasheet, String description, List<STKeyFeature> keyFeatures, float unitPrice, int marketingRank, float bw, float gainMax, float gainMin, String input, int numberOutputs) {
        super(partNumber, generalDescription, marketingStatus, unitPriceMin, unitPriceMax, packages, cpn, temperatureMax, temperatureMin, urlDatasheet, description, keyFeatures, unitPrice, marketingRank);
        this.bw = bw;
        this.gainMax = gainMax;
        this.gainMin = gainMin;
        this.input = input;
        this.numberOutputs = numberOutputs;
    }

    public float getBw() {
        return bw;
    }

    public void setBw(float bw) {
        this.bw = bw;
    }

    public float getGainMax() {
        return gainMax;
    }

    public void setGainMax(float gainMax) {
        this.gainMax = gainMax;
    }

    public float getGainMin() {
        return gainMin;
    }

    public void setGainMin(float gainMin) {
        this.gainMin = gainMin;
    }

    public String getInput() {
        return input;
    }

    public void setInput(String input) {
        this.input = input;
    }

    public int getNumberOutputs() {
        return numberOutputs;
    }

    public void setNumberOutputs(int numberOutputs) {
        this.numberOutputs = numberOutputs;
    }

    /**
     * Each override below only returns or assigns the inherited field. Because none of them calls
     * the superclass accessor, any logic added to STProduct's getters or setters will not apply to
     * this class.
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
     * Returns the stored list itself, so a caller that adds or removes features changes this
     * product's state.
     */
    @Override
    public List<STKeyFeature> getKeyFeatures() {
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

    /**
     * Keeps the caller's list reference, so later changes the caller makes to that list show up
     * through getCpn.
     */
    @Override
    public void setCpn(List<STCPN> cpn) {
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
