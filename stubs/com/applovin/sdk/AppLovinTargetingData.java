/*
 * Stand-in for the AppLovin SDK (com.applovin), which can't be had here: no ad is fetched.
 * The targeting requests carry; only the keywords go into the ads here.
 */
package com.applovin.sdk;

import android.location.Location;

public class AppLovinTargetingData {

    private String[] keywords;

    public void setLocation(Location location) {
    }

    public void setKeywords(String[] keywords) {
        this.keywords = keywords;
    }

    public String[] getKeywords() {
        return keywords;
    }

    public void setInterests(String[] interests) {
    }

    public void setBirthYear(int birthYear) {
    }

    public void setGender(char gender) {
    }
}
