/*
 * Bridges ReaderManager events back to app code through a broadcast. start selects the Hippo
 * platform, registers a package-local receiver and starts the reader. HippoInterceptor's
 * broadcasts then arrive in DataReceiver, which turns them back into EventListener calls. Reads
 * and writes pass straight through to ReaderManager, and their results return later along the same
 * broadcast path. Calls must come in order: setEventListener before events arrive, and start
 * before stop.
 */
package com.welranix.gamehdsdk.hippo;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;

import com.welranix.gamehdsdk.manager.Parser;
import com.welranix.gamehdsdk.manager.ReaderManager;

public class SdkManager {

    private static final String ACTION = "SdkManager";

    private EventListener mListener = null;
    private Context mContext;
    private static SdkManager mSdkManager;
    private DataReceiver receiver;

    public static SdkManager getInstance() {

        // Lazily creates one shared instance, so every caller gets the same listener and receiver.
        return (mSdkManager == null) ? (mSdkManager = new SdkManager()) : mSdkManager;
    }

    public boolean start(Context context) {
        mContext = context;

        // This must precede ReaderManager.start, which picks its interceptor from the platform
        // recorded here.
        registerPlatform("Hippo");
        registerDataReceiver(context);

        return ReaderManager.start(context);
    }

    public boolean write(byte[] data, int startPage, int endPage) {
        return ReaderManager.write(data, startPage, endPage);
    }

    public boolean read(int startPage, int endPage) {
        return ReaderManager.read(startPage, endPage);
    }

    public void stop() {
        // Relies on start having set mContext and receiver, so stop must follow start.
        mContext.unregisterReceiver(receiver);
        ReaderManager.stop();
    }

    public void setEventListener(EventListener listener) {
        mListener = listener;
    }

    private void registerPlatform(String platform) {
        ReaderManager.registerPlatform(platform);
    }

    private void registerDataReceiver(Context context) {
        receiver = new DataReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction(ACTION);
        // The export flag is passed only from API 33, where that registerReceiver overload exists.
        if (Build.VERSION.SDK_INT >= 33) {
            context.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            context.registerReceiver(receiver, filter);
        }
    }

    private class DataReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals(ACTION)) {
                String data = intent.getStringExtra("data");
                // The strings 0 to 3 carry the state codes sent by HippoInterceptor, and any other
                // string is hex payload. mListener is called without a check, so it must be set
                // before events arrive.
                if (data.equals("0")) {
                    mListener.onTagStateChange(ReaderManager.TAG_DETACHED);
                } else if (data.equals("1")) {
                    mListener.onTagStateChange(ReaderManager.TAG_ATTACHED);
                } else if (data.equals("2")) {
                    mListener.onReaderStateChange(ReaderManager.READER_ATTACHED);
                } else if (data.equals("3")) {
                    mListener.onReaderStateChange(ReaderManager.READER_DETACHED);
                } else {
                    mListener.onRecvData(Parser.toByteArray(data));
                }
            }
        }
    }
}
