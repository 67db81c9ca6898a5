// Stand-in for the Unity Ads SDK: nothing initializes it, so it is never initialized or ready and
// shows nothing.
package com.unity3d.ads;

import android.app.Activity;

public class UnityAds {
    public static boolean isInitialized() {
        return false;
    }

    public static boolean isReady(String placementId) {
        return false;
    }

    public static void show(Activity activity, String placementId) {
    }
}
