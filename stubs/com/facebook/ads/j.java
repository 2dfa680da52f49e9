/*
 * Stand-in for the Facebook Audience Network SDK (com.facebook.ads, shrunk names as the code
 * calls them), which can't be had here: no ad is fetched.
 * The native ad: a() loads it, answering its listener on the main thread with texts made from
 * the placement; f() title, g() body, h() call to action, d() icon, e() cover, i() rating;
 * a(view) and p() would register and let go the view the network counts impressions and clicks
 * on; here nothing is counted.
 */
package com.facebook.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

public class j implements a_2 {

    /** An image: a() URL, b() width, c() height. */
    public static class a {
        private final String url;

        a(String url) {
            this.url = url;
        }

        public String a() {
            return url;
        }

        public int b() {
            return 0;
        }

        public int c() {
            return 0;
        }
    }

    /** A rating: a() its value. */
    public static class b {
        public double a() {
            return 0;
        }
    }

    private final String placement;
    private d listener;
    private boolean loaded;

    public j(Context context, String placement) {
        this.placement = placement;
    }

    public void a(d listener) {
        this.listener = listener;
    }

    public void a() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                loaded = true;
                if (listener != null) {
                    listener.onAdLoaded(j.this);
                }
            }
        });
    }

    public a d() {
        return loaded ? new a(null) : null;
    }

    public a e() {
        return loaded ? new a(null) : null;
    }

    public String f() {
        return loaded ? "Facebook ad " + placement : null;
    }

    public String g() {
        return loaded ? "Placement " + placement : null;
    }

    public String h() {
        return loaded ? "Learn more" : null;
    }

    public b i() {
        return null;
    }

    public void a(View view) {
    }

    public void p() {
    }
}
