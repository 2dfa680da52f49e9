/*
 * Stand-in for the Smaato SDK (com.smaato.soma), which can't be had here: no ad is fetched.
 * The targeting a Video request carries; no request is sent, so it is not kept.
 */
package com.smaato.soma.internal.requests.settings;

public class UserSettings {

    public enum Gender {
        MALE,
        FEMALE
    }

    public void setAge(int age) {
    }

    public void setLatitude(double latitude) {
    }

    public void setLongitude(double longitude) {
    }

    public void setUserGender(Gender userGender) {
    }

    public void setSearchQuery(String searchQuery) {
    }
}
