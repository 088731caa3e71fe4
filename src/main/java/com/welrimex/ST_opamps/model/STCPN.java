/*
 * Describes one orderable part number, with its package, marketing status, unit price and grade.
 * It can be filled through the full constructor, or built empty and filled with setters.
 */
package com.welrimex.ST_opamps.model;

public class STCPN {
    private String partNumber;
    private String cpnPackage;
    private String marketingStatus;
    /**
     * Stored as a float, so a price such as 0.1 is held only approximately.
     */
    private float unitPrice;
    private String grade;

    /**
     * Leaves the strings null and the price at 0 until the setters run.
     */
    public STCPN(){}

    public STCPN(String partNumber, String cpnPackage, String marketingStatus, float unitPrice, String grade) {
        this.partNumber = partNumber;
        this.cpnPackage = cpnPackage;
        this.marketingStatus = marketingStatus;
        this.unitPrice = unitPrice;
        this.grade = grade;
    }

    public String getPartNumber() {
        return partNumber;
    }

    public void setPartNumber(String partNumber) {
        this.partNumber = partNumber;
    }

    public String getCpnPackage() {
        return cpnPackage;
    }

    public void setCpnPackage(String cpnPackage) {
        this.cpnPackage = cpnPackage;
    }

    public String getMarketingStatus() {
        return marketingStatus;
    }

    public void setMarketingStatus(String marketingStatus) {
        this.marketingStatus = marketingStatus;
    }

    public float getUnitPrice() {
        return unitPrice;
    }

    public void setUnitPrice(float unitPrice) {
        this.unitPrice = unitPrice;
    }

    public String getGrade() {
        return grade;
    }

    public void setGrade(String grade) {
        this.grade = grade;
    }
}
