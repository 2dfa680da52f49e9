/*
 * Stand-in for the Facebook Audience Network SDK (com.facebook.ads, shrunk names as the code
 * calls them), which can't be had here: no ad is fetched.
 * An ad, as the listener d is told about it.
 */
package com.facebook.ads;

public interface a_2 {
}
