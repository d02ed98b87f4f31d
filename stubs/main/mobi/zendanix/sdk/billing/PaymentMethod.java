// Stand-in for the billing SDK's payment method (the maker's SDK is not served). The stand-in
// takes no payment, so it names none.
package mobi.zendanix.sdk.billing;

public enum PaymentMethod {
}
