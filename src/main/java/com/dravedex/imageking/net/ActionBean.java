/*
 * Holds a server reply's status code, message and payload text. status is a plain int that is 0
 * when never set, which matches neither success nor an invalid token.
 */
package com.dravedex.imageking.net;

/**
 * The server's reply: status 1 is success, 302 an invalid token; data is the JSON text of the payload.
 */
public class ActionBean {
    private int status;
    private String message;
    private String data;

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }
}
