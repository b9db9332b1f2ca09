/*
 * Drives whole training sessions on TrainHardActivity by clicking its buttons and moving the main
 * looper's clock ahead, then checks the counter text, round title, background drawable and which
 * sounds played. setUp hooks ShadowMediaPlayer so that every sound the activity loads is recorded
 * by its data source and reported as 600 ms long, and timesPlayed counts those records per raw
 * resource. Spinner positions are chosen before Start, and times are traced second by second: 30 s
 * of work shows 00:04 after 26 s of idling.
 */
package hu.melvono.trainhard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Color;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SessionTest {

	/**
	 * Filled by the media info provider for each source loaded; JUnit makes a new instance per
	 * test, so the counts start at zero in every test.
	 */
	private final List<DataSource> played = new ArrayList<DataSource>();
	private TrainHardActivity activity;
	private Button start;
	private TextView counter;

	@Before
	public void setUp() {
		// The host's part: tell ShadowMediaPlayer how long each sound is, and note which was played.
		ShadowMediaPlayer.setMediaInfoProvider(source -> {
			played.add(source);
			// Every sound gets a 600 ms duration and no preparation delay.
			return new ShadowMediaPlayer.MediaInfo(600, 0);
		});
		activity = Robolectric.buildActivity(TrainHardActivity.class).setup().get();
		start = activity.findViewById(R.id.buttonStart);
		counter = activity.findViewById(R.id.textViewCounter);
	}

	private void select(int spinner, int position) {
		((Spinner) activity.findViewById(spinner)).setSelection(position);
	}

	private void idle(long millis) {
		// Runs every main-looper task that falls due within the span, which is how the counter's
		// ticks and round changes happen without real waiting.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	private int timesPlayed(int sound) {
		// Counts only loads whose source equals the android.resource URI built from the app's
		// package and this raw id.
		return Collections.frequency(played,
				DataSource.toDataSource("android.resource://hu.melvono.trainhard/" + sound));
	}

	private String text(int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	private int background() {
		// Reads which drawable resource the main layout's background was made from, so the colour
		// phases can be compared by id.
		return shadowOf(activity.findViewById(R.id.relativeLayoutMain).getBackground()).getCreatedFromResId();
	}

	@Test
	public void startRunsTheWarmupOnTheRestTimerThenWork() {
		start.performClick();

		assertEquals(View.GONE, activity.findViewById(R.id.relativeLayoutSpinners).getVisibility());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.relativeLayoutInfoTexts).getVisibility());
		// Default lengths: work 5 min. and rest 1 min. 40 sec.
		assertEquals("5 min.  / 1 min. 40 sec. ", text(R.id.textViewRoundDetails));
		assertEquals("Round Warmup", text(R.id.textViewRound));
		assertTrue(activity.findViewById(R.id.buttonReset).isEnabled());
		assertEquals(1, timesPlayed(R.raw.single_gong));
		boolean sentSession = false;
		// Tracker hits are logged under this tag together with the tracker's set values; rest=100
		// and work=300 match the default lengths in seconds.
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Tracker")) {
			sentSession |= item.msg.contains("rest=100, round=0") && item.msg.contains("work=300");
		}
		assertTrue(sentSession);

		// The 30 s warmup runs first: after 3 s it shows 00:27 on the yellow gradient with black
		// digits.
		idle(3000);
		assertEquals("00:27", counter.getText().toString());
		assertEquals(R.drawable.main_gradient_yellow, background());
		assertEquals(Color.BLACK, counter.getCurrentTextColor());

		// 27 s more end the warmup, so Round 1 begins with a second single gong; 3 s into 300 s of
		// work the counter reads 04:57 on the work gradient with white digits.
		idle(27000);
		assertEquals("Round 1.", text(R.id.textViewRound));
		assertEquals(2, timesPlayed(R.raw.single_gong));
		idle(3000);
		assertEquals("04:57", counter.getText().toString());
		assertEquals(R.drawable.main_gradient, background());
		assertEquals(Color.WHITE, counter.getCurrentTextColor());
	}

	@Test
	public void roundsAlternateWorkAndRestAndTheSessionEndsByItself() {
		// Work 30 s, rest 10 s, no warmup and two rounds, so the session lasts 30 + 10 + 30 = 70
		// s.
		select(R.id.spinnerSetWorkTime, 9); // 30 sec.
		select(R.id.spinnerSetRestingTime, 9); // 10 sec.
		select(R.id.spinnerWarmup, 6); // 0 sec.
		select(R.id.spinnerRounds, 28); // 2
		start.performClick();
		assertEquals("Round 1.", text(R.id.textViewRound));

		// After 26 of 30 s the counter shows 00:04, and the background is red by then.
		idle(26000);
		assertEquals("00:04", counter.getText().toString());
		assertEquals(R.drawable.main_gradient_red, background());

		// At 30 s work ends and rest begins under Round 2/2 with one double gong; 3 s into the 10
		// s rest the counter reads 00:07 on yellow.
		idle(4000);
		assertEquals("Round 2/2", text(R.id.textViewRound));
		assertEquals(1, timesPlayed(R.raw.double_gong));
		idle(3000);
		assertEquals("00:07", counter.getText().toString());
		assertEquals(R.drawable.main_gradient_yellow, background());

		// Rest ends at 40 s with the second single gong, the first having sounded at Start; the
		// last 30 s of work then end the session at 70 s with one five gong.
		idle(7000);
		assertEquals(2, timesPlayed(R.raw.single_gong));
		idle(30000);
		assertEquals(1, timesPlayed(R.raw.five_gong));
		// No warning sounds, because the half-minute warning is off by default.
		assertEquals(0, timesPlayed(R.raw.warning));
		assertEquals(View.VISIBLE, activity.findViewById(R.id.relativeLayoutSpinners).getVisibility());
		// The idle screen comes back with round 1 and the selected 30 s work length on the
		// counter.
		assertEquals("Round 1.", text(R.id.textViewRound));
		assertEquals("Start", start.getText().toString());
		assertEquals("00:30", counter.getText().toString());
		// Twenty more seconds bring no second five gong, so no timer is left running.
		idle(20000);
		assertEquals(1, timesPlayed(R.raw.five_gong));
	}

	@Test
	public void unlimitedRoundsGoOnAndTheWarningSoundsEveryHalfMinuteOfWork() {
		// The menu key opens the settings dialog, where the half-minute warning is switched on and
		// saved.
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
		((CheckBox) ShadowDialog.getLatestDialog().findViewById(R.id.checkBoxSoundIn30Sec)).setChecked(true);
		ShadowDialog.getLatestDialog().findViewById(R.id.buttonSave).performClick();
		select(R.id.spinnerSetWorkTime, 7); // 1 min. 30 sec.
		select(R.id.spinnerSetRestingTime, 9); // 10 sec.
		select(R.id.spinnerWarmup, 6); // 0 sec.
		// Rounds stay at the default unlimited choice, so the session never ends on its own.
		start.performClick();

		// 90 s of work bring two warnings, and then round 2 begins.
		idle(90000);
		assertEquals(2, timesPlayed(R.raw.warning));
		assertEquals("Round 2.", text(R.id.textViewRound));
		// One rest, one more work and one more rest (10 + 90 + 10 s) bring round 3 and two more
		// warnings, four in all, while the five gong never sounds.
		idle(10000 + 90000 + 10000);
		assertEquals("Round 3.", text(R.id.textViewRound));
		assertEquals(4, timesPlayed(R.raw.warning));
		assertEquals(0, timesPlayed(R.raw.five_gong));
	}

	@Test
	public void pauseKeepsTheTimeLeftAndContinueGoesOnFromIt() {
		select(R.id.spinnerWarmup, 6); // 0 sec.
		start.performClick();
		assertEquals("Pause", start.getText().toString());
		// With no warmup, this is 3 s into 300 s of work.
		idle(3000);

		start.performClick();
		assertEquals("Continue", start.getText().toString());
		// While paused, 10 s pass and the counter stays at 04:57.
		idle(10000);
		assertEquals("04:57", counter.getText().toString());

		start.performClick();
		assertEquals("Pause", start.getText().toString());
		// After Continue the counter goes on from the kept time and reaches 04:55 within 1.5 s,
		// instead of starting again from 05:00, and the work colours stay.
		idle(1500);
		assertEquals("04:55", counter.getText().toString());
		assertEquals(R.drawable.main_gradient, background());
	}

	@Test
	public void resetStopsBothTimersAndBringsBackTheIdleScreen() {
		select(R.id.spinnerSetWorkTime, 7); // 1 min. 30 sec.
		start.performClick();
		idle(5000);

		Button reset = activity.findViewById(R.id.buttonReset);
		// Reset asks for confirmation in a dialog, and the session stops only when its reset
		// button is clicked.
		reset.performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.buttonDialogReset).performClick();

		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.relativeLayoutSpinners).getVisibility());
		assertEquals(View.GONE, activity.findViewById(R.id.relativeLayoutInfoTexts).getVisibility());
		assertTrue(start.isEnabled());
		assertFalse(reset.isEnabled());
		assertEquals("Start", start.getText().toString());
		assertEquals("Round 1.", text(R.id.textViewRound));
		// The counter returns to the selected work length of 1 min. 30 sec., and a further 60 s
		// leave it unchanged, so neither timer still ticks.
		assertEquals("01:30", counter.getText().toString());
		idle(60000);
		assertEquals("01:30", counter.getText().toString());
		assertEquals(R.drawable.main_gradient, background());
	}
}
