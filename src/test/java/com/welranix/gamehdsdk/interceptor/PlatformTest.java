/*
 * Checks that Platform maps names to RuntimePlatform values, and that a Unity registration sends
 * reader events out through UnitySendMessage, which logs each one under the tag "Unity".
 */
package com.welranix.gamehdsdk.interceptor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.welranix.gamehdsdk.interceptor.Platform.RuntimePlatform;
import com.welranix.gamehdsdk.manager.ReaderManager;
import com.zendanix.zjth.MainActivityTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import usb.TagReader;

@RunWith(RobolectricTestRunner.class)
public class PlatformTest {

    @Test
    public void namesGiveTheirPlatformAndUnknownGivesJava() {
        String[] names = {"Java", "Hippo", "Native", "Unity", "Cocos2d", "Html5"};
        // The names follow the order of RuntimePlatform.values(), so index i pairs each name with
        // its constant; an unknown name such as "Flash" gives JAVA.
        for (int i = 0; i < names.length; i++) {
            Platform.setPlatform(names[i]);
            assertEquals(RuntimePlatform.values()[i], Platform.platform());
        }
        Platform.setPlatform("Flash");
        assertEquals(RuntimePlatform.JAVA, Platform.platform());
    }

    @Test
    public void unityGetsReaderEventsThroughUnitySendMessage() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        TagReader reader = new TagReader();
        reader.plugIn(app);
        ReaderManager.registerPlatform("Unity");
        ReaderManager.start(app);
        shadowOf(Looper.getMainLooper()).idle();
        reader.placeTag();
        // unityReceived polls the log for up to 5 seconds rather than checking once.
        assertTrue(MainActivityTest.unityReceived("SdkManager.onTagStateChange(1)"));
    }
}
