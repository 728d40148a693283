// Stand-in for the game's ad layer, which the game brings: the ad network is not rebuilt, so each
// request is only logged under the tag Ads and nothing is shown. Not packaged.
package com.crazy.craft;

import android.util.Log;

public class Ads {
    private static final String TAG = "Ads";

    public static void displayBanner() {
        Log.d(TAG, "displayBanner");
    }

    public static void showRewardVideo() {
        Log.d(TAG, "showRewardVideo");
    }

    public static void showInterstitial(String placement) {
        Log.d(TAG, "showInterstitial, " + placement);
    }
}
