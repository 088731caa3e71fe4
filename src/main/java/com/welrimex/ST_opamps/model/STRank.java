package com.welrimex.ST_opamps.model;

/**
 * Marketing rank of one part number (the "marketingRank" table).
 */
public class STRank {

    private String partNumber;
    private int marketingRank;

    public STRank() {
    }

    public String getPartNumber() {
        return partNumber;
    }

    public void setPartNumber(String partNumber) {
        this.partNumber = partNumber;
    }

    public int getMarketingRank() {
        return marketingRank;
    }

    public void setMarketingRank(int marketingRank) {
        this.marketingRank = marketingRank;
    }
}
