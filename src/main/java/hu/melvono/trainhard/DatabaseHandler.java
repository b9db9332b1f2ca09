/*
 * Stores two lists of timer durations, work and rest, in a local SQLite database, with each row
 * holding a seconds value and a "min. sec." label built from it. Every public data method first
 * calls dbIsOpen, which opens a writable connection when needed and caches it in the db field, so
 * callers need no setup step. generateData seeds both tables with fixed steps, the save methods
 * add one row each, the delete methods remove rows by seconds value, and the getters return
 * cursors over whole tables for the caller to read.
 */
package hu.melvono.trainhard;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DatabaseHandler extends SQLiteOpenHelper {

    /**
     * Raising this number makes onUpgrade run on existing installs, which drops both tables and
     * loses every stored row.
     */
    private static final int DATABASE_VERSION = 2;
    private static final String DATABASE_NAME = "timeManager";
    private static final String TABLE_WORK = "work";
    private static final String TABLE_REST = "rest";

    // Table column names
    private static final String KEY_ID = "id";
    private static final String KEY_TIME = "time";
    private static final String KEY_NAME = "name";

    SQLiteDatabase db;

    /**
     * The time column has TEXT affinity, so SQLite stores the inserted int seconds as text such as
     * "90"; the delete methods bind the string form of the value, which then matches.
     */
    String CREATE_WORK_TABLE = "CREATE TABLE " + TABLE_WORK+ "("
            + KEY_ID + " INTEGER PRIMARY KEY," + KEY_NAME + " TEXT, "
            + KEY_TIME + " TEXT)";

    String CREATE_REST_TABLE = "CREATE TABLE " + TABLE_REST+ "("
            + KEY_ID + " INTEGER PRIMARY KEY," + KEY_NAME + " TEXT, "
            + KEY_TIME + " TEXT)";


    public DatabaseHandler(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(CREATE_WORK_TABLE);
        db.execSQL(CREATE_REST_TABLE);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // onUpgrade migrates nothing: it discards all data and rebuilds empty tables through
        // onCreate.
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_WORK);
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_REST);
        onCreate(db);
    }

    /**
     * Seeds work with 30 to 300 seconds in 30-second steps and rest with 10 to 100 in 10-second
     * steps. The id is the only key, so calling this twice inserts duplicate rows. For example, i
     * = 3 gives 90 seconds and the label "1 min. 30 sec. ".
     */
    public void generateData(){
        dbIsOpen();
        for(int i = 1;i <=10;i++) {
            ContentValues values = new ContentValues();
            values.put(KEY_TIME, 30 * i);
            String name = "";
            // Minutes appear only from 60 seconds up, and seconds only when the remainder is
            // nonzero, so 120 yields "2 min. " with no seconds part.
            if (30 * (i) / 60 > 0) {
                name += 30 * (i) / 60 + " min. ";
            }
            if (30 * (i) % 60 > 0) {
                name += 30 * (i) % 60 + " sec. ";
            }
            values.put(KEY_NAME, name);
            System.out.println(name);
            // Inserting Row
            db.insert(TABLE_WORK, null, values);
        }

        for(int i = 1 ;i <= 10;i++){
            ContentValues values = new ContentValues();
            values.put(KEY_TIME, 10 * (i));
            String name = "";
            if(10 * (i)/60 > 0 ){name += 10 * (i)/60 +" min. ";}
            if(10 * (i)%60 > 0 ){name += 10 * (i)%60 +" sec. ";}
            values.put(KEY_NAME,name);
            System.out.println(name);
            db.insert(TABLE_REST, null, values);
        }


    }

    public Cursor getAllWorkData() {
        dbIsOpen();
        String selectQuery = "SELECT * FROM " + TABLE_WORK;

        Cursor cursor = db.rawQuery(selectQuery, null);
        System.out.println("cursor: "+cursor.getCount());
        return cursor;
    }

    public Cursor getAllRestData() {
        dbIsOpen();
        String selectQuery = "SELECT * FROM " + TABLE_REST;

        Cursor cursor = db.rawQuery(selectQuery, null);
        System.out.println("cursor: "+cursor.getCount());
        return cursor;
    }

    /**
     * For sec = 75 the label is "1 min. 15 sec. ", and for sec = 0 the label stays empty.
     */
    public void saveWorkElement(int sec) {
        dbIsOpen();
            ContentValues values = new ContentValues();
            values.put(KEY_TIME, sec);
            String name = "";
            if (sec / 60 > 0) {
                name += sec / 60 + " min. ";
            }
            if (sec % 60 > 0) {
                name += sec % 60 + " sec. ";
            }
            values.put(KEY_NAME, name);
            System.out.println(name);
            // Inserting Row
            db.insert(TABLE_WORK, null, values);
    }

    public void saveRestElement(int sec) {
        dbIsOpen();

        ContentValues values = new ContentValues();
        values.put(KEY_TIME, sec);
        String name = "";
        if (sec / 60 > 0) {
            name += sec / 60 + " min. ";
        }
        if (sec % 60 > 0) {
            name += sec % 60 + " sec. ";
        }
        values.put(KEY_NAME, name);
        System.out.println(name);

        db.insert(TABLE_REST, null, values);

    }

    /**
     * This removes every row with that seconds value, so duplicates all go at once.
     */
    public void deleteWorkTime(long  time){
        dbIsOpen();
        db.delete(TABLE_WORK,KEY_TIME + " = ?",new String[] {String.valueOf(time)});
    }

    public void deleteRestTime(long  time){
        dbIsOpen();
        db.delete(TABLE_REST,KEY_TIME + " = ?",new String[] {String.valueOf(time)});
    }

    /**
     * The null check must come first, because isOpen on a null field would throw. The second check
     * reopens a connection that was closed after being cached.
     */
    public void dbIsOpen(){
        if(db==null){
            db = this.getWritableDatabase();
        }
        if(!db.isOpen()){
            db = this.getWritableDatabase();
        }
    }

}
