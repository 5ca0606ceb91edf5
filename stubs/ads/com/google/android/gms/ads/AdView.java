// Stand-in for the ad service's banner view: the ad service is not rebuilt here. It takes the place
// of the banner in the layout and loads nothing.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class AdView extends View {
    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Loads a banner for the request: the stand-in has none to show. */
    public void loadAd(AdRequest request) {
    }
}
