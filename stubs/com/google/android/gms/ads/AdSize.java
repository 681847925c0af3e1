// Stand-in for the ad SDK (not served by the registries here): the banner size.
package com.google.android.gms.ads;

public class AdSize {

    /**
     * Has no width or height, unlike the SDK's 320x50 dp banner.
     */
    public static final AdSize BANNER = new AdSize();
}
