/*
 * Mutable product record with plain getters and setters and no checks. Id and status are ints, the
 * two prices are doubles, and the text and image fields are strings that stay null until set.
 */
package com.sina.rwxchina.aichediandianbussiness.entity;

/**
 * 商品
 */
public class Model {
    /**
     * The id is an int here, while Brand and Cate keep their ids as strings.
     */
    private int id;
    private String name;
    /**
     * Both prices are doubles and are not checked against each other, so a sale price above the
     * market price is accepted.
     */
    private double marketPrice;
    private double salePrice;
    private int status;
    private String logo;
    private String context;
    private String unit;
    private String img;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public double getMarketPrice() {
        return marketPrice;
    }

    public void setMarketPrice(double marketPrice) {
        this.marketPrice = marketPrice;
    }

    public double getSalePrice() {
        return salePrice;
    }

    public void setSalePrice(double salePrice) {
        this.salePrice = salePrice;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getLogo() {
        return logo;
    }

    public void setLogo(String logo) {
        this.logo = logo;
    }

    public String getContext() {
        return context;
    }

    public void setContext(String context) {
        this.context = context;
    }

    public String getUnit() {
        return unit;
    }

    public void setUnit(String unit) {
        this.unit = unit;
    }

    public String getImg() {
        return img;
    }

    public void setImg(String img) {
        this.img = img;
    }
}
