/*
 * Describes one task for earning VIP through its title, description and type strings, each null
 * until set.
 */
package com.dravedex.imageking.bean;

/**
 * 注释：任务领会员
 */
public class RqTaskVipInfo {
    private String title;
    private String desc;
    private String type;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }
}
