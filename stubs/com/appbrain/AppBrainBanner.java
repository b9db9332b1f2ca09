// Plain stand-in for the AppBrain banner, an ad service that these machines can't reach: a view that
// takes the request and shows no ad.
package com.appbrain;

import android.content.Context;
import android.util.Log;
import android.view.View;

public class AppBrainBanner extends View {

    public AppBrainBanner(Context context) {
        super(context);
    }

    public void requestAd() {
        Log.i("AppBrainBanner", "AppBrain banner requested; no ad is shown here");
    }
}
