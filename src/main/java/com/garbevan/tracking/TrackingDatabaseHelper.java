/*
 * Creates and opens the SQLite file for the tracking event queue. The base helper calls onCreate
 * only when the file has no schema yet, and calls onUpgrade when the stored version is below the
 * one passed here.
 */
package com.garbevan.tracking;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The event queue's database. A new row is enqueued, untried and ready at once.
 */
class TrackingDatabaseHelper extends SQLiteOpenHelper {

	TrackingDatabaseHelper(Context context) {
		super(context, "tracking.db", null, 1);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// AUTOINCREMENT makes ids keep rising, so SQLite does not reuse an id after the newest row
		// is deleted.
		db.execSQL("CREATE TABLE event_queue ("
				+ TrackingContract.Event._ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
				+ TrackingContract.Event.DATA + " TEXT, "
				+ TrackingContract.Event.TYPE + " TEXT, "
				+ TrackingContract.Event.URI + " TEXT, "
				+ TrackingContract.Event.BATCH_ID + " TEXT, "
				+ TrackingContract.Event.STATE + " INTEGER NOT NULL DEFAULT " + TrackingContract.Event.STATE_ENQUEUED + ", "
				+ TrackingContract.Event.TRY_COUNT + " INTEGER NOT NULL DEFAULT 0, "
				+ TrackingContract.Event.TRY_TIME + " INTEGER NOT NULL DEFAULT 0)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}
}
