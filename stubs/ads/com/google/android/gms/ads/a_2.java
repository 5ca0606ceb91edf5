// Stand-in for the ad service's ad listener: the ad service is not rebuilt here.
package com.google.android.gms.ads;

public class a_2 {
    /** Called once an ad has loaded. */
    public void b() {
    }
}
