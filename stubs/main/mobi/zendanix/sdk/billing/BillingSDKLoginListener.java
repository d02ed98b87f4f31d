// Stand-in for the billing SDK's sign-in callback (the maker's SDK is not served).
package mobi.zendanix.sdk.billing;

import mobi.zendanix.sdk.billing.user.UserInfo;

public interface BillingSDKLoginListener {

    void onLoginSuccess(UserInfo userInfo);

    void onLoginFail(int errorCode, String message);
}
