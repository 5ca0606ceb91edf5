/*
 * Holds the ad unit id string that interstitial ads are set up with.
 */
package com.garvovex.musicdownplayer.helpers;

public class AdConfig {
    public static final String interstitialAdUnitId = "ca-app-pub-3940256099942544/1033173712";
}
