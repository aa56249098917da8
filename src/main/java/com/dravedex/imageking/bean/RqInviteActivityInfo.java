/*
 * Holds one invite activity: its name and create_time as strings, activitycode and day as ints,
 * through plain getters and setters; the ints read 0 and the strings null until set.
 */
package com.dravedex.imageking.bean;

public class RqInviteActivityInfo {
    private String activename;
    private int activitycode;
    private String create_time;
    private int day;

    public String getActivename() {
        return activename;
    }

    public int getActivitycode() {
        return activitycode;
    }

    public String getCreate_time() {
        return create_time;
    }

    public int getDay() {
        return day;
    }

    public void setActivename(String activename) {
        this.activename = activename;
    }

    public void setActivitycode(int activitycode) {
        this.activitycode = activitycode;
    }

    public void setCreate_time(String create_time) {
        this.create_time = create_time;
    }

    public void setDay(int day) {
        this.day = day;
    }
}
