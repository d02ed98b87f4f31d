/*
 * Callback contract receiving tag state, reader state and decoded data events.
 */
package com.welranix.gamehdsdk.hippo;

public interface EventListener {

    public void onTagStateChange(int state);

    public void onReaderStateChange(int state);

    public void onRecvData(byte[] data);
}
