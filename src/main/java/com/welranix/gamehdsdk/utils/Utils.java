package com.welranix.gamehdsdk.utils;

import android.util.Log;

public class Utils {

    private static final String TAG = "gamehdsdk";

    public static void Log(String msg) {
        Log.d(TAG, msg);
    }

    /**
     * Two hex digits a byte, no separators: Parser.toByteArray reads it back.
     */
    public static String toHexString(byte[] data) {
        StringBuilder sb = new StringBuilder();
        for (byte b : data) {
            sb.append(String.format("%02X", b & 0xFF));
        }
        return sb.toString();
    }
}
