// Stand-in for the ad service's interstitial ad: the ad service is not rebuilt here. Loading reports
// "loaded" to the listener on the main thread; showing shows nothing.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;

public class g {
    private final Handler mainHandler;
    private a_2 listener;
    private boolean loaded;

    public g(Context context) {
        mainHandler = new Handler(context.getMainLooper());
    }

    /** Sets the ad unit id. */
    public void a(String adUnitId) {
    }

    /** Loads an ad for the request. */
    public void a(c_2 request) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                loaded = true;
                if (listener != null) {
                    listener.b();
                }
            }
        });
    }

    public void a(a_2 listener) {
        this.listener = listener;
    }

    /** Whether an ad has loaded. */
    public boolean a() {
        return loaded;
    }

    /** Shows the loaded ad. */
    public void b() {
    }
}
