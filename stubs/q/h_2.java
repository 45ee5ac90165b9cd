// Stand-in for the store's purchases-updated listener.
package q;

import com.android.billingclient.api.d_2;

import java.util.List;

public interface h_2 {
    void a(d_2 billingResult, List list);
}
