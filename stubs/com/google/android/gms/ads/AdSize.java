// Stand-in for Google Mobile Ads' AdSize, an ad service that is not rebuilt here. Only the BANNER
// size that MainActivity asks for.
package com.google.android.gms.ads;

public final class AdSize {

    /**
     * Carries no width or height here, while the library's BANNER is 320 by 50 dp.
     */
    public static final AdSize BANNER = new AdSize();

    private AdSize() {
    }
}
