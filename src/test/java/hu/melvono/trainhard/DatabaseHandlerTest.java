/*
 * Checks the time tables behind DatabaseHandler without an activity. Rows written through one
 * handler are read back through a new one after close, deletion goes by length in seconds, and an
 * upgrade leaves both tables empty.
 */
package hu.melvono.trainhard;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.database.Cursor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DatabaseHandlerTest {

	private final Context context = RuntimeEnvironment.getApplication();

	@Test
	public void savedTimesOutliveTheHandlerAndDeleteTakesEveryRowOfThatLength() {
		DatabaseHandler db = new DatabaseHandler(context);
		// Two rows of the same 90 seconds, so the later delete must remove both for the count to
		// reach zero.
		db.saveWorkElement(90);
		db.saveWorkElement(90);
		db.saveRestElement(45);
		db.close();

		DatabaseHandler again = new DatabaseHandler(context);
		Cursor work = again.getAllWorkData();
		assertEquals(2, work.getCount());
		work.moveToFirst();
		// Column 1 holds the text the lists show and column 2 the length in seconds, here 90 s as
		// 1 min. 30 sec.
		assertEquals("1 min. 30 sec. ", work.getString(1));
		assertEquals("90", work.getString(2));

		again.deleteWorkTime(90);
		again.deleteRestTime(45);
		assertEquals(0, again.getAllWorkData().getCount());
		assertEquals(0, again.getAllRestData().getCount());
	}

	@Test
	public void upgradeDropsBothTablesAndRecreatesThemEmpty() {
		DatabaseHandler db = new DatabaseHandler(context);
		// generateData leaves 10 work rows, so the empty tables after onUpgrade show that the drop
		// removed them.
		db.generateData();
		assertEquals(10, db.getAllWorkData().getCount());

		db.onUpgrade(db.getWritableDatabase(), 2, 3);
		assertEquals(0, db.getAllWorkData().getCount());
		assertEquals(0, db.getAllRestData().getCount());
	}
}
