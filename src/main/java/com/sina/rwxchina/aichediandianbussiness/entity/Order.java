/*
 * Order record passed between screens as a Serializable extra under "order", so every field must
 * stay serializable. Fields are filled through setters. Most are strings; id and status are ints
 * and payfree is a double. No field is checked or given a default, so an unset string stays null.
 */
package com.sina.rwxchina.aichediandianbussiness.entity;

import java.io.Serializable;

/**
 * 订单，作为 extra "order" 在页面间传递
 */
public class Order implements Serializable {
    private int id;
    private String sn;
    /**
     * count is a String, not a number, so callers must parse it before doing arithmetic.
     */
    private String count;
    private String goodsName;
    private String mobile;
    /**
     * tel is shown as the contact phone in the order detail text, separate from mobile.
     */
    private String tel;
    /**
     * Its getter and setter are named getxTime and setxTime, following the field's lower-case x.
     */
    private String xTime;
    private int status;
    private String codeImg;
    /**
     * codeName is shown as the verification code on the order detail screen.
     */
    private String codeName;
    private String photo;
    /**
     * OrderDetailActivity shows payfree after the currency sign. As a double it prints in Java's
     * default form, for example 12.5 or 30.0.
     */
    private double payfree;
    private String name;
    private String defaultImg;
    private String cateName;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getSn() {
        return sn;
    }

    public void setSn(String sn) {
        this.sn = sn;
    }

    public String getCount() {
        return count;
    }

    public void setCount(String count) {
        this.count = count;
    }

    public String getGoodsName() {
        return goodsName;
    }

    public void setGoodsName(String goodsName) {
        this.goodsName = goodsName;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getTel() {
        return tel;
    }

    public void setTel(String tel) {
        this.tel = tel;
    }

    public String getxTime() {
        return xTime;
    }

    public void setxTime(String xTime) {
        this.xTime = xTime;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getCodeImg() {
        return codeImg;
    }

    public void setCodeImg(String codeImg) {
        this.codeImg = codeImg;
    }

    public String getCodeName() {
        return codeName;
    }

    public void setCodeName(String codeName) {
        this.codeName = codeName;
    }

    public String getPhoto() {
        return photo;
    }

    public void setPhoto(String photo) {
        this.photo = photo;
    }

    public double getPayfree() {
        return payfree;
    }

    public void setPayfree(double payfree) {
        this.payfree = payfree;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDefaultImg() {
        return defaultImg;
    }

    public void setDefaultImg(String defaultImg) {
        this.defaultImg = defaultImg;
    }

    public String getCateName() {
        return cateName;
    }

    public void setCateName(String cateName) {
        this.cateName = cateName;
    }
}
