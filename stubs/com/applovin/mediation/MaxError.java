// Stand-in for AppLovin MAX's error: the stand-in network reports no detail.
package com.applovin.mediation;

/**
 * Lacks MAX's getCode() and getMessage().
 */
public class MaxError {
}
