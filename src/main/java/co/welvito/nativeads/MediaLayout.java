package co.welvito.nativeads;

import android.content.Context;
import android.widget.FrameLayout;
import android.widget.ImageView;

/**
 * The media slot of a NativeAdView: an ImageView for the main image, over which a network's own
 * media view may be laid.
 */
public class MediaLayout extends FrameLayout {

    private final ImageView imageView;

    public MediaLayout(Context context) {
        super(context);
        imageView = new ImageView(context);
        addView(imageView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public ImageView getImageView() {
        return imageView;
    }
}
