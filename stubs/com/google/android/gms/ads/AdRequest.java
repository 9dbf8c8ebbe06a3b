// Stand-in for Google Mobile Ads' AdRequest: an empty request; the stand-in ad service never loads an ad.
package com.google.android.gms.ads;

public final class AdRequest {

    AdRequest() {
    }

    public static final class Builder {

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
