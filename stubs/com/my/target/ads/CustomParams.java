/*
 * Stand-in for the myTarget SDK (com.my.target), which can't be had here: no ad is fetched.
 * The targeting a request carries: age, and gender 1 male or 2 female; no request is sent, so it
 * is not kept.
 */
package com.my.target.ads;

public class CustomParams {

    public void setAge(int age) {
    }

    public void setGender(int gender) {
    }
}
