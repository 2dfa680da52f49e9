/*
 * Stand-in for the Facebook Audience Network SDK (com.facebook.ads, shrunk names as the code
 * calls them), which can't be had here: no ad is fetched.
 * An ad error: a() its code (1001 no fill), b() its message.
 */
package com.facebook.ads;

public class c {

    private final int code;
    private final String message;

    public c(int code, String message) {
        this.code = code;
        this.message = message;
    }

    public int a() {
        return code;
    }

    public String b() {
        return message;
    }
}
