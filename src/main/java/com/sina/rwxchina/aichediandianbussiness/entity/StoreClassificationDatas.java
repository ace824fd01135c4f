/*
 * Plain holder for a classification's numeric id and display title, with a no-argument
 * constructor, getters, setters and a toString that prints both fields.
 */
package com.sina.rwxchina.aichediandianbussiness.entity;

//数据结构只有两个属性
//保存id 和 title_show 标题名称
public class StoreClassificationDatas {
    int id;
    String title_show;

    public StoreClassificationDatas() {
    }
    public StoreClassificationDatas(int id, String title_show) {
        this.id = id;
        this.title_show = title_show;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getTitle_show() {
        return title_show;
    }

    public void setTitle_show(String title_show) {
        this.title_show = title_show;
    }

    @Override
    public String toString() {
        return "StoreClassificationDatas{" +
                "id=" + id +
                ", title_show='" + title_show + '\'' +
                '}';
    }
}
