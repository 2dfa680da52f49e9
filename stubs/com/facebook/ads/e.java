/*
 * Stand-in for the Facebook Audience Network SDK (com.facebook.ads, shrunk names as the code
 * calls them), which can't be had here: no ad is fetched.
 * Ad settings: a(hash) adds a test device.
 */
package com.facebook.ads;

import java.util.ArrayList;
import java.util.List;

public class e {

    private static final List<String> testDevices = new ArrayList<>();

    public static void a(String deviceHash) {
        testDevices.add(deviceHash);
    }
}
