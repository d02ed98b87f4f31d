package com.welranix.gamehdsdk.hippo;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import usb.TagReader;

/**
 * A Java app's use of the reader SDK through SdkManager, with the reader stand-in.
 * Run: mvn -B test -Dtest=ReaderExample
 */
@RunWith(RobolectricTestRunner.class)
public class ReaderExample {

    @Test
    public void run() throws InterruptedException {
        Application context = RuntimeEnvironment.getApplication();
        TagReader reader = new TagReader();
        Events events = new Events();
        SdkManager sdk = SdkManager.getInstance();

        reader.plugIn(context);
        sdk.setEventListener(events);
        System.out.println("start: " + sdk.start(context));
        // the system asks the user, who allows the reader: it opens
        shadowOf(Looper.getMainLooper()).idle();

        reader.placeTag();
        System.out.println(events.next());
        sdk.write(new byte[] {1, 2, 3, 4, 5}, 4, 5);
        System.out.println(events.next());
        sdk.read(4, 5);
        System.out.println(events.next());
        reader.removeTag();
        System.out.println(events.next());
        sdk.read(4, 5);
        System.out.println(events.next());
        reader.unplug(context);
        System.out.println(events.next());
        reader.plugIn(context);
        System.out.println(events.next());
        sdk.stop();
        System.out.println("stopped: read " + sdk.read(4, 5));
    }
}
