/*
 * Stand-in for the Avocarrot SDK (com.avocarrot.androidsdk), which can't be had here: no ad is
 * fetched.
 * Why a load failed.
 */
package com.avocarrot.androidsdk;

public class AdError {

    private final String message;

    public AdError(String message) {
        this.message = message;
    }

    @Override
    public String toString() {
        return "Avocarrot: " + message;
    }
}
