/*
 * Stand-in for the myTarget SDK (com.my.target), which can't be had here: no ad is fetched.
 * The targeting a request carries: age, and gender 1 male or 2 female.
 */
package com.my.target.ads;

public class CustomParams {

    private int age;
    private int gender;

    public void setAge(int age) {
        this.age = age;
    }

    public void setGender(int gender) {
        this.gender = gender;
    }
}
