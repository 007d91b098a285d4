// Stand-in for the ad service's banner view: the ad service is not rebuilt here. It takes the
// place the layout gives it and loads no ad.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * Extends a plain View, whereas the real AdView is a ViewGroup through BaseAdView.
 */
public class AdView extends View {
    /**
     * attrs is passed on without reading adSize or adUnitId, which the real view takes from XML.
     */
    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void loadAd(AdRequest request) {
        // No ad service: nothing is fetched or shown.
    }
}
