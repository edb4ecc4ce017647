/* Stand-in for the Facebook Audience Network SDK (an ad service, not rebuilt): no network, no real ads. */
package com.facebook.ads;

public class AdSettings {
    /** No real ads are served, so there is no test device to mark. */
    public static void addTestDevice(String deviceIdHash) {
    }
}
