// Stand-in for Google Mobile Ads' AdView, an ad service that is not rebuilt here. It is an empty
// View with only the members MainActivity calls: it fetches nothing and shows no ad.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class AdView extends View {

    public AdView(Context context) {
        super(context);
    }

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAdUnitId(String adUnitId) {
    }

    public void setAdSize(AdSize adSize) {
    }

    public void loadAd(AdRequest request) {
    }

    /**
     * Empty here, while the library's pause and destroy stop and release the loaded ad.
     */
    public void pause() {
    }

    public void destroy() {
    }
}
