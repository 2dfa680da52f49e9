/*
 * Stand-in for the Facebook Audience Network SDK (com.facebook.ads), which can't be had here:
 * no ad is fetched.
 * An ad error: getErrorCode() (1001 no fill), getErrorMessage().
 */
package com.facebook.ads;

public class AdError {

    private final int code;
    private final String message;

    public AdError(int code, String message) {
        this.code = code;
        this.message = message;
    }

    public int getErrorCode() {
        return code;
    }

    public String getErrorMessage() {
        return message;
    }
}
