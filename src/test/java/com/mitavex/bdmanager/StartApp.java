/*
 * Launches Main, or Web with the address from -Durl, through Robolectric's full activity setup,
 * then runs queued main-looper work so layout and posted updates are done. It walks the visible
 * view tree to print texts and page addresses, draws the decor view into a bitmap and saves it as
 * a PNG. NATIVE graphics mode is what makes drawing produce real pixels. Nothing is asserted. A
 * failure shows only as an exception.
 */
package com.mitavex.bdmanager;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

/**
 * Starts the app in Robolectric, the way a user opens it: Main, or Web with the address given as
 * -Durl=..., prints the texts on the started screen and writes target/start-main.png or
 * target/start-web.png. Not a test: run it with `mvn -q test -Dtest=StartApp [-Durl=ADDRESS]`.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        // An empty default selects Main.
        String url = System.getProperty("url", "");
        // Web gets an ACTION_VIEW intent carrying the parsed address, the way a tapped link would
        // arrive.
        Activity activity = url.isEmpty()
                ? Robolectric.buildActivity(Main.class).setup().get()
                : Robolectric.buildActivity(Web.class, new Intent(Intent.ACTION_VIEW, Uri.parse(url))).setup().get();
        // Runs posted tasks so the tree printed and drawn below reflects them.
        ShadowLooper.idleMainLooper();
        View root = activity.getWindow().getDecorView();
        System.out.println("Started " + activity.getClass().getSimpleName());
        print(root);
        // createBitmap rejects a zero width or height, so a root that was never laid out, at 0×0,
        // gets a 1×1 bitmap.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File png = new File("target", url.isEmpty() ? "start-main.png" : "start-web.png");
        // Creates target if it is missing.
        png.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(png)) {
            // PNG is lossless, so the quality value of 100 is ignored.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: " + png.getAbsolutePath());
    }

    /**
     * Depth-first, in pre-order. A view that is not VISIBLE is skipped together with its whole
     * subtree, because the method returns before recursing.
     */
    private static void print(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // A TextView with empty text prints nothing. Buttons and edit fields are TextViews too, so
        // their labels and contents are printed.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  text: " + ((TextView) view).getText());
        } else if (view instanceof WebView) {
            // A WebView prints its current address, which may be null.
            System.out.println("  page: " + ((WebView) view).getUrl());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
