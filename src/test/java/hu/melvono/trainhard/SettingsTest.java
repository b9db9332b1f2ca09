/*
 * Checks the settings dialog, the options menu, the back key, the wake lock and the landscape
 * layout of TrainHardActivity, and checks that choices outlive a pause or a fresh start. Each test
 * gets its own activity from a controller built when the test instance is made, and lifecycle
 * steps such as pause, resume, recreate and destroy go through that controller. The settings
 * dialog is reached with the menu key or the settings menu item, and settingsFromMenuKey returns
 * whichever dialog was shown last.
 */
package hu.melvono.trainhard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.PowerManager;
import android.support.v7.view.menu.MenuBuilder;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.Spinner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

	/**
	 * Not final, because the restart test replaces it with the controller of a new activity.
	 */
	private ActivityController<TrainHardActivity> controller =
			Robolectric.buildActivity(TrainHardActivity.class).setup();
	private TrainHardActivity activity = controller.get();

	private Dialog settingsFromMenuKey() {
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
		return ShadowDialog.getLatestDialog();
	}

	private static boolean checked(Dialog dialog, int box) {
		return ((CheckBox) dialog.findViewById(box)).isChecked();
	}

	private static void click(Dialog dialog, int view) {
		dialog.findViewById(view).performClick();
	}

	/**
	 * In the landscape layout the counter sits right of the spinners block, and this rule is how
	 * the tests tell the two layouts apart.
	 */
	private boolean landscapeLayout() {
		RelativeLayout.LayoutParams counter =
				(RelativeLayout.LayoutParams) activity.findViewById(R.id.textViewCounter).getLayoutParams();
		return counter.getRule(RelativeLayout.RIGHT_OF) == R.id.relativeLayoutSpinners;
	}

	@Test
	public void settingsDialogShowsTheValuesAndSaveAppliesThem() {
		Dialog dialog = settingsFromMenuKey();
		// Defaults: sound and keeping the display on are checked; vibrate, the half-minute warning
		// and landscape are not; volume is 10.
		assertTrue(checked(dialog, R.id.checkBoxSound));
		assertFalse(checked(dialog, R.id.checkBoxVibrate));
		assertFalse(checked(dialog, R.id.checkBoxSoundIn30Sec));
		assertTrue(checked(dialog, R.id.checkBoxDisplay));
		assertFalse(checked(dialog, R.id.checkBoxOrientation));
		SeekBar volume = dialog.findViewById(R.id.seekBarVolume);
		assertEquals(10, volume.getProgress());

		// Switches sound off, vibrate on and the display option off, and sets the volume to 4;
		// Save then closes the dialog.
		click(dialog, R.id.checkBoxSound);
		click(dialog, R.id.checkBoxVibrate);
		click(dialog, R.id.checkBoxDisplay);
		volume.setProgress(4);
		click(dialog, R.id.buttonSave);
		assertFalse(dialog.isShowing());
		// With the display option off, the latest wake lock is the one tagged My Tag2, and it is
		// held.
		PowerManager.WakeLock lock = ShadowPowerManager.getLatestWakeLock();
		assertTrue(lock.isHeld());
		assertEquals("My Tag2", shadowOf(lock).getTag());

		// Opened again through the menu item, the dialog shows the saved values instead of the
		// defaults.
		shadowOf(activity).clickMenuItem(R.id.settings);
		dialog = ShadowDialog.getLatestDialog();
		assertFalse(checked(dialog, R.id.checkBoxSound));
		assertTrue(checked(dialog, R.id.checkBoxVibrate));
		assertEquals(4, ((SeekBar) dialog.findViewById(R.id.seekBarVolume)).getProgress());
		// The buy button opens the store page asserted below with a VIEW intent.
		click(dialog, R.id.buttonBuy);
		Intent store = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, store.getAction());
		assertEquals("https://play.google.com/store/apps/details?id=hu.melvono.TrainHard2",
				store.getDataString());

		dialog.dismiss();
		// With vibrate on, starting a session makes the device vibrate, and while the session runs
		// the landscape choice is hidden in the settings dialog.
		activity.findViewById(R.id.buttonStart).performClick();
		assertTrue(shadowOf(activity.vibrator).isVibrating());
		assertEquals(View.GONE, settingsFromMenuKey().findViewById(R.id.checkBoxOrientation).getVisibility());
	}

	@Test
	public void landscapeSwapsTheLayoutAndSurvivesTheRecreation() {
		Dialog dialog = settingsFromMenuKey();
		// Ticking landscape and saving switches the layout at once and requests landscape
		// orientation.
		click(dialog, R.id.checkBoxOrientation);
		click(dialog, R.id.buttonSave);
		assertTrue(landscapeLayout());
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, activity.getRequestedOrientation());

		// After recreation the layout and orientation are still landscape, and the add button
		// still opens its dialog, so its click handler is set on the new layout.
		activity = controller.recreate().get();
		assertTrue(landscapeLayout());
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, activity.getRequestedOrientation());
		activity.findViewById(R.id.buttonWorkTimeAdd).performClick();
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void optionsMenuOpensTheWodTrackerPage() {
		// The options menu is inflated into a MenuBuilder and holds two items.
		MenuBuilder menu = new MenuBuilder(activity);
		activity.onCreateOptionsMenu(menu);
		assertEquals(2, menu.size());
		// Selecting the WOD item starts a VIEW intent for the store page asserted below.
		activity.onOptionsItemSelected(menu.findItem(R.id.action_wod));

		Intent store = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, store.getAction());
		assertEquals("https://play.google.com/store/apps/details?id=hu.example.wodtracker",
				store.getDataString());
	}

	@Test
	public void theNextStartRestoresSelectionsAndSettingsWithoutSeedingAgain() {
		((Spinner) activity.findViewById(R.id.spinnerSetWorkTime)).setSelection(3);
		((Spinner) activity.findViewById(R.id.spinnerSetRestingTime)).setSelection(2);
		((Spinner) activity.findViewById(R.id.spinnerWarmup)).setSelection(6);
		((Spinner) activity.findViewById(R.id.spinnerRounds)).setSelection(27);
		Dialog dialog = settingsFromMenuKey();
		click(dialog, R.id.checkBoxSound);
		click(dialog, R.id.checkBoxSoundIn30Sec);
		click(dialog, R.id.buttonSave);
		controller.pause().stop().destroy();

		// A new activity on the same app data finds 10 work entries, not 20, so the first-start
		// seeding does not run again, and every selection and setting comes back.
		controller = Robolectric.buildActivity(TrainHardActivity.class).setup();
		activity = controller.get();
		Spinner work = activity.findViewById(R.id.spinnerSetWorkTime);
		assertEquals(10, work.getCount());
		assertEquals(3, work.getSelectedItemPosition());
		assertEquals(2, ((Spinner) activity.findViewById(R.id.spinnerSetRestingTime)).getSelectedItemPosition());
		assertEquals("0 sec.", ((Spinner) activity.findViewById(R.id.spinnerWarmup)).getSelectedItem());
		assertEquals("3", ((Spinner) activity.findViewById(R.id.spinnerRounds)).getSelectedItem());
		dialog = settingsFromMenuKey();
		assertFalse(checked(dialog, R.id.checkBoxSound));
		assertTrue(checked(dialog, R.id.checkBoxSoundIn30Sec));
		assertFalse(landscapeLayout());

		// Leaving and coming back keeps what was changed since the start.
		click(dialog, R.id.checkBoxSound);
		// Sound is switched back on and saved, and the work spinner is moved to 5; after a pause
		// and resume, both changes remain.
		click(dialog, R.id.buttonSave);
		work.setSelection(5);
		controller.pause().resume();
		assertEquals(5, work.getSelectedItemPosition());
		assertTrue(checked(settingsFromMenuKey(), R.id.checkBoxSound));
	}

	@Test
	public void backTwiceWithinTwoSecondsCloses() {
		// The first back press only shows a toast, and a second press straight after it, within
		// the two seconds, finishes the activity.
		activity.onBackPressed();
		assertEquals("Press back again to close this app", ShadowToast.getTextOfLatestToast());
		assertFalse(activity.isFinishing());

		activity.onBackPressed();
		assertTrue(activity.isFinishing());
	}

	@Test
	public void resumeTakesTheWakeLockThatTheDisplayOptionAsksForAndPauseReleasesIt() {
		// On resume the activity holds a wake lock tagged My Tag with the SCREEN_DIM flag, read
		// from the lock's mFlags field; pause releases it.
		PowerManager.WakeLock lock = ShadowPowerManager.getLatestWakeLock();
		assertTrue(lock.isHeld());
		assertEquals("My Tag", shadowOf(lock).getTag());
		assertEquals(PowerManager.SCREEN_DIM_WAKE_LOCK, (int) ReflectionHelpers.getField(lock, "mFlags"));
		controller.pause();
		assertFalse(lock.isHeld());

		controller.resume();
		Dialog dialog = settingsFromMenuKey();
		// With the display option off, the next resume takes a PARTIAL_WAKE_LOCK instead, which
		// keeps the CPU awake but not the screen.
		click(dialog, R.id.checkBoxDisplay);
		click(dialog, R.id.buttonSave);
		controller.pause().resume();
		lock = ShadowPowerManager.getLatestWakeLock();
		assertTrue(lock.isHeld());
		assertEquals(PowerManager.PARTIAL_WAKE_LOCK, (int) ReflectionHelpers.getField(lock, "mFlags"));
	}
}
