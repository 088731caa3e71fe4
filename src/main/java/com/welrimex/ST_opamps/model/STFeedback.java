package com.welrimex.ST_opamps.model;

/**
 * A feedback sent by the user, written under "feedback/<dd-MM-yyyy>/".
 */
public class STFeedback {

    private String content;
    private String mail;
    private String crossedProduct;

    public STFeedback() {
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getMail() {
        return mail;
    }

    public void setMail(String mail) {
        this.mail = mail;
    }

    public String getCrossedProduct() {
        return crossedProduct;
    }

    public void setCrossedProduct(String crossedProduct) {
        this.crossedProduct = crossedProduct;
    }
}
