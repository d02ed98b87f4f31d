// Stand-in for the Unity engine, which is not rebuilt here: UnitySendMessage writes one logcat
// line "object.method(arg)" (tag "Unity"), what the game's scene would receive.
package com.unity3d.player;

import android.util.Log;

public class UnityPlayer {

    public static void UnitySendMessage(String gameObject, String method, String arg) {
        Log.i("Unity", gameObject + "." + method + "(" + arg + ")");
    }
}
