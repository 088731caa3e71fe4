/*
 * Holds one competitor part's values for comparison: vendor, productFamily, partNumber, channels,
 * gbw, iccTyp, r2r, unitPrice, the vcc range and vioMax. The class has only the implicit
 * no-argument constructor, so every value comes from setters. Unset fields stay null, 0 or false.
 */
package com.welrimex.ST_opamps.model;

public class STCompetitor {

    private int channels;
    private float gbw;
    private float iccTyp;
    private String partNumber;
    private String productFamily;
    private boolean r2r;
    /**
     * A float, so prices are binary approximations.
     */
    private float unitPrice;
    /**
     * Nothing checks that vccMin is not above vccMax; the two are stored independently.
     */
    private float vccMin;
    private float vccMax;
    private String vendor;
    private float vioMax;

    public int getChannels() {
        return channels;
    }

    public void setChannels(int channels) {
        this.channels = channels;
    }

    public float getGbw() {
        return gbw;
    }

    public void setGbw(float gbw) {
        this.gbw = gbw;
    }

    public float getIccTyp() {
        return iccTyp;
    }

    public void setIccTyp(float iccTyp) {
        this.iccTyp = iccTyp;
    }

    public String getPartNumber() {
        return partNumber;
    }

    public void setPartNumber(String partNumber) {
        this.partNumber = partNumber;
    }

    public String getProductFamily() {
        return productFamily;
    }

    public void setProductFamily(String productFamily) {
        this.productFamily = productFamily;
    }

    public boolean isR2r() {
        return r2r;
    }

    public void setR2r(boolean r2r) {
        this.r2r = r2r;
    }

    public float getUnitPrice() {
        return unitPrice;
    }

    public void setUnitPrice(float unitPrice) {
        this.unitPrice = unitPrice;
    }

    public float getVccMin() {
        return vccMin;
    }

    public void setVccMin(float vccMin) {
        this.vccMin = vccMin;
    }

    public float getVccMax() {
        return vccMax;
    }

    public void setVccMax(float vccMax) {
        this.vccMax = vccMax;
    }

    public String getVendor() {
        return vendor;
    }

    public void setVendor(String vendor) {
        this.vendor = vendor;
    }

    public float getVioMax() {
        return vioMax;
    }

    public void setVioMax(float vioMax) {
        this.vioMax = vioMax;
    }
}
