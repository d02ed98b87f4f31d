package com.welranix.gamehdsdk.hippo;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.welranix.gamehdsdk.utils.Utils;

import java.util.ArrayList;
import java.util.List;

/**
 * A Java app's EventListener that keeps its events in order, for the tests and ReaderExample.
 */
public class Events implements EventListener {

    private final List<String> events = new ArrayList<String>();
    private int taken;

    public void onTagStateChange(int state) {
        events.add("tag " + state);
    }

    public void onReaderStateChange(int state) {
        events.add("reader " + state);
    }

    public void onRecvData(byte[] data) {
        events.add("data " + Utils.toHexString(data));
    }

    /**
     * The next event, or "none" after 5 seconds. Events come from the reader's thread through the
     * main looper, which runs while this waits.
     */
    public String next() throws InterruptedException {
        long deadline = System.currentTimeMillis() + 5000;
        shadowOf(Looper.getMainLooper()).idle();
        while (taken == events.size() && System.currentTimeMillis() < deadline) {
            Thread.sleep(5);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return taken < events.size() ? events.get(taken++) : "none";
    }
}
