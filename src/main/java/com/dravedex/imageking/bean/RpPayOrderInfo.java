/*
 * Holds one order record: creation time, goods name and wx_number as strings, and sumday as an
 * int. create_time stays text, so no date parsing or ordering happens here; sumday is 0 until set.
 */
package com.dravedex.imageking.bean;

/**
 * 注释：订单信息
 */
public class RpPayOrderInfo {
    private String create_time;
    private String goods_name;
    private String wx_number;
    private int sumday;

    public String getCreate_time() {
        return create_time;
    }

    public String getGoods_name() {
        return goods_name;
    }

    public int getSumday() {
        return sumday;
    }

    public String getWx_number() {
        return wx_number;
    }

    public void setCreate_time(String create_time) {
        this.create_time = create_time;
    }

    public void setGoods_name(String goods_name) {
        this.goods_name = goods_name;
    }

    public void setSumday(int sumday) {
        this.sumday = sumday;
    }

    public void setWx_number(String wx_number) {
        this.wx_number = wx_number;
    }
}
