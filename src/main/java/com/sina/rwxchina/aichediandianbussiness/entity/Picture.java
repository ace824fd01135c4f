/*
 * Plain picture holder that pairs an int id with a path string, set and read through getters and
 * setters.
 */
package com.sina.rwxchina.aichediandianbussiness.entity;

/**
 * 图片：编号与地址
 */
public class Picture {
    private int id;
    private String path;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }
}
