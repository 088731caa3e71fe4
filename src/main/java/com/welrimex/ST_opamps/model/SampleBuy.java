/*
 * Carries one part's ordering record as text fields plus a list of Distributor entries, with a
 * getter and setter for each field. Every field starts non-null, so a freshly built object can be
 * read without null checks.
 */
package com.welrimex.ST_opamps.model;

import java.util.ArrayList;

public class SampleBuy
{
    /**
     * All text fields default to "" rather than null. Values such as Unit_Price_USD, Quantity and
     * the temperatures stay strings, and nothing here parses or checks them.
     */
    private String PART_NUMBER = "";
    private String Package = "";
    private String Packing_Type = "";
    private String Operating_Temperature_min_ = "";
    private String Operating_Temperature_max_ ="";
    private String RoHS_Compliance_Grade = "";
    private String Marketing_Status = "";
    private String Unit_Price_USD = "";
    private String Material_Declaration = "";
    private String Quantity = "";

    private String orderType = "";

    /**
     * Starts empty rather than null, so the list can be iterated or appended to right after
     * construction.
     */
    private ArrayList<Distributor> distributorList = new ArrayList<>();

    public SampleBuy()
    {
    }

    public String getOrderType() {
        return orderType;
    }

    public void setOrderType(String orderType) {
        this.orderType = orderType;
    }

    /**
     * Returns the live list, so anything the caller adds lands in this object.
     */
    public ArrayList<Distributor> getDistributorList() {
        return distributorList;
    }

    /**
     * Replaces the list reference, so passing null makes getDistributorList return null
     * afterwards.
     */
    public void setDistributorList(ArrayList<Distributor> distributorList) {
        this.distributorList = distributorList;
    }

    public String getPART_NUMBER() {
        return PART_NUMBER;
    }

    public void setPART_NUMBER(String PART_NUMBER) {
        this.PART_NUMBER = PART_NUMBER;
    }

    public String getPackage() {
        return Package;
    }

    /**
     * The parameter is named aPackage because package is a reserved word in Java. The field,
     * spelled with a capital P, is assigned without this. because the two names differ.
     */
    public void setPackage(String aPackage) {
        Package = aPackage;
    }

    public String getPacking_Type() {
        return Packing_Type;
    }

    public void setPacking_Type(String packing_Type) {
        Packing_Type = packing_Type;
    }

    public String getOperating_Temperature_min_() {
        return Operating_Temperature_min_;
    }

    public void setOperating_Temperature_min_(String operating_Temperature_min_) {
        Operating_Temperature_min_ = operating_Temperature_min_;
    }

    public String getOperating_Temperature_max_() {
        return Operating_Temperature_max_;
    }

    public void setOperating_Temperature_max_(String operating_Temperature_max_) {
        Operating_Temperature_max_ = operating_Temperature_max_;
    }

    public String getRoHS_Compliance_Grade() {
        return RoHS_Compliance_Grade;
    }

    public void setRoHS_Compliance_Grade(String roHS_Compliance_Grade) {
        RoHS_Compliance_Grade = roHS_Compliance_Grade;
    }

    public String getMarketing_Status() {
        return Marketing_Status;
    }

    public void setMarketing_Status(String marketing_Status) {
        Marketing_Status = marketing_Status;
    }

    public String getUnit_Price_USD() {
        return Unit_Price_USD;
    }

    public void setUnit_Price_USD(String unit_Price_USD) {
        Unit_Price_USD = unit_Price_USD;
    }

    public String getMaterial_Declaration() {
        return Material_Declaration;
    }

    public void setMaterial_Declaration(String material_Declaration) {
        Material_Declaration = material_Declaration;
    }

    public String getQuantity() {
        return Quantity;
    }

    public void setQuantity(String quantity) {
        Quantity = quantity;
    }
}
