/*
 * Links one competitor part and its vendor to up to six values held in the separate fields ST1 to
 * ST6. There is no list or count, so a reader checks each field in turn, and slots never set stay
 * null.
 */
package com.welrimex.ST_opamps.model;

public class STCompetitorCrossReference {
    private String ST1;
    private String ST2;
    private String ST3;
    private String ST4;
    private String ST5;
    private String ST6;
    private String competitorPart;
    private String vendor;

    public String getCompetitorPart() {
        return competitorPart;
    }

    public void setCompetitorPart(String competitorPart) {
        this.competitorPart = competitorPart;
    }

    public String getST1() {
        return ST1;
    }

    public void setST1(String ST1) {
        this.ST1 = ST1;
    }

    public String getST2() {
        return ST2;
    }

    public void setST2(String ST2) {
        this.ST2 = ST2;
    }

    public String getST3() {
        return ST3;
    }

    public void setST3(String ST3) {
        this.ST3 = ST3;
    }

    public String getST4() {
        return ST4;
    }

    public void setST4(String ST4) {
        this.ST4 = ST4;
    }

    public String getST5() {
        return ST5;
    }

    public void setST5(String ST5) {
        this.ST5 = ST5;
    }

    public String getST6() {
        return ST6;
    }

    public void setST6(String ST6) {
        this.ST6 = ST6;
    }

    public String getVendor() {
        return vendor;
    }

    public void setVendor(String vendor) {
        this.vendor = vendor;
    }
}
