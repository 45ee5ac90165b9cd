// Stand-in for the store's connection listener.
package q;

import com.android.billingclient.api.d_2;

public interface a_2 {
    void a(d_2 billingResult);

    void onBillingServiceDisconnected();
}
