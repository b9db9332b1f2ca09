/*
 * Adds and deletes work and rest lengths through TrainHardActivity's dialogs, then checks both the
 * spinners and the rows a DatabaseHandler reads back. add opens the add dialog from the given
 * button, picks minute and second positions and saves, then returns the dialog so a test can see
 * whether it closed. Each test starts from the 10 seeded lengths in each list.
 */
package hu.melvono.trainhard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class TimesTest {

	private final ActivityController<TrainHardActivity> controller =
			Robolectric.buildActivity(TrainHardActivity.class).setup();
	private final TrainHardActivity activity = controller.get();

	/**
	 * Positions equal the values themselves: spinnerMin item 59 is 59, so min 2 and sec 15 mean 2
	 * min. 15 sec.
	 */
	private Dialog add(int button, int min, int sec) {
		activity.findViewById(button).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		((Spinner) dialog.findViewById(R.id.spinnerMin)).setSelection(min);
		((Spinner) dialog.findViewById(R.id.spinnerSec)).setSelection(sec);
		dialog.findViewById(R.id.buttonAddDialogSave).performClick();
		return dialog;
	}

	private int rows(boolean work) {
		// A new handler on the activity's context reads the same tables that the activity writes.
		DatabaseHandler db = new DatabaseHandler(activity);
		return (work ? db.getAllWorkData() : db.getAllRestData()).getCount();
	}

	@Test
	public void addWorkTimeSavesItAndListsItByLength() {
		// 2 min. 15 sec. lands right after 2 min. 30 sec., at position 6 of 11, which keeps the
		// list longest first.
		Dialog dialog = add(R.id.buttonWorkTimeAdd, 2, 15);

		assertFalse(dialog.isShowing());
		assertEquals(11, rows(true));
		Spinner work = activity.findViewById(R.id.spinnerSetWorkTime);
		assertEquals(11, work.getCount());
		assertEquals("2 min. 30 sec. ", work.getItemAtPosition(5));
		assertEquals("2 min. 15 sec. ", work.getItemAtPosition(6));
		assertEquals(59, ((Spinner) dialog.findViewById(R.id.spinnerMin)).getAdapter().getItem(59));
	}

	@Test
	public void addRejectsZeroAndALengthAlreadyListed() {
		// 0 min. 0 sec. is rejected as zero, and 1 min. 40 sec. is rejected because the rest list
		// already holds it; each time the dialog stays open with its error text and the table
		// keeps 10 rows.
		for (int[] length : new int[][] {{0, 0}, {1, 40}}) {
			Dialog dialog = add(R.id.buttonRestingTimeAdd, length[0], length[1]);

			assertTrue(dialog.isShowing());
			assertEquals(View.VISIBLE, dialog.findViewById(R.id.textAddElementError).getVisibility());
			assertEquals(10, rows(false));
			dialog.dismiss();
		}
	}

	@Test
	public void deleteRemovesTheEntryAndAnEmptyListBlocksStart() {
		Spinner rest = activity.findViewById(R.id.spinnerSetRestingTime);
		// Delete removes the selected length, here the first one, 1 min. 40 sec., after a
		// confirmation that names it; 1 min. 30 sec. then moves up to position 0.
		activity.findViewById(R.id.buttonRestingTimeDelete).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertEquals("Really want to delete?\r\n1 min. 40 sec. ",
				((TextView) dialog.findViewById(R.id.textDialogDelete)).getText().toString());
		dialog.findViewById(R.id.buttonDialogDelete).performClick();

		assertFalse(dialog.isShowing());
		assertEquals(9, rows(false));
		assertEquals("1 min. 30 sec. ", rest.getItemAtPosition(0));

		// Nine more deletes empty the rest list. Start and the rest delete button are then
		// disabled, while work delete stays enabled because that list is not empty.
		for (int i = 0; i < 9; i++) {
			activity.findViewById(R.id.buttonRestingTimeDelete).performClick();
			ShadowDialog.getLatestDialog().findViewById(R.id.buttonDialogDelete).performClick();
		}
		assertEquals(0, rows(false));
		assertFalse(activity.findViewById(R.id.buttonStart).isEnabled());
		assertFalse(activity.findViewById(R.id.buttonRestingTimeDelete).isEnabled());
		assertTrue(activity.findViewById(R.id.buttonWorkTimeDelete).isEnabled());

		controller.pause().stop().destroy();
		// A restart with the rest table empty keeps Start disabled, so the seeding does not refill
		// a list that was emptied.
		TrainHardActivity restarted = Robolectric.buildActivity(TrainHardActivity.class).setup().get();
		assertFalse(restarted.findViewById(R.id.buttonStart).isEnabled());
	}
}
