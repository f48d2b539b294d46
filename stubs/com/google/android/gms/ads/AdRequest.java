/*
 * Stand-in for Google Play services' ad request (com.google.android.gms.ads.AdRequest), which is
 * not served as a jar. It carries nothing; the stand-in AdView loads no ad.
 */
package com.google.android.gms.ads;

public class AdRequest {

    private AdRequest() {
    }

    public static class Builder {

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
