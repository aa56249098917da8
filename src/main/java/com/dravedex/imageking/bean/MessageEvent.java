/*
 * Carries one EventBus event: an action and a message that subscribers match on.
 */
package com.dravedex.imageking.bean;

/**
 * The app's EventBus message: an action ("wx_login", "reload_userinfo"...) and its text, or a
 * message alone ("finish").
 */
public class MessageEvent {
    private String action;
    private String message;

    public MessageEvent(String action, String message) {
        this.action = action;
        this.message = message;
    }

    /**
     * This form leaves action null, so subscribers comparing actions must allow for null.
     */
    public MessageEvent(String message) {
        this.message = message;
    }

    public String getAction() {
        return action;
    }

    public String getMessage() {
        return message;
    }
}
