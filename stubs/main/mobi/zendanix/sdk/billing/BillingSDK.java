// Stand-in for the maker's billing and sign-in SDK, which is not served. Only the members the game
// calls: sign-in gives a guest, payment always answers unpaid, exit asks in a plain dialog.
package mobi.zendanix.sdk.billing;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.Toast;

import mobi.zendanix.sdk.billing.exit.ExitListener;
import mobi.zendanix.sdk.billing.user.UserInfo;

public class BillingSDK {

    /** The error code of a payment that was not made. */
    public static final int ERROR_NOT_PAID = 1001;

    private static BillingSDK instance;

    private Context context;
    private String gameName;

    public static BillingSDK getInstance(Context context) {
        if (instance == null) {
            instance = new BillingSDK();
        }
        instance.context = context;
        return instance;
    }

    public void setGameName(String gameName) {
        this.gameName = gameName;
    }

    public void setServicePhone(String servicePhone) {
    }

    public void init(Activity activity) {
    }

    public boolean isSoundEnabled() {
        return true;
    }

    public void makeToast(String text) {
        Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
    }

    public void doLogin(Activity activity, BillingSDKLoginListener listener) {
        listener.onLoginSuccess(new UserInfo("guest"));
    }

    public void startPay(Activity activity, String toolName, BillingSDKListener listener) {
        listener.onTransactionError(ERROR_NOT_PAID, "no payment made for " + toolName);
    }

    public boolean isPayCodeAvaliable(String payCode) {
        return payCode != null && !payCode.isEmpty();
    }

    public void onExit(Activity activity, final ExitListener listener) {
        new AlertDialog.Builder(activity)
                .setTitle(gameName)
                .setMessage("确定退出游戏吗？")
                .setPositiveButton("退出", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        listener.onConfirmExit();
                    }
                })
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        listener.onCancelExit();
                    }
                })
                .show();
    }

    public void exit(Activity activity) {
    }

    public void onResume(Activity activity) {
    }

    public void onPause(Activity activity) {
    }

    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
    }
}
