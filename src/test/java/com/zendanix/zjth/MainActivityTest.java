/*
 * Checks MainActivity after launch and in the calls the game's Unity side makes: login, payment,
 * pay code checks, manifest metadata and quitting. Results meant for the game are looked up as
 * UnitySendMessage lines in the "Unity" log, and messages to the player through ShadowToast.
 */
package com.zendanix.zjth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.media.AudioManager;
import android.os.Looper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private MainActivity activity;

    @Before
    public void launch() {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /** Whether UnitySendMessage sent this line within 5 seconds: reader events come from its thread. */
    public static boolean unityReceived(String line) throws InterruptedException {
        // 500 rounds of 10 ms give the 5 seconds; each pass scans every "Unity" line logged so
        // far, so a line that an earlier step sent also counts.
        for (int i = 0; i < 500; i++) {
            for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Unity")) {
                if (item.msg.equals(line)) {
                    return true;
                }
            }
            Thread.sleep(10);
        }
        return false;
    }

    @Test
    public void launchStartsUpdatesAndLeavesMusicOn() {
        AudioManager am = activity.getSystemService(AudioManager.class);
        assertFalse(am.isStreamMute(AudioManager.STREAM_MUSIC));
        // UpdateService.start writes this log line, so a non-empty list shows that launch started
        // the update service.
        assertFalse(ShadowLog.getLogsForTag("UpdateService").isEmpty());
    }

    @Test
    public void doLoginTellsPayManager() throws Exception {
        activity.DoLogin();
        assertTrue(unityReceived("PayManager.LoginResult(1)"));
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("登录成功"));
    }

    @Test
    public void unpaidPayPriceSendsTheErrorCode() throws Exception {
        activity.PayPrice("gem");
        // 1001 is BillingSDK.ERROR_NOT_PAID, which startPay reports for every tool name.
        assertTrue(unityReceived("PayManager.PayResult(1001)"));
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("支付失败！代码：1001"));
    }

    @Test
    public void payCodeAvailability() {
        assertEquals(1, activity.IsPayCodeAvaliable("gem"));
        assertEquals(0, activity.IsPayCodeAvaliable(""));
    }

    @Test
    public void metaDataFromTheManifest() {
        assertEquals("official", activity.GetMetaData("CHANNEL"));
        // A key absent from the manifest's meta-data gives null, not an exception.
        assertNull(activity.GetMetaData("NO_SUCH_KEY"));
    }

    @Test
    public void quitGameCancelledKeepsRunning() {
        activity.QuitGame();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // The dialog's button dismisses it through a message on the main looper, so the looper is
        // idled before isShowing is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
        assertFalse(activity.isFinishing());
    }
}
