/*
 * Stand-in for the Smaato SDK (com.smaato.soma), which can't be had here: no ad is fetched.
 * The publisher and ad space a Video asks for.
 */
package com.smaato.soma;

public class AdSettings {

    private int publisherId;
    private int adspaceId;

    public void setPublisherId(int publisherId) {
        this.publisherId = publisherId;
    }

    public void setAdspaceId(int adspaceId) {
        this.adspaceId = adspaceId;
    }

    public int getPublisherId() {
        return publisherId;
    }

    public int getAdspaceId() {
        return adspaceId;
    }
}
