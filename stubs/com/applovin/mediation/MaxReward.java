// Stand-in for AppLovin MAX's reward: the stand-in network grants no amount of its own.
package com.applovin.mediation;

/**
 * Lacks MAX's getAmount() and getLabel().
 */
public class MaxReward {
}
