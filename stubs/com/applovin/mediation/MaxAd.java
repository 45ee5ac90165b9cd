// Stand-in for AppLovin MAX's ad: one impression of the stand-in network (see MaxRewardedAd).
package com.applovin.mediation;

import java.util.UUID;

public class MaxAd {
    private final String adUnitId;
    private final double revenue;
    private final String creativeId = UUID.randomUUID().toString();

    public MaxAd(String adUnitId, double revenue) {
        this.adUnitId = adUnitId;
        this.revenue = revenue;
    }

    public double getRevenue() { return revenue; }
    /**
     * This stub gives a fixed name for every ad, whereas MAX reports the network that served the
     * ad.
     */
    public String getNetworkName() { return "AppLovin"; }
    public String getNetworkPlacement() { return adUnitId; }
    public String getAdUnitId() { return adUnitId; }
    public String getCreativeId() { return creativeId; }
    public String getPlacement() { return null; }
    public MaxAdFormat getFormat() { return MaxAdFormat.REWARDED; }
}
