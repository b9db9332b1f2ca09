/*
 * Checks the first start of TrainHardActivity: the database is seeded, the four spinners are
 * filled, Start is enabled, an ad banner is added and the main screen hit reaches the tracker log.
 * A second test shows which banner the adtype setting selects.
 */
package hu.melvono.trainhard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.widget.LinearLayout;
import android.widget.Spinner;

import com.appbrain.AppBrainBanner;
import com.google.android.gms.ads.AdView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.text.DecimalFormatSymbols;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

	@Test
	public void firstStartSeedsTheDatabaseAndFillsTheSpinners() {
		TrainHardActivity activity = Robolectric.buildActivity(TrainHardActivity.class).setup().get();

		Spinner work = activity.findViewById(R.id.spinnerSetWorkTime);
		Spinner rest = activity.findViewById(R.id.spinnerSetRestingTime);
		Spinner warmup = activity.findViewById(R.id.spinnerWarmup);
		Spinner rounds = activity.findViewById(R.id.spinnerRounds);
		// Lengths are listed longest first: work from 5 min. down to 30 sec., and rest starting at
		// 1 min. 40 sec.
		assertEquals(10, work.getCount());
		assertEquals("5 min. ", work.getItemAtPosition(0));
		assertEquals("30 sec. ", work.getItemAtPosition(9));
		assertEquals(10, rest.getCount());
		assertEquals("1 min. 40 sec. ", rest.getItemAtPosition(0));
		assertEquals("30 sec.", warmup.getItemAtPosition(0));
		assertEquals("0 sec.", warmup.getItemAtPosition(6));
		assertEquals("30", rounds.getItemAtPosition(0));
		// Rounds count down from 30, and the default choice is the locale's infinity sign from
		// DecimalFormatSymbols rather than a number.
		assertEquals(new DecimalFormatSymbols().getInfinity(), rounds.getSelectedItem());
		assertTrue(activity.findViewById(R.id.buttonStart).isEnabled());
		assertTrue(((LinearLayout) activity.findViewById(R.id.linearLayoutBanners)).getChildAt(0) instanceof AdView);
		// The first Tracker log line is the screen view hit, with the screen name Main Activity.
		assertTrue(ShadowLog.getLogsForTag("Tracker").get(0).msg.contains("screenName=Main Activity"));
	}

	@Test
	public void adtypeZeroPutsTheAppBrainBannerInPlaceOfTheAdView() {
		// Writing adtype 0 to the appbrain preferences before the activity starts makes the banner
		// row hold a single AppBrainBanner instead of an AdView.
		RuntimeEnvironment.getApplication().getSharedPreferences("appbrain", Context.MODE_PRIVATE)
				.edit().putString("adtype", "0").commit();
		TrainHardActivity activity = Robolectric.buildActivity(TrainHardActivity.class).setup().get();

		LinearLayout banners = activity.findViewById(R.id.linearLayoutBanners);
		assertEquals(1, banners.getChildCount());
		assertTrue(banners.getChildAt(0) instanceof AppBrainBanner);
	}
}
