/*
 * Stand-in for the AppLovin SDK (com.applovin), which can't be had here: no ad is fetched.
 * The targeting requests carry.
 */
package com.applovin.sdk;

import android.location.Location;

public class AppLovinTargetingData {

    private Location location;
    private String[] keywords;
    private String[] interests;
    private int birthYear;
    private char gender;

    public void setLocation(Location location) {
        this.location = location;
    }

    public void setKeywords(String[] keywords) {
        this.keywords = keywords;
    }

    public String[] getKeywords() {
        return keywords;
    }

    public void setInterests(String[] interests) {
        this.interests = interests;
    }

    public void setBirthYear(int birthYear) {
        this.birthYear = birthYear;
    }

    public void setGender(char gender) {
        this.gender = gender;
    }
}
