/*
 * Groups four int version numbers and an int ad switch, each with a getter and setter and nothing
 * else. Every field is 0 until set, and the class neither compares versions nor interprets the
 * switch, so any ordering or on/off meaning belongs to its callers.
 */
package com.dravedex.imageking.bean;

public class LocalDbVersion {
    private int nav_site_db_ver; //nav_site数据库版本
    private int web_tool_db_ver; //web_tool数据库版本
    private int push_app_db_ver; //push_app数据库版本
    /**
     * Same int form as the three versions above it.
     */
    private int banner_db_ver;
    private int ad_switch; //广告开关

    public int getAd_switch() {
        return ad_switch;
    }

    public int getBanner_db_ver() {
        return banner_db_ver;
    }

    public int getNav_site_db_ver() {
        return nav_site_db_ver;
    }

    public int getPush_app_db_ver() {
        return push_app_db_ver;
    }

    public int getWeb_tool_db_ver() {
        return web_tool_db_ver;
    }

    public void setAd_switch(int ad_switch) {
        this.ad_switch = ad_switch;
    }

    public void setBanner_db_ver(int banner_db_ver) {
        this.banner_db_ver = banner_db_ver;
    }

    public void setNav_site_db_ver(int nav_site_db_ver) {
        this.nav_site_db_ver = nav_site_db_ver;
    }

    public void setPush_app_db_ver(int push_app_db_ver) {
        this.push_app_db_ver = push_app_db_ver;
    }

    public void setWeb_tool_db_ver(int web_tool_db_ver) {
        this.web_tool_db_ver = web_tool_db_ver;
    }
}
