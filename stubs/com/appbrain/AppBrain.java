// Plain stand-in for the AppBrain SDK, an ad service that these machines can't reach. The settings
// that AppBrain's server would send are read from the app's SharedPreferences file "appbrain", empty
// until something puts a value there; no interstitial is shown.
package com.appbrain;

import android.content.Context;
import android.util.Log;

public class AppBrain {

    private static Context appContext;

    public static void init(Context context) {
        appContext = context.getApplicationContext();
    }

    public static Settings getSettings() {
        return new Settings();
    }

    public static Ads getAds() {
        return new Ads();
    }

    public static class Settings {

        public String get(String key) {
            return appContext.getSharedPreferences("appbrain", Context.MODE_PRIVATE).getString(key, null);
        }
    }

    public static class Ads {

        public boolean maybeShowInterstitial(Context context) {
            Log.i("AppBrain", "interstitial asked for; none is shown here");
            return false;
        }
    }
}
