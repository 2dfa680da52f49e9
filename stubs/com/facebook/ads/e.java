/*
 * Stand-in for the Facebook Audience Network SDK (com.facebook.ads, shrunk names as the code
 * calls them), which can't be had here: no ad is fetched.
 * Ad settings: a(hash) adds a test device; no ad is fetched, so none is kept.
 */
package com.facebook.ads;

public class e {

    public static void a(String deviceHash) {
    }
}
