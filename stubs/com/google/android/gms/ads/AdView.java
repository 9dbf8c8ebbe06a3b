// Stand-in for Google Mobile Ads' AdView: an empty banner view that never loads an ad.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class AdView extends View {

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Does nothing: no ad is loaded. */
    public void loadAd(AdRequest request) {
    }

    /** Does nothing: the listener would never be called. */
    public void setAdListener(AdListener listener) {
    }
}
