/*
 * Plain data holder for a user, with private fields, a public no-argument constructor and
 * getter/setter pairs, so serializers can fill it by property name.
 */
package com.dravedex.imageking.wxapi.bean;

public class UserInfo {
    private String token;
    /**
     * Defaults to false. Its getter is isVip, the JavaBeans form for booleans, so the property
     * name stays "vip".
     */
    private boolean vip;
    /**
     * Kept as an unparsed string.
     */
    private String vipendtime;
    private String invitecode;
    private String nickname;
    private String headimgurl;
    public UserInfo() {
    }
    public String getHeadimgurl() {
        return headimgurl;
    }
    public void setHeadimgurl(String headimgurl) {
        this.headimgurl = headimgurl;
    }
    public String getInvitecode() {
        return invitecode;
    }
    public void setInvitecode(String invitecode) {
        this.invitecode = invitecode;
    }
    public String getToken() {
        return token;
    }
    public boolean isVip() {
        return vip;
    }
    public void setToken(String token) {
        this.token = token;
    }
    public void setVip(boolean vip) {
        this.vip = vip;
    }
    public String getVipendtime() {
        return vipendtime;
    }
    public void setVipendtime(String vipendtime) {
        this.vipendtime = vipendtime;
    }
    public String getNickname() {
        return nickname;
    }
    public void setNickname(String nickname) {
        this.nickname = nickname;
    }
}
