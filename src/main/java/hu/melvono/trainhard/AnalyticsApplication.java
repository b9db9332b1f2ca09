package hu.melvono.trainhard;

import android.app.Application;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;

public class AnalyticsApplication extends Application {

	private Tracker tracker;

	/**
	 * Makes the tracker on the first call and returns that same tracker after.
	 */
	synchronized public Tracker getDefaultTracker() {
		if (tracker == null) {
			tracker = GoogleAnalytics.getInstance(this).newTracker(getString(R.string.ga_trackingId));
		}
		return tracker;
	}
}
