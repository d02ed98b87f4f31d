/*
 * Checks SdkManager against a TagReader plugged into the Robolectric application, with Events
 * recording what the listener receives. SdkManager.getInstance() gives every test the same object,
 * while each test plugs in a new TagReader with a device address of its own. Results of read and
 * write come back as "data" events rather than return values. So each step waits on events.next(),
 * which idles the main looper for up to 5 seconds until an event arrives.
 */
package com.welranix.gamehdsdk.hippo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.hardware.usb.UsbManager;
import android.os.Looper;

import com.welranix.gamehdsdk.manager.ReaderManager;
import com.welranix.gamehdsdk.reader.UsbReader;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import usb.TagReader;

@RunWith(RobolectricTestRunner.class)
public class SdkManagerTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final TagReader reader = new TagReader();
    private final Events events = new Events();
    private final SdkManager sdk = SdkManager.getInstance();

    @Before
    public void start() {
        reader.plugIn(app);
        sdk.setEventListener(events);
        assertTrue(sdk.start(app));
        // Runs the permission answer that start() leaves on the main looper, which opens the
        // reader; readBeforePermissionIsGrantedReturnsFalse shows that reads fail until it has
        // run.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void startOpensThePluggedInReader() {
        assertTrue(app.getSystemService(UsbManager.class).hasPermission(reader.getDevice()));
        // read returns true here although no tag is on: it only tells whether the request could be
        // made, and the missing tag arrives later as "data 3000".
        assertTrue(sdk.read(4, 4));
    }

    @Test
    public void unplugAndPlugInGiveReaderStatesAndStopStillEndsReceivers() throws Exception {
        reader.unplug(app);
        // Unplugging reports reader state 3 and plugging back in reports 2; stop() afterwards must
        // still leave no receiver registered.
        assertEquals("reader 3", events.next());
        reader.plugIn(app);
        assertEquals("reader 2", events.next());
        sdk.stop();
        assertTrue(shadowOf(app).getRegisteredReceivers().isEmpty());
    }

    @Test
    public void readerStartedAgainAfterCloseOpensWithNewRequests() throws Exception {
        // Takes ReaderManager's private static mReader by reflection to close and start it
        // directly; the later "tag 0" shows the restarted reader still receives reports.
        UsbReader usbReader = ReflectionHelpers.getStaticField(ReaderManager.class, "mReader");
        reader.placeTag();
        assertEquals("tag 1", events.next());
        usbReader.close();
        usbReader.start();
        shadowOf(Looper.getMainLooper()).idle();
        reader.removeTag();
        assertEquals("tag 0", events.next());
    }

    @Test
    public void tagPlacedAndRemoved() throws Exception {
        reader.placeTag();
        assertEquals("tag 1", events.next());
        reader.removeTag();
        assertEquals("tag 0", events.next());
    }

    @Test
    public void readGivesWhatWasWrittenInWholePages() throws Exception {
        reader.placeTag();
        assertEquals("tag 1", events.next());
        assertTrue(sdk.write(new byte[] {1, 2, 3, 4, 5}, 4, 5));
        assertEquals("data 2000", events.next());
        assertTrue(sdk.read(4, 5));
        // Five bytes written to pages 4 and 5 read back as two whole pages, zero-padded to eight
        // bytes.
        assertEquals("data 0102030405000000", events.next());
    }

    @Test
    public void noTagGives3000() throws Exception {
        sdk.read(4, 5);
        assertEquals("data 3000", events.next());
        sdk.write(new byte[] {1}, 4, 4);
        assertEquals("data 3000", events.next());
    }

    @Test
    public void stopEndsReadWriteReceiversAndTheWaiterThread() throws Exception {
        // The thread is read from mReader's "thread" field before stop(), so it can still be
        // joined afterwards.
        Thread waiter = ReflectionHelpers.getField(
                ReflectionHelpers.getStaticField(ReaderManager.class, "mReader"), "thread");
        reader.placeTag();
        assertEquals("tag 1", events.next());
        sdk.stop();
        assertFalse(sdk.read(4, 5));
        assertFalse(sdk.write(new byte[] {1}, 4, 4));
        assertTrue(shadowOf(app).getRegisteredReceivers().isEmpty());
        waiter.join(5000);
        assertFalse(waiter.isAlive());
    }

    @Test
    public void readBeforePermissionIsGrantedReturnsFalse() {
        sdk.stop();
        assertTrue(sdk.start(app));
        // the user's answer still waits on the main looper
        assertFalse(sdk.read(4, 5));
    }

    @Test
    public void unplugAfterASecondStartAndStopDoesNotCrash() {
        // A second start() on an already started SdkManager, then stop(); the test passes when the
        // unplug and its broadcast throw nothing.
        sdk.start(app);
        sdk.stop();
        reader.unplug(app);
        shadowOf(Looper.getMainLooper()).idle();
    }
}
