// Stand-in for the Unity engine's player, which the game brings: it holds only the Activity
// that the bridge runs its hooks on. Not packaged.
package com.unity3d.player;

import android.app.Activity;

public class UnityPlayer {
    public static Activity currentActivity;
}
