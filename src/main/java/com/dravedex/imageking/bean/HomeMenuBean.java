/*
 * Holds one menu entry's text, icon number and visibility flag as plain fields with getters and
 * setters; show is false and icon 0 until set, and nothing here acts on either.
 */
package com.dravedex.imageking.bean;

/**
 * 注释：首页菜单实体数据bean
 */
public class HomeMenuBean {
    private String title; // 菜单标题
    private String des; // 描述
    private int icon; // 菜单图标
    private boolean show; // 是否显示此菜单项

    public String getDes() {
        return des;
    }

    public int getIcon() {
        return icon;
    }

    public String getTitle() {
        return title;
    }

    public boolean isShow() {
        return show;
    }

    public void setDes(String des) {
        this.des = des;
    }

    public void setIcon(int icon) {
        this.icon = icon;
    }

    public void setShow(boolean show) {
        this.show = show;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
