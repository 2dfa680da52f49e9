/*
 * Stand-in for the myTarget SDK (com.my.target), which can't be had here: no ad is fetched.
 * An image of an ad: URL and size.
 */
package com.my.target.common.models;

public class ImageData {

    private final String url;
    private final int width;
    private final int height;

    public ImageData(String url, int width, int height) {
        this.url = url;
        this.width = width;
        this.height = height;
    }

    public String getUrl() {
        return url;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }
}
