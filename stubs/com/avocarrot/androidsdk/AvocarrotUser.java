/*
 * Stand-in for the Avocarrot SDK (com.avocarrot.androidsdk), which can't be had here: no ad is
 * fetched.
 * The user the ads are for, shared by every request.
 */
package com.avocarrot.androidsdk;

public final class AvocarrotUser {

    public enum Gender {
        MALE,
        FEMALE,
        OTHER
    }

    private static int age;
    private static Gender gender;
    private static int yearOfBirth;

    public static void setAge(int age) {
        AvocarrotUser.age = age;
    }

    public static void setGender(Gender gender) {
        AvocarrotUser.gender = gender;
    }

    public static void setYearOfBirth(int yearOfBirth) {
        AvocarrotUser.yearOfBirth = yearOfBirth;
    }
}
