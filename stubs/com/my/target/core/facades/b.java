/*
 * Stand-in for the myTarget SDK (com.my.target), which can't be had here: no ad is fetched.
 * The base of the SDK's ad objects (shrunk name, as the code names it).
 */
package com.my.target.core.facades;

public abstract class b {
}
