/*
 * Stand-in for the Facebook Audience Network SDK (com.facebook.ads), which can't be had here:
 * no ad is fetched.
 * An ad, as the AdListener is told about it.
 */
package com.facebook.ads;

public interface Ad {
}
