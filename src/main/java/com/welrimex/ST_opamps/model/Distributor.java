/*
 * Holds one distributor's offer as text: name, region, stock, minimum order, price and a buy
 * value. Every field starts as an empty string rather than null, so each getter returns "" until
 * its setter runs. Nothing is parsed or validated; each setter stores exactly what it is given.
 */
package com.welrimex.ST_opamps.model;

public class Distributor {

    private String distributor_name ="";
    private String region="";
    private String stock="";
    private String min_order="";
    private String price="";
    private String buy="";

    public String getBuy() {
        return buy;
    }

    public void setBuy(String buy) {
        this.buy = buy;
    }

    public String getDistributor_name() {
        return distributor_name;
    }

    public void setDistributor_name(String distributor_name) {
        this.distributor_name = distributor_name;
    }

    public String getRegion() {
        return region;
    }

    public void setRegion(String region) {
        this.region = region;
    }

    public String getStock() {
        return stock;
    }

    public void setStock(String stock) {
        this.stock = stock;
    }

    public String getMin_order() {
        return min_order;
    }

    public void setMin_order(String min_order) {
        this.min_order = min_order;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

}
