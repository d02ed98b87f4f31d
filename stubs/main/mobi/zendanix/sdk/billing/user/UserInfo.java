// Stand-in for the signed-in user of the billing SDK (the maker's SDK is not served).
package mobi.zendanix.sdk.billing.user;

public class UserInfo {

    private final String id;

    public UserInfo(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }
}
