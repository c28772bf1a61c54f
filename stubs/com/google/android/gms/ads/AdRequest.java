// Stand-in for Google Mobile Ads' AdRequest, an ad service that is not rebuilt here. A request
// that carries nothing, built as MainActivity builds it; no ad is ever fetched with it.
package com.google.android.gms.ads;

public final class AdRequest {

    public static final String DEVICE_ID_EMULATOR = "emulator";

    private AdRequest() {
    }

    public static final class Builder {

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
