package com.zendanix.zjth;

import android.app.AlertDialog;
import android.content.DialogInterface;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

/**
 * The host's part for the game: Android starts MainActivity, then the calls a Unity script makes.
 * Run: mvn -B test -Dtest=GameExample
 */
@RunWith(RobolectricTestRunner.class)
public class GameExample {

    @Test
    public void run() {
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
    }
}
