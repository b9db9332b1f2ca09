/*
 * Runs an interval workout timer: the user picks work, rest, warm-up and round values from
 * spinners, and a chain of countdown timers alternates work and rest phases until the chosen round
 * count is reached or the user resets. Work and rest lengths come from the database handler, are
 * held in label-to-seconds maps and are listed in spinners in descending order of value, while
 * warm-up and round choices are built in code. The start button's click listener is swapped to
 * move between start, pause and continue, and each finishing phase creates and starts the next
 * one. Options and spinner positions go to shared preferences on destroy and are read back on the
 * first resume.
 */
package hu.melvono.trainhard;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.Typeface;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.PowerManager;
import android.os.Vibrator;
import android.support.v7.app.AppCompatActivity;
import android.view.Display;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.appbrain.AppBrain;
import com.appbrain.AppBrainBanner;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Map;
import java.util.SortedMap;
import java.util.TreeMap;
import java.util.concurrent.TimeUnit;

/**
 * Single screen holding both the setup spinners and the running countdown, switching between them
 * by toggling the visibility of two layouts.
 */
public class TrainHardActivity extends AppCompatActivity {

	/**
	 * True while a work phase is counting down, false during rest or warm-up; MyCount.onFinish
	 * reads it to decide which phase comes next.
	 */
	Boolean work = false;
	Boolean sound = true;
	Boolean vibrate = false;
	/**
	 * Enables the warning sound that MyCount.onTick plays at whole half-minutes of a work phase.
	 */
	Boolean soundIn30Sec = false;
	Boolean displayAlwaysOn = true;
	Boolean orientationLandscape= false;
	/**
	 * Guards onResume so saved preferences are applied once per activity instance, not on every
	 * return from the background.
	 */
	Boolean settingsRestored = false;
	/**
	 * Playback volume from 0.0 to 1.0, set in tenths by the settings seek bar.
	 */
	float volume = 1;
	/**
	 * Current round number, starting at 1; onFinish increments it each time a work phase ends.
	 */
	int round = 1;
	RelativeLayout relativeLayoutSpinners;
	RelativeLayout relativeLayoutTexts;
	RelativeLayout relativeLayoutMain;

	TextView tv;
	TextView roundText;

	Button buttonStart;
	Button deleteRestTime;
	Button deleteWorkTime;
	Button buttonReset;

	Spinner workTimeSpinner;
	Spinner restingTimeSpinner;
	Spinner warmupTimeSpinner;
	Spinner roundSpinner;

	/**
	 * Each map goes from the label shown in a spinner to its value in seconds (rounds: to a round
	 * count). Lookups take the spinner's selected item as the key, so the labels must match the
	 * adapter contents exactly.
	 */
	SortedMap<String, Long> hashMap_rest;
	SortedMap<String, Long> hashMap_work;
	SortedMap<String, Long> hashMap_warmup;
	SortedMap<String, Long> hashMap_rounds;

	/**
	 * The phase timers; start, resume and each onFinish replace them with new instances rather
	 * than reusing them.
	 */
	MyCount counter_work;
	MyCount counter_rest;
	
	/**
	 * Tick period in milliseconds; 100 ms ticks let onTick notice each second change promptly.
	 */
	int countDownInterval = 100;
	/**
	 * Round limit for the running session, where 0 means no limit.
	 */
	long selectedRound;

	DatabaseHandler db;

	Vibrator vibrator;

	/**
	 * millisInPause is rewritten on every tick with the time left; onPauseClick copies it into
	 * millisAfterPause, which startAfterPause uses as the resumed phase length.
	 */
	long millisAfterPause;
	long millisInPause;

	private AudioManager audioManager;

	Animation fadeOutAnimation;
	Animation fadeInAnimation;

	/**
	 * Time of the last back press that showed the exit toast; 0 makes the first press always show
	 * it.
	 */
	private long lastBackPressTime = 0;
	private Toast toast;

	PowerManager powerManager;
	PowerManager.WakeLock wl;

	Tracker tracker;

	private static final String KEY_SOUND = "sound";
	private static final String KEY_ALARM = "alarm";
	private static final String KEY_ORIENTATION = "orientation";
	private static final String KEY_DISPLAY = "display";
	private static final String KEY_VIBRATE = "vibrate";
	private static final String KEY_VOLUME = "volume";
	private static final String KEY_DB = "database";
	private static final String KEY_POLICY = "policy";

	private static final String KEY_WORK = "work_spinner";
	private static final String KEY_REST = "rest_spinner";
	private static final String KEY_WARMUP = "warmup_spinner";
	private static final String KEY_ROUND = "round_spinner";

	/**
	 * All settings live in one private preference file; KEY_DB marks that the database was seeded
	 * and that saved values exist.
	 */
	private static final String PREF_FILE_NAME = "userprefs";


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		AnalyticsApplication application = (AnalyticsApplication) getApplication();
		tracker = application.getDefaultTracker();
		tracker.enableExceptionReporting(true);

		// The orientation must be known before setContentView, because portrait and landscape use
		// different layout files.
		loadOrientation();
		if(orientationLandscape){
			setContentView(R.layout.main_land);
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		}else{
			setContentView(R.layout.main);
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}


		audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		// Raises the music stream, which MediaPlayer uses by default, to its maximum and shows the
		// system volume UI; per-sound loudness is then scaled by the volume field.
		audioManager.setStreamVolume(AudioManager.STREAM_MUSIC,audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC),AudioManager.FLAG_SHOW_UI);

		relativeLayoutSpinners = findViewById(R.id.relativeLayoutSpinners);
		relativeLayoutTexts = findViewById(R.id.relativeLayoutInfoTexts);
		relativeLayoutMain = findViewById(R.id.relativeLayoutMain);

		fadeOutAnimation = AnimationUtils.loadAnimation(this, R.anim.fade_out);
		fadeInAnimation = AnimationUtils.loadAnimation(this,  R.anim.fade);

		Typeface myTypeface = Typeface.createFromAsset(getAssets(), "fonts/DS-DIGIB.ttf");

		tv = findViewById(R.id.textViewCounter);

		Display display = getWindowManager().getDefaultDisplay();
		int width = display.getWidth();  // deprecated
		
		// Shrinks the counter text in landscape on narrow displays: under 400 px gets 100, under
		// 700 px gets 125, anything wider keeps the layout's size.
		if(width<400 && orientationLandscape){
			tv.setTextSize(100);
		}else if(width<700 && orientationLandscape){
			tv.setTextSize(125);
		}
		tv.setTypeface(myTypeface);


		deleteRestTime = findViewById(R.id.buttonRestingTimeDelete);
		deleteWorkTime = findViewById(R.id.buttonWorkTimeDelete);
		buttonStart = findViewById(R.id.buttonStart);

		hashMap_work = new TreeMap<String, Long>();
		hashMap_rest = new TreeMap<String, Long>();
		hashMap_warmup =new TreeMap<String, Long>();
		hashMap_rounds = new TreeMap<String, Long>();

		vibrator = (Vibrator) this.getSystemService(Context.VIBRATOR_SERVICE);


		db = new DatabaseHandler(this);

		SharedPreferences settings = getSharedPreferences(PREF_FILE_NAME, MODE_PRIVATE);

		// The flag is only written true in onDestroy, so on the first run the data is seeded here
		// before the spinners are filled from it.
		if (!settings.getBoolean(KEY_DB, false)) {
			db.generateData();
		}
		
		
		LinearLayout adHome = findViewById(R.id.linearLayoutBanners);
		AppBrain.init(this);
		// Create a banner.
		AppBrainBanner banner = new AppBrainBanner(this);

		boolean adColony = false ; 

		// The remote "adtype" setting chooses the banner; a missing value, 1 or any other number
		// uses the AdMob view, and 0 puts the AppBrain banner in the banner layout. The value has
		// to be numeric text, as Integer.valueOf throws NumberFormatException otherwise.
		String adType = AppBrain.getSettings().get("adtype"); 
		if(adType==null){
			adColony = false;
		}else{
			switch(Integer.valueOf(adType)){
			case 0:
				adColony = true;
				break;
			case 1:
				adColony = false;
				break; 

			default:
				adColony = false;
			}
		}
		// adtype 0 shows the AppBrain banner, anything else loads the AdMob banner.
		if(!adColony){
			AdView mAdView = findViewById(R.id.adView);
			AdRequest adRequest = new AdRequest.Builder().build();
			mAdView.loadAd(adRequest);
		}else{
			adHome.removeAllViews();
			adHome.addView(banner);
			banner.requestAd();
		}
		
		
		
		
		// Rest is loaded before work on purpose: with the work map still empty, the rest call
		// leaves start disabled, and the work call then enables it only if both lists have
		// entries.
		generateSpinnerDataRest();
		generateSpinnerDataWork();

		hashMap_warmup.put("0 sec.", (long) 0);
		hashMap_warmup.put("5 sec.", (long) 5);
		hashMap_warmup.put("10 sec.", (long) 10);
		hashMap_warmup.put("15 sec.", (long) 15);
		hashMap_warmup.put("20 sec.", (long) 20);
		hashMap_warmup.put("25 sec.", (long) 25);
		hashMap_warmup.put("30 sec.", (long) 30);



		DecimalFormatSymbols df = new DecimalFormatSymbols();
		// The locale's infinity symbol maps to 0, which the timer logic treats as an unlimited
		// round count.
		hashMap_rounds.put(df.getInfinity(), (long) 0); 

		for(int i = 1; i <=30;i++){
			hashMap_rounds.put(Integer.toString(i), (long) i);
		}

		// sortByValues lists the largest value first, so the warm-up spinner runs from 30 sec.
		// down to 0 sec.
		ArrayAdapter<Object> adapter_warmup =
				new ArrayAdapter<Object>(this, R.layout.spinner_row, R.id.TextViewSpinnerRow,
						sortByValues(hashMap_warmup).keySet().toArray());

		ArrayAdapter<Object> adapter_round =
				new ArrayAdapter<Object>(this, R.layout.spinner_row, R.id.TextViewSpinnerRow,
						sortByValues(hashMap_rounds).keySet().toArray());

		warmupTimeSpinner = findViewById(R.id.spinnerWarmup);
		warmupTimeSpinner.setAdapter(adapter_warmup);

		roundSpinner = findViewById(R.id.spinnerRounds);
		roundSpinner.setAdapter(adapter_round);

		// Index size-1 is 30 of 31 entries, the last in descending order, which is the infinity
		// entry with value 0, making unlimited rounds the default.
		roundSpinner.setSelection(hashMap_rounds.size()-1);

		buttonStart.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				onClickStart();

			}
		});

		deleteWorkTime.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				onClickDelete((String) workTimeSpinner.getSelectedItem(), true);
			}
		});

		deleteRestTime.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				onClickDelete((String) restingTimeSpinner.getSelectedItem(),false);
			}
		});

		Button addWorkButton = findViewById(R.id.buttonWorkTimeAdd);
		addWorkButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				onClickAdd(true);
			}
		});

		Button addRestButton = findViewById(R.id.buttonRestingTimeAdd);
		addRestButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				onClickAdd(false);
			}
		});

		buttonReset = findViewById(R.id.buttonReset);
		buttonReset.setEnabled(false);
		roundText = findViewById(R.id.textViewRound);
		roundText.setText(getResources().getString((R.string.round_))+" 1.");
	}



	/**
	 * Rebuilds the work map and spinner from the database, taking column 1 as the label and column
	 * 2 as seconds stored as text. It enables the delete button only when rows exist, and enables
	 * start only if the rest map also has entries.
	 */
	private void generateSpinnerDataWork() {
		hashMap_work.clear();
		Cursor cursor = db.getAllWorkData();
		if (cursor.moveToFirst()) {
			do {
				hashMap_work.put(cursor.getString(1),
						(long) Integer.parseInt(cursor.getString(2)));
			} while (cursor.moveToNext());
		}
		if(cursor.getCount() == 0){
			deleteWorkTime.setEnabled(false);
			buttonStart.setEnabled(false);
		}else{
			deleteWorkTime.setEnabled(true);
			buttonStart.setEnabled(!hashMap_rest.isEmpty());
		}
		cursor.close();
		ArrayAdapter<Object> adapter =
				new ArrayAdapter<Object>(this, R.layout.spinner_row, R.id.TextViewSpinnerRow,
						sortByValues(hashMap_work).keySet().toArray());

		workTimeSpinner = findViewById(R.id.spinnerSetWorkTime);
		workTimeSpinner.setAdapter(adapter);
	}
	
	/**
	 * Reads the saved orientation only after the first run has stored preferences; before that the
	 * field keeps its default of portrait.
	 */
	protected void loadOrientation(){
		SharedPreferences settings = getSharedPreferences(PREF_FILE_NAME,
				MODE_PRIVATE);
		if(settings.getBoolean(KEY_DB, false)){
			orientationLandscape = settings.getBoolean(KEY_ORIENTATION, false);
		}
	}


	/**
	 * Works the same way as generateSpinnerDataWork for rest times, and enables start only if the
	 * work map has entries.
	 */
	private void generateSpinnerDataRest() {
		hashMap_rest.clear();
		Cursor cursor = db.getAllRestData();
		if (cursor.moveToFirst()) {
			do {
				hashMap_rest.put(cursor.getString(1),
						(long) Integer.parseInt(cursor.getString(2)));
			} while (cursor.moveToNext());
		}
		if(cursor.getCount() == 0){
			deleteRestTime.setEnabled(false);
			buttonStart.setEnabled(false);
		}else{
			deleteRestTime.setEnabled(true);
			buttonStart.setEnabled(!hashMap_work.isEmpty());
		}
		cursor.close();
		ArrayAdapter<Object> adapter =
				new ArrayAdapter<Object>(this, R.layout.spinner_row, R.id.TextViewSpinnerRow,
						sortByValues(hashMap_rest).keySet().toArray());

		restingTimeSpinner = findViewById(R.id.spinnerSetRestingTime);
		restingTimeSpinner.setAdapter(adapter);
	}

	/**
	 * On the first resume after onCreate, restores the spinner positions and options saved in
	 * onDestroy; later resumes keep the current ones. The adapters built in onCreate must already
	 * exist. Takes the wake lock that the display option asks for, which onPause releases.
	 */
	@Override
	protected void onResume() {

		tracker.setScreenName("Main Activity");
		tracker.send(new HitBuilders.ScreenViewBuilder().build());
		SharedPreferences settings = getSharedPreferences(PREF_FILE_NAME, MODE_PRIVATE);
		if(!settingsRestored && settings.getBoolean(KEY_DB, false)){
			settingsRestored = true;
			workTimeSpinner.setSelection(settings.getInt(KEY_WORK, 0));
			restingTimeSpinner.setSelection(settings.getInt(KEY_REST, 0));
			warmupTimeSpinner.setSelection(settings.getInt(KEY_WARMUP, roundSpinner.getCount()-1));
			roundSpinner.setSelection(settings.getInt(KEY_ROUND, roundSpinner.getCount()-1));
			vibrate = settings.getBoolean(KEY_VIBRATE, true);
			sound = settings.getBoolean(KEY_SOUND, true);
			soundIn30Sec = settings.getBoolean(KEY_ALARM, true);
			displayAlwaysOn = settings.getBoolean(KEY_DISPLAY, true);
			orientationLandscape = settings.getBoolean(KEY_ORIENTATION, false);
			volume = settings.getFloat(KEY_VOLUME, 1);

		}
		
		
		// A new wake lock is created on each resume and released in onPause, so each lock is held
		// for exactly one foreground stretch.
		powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
		// While the activity is in front, a dim lock keeps the screen on at low brightness if the
		// display option is on; otherwise a partial lock keeps only the CPU awake.
		wl = powerManager.newWakeLock(displayAlwaysOn ? PowerManager.SCREEN_DIM_WAKE_LOCK
				: PowerManager.PARTIAL_WAKE_LOCK, "My Tag");
		wl.acquire();
		super.onResume();
	}


	/**
	 * Shows a confirmation dialog; on confirm, the selected label is turned into its seconds
	 * value, which is what the database delete receives, and then the spinner is rebuilt.
	 */
	public void onClickDelete(String selected, boolean isWork) {

		final Dialog deleteDialog = new Dialog(this, R.style.NoTitleDialogTransparent);
		deleteDialog.setContentView(R.layout.delete_dialog);
		Button deleteButton = deleteDialog.findViewById(R.id.buttonDialogDelete);
		TextView deleteText = deleteDialog.findViewById(R.id.textDialogDelete);
		deleteText.setText(getResources().getString(R.string.really_want_to_delete_)+"\r\n"
				+ selected);
		deleteButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (isWork) {
					db.deleteWorkTime(hashMap_work.get(selected));
					generateSpinnerDataWork();
					workTimeSpinner.refreshDrawableState();
				} else {
					db.deleteRestTime(hashMap_rest.get(selected));
					generateSpinnerDataRest();
					restingTimeSpinner.refreshDrawableState();

				}
				// Repeats the check after rebuilding the spinner, so start stays off when either
				// list has become empty.
				if (restingTimeSpinner.getCount() == 0 || workTimeSpinner.getCount()<=0) {
					buttonStart.setEnabled(false);
				}
				deleteDialog.cancel();
			}
		});


		deleteDialog.show();
	}

	/**
	 * Opens a dialog with minute and second spinners, both 0 to 59 and sharing one adapter, and
	 * saves a new work or rest length in seconds.
	 */
	public void onClickAdd(boolean isWork) {

		final Dialog addDialog = new Dialog(this, R.style.NoTitleDialogTransparent);
		addDialog.setContentView(R.layout.add_dialog);
		Button addButton = addDialog.findViewById(R.id.buttonAddDialogSave);
		final TextView errorText = addDialog.findViewById(R.id.textAddElementError);
		errorText.setVisibility(View.GONE);

		final Spinner spinnerMin = addDialog.findViewById(R.id.spinnerMin);
		final Spinner spinnerSec = addDialog.findViewById(R.id.spinnerSec);

		ArrayList<Integer> array = new ArrayList<Integer>();

		for (int i = 0; i < 60; i++) {
			array.add(i);
		}

		ArrayAdapter<Integer> adapter = new ArrayAdapter<Integer>(this,
				R.layout.spinner_row_short, R.id.TextViewSpinnerRow, array);
		spinnerMin.setAdapter(adapter);
		spinnerSec.setAdapter(adapter);

		addButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Total seconds: 1 minute and 30 seconds gives 1*60+30 = 90; the largest possible
				// is 3599.
				int item = (Integer) spinnerMin.getSelectedItem()
						* 60
						+ (Integer) spinnerSec.getSelectedItem();

				// A length is saved only if it is nonzero and its seconds value is not already in
				// the target map; otherwise the dialog stays open and shows the error text.
				if (isWork && (!hashMap_work.containsValue((long) item)) && item != 0) {
					errorText.setVisibility(View.GONE);
					db.saveWorkElement(item);
					generateSpinnerDataWork();
					workTimeSpinner.refreshDrawableState();
					if (restingTimeSpinner.getCount() == 0
							|| workTimeSpinner.getCount() == 0) {
						buttonStart.setEnabled(false);
					}
					addDialog.cancel();
				} else if (!isWork && !hashMap_rest.containsValue((long) item)
						&& item != 0) {
					errorText.setVisibility(View.GONE);
					db.saveRestElement(item);
					generateSpinnerDataRest();
					restingTimeSpinner.refreshDrawableState();
					if (restingTimeSpinner.getCount() == 0
							|| workTimeSpinner.getCount() == 0) {
						buttonStart.setEnabled(false);
					}
					addDialog.cancel();
				} else {
					errorText.setVisibility(View.VISIBLE);
				}
			}
		});

		addDialog.show();

	}

	/**
	 * Returns a copy ordered by descending value: compare puts the key with the larger value
	 * first, e.g. values 30, 5 and 0 come out as 30, 5, 0. Because the comparator never returns 0,
	 * entries with equal values are all kept. Callers only use the key set's order, so keys are
	 * never looked up in the result.
	 */
	public static <K, V extends Comparable<V>> Map<K, V> sortByValues(
			final Map<K, V> map) {
		Comparator<K> valueComparator = new Comparator<K>() {
			public int compare(K k1, K k2) {
				int compare = map.get(k2).compareTo(map.get(k1));
				if (compare == 0)
					return 1;
				else
					return compare;
			}
		};
		Map<K, V> sortedByValues = new TreeMap<K, V>(valueComparator);
		sortedByValues.putAll(map);
		return sortedByValues;
	}



	/**
	 * Shows the setup spinners again and writes the selected work or rest length as mm:ss; for
	 * example 90 seconds gives 90/60 = 1 and 90%60 = 30, shown as "01:30".
	 */
	private void resetCounterText(boolean isWork) {
		relativeLayoutSpinners.setVisibility(View.VISIBLE);
		relativeLayoutTexts.setVisibility(View.GONE);
		String timeText;
		if (isWork) {
			timeText = (hashMap_work.get(workTimeSpinner.getSelectedItem()) / 60 < 10 ? "0" : "")
					+ hashMap_work.get(workTimeSpinner.getSelectedItem())
					/ 60
					+ ":"
					+ (hashMap_work
							.get(workTimeSpinner.getSelectedItem()) % 60 < 10 ? "0" : "")
					+ hashMap_work
							.get(workTimeSpinner.getSelectedItem()) % 60;
		} else {
			timeText = (hashMap_rest.get(restingTimeSpinner.getSelectedItem()) / 60 < 10 ? "0" : "")
					+ hashMap_rest.get(restingTimeSpinner.getSelectedItem())
					/ 60
					+ ":"
					+ (hashMap_rest
							.get(restingTimeSpinner.getSelectedItem()) % 60 < 10 ? "0" : "")
					+ hashMap_rest
							.get(restingTimeSpinner.getSelectedItem()) % 60;
		}

		tv.setText("" + timeText);

	}


	/**
	 * Begins a session: it hides the spinners, plays the start cue, locks the work and rest
	 * spinners, and starts either a warm-up or the first work phase.
	 */
	public void onClickStart() {

		relativeLayoutTexts.setVisibility(View.VISIBLE);
		relativeLayoutSpinners.setVisibility(View.GONE);
		
		TextView roundDetails = findViewById(R.id.textViewRoundDetails);
		roundDetails.setText(workTimeSpinner.getSelectedItem()+" / "+restingTimeSpinner.getSelectedItem());

		// Reads the round limit now, so changing the spinner later does not affect this session; 0
		// means unlimited.
		selectedRound = hashMap_rounds.get(roundSpinner.getSelectedItem());

		if (vibrate) {
			vibrator.vibrate(300);
		}
		if (sound) {
			playSound(R.raw.single_gong);
		}

		buttonReset.setEnabled(true);
		restingTimeSpinner.setEnabled(false);
		workTimeSpinner.setEnabled(false);


		// With a warm-up, counter_rest holds the warm-up length and work is false, so when it
		// finishes the rest branch of onFinish starts the first work phase. Without one, work
		// starts at once and counter_rest holds a normal rest.
		if (hashMap_warmup.get(warmupTimeSpinner.getSelectedItem()) != 0) {
			round = 1;
			counter_work = new MyCount(
					(hashMap_work.get(workTimeSpinner
							.getSelectedItem()) * 1000), countDownInterval);
			counter_rest = new MyCount(
					(hashMap_warmup.get(warmupTimeSpinner
							.getSelectedItem()) * 1000), countDownInterval);
			work = false;
			counter_rest.start();
			roundText.setText(getResources().getString((R.string.round_))+" "+getResources().getString((R.string.warmup)));
		} else {
			round = 1;
			counter_work = new MyCount(
					(hashMap_work.get(workTimeSpinner
							.getSelectedItem()) * 1000), countDownInterval);
			counter_rest = new MyCount(
					(hashMap_rest.get(restingTimeSpinner
							.getSelectedItem()) * 1000), countDownInterval);
			work = true;
			counter_work.start();
		}



		// Sends the chosen round, work and rest values as analytics fields together with a
		// screen-view hit.
		tracker.set("round", String.valueOf(selectedRound));
		tracker.set("work", String.valueOf(hashMap_work.get(workTimeSpinner
				.getSelectedItem())));
		tracker.set("rest", String.valueOf(hashMap_rest.get(restingTimeSpinner
				.getSelectedItem())));
		tracker.send(new HitBuilders.ScreenViewBuilder().build());

		buttonStart.setText(R.string.pause);
		buttonStart.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(
				android.R.drawable.ic_media_pause), null, null);
		// From here the same button pauses the session; onPauseClick and startAfterPause keep
		// swapping this listener.
		buttonStart.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				onPauseClick();
			}
		});
	}



	@Override
	protected void onDestroy() {
		// Cancelling keeps timer callbacks from touching views after the activity is destroyed;
		// either timer may still be null if no session was started.
		if (counter_work != null) {
			counter_work.cancel();
		}
		if (counter_rest != null) {
			counter_rest.cancel();
		}

		// Saves spinner positions and options, and sets KEY_DB so the next onCreate skips seeding
		// and the next onResume restores these values. commit writes synchronously before the
		// database is closed.
		SharedPreferences settings = getSharedPreferences(PREF_FILE_NAME, MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();

		editor.putInt(KEY_WORK, workTimeSpinner.getSelectedItemPosition());
		editor.putInt(KEY_REST, restingTimeSpinner.getSelectedItemPosition());
		editor.putInt(KEY_WARMUP, warmupTimeSpinner.getSelectedItemPosition());
		editor.putInt(KEY_ROUND, roundSpinner.getSelectedItemPosition());
		editor.putBoolean(KEY_VIBRATE, vibrate);
		editor.putBoolean(KEY_SOUND, sound);
		editor.putBoolean(KEY_ALARM, soundIn30Sec);
		editor.putBoolean(KEY_ORIENTATION, orientationLandscape);
		editor.putBoolean(KEY_DISPLAY, displayAlwaysOn);
		editor.putFloat(KEY_VOLUME, volume);
		editor.putBoolean(KEY_DB, true);
		editor.putBoolean(KEY_POLICY, true);

		editor.commit();
		db.close();

		super.onDestroy();
	}
	
	@Override
	protected void onPause() {
		// Releases the lock taken in onResume; the null check covers a pause before any lock was
		// created.
		if(wl!=null){
			wl.release();
		}
		super.onPause();
	}

	/**
	 * Freezes the time left in the running phase and cancels both timers; the button then resumes
	 * through startAfterPause.
	 */
	public void onPauseClick() {
		millisAfterPause = millisInPause;

		if (counter_work != null) {
			counter_work.cancel();
		}
		if (counter_rest != null) {
			counter_rest.cancel();
		}
		buttonStart.setText(R.string.continue1);
		buttonStart.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(
				android.R.drawable.ic_media_play), null, null);
		buttonStart.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				startAfterPause();
			}
		});
	}

	public void startAfterPause() {

		// Restarts the interrupted phase with the frozen time left and creates the other phase at
		// its full configured length. Because the new timer's starting length is the remaining
		// time, its first tick does not count as the start of a phase for the half-minute warning.
		if (work) {
			counter_work = new MyCount(millisAfterPause, countDownInterval);

			counter_rest = new MyCount(
					(hashMap_rest.get(restingTimeSpinner
							.getSelectedItem()) * 1000), countDownInterval);
			counter_work.start();
		} else {
			counter_rest = new MyCount(millisAfterPause, countDownInterval);

			counter_work = new MyCount(
					(hashMap_work.get(workTimeSpinner
							.getSelectedItem()) * 1000), countDownInterval);
			counter_rest.start();
		}
		buttonStart.setText(R.string.pause);
		buttonStart.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(
				android.R.drawable.ic_media_pause), null, null);
		buttonStart.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				onPauseClick();
			}
		});

	}


	/**
	 * Ends the session and restores the setup state: round 1, start listener, unlocked spinners,
	 * default background and white text. MyCount.onFinish also calls it when the last round ends,
	 * so both timers must already exist.
	 */
	public void onClickReset() {
		tracker.setScreenName("Reset clicked!");
		tracker.send(new HitBuilders.ScreenViewBuilder().build());
		round = 1;
		buttonReset.setEnabled(false);
		counter_work.cancel();
		counter_rest.cancel();

		relativeLayoutMain.setBackgroundResource(R.drawable.main_gradient);

		buttonStart.setText(R.string.start);
		buttonStart.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(
				android.R.drawable.ic_media_play), null, null);
		buttonStart.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				onClickStart();
			}
		});

		restingTimeSpinner.setEnabled(true);
		workTimeSpinner.setEnabled(true);

		tv.setTextColor(Color.WHITE);

		roundText.setText(getResources().getString((R.string.round_))+" 1.");
		resetCounterText(true);
	}


	/**
	 * Asks for confirmation before onClickReset discards the running session.
	 */
	public void onClickShowResetDialog(View v) {

		final Dialog resetDialog = new Dialog(this, R.style.NoTitleDialogTransparent);
		resetDialog.setContentView(R.layout.reset_dialog);
		Button resetButton = resetDialog.findViewById(R.id.buttonDialogReset);
		resetButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				onClickReset();
				resetDialog.cancel();
			}
		});


		resetDialog.show();
	}
	/**
	 * Timer for one phase, ticking every countDownInterval ms. It keeps its starting length so onTick
	 * can spot a tick that still reports the full duration.
	 */
	public class MyCount extends CountDownTimer {

		/**
		 * The length given to the constructor; onTick compares it with the time left to skip the
		 * warning on the very first tick.
		 */
		long tempMillisinFuture;
		/**
		 * isGong and gongSec stop the warning from repeating on the roughly ten ticks that show
		 * the same second.
		 */
		boolean isGong = false;
		long gongSec;

		public MyCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
			tempMillisinFuture = millisInFuture;
		}

		@Override
		public void onFinish() {

			// When a work phase ends, the round count goes up and a rest phase follows unless the
			// limit is reached. With selectedRound 3, the third work phase takes round to 4, which
			// equals 3+1, so the session ends with the final sound and a reset instead of a last
			// rest.
			if (work) {
				round++;
				
				if(selectedRound != 0){
				roundText.setText(getResources().getString((R.string.round_))+" "+round+"/"+selectedRound);
				}else{
					roundText.setText(getResources().getString((R.string.round_))+" "+round+".");
				}
				work = false;

				if (vibrate) {
					vibrator.vibrate(300);
				}
				counter_rest = new MyCount(
						(hashMap_rest.get(restingTimeSpinner
								.getSelectedItem()) * 1000), countDownInterval);

				if (selectedRound != 0 && round == selectedRound + 1) {
					if (sound) {
						playSound(R.raw.five_gong);
					}
					onClickReset();
				} else {
					if (sound) {
						playSound(R.raw.double_gong);
					}
					counter_rest.start();
				}
			} else {
				// A finished rest or warm-up always leads into a work phase, and the round number
				// stays the same here.
				if(selectedRound != 0){
					roundText.setText(getResources().getString((R.string.round_))+" "+round+"/"+selectedRound);
					}else{
						roundText.setText(getResources().getString((R.string.round_))+" "+round+".");
					}
				work = true;

				if (vibrate) {
					vibrator.vibrate(500);
				}
				if (sound) {
					playSound(R.raw.single_gong);
				}

				counter_work = new MyCount(
						(hashMap_work.get(workTimeSpinner
								.getSelectedItem()) * 1000), countDownInterval);
				counter_work.start();
			}
		}

		@Override
		public void onTick(long millisUntilFinished) {

			millisInPause = millisUntilFinished;

			// Splits the time left into minutes and seconds, dropping fractions: 95,400 ms gives
			// 95 s, so min 1, temp 35,400 ms, sec 35, shown as "01:35".
			long min = TimeUnit.MILLISECONDS.toSeconds(millisUntilFinished) / 60;
			long temp = millisUntilFinished
					- TimeUnit.SECONDS.toMillis(min) * 60;
			long sec = TimeUnit.MILLISECONDS.toSeconds(temp);

			String timeText = "";
			String minText = Long.toString(min);
			String secText = Long.toString(sec);

			if (secText.length() < 2) {
				secText = "0" + secText;
			}
			if (minText.length() < 2) {
				minText = "0" + minText;
			}
			
			// Warns at each displayed :30 or :00 of a work phase, but not on the first tick or in
			// the last 20 seconds. For example, with 60 s set, the first tick matches the start
			// length and is skipped, 30.9 s shows sec 30 and sounds, and 19.9 s is too late to
			// sound.
			if (sec % 30 == 0 && !isGong && soundIn30Sec && millisInPause != tempMillisinFuture && millisInPause > 20000 && work) {
				playSound(R.raw.warning);
				isGong = true;
				gongSec = sec;
			}
			if (sec != gongSec) {
				 isGong = false;
			}
			// Colours the screen by state: red with black text for the last five displayed
			// seconds, the normal gradient with white text during work, and yellow with black text
			// during rest or warm-up.
			if (sec < 5 && min == 0) {
				relativeLayoutMain
						.setBackgroundResource(R.drawable.main_gradient_red);
				tv.setTextColor(Color.BLACK);
			} else if (work) {
				relativeLayoutMain
						.setBackgroundResource(R.drawable.main_gradient);
				tv.setTextColor(Color.WHITE);
			} else {

				relativeLayoutMain
						.setBackgroundResource(R.drawable.main_gradient_yellow);
				tv.setTextColor(Color.BLACK);
			}

			timeText = minText + ":" + secText;
			tv.setText("" + timeText);
		}
	}

	/**
	 * Each call creates its own player, so overlapping sounds do not cut each other off, and each
	 * player releases itself when its sound ends.
	 */
	public void playSound(int soundID) {

		MediaPlayer mp = MediaPlayer.create(getBaseContext(), soundID);
		mp.setVolume(volume, volume);
		mp.start();
		mp.setOnCompletionListener(new OnCompletionListener() {

			@Override
			public void onCompletion(MediaPlayer mp) {
				// Release mediaplayer resources
				mp.release();
			}
		});
	}

	@Override
	public boolean onKeyDown(int keycode, KeyEvent e) {
		// The hardware menu key opens settings, and the event is still passed on to the default
		// handling.
		if (keycode == KeyEvent.KEYCODE_MENU) {
			showDialog();
		}
		return super.onKeyDown(keycode, e);
	}

	@Override
	public void onBackPressed() {
		// The app closes only if back is pressed again within 2000 ms of the press that showed the
		// toast; an earlier press just restarts that window.
		if (lastBackPressTime < System.currentTimeMillis() - 2000) {
			// Check if user wif press back second time in 2 sec

			toast = Toast.makeText(this, R.string.press_back_again_to_close_this_app, Toast.LENGTH_LONG);
			toast.show();
			lastBackPressTime = System.currentTimeMillis();
		} else {
			// If press back second time quit app
			if (toast != null) {
				toast.cancel();
			}
			AppBrain.getAds().maybeShowInterstitial(this);

			super.onBackPressed();
		}
	}

	/**
	 * Fills the settings dialog from the current fields; nothing changes until save is pressed.
	 */
	private void showDialog() {

		final Dialog settingsDialog = new Dialog(this,
				R.style.NoTitleDialogTransparent);
		settingsDialog.setContentView(R.layout.settings_dialog);

		final CheckBox checkBoxVibration = settingsDialog
				.findViewById(R.id.checkBoxVibrate);
		final CheckBox checkBoxSound = settingsDialog
				.findViewById(R.id.checkBoxSound);
		final CheckBox checkBoxSoundIn30Sec = settingsDialog
				.findViewById(R.id.checkBoxSoundIn30Sec);
		final CheckBox checkBoxDisplay = settingsDialog
				.findViewById(R.id.checkBoxDisplay);
		final CheckBox checkBoxOrientation = settingsDialog
				.findViewById(R.id.checkBoxOrientation);

		final SeekBar seekBarVolume = settingsDialog
				.findViewById(R.id.seekBarVolume);
		seekBarVolume.setMax(10);
		// The seek bar runs 0 to 10 in tenths of the volume, e.g. volume 0.7 shows progress 7.
		seekBarVolume.setProgress((int) (volume * 10));

		final Button buttonSave = settingsDialog
				.findViewById(R.id.buttonSave);

		final Button buttonBuy = settingsDialog
				.findViewById(R.id.buttonBuy);

		// Opens a store listing through ACTION_VIEW.
		buttonBuy.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Intent i = new Intent(Intent.ACTION_VIEW);
				i.setData(Uri
						.parse("https://play.google.com/store/apps/details?id=hu.melvono.TrainHard2"));
				startActivity(i);

			}
		});

		checkBoxSound.setChecked(sound);
		checkBoxVibration.setChecked(vibrate);
		checkBoxSoundIn30Sec.setChecked(soundIn30Sec);
		checkBoxDisplay.setChecked(displayAlwaysOn);
		checkBoxOrientation.setChecked(orientationLandscape);
		
		// The orientation box is hidden while the session texts are shown, so the layout can only
		// be switched from the setup screen.
		if(relativeLayoutTexts.getVisibility() == View.VISIBLE){
			checkBoxOrientation.setVisibility(View.GONE);
		}
		
		buttonSave.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				volume = seekBarVolume.getProgress() / 10f;
				sound = checkBoxSound.isChecked();
				vibrate = checkBoxVibration.isChecked();
				soundIn30Sec = checkBoxSoundIn30Sec.isChecked();
				displayAlwaysOn = checkBoxDisplay.isChecked();
				if(orientationLandscape != checkBoxOrientation.isChecked()){
					orientationLandscape = checkBoxOrientation.isChecked();
					if(orientationLandscape){
						setContentView(R.layout.main_land);
						setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
					}else{
						setContentView(R.layout.main);
						setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
					}
				}
				
				
				// Swaps the current wake lock for one matching the new display setting, so the
				// change applies right away instead of on the next resume.
				wl.release();   
				if(displayAlwaysOn){
					wl = powerManager.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK, "My Tag1");
					wl.acquire();  
				}else{
					wl = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "My Tag2");
					wl.acquire();
				}

				settingsDialog.dismiss();
			}
		});
		settingsDialog.show();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.menu, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		switch (item.getItemId()) {
		case R.id.settings:
			showDialog();
			return true;
		// Opens another store listing through ACTION_VIEW.
		case R.id.action_wod:
			Intent i = new Intent(Intent.ACTION_VIEW);
            i.setData(Uri.parse("https://play.google.com/store/apps/details?id=hu.example.wodtracker"));
            startActivity(i);
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}
}
