/*
 * Turns reader callbacks into broadcasts restricted to this package with action SdkManager. The
 * data extra carries state codes as decimal strings and received bytes as hex text, which
 * SdkManager's receiver decodes.
 */
package com.welranix.gamehdsdk.interceptor;

import android.content.Context;
import android.content.Intent;

import com.welranix.gamehdsdk.utils.Utils;

public class HippoInterceptor implements Interceptor {

    private static final String ACTION = "SdkManager";

    /**
     * Static and set by ReaderManager.initPlatform; sendData needs it before the first event.
     */
    public static Context mContext;

    @Override
    public void onReaderStateChange(int state) {
        sendData(String.valueOf(state));
    }

    @Override
    public void onTagStateChange(int state) {
        sendData(String.valueOf(state));
    }

    @Override
    public void onRecvData(byte[] data) {
        sendData(Utils.toHexString(data));
    }

    private void sendData(String data) {
        Intent intent = new Intent();
        intent.setAction(ACTION);
        intent.setPackage(mContext.getPackageName());
        intent.putExtra("data", data);
        mContext.sendBroadcast(intent);
    }
}
