/*
 * Stand-in for the MoPub SDK (com.mopub.nativeads), which can't be had here: no ad is fetched.
 * The layout, and the media layout in it, a video ad is drawn into; only the media layout's id is
 * used, as no layout is inflated here.
 */
package com.mopub.nativeads;

public class MediaViewBinder {

    final int mediaLayoutId;

    private MediaViewBinder(int mediaLayoutId) {
        this.mediaLayoutId = mediaLayoutId;
    }

    public static class Builder {
        private int mediaLayoutId;

        public Builder(int layoutId) {
        }

        public Builder mediaLayoutId(int mediaLayoutId) {
            this.mediaLayoutId = mediaLayoutId;
            return this;
        }

        public MediaViewBinder build() {
            return new MediaViewBinder(mediaLayoutId);
        }
    }
}
