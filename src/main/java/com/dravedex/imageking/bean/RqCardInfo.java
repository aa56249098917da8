/*
 * Holds one card record: activetime, number and type as strings and sumday as an int, behind plain
 * getters and setters with no validation; activetime is text, not a parsed time.
 */
package com.dravedex.imageking.bean;

public class RqCardInfo {
    private String activetime;
    private String number;
    private int sumday;
    private String type;

    public String getActivetime() {
        return activetime;
    }

    public String getNumber() {
        return number;
    }

    public int getSumday() {
        return sumday;
    }

    public String getType() {
        return type;
    }

    public void setActivetime(String activetime) {
        this.activetime = activetime;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public void setSumday(int sumday) {
        this.sumday = sumday;
    }

    public void setType(String type) {
        this.type = type;
    }
}
