/*
 * One site of the home-page carousel: its icon, title and URL strings, each null until set.
 */
package com.dravedex.imageking.bean;

/**
 * 注释：首页轮播站点
 */
public class SiteInfo {
    private String icon;
    private String title;
    private String url;

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
