// Plain stand-in for AdMob's ad request, an ad service that these machines can't reach.
package com.google.android.gms.ads;

public class AdRequest {

    public static class Builder {

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
