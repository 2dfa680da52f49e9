/*
 * Stand-in for Google Mobile Ads (com.google.android.gms.ads), which can't be had here: no ad
 * is fetched.
 * The targeting a load carries; no request is sent, so it is not kept.
 */
package com.google.android.gms.ads;

import android.location.Location;

import java.util.Date;

public final class AdRequest {

    public static final int ERROR_CODE_NO_FILL = 3;
    public static final int GENDER_MALE = 1;
    public static final int GENDER_FEMALE = 2;

    private AdRequest() {
    }

    public static final class Builder {

        public Builder setBirthday(Date birthday) {
            return this;
        }

        public Builder setGender(int gender) {
            return this;
        }

        public Builder setLocation(Location location) {
            return this;
        }

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
