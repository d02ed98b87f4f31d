/*
 * Forwards reader events to Unity by logging each one and calling UnitySendMessage on the game
 * object named SdkManager. The event name is the method, and the string argument is either a
 * decimal state code or the received bytes as hex text.
 */
package com.welranix.gamehdsdk.interceptor;

import com.welranix.gamehdsdk.utils.Utils;
import com.unity3d.player.UnityPlayer;

public class UnityInterceptor implements Interceptor {

    /**
     * Must match the name of the receiving object in the Unity scene.
     */
    private static final String UNITY_OBJECT_NAME = "SdkManager";

    @Override
    public void onReaderStateChange(int state) {
        String data = String.valueOf(state);
        Utils.Log("onReaderStateChange:" + data);
        UnityPlayer.UnitySendMessage(UNITY_OBJECT_NAME, "onReaderStateChange", data);
    }

    @Override
    public void onTagStateChange(int state) {
        String data = String.valueOf(state);
        Utils.Log("onTagStateChange:" + data);
        UnityPlayer.UnitySendMessage(UNITY_OBJECT_NAME, "onTagStateChange", data);
    }

    @Override
    public void onRecvData(byte[] data) {
        String res = Utils.toHexString(data);
        Utils.Log("onRecvData:" + res);
        UnityPlayer.UnitySendMessage(UNITY_OBJECT_NAME,
                "onRecvData", res);
    }
}
