// Stand-in for Unity Ads' show options: the game sets none.
package com.unity3d.ads;

public class UnityAdsShowOptions {
}
