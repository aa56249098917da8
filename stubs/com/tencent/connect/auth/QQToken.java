package com.tencent.connect.auth;

/**
 * Stand-in for the QQ open SDK's QQToken (com.tencent.connect.auth): the signed-in user's openid and
 * access token, as the app stores them from a sign-in answer.
 */
public class QQToken {
    private String openId;
    private String accessToken;
    private long expiresAt;

    public void setOpenId(String openId) {
        this.openId = openId;
    }

    /** expiresIn: seconds from now, as the sign-in answer gives it. */
    public void setAccessToken(String accessToken, String expiresIn) {
        this.accessToken = accessToken;
        try {
            this.expiresAt = System.currentTimeMillis() + Long.parseLong(expiresIn) * 1000L;
        } catch (NumberFormatException e) {
            this.expiresAt = 0;
        }
    }

    public boolean isSessionValid() {
        return accessToken != null && openId != null && System.currentTimeMillis() < expiresAt;
    }
}
