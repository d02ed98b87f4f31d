// Stand-in for the billing SDK's exit confirmation callback (the maker's SDK is not served).
package mobi.zendanix.sdk.billing.exit;

public interface ExitListener {

    void onConfirmExit();

    void onCancelExit();
}
