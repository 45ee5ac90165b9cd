// Stand-in for the store's consume listener.
package q;

import com.android.billingclient.api.d_2;

public interface c_2 {
    void a(d_2 billingResult, String purchaseToken);
}
