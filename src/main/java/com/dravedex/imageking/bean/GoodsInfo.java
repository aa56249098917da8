/*
 * Carries one product entry: an id, a name, three prices and a pop_tag flag, each behind a plain
 * getter and setter. Prices stay as strings, so nothing here parses, compares or formats them;
 * pop_tag reads false and the strings null until set.
 */
package com.dravedex.imageking.bean;

/**
 * 注释：商品展示列表
 */
public class GoodsInfo {
    private String id; // 商品的id号
    private String name; // 商品的名字
    private String original_price; // 原商品的价格
    private String pay_price; // 支付的价格
    private String unit_price; // 商品的单价
    /**
     * A boolean, so its getter is isPop_tag rather than getPop_tag.
     */
    private boolean pop_tag;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getOriginal_price() {
        return original_price;
    }

    public String getPay_price() {
        return pay_price;
    }

    public String getUnit_price() {
        return unit_price;
    }

    public boolean isPop_tag() {
        return pop_tag;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setOriginal_price(String original_price) {
        this.original_price = original_price;
    }

    public void setPay_price(String pay_price) {
        this.pay_price = pay_price;
    }

    public void setPop_tag(boolean pop_tag) {
        this.pop_tag = pop_tag;
    }

    public void setUnit_price(String unit_price) {
        this.unit_price = unit_price;
    }
}
