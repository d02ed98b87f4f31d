/*
 * Callback contract that forwards reader, tag and data events to a runtime.
 */
package com.welranix.gamehdsdk.interceptor;

public interface Interceptor {

    public void onTagStateChange(int state);

    public void onReaderStateChange(int state);

    public void onRecvData(byte[] data);
}
