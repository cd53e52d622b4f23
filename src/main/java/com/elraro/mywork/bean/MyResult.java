/*
 * Holds an immutable success flag and message; download reports success this way, with the saved
 * file's path as the message.
 */
package com.elraro.mywork.bean;

public class MyResult {

    private boolean success;

    private String msg;

    public MyResult(boolean success, String msg) {
        this.success = success;
        this.msg = msg;
    }

    public boolean isSuccess() {
        return success;
    }

    public String getMsg() {
        return msg;
    }
}
