/*
 * Builds MainActivity with Robolectric and prints what each call from the game's Unity side gives,
 * asserting nothing. Setting ShadowLog.stream sends logcat to standard output, so lines such as
 * those from UnitySendMessage appear among the prints. The second half plugs a TagReader into the
 * activity, registers the Unity platform, starts ReaderManager and idles the main looper. It then
 * places a tag, writes one page and reads it back.
 */
package com.zendanix.zjth;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;

import com.welranix.gamehdsdk.manager.ReaderManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import usb.TagReader;

/**
 * The host's part for the game: Android starts MainActivity, then the calls a Unity script makes,
 * to the game and to the tag reader (the stand-in in stubs/test/usb).
 * Run: mvn -B test -Dtest=GameExample
 */
@RunWith(RobolectricTestRunner.class)
public class GameExample {

    @Test
    public void run() throws InterruptedException {
        ShadowLog.stream = System.out;
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

        System.out.println("GetMetaData(CHANNEL) = " + activity.GetMetaData("CHANNEL"));
        System.out.println("GetMetaData(VERSION) = " + activity.GetMetaData("VERSION"));
        System.out.println("IsPayCodeAvaliable(001) = " + activity.IsPayCodeAvaliable("001"));
        System.out.println("IsPayCodeAvaliable() = " + activity.IsPayCodeAvaliable(""));

        activity.DoLogin();
        System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
        activity.PayPrice("钻石");
        System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
        activity.PayPrice("金币");
        System.out.println("toast: " + ShadowToast.getTextOfLatestToast());

        activity.QuitGame();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        System.out.println("QuitGame asks: " + dialog.isShowing() + ", cancel");
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        System.out.println("still running: " + !activity.isFinishing());

        // The reader, as the game's Unity scripts drive it: events come back to SdkManager.
        TagReader reader = new TagReader();
        reader.plugIn(activity);
        ReaderManager.registerPlatform("Unity");
        ReaderManager.start(activity);
        shadowOf(Looper.getMainLooper()).idle();
        reader.placeTag();
        // unityReceived serves only to wait up to 5 seconds for each line, so that the next call
        // comes after the event before it; its result is not printed.
        MainActivityTest.unityReceived("SdkManager.onTagStateChange(1)");
        // Pages 8 to 8 are one page, so the four bytes fill it and the read gives them back
        // unpadded.
        ReaderManager.write(new byte[] {7, 7, 7, 7}, 8, 8);
        MainActivityTest.unityReceived("SdkManager.onRecvData(2000)");
        ReaderManager.read(8, 8);
        MainActivityTest.unityReceived("SdkManager.onRecvData(07070707)");
        ReaderManager.stop();
    }
}
