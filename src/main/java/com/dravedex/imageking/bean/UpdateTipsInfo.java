/*
 * Describes one update prompt: names, description, logo, jump_url, type and size as strings,
 * force_update as an int flag and space_show_time as a long. Each field has only a plain getter
 * and setter, so the class decides nothing about whether or when a prompt shows; size stays text
 * rather than a number.
 */
package com.dravedex.imageking.bean;

/**
 * 注释：版本更新bean
 */
public class UpdateTipsInfo {
    private String app_name;
    private int force_update; //是否强制更新
    private String desc; //更新描述信息
    private String jump_url;
    private String logo; //logo图
    private String mini_name;
    private String type;
    private String size;
    /**
     * A long, unlike the int flags; it reads 0 until set, and this class fixes no unit for it.
     */
    private long space_show_time;

    public String getApp_name() {
        return app_name;
    }

    public String getDesc() {
        return desc;
    }

    public int getForce_update() {
        return force_update;
    }

    public String getJump_url() {
        return jump_url;
    }

    public String getLogo() {
        return logo;
    }

    public String getMini_name() {
        return mini_name;
    }

    public String getSize() {
        return size;
    }

    public long getSpace_show_time() {
        return space_show_time;
    }

    public String getType() {
        return type;
    }

    public void setApp_name(String app_name) {
        this.app_name = app_name;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public void setForce_update(int force_update) {
        this.force_update = force_update;
    }

    public void setJump_url(String jump_url) {
        this.jump_url = jump_url;
    }

    public void setLogo(String logo) {
        this.logo = logo;
    }

    public void setMini_name(String mini_name) {
        this.mini_name = mini_name;
    }

    public void setSize(String size) {
        this.size = size;
    }

    public void setSpace_show_time(long space_show_time) {
        this.space_show_time = space_show_time;
    }

    public void setType(String type) {
        this.type = type;
    }
}
