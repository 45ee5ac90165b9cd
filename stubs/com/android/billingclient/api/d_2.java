// Stand-in for the store's billing result: b() is the response code (0 OK, 1 user canceled,
// -1 service disconnected, 8 item not owned).
package com.android.billingclient.api;

public class d_2 {
    private final int responseCode;

    public d_2(int responseCode) { this.responseCode = responseCode; }

    public int b() { return responseCode; }

    @Override
    public String toString() { return "responseCode " + responseCode; }
}
