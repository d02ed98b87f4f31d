// Stand-in for the billing SDK's payment callback (the maker's SDK is not served).
package mobi.zendanix.sdk.billing;

public interface BillingSDKListener {

    void onTransactionFinished(PaymentMethod paymentMethod, String message, double amount);

    void onTransactionError(int errorCode, String message);
}
