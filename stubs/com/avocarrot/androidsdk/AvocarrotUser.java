/*
 * Stand-in for the Avocarrot SDK (com.avocarrot.androidsdk), which can't be had here: no ad is
 * fetched.
 * The user the ads are for, shared by every request; no request is sent, so it is not kept.
 */
package com.avocarrot.androidsdk;

public final class AvocarrotUser {

    public enum Gender {
        MALE,
        FEMALE,
        OTHER
    }

    public static void setAge(int age) {
    }

    public static void setGender(Gender gender) {
    }

    public static void setYearOfBirth(int yearOfBirth) {
    }
}
