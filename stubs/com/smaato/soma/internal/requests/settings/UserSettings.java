/*
 * Stand-in for the Smaato SDK (com.smaato.soma), which can't be had here: no ad is fetched.
 * The targeting a Video request carries.
 */
package com.smaato.soma.internal.requests.settings;

public class UserSettings {

    public enum Gender {
        MALE,
        FEMALE
    }

    private int age;
    private double latitude;
    private double longitude;
    private Gender userGender;
    private String searchQuery;

    public void setAge(int age) {
        this.age = age;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public void setUserGender(Gender userGender) {
        this.userGender = userGender;
    }

    public void setSearchQuery(String searchQuery) {
        this.searchQuery = searchQuery;
    }
}
