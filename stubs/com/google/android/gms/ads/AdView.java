// Plain stand-in for AdMob's banner view, an ad service that these machines can't reach: the layouts
// hold it, and it takes the request and shows no ad.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

public class AdView extends View {

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void loadAd(AdRequest request) {
        Log.i("AdView", "AdMob banner requested; no ad is shown here");
    }
}
