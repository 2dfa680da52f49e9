/*
 * Stand-in for the Avocarrot SDK (com.avocarrot.androidsdk), which can't be had here: no ad is
 * fetched.
 * One loaded ad's assets; this stand-in gives no images.
 */
package com.avocarrot.androidsdk;

public class CustomModel {

    private final String title;
    private final String description;
    private final String destinationUrl;

    CustomModel(String title, String description, String destinationUrl) {
        this.title = title;
        this.description = description;
        this.destinationUrl = destinationUrl;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public String getIconUrl() {
        return null;
    }

    public String getImageUrl() {
        return null;
    }

    public String getCTAText() {
        return "Learn more";
    }

    public String getDestinationUrl() {
        return destinationUrl;
    }
}
