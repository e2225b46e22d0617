/*
 * Content provider over the event_queue table that works as a retry queue. A query on the event
 * list does more than read: dequeueEvents marks up to limit eligible rows as in process under a
 * new batch id, raises their try count, stamps their try time, and returns exactly that batch.
 * Insert adds an event, update applies values to rows, and delete removes rows either for the list
 * or by id. Insert and update notify observers of the URI.
 */
package com.garbevan.tracking;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import java.util.UUID;
import java.util.concurrent.TimeUnit;

public class TrackingProvider extends ContentProvider {
	private UriMatcher uriMatcher;
	private TrackingDatabaseHelper dbHelper;

	/**
	 * Falls back to 1 when the parameter is missing, empty or not an integer. For example, limit=5
	 * gives 5 and limit=abc gives 1.
	 */
	private static int parseLimit(Uri uri) {
		String limitStr = null;
		try {
			limitStr = uri.getQueryParameter("limit");
			if (!TextUtils.isEmpty(limitStr)) {
				return Integer.parseInt(limitStr);
			}
		} catch (Throwable ignored) {}

		return 1;
	}

	// Marks a batch of enqueued events as in process and returns that batch.
	private Cursor dequeueEvents(Uri uri, String[] projection) {
		try {
			// A random batch id ties the UPDATE below to the later query, so the query returns
			// only the rows this call claimed.
			String batchId = UUID.randomUUID().toString();
			int limit = parseLimit(uri);

			SQLiteDatabase db = dbHelper.getWritableDatabase();
			db.beginTransaction();

			ContentValues values = new ContentValues();
			values.put(TrackingContract.Event.STATE, TrackingContract.Event.STATE_IN_PROCESS);
			values.put(TrackingContract.Event.BATCH_ID, batchId);

			final long now = System.currentTimeMillis();
			// Rows still in process are picked again once their last try is over a minute old, so
			// an unfinished batch is retried. For example, try_time 1000000 at now 1070000 gives
			// 1060000 < 1070000, so the row is selected; at now 1050000 it is not.
			String innerQuery = "SELECT _id FROM " + "event_queue"
					+ " WHERE " + TrackingContract.Event.STATE + " IN (" + TrackingContract.Event.STATE_ENQUEUED + ", " + TrackingContract.Event.STATE_IN_PROCESS  + ")"
					+ " AND " + TrackingContract.Event.TRY_COUNT + " < " + TrackingContract.Event.MAX_TRY_COUNT
					+ " AND " + TrackingContract.Event.TRY_TIME + " + " + Long.toString(TimeUnit.MINUTES.toMillis(1)) + " < " + Long.toString(now)
					+ " LIMIT " + limit;


			// try_count rises by one on each dequeue. With MAX_TRY_COUNT at 3, a row starting at 0
			// can be handed out three times, reaching counts 1, 2 and 3.
			String updateSql = "UPDATE " + "event_queue"
				+ " SET "
					+ TrackingContract.Event.STATE
						+ " = " + TrackingContract.Event.STATE_IN_PROCESS
					+ ", " + TrackingContract.Event.BATCH_ID
						+ " = '" + batchId + "'"
					+ ", " + TrackingContract.Event.TRY_TIME
						+ " = " + Long.toString(now)
					+ ", " + TrackingContract.Event.TRY_COUNT + " = " + TrackingContract.Event.TRY_COUNT + " + " + "1 "
				+ " WHERE " + TrackingContract.Event._ID + " IN "
					+ "(" + innerQuery + ");";

			db.execSQL(updateSql);

			String whereClause = String.format("%s=? AND %s=?", TrackingContract.Event.STATE, TrackingContract.Event.BATCH_ID);
			String[] whereParams = {Integer.toString(TrackingContract.Event.STATE_IN_PROCESS), batchId};

			// Filtering by in-process state and this batch id returns exactly the rows the UPDATE
			// claimed, in the caller's projection.
			Cursor cursor = db.query("event_queue", projection, whereClause, whereParams, null, null, null);
			db.setTransactionSuccessful();
			db.endTransaction();

			return cursor;
		} catch(Throwable e) {
			Log.e("TrackingProvider", "Unexpected error while dequeuing events", e);
			// Rethrown after logging so the resolver's caller sees the failure.
			throw e;
		}
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		int rows;

		switch (uriMatcher.match(uri)) {
			case 1:
				// For the list URI the caller's selection decides which rows go, and a null
				// selection deletes every row.
				rows = db.delete("event_queue", selection, selectionArgs);
				break;
			case 2:
				// The # pattern guarantees a numeric last segment, so parseId gives the row id
				// used in the where clause.
				String itemId = Long.toString(ContentUris.parseId(uri));
				rows = db.delete("event_queue", "_id" + "=?", new String[] {
						itemId
				});
				break;
			default:
				throw new IllegalArgumentException("Unknown URI: " + uri);
		}

		return rows;
	}

	@Override
	public String getType(Uri uri) {
		switch (uriMatcher.match(uri)) {
			case 2:
				return TrackingContract.Event.CONTENT_ITEM_TYPE;
			case 1:
				return TrackingContract.Event.CONTENT_TYPE;
			default:
				return null;
		}
	}

	@Override
	public Uri insert(Uri uri, ContentValues contentValues) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();

		switch (uriMatcher.match(uri)) {
			case 1: {
				long id = db.insert("event_queue", null, contentValues);
				Uri insertUri = ContentUris.withAppendedId(uri, id);

				if (insertUri != null) {
					Context context = getContext();
					if (context != null) {
						// Observers of the event list URI are notified after each insert.
						context.getContentResolver().notifyChange(uri, null);
					}
				}

				return insertUri;
			}
			default:
				throw new IllegalArgumentException("Unsupported URI: " + uri);
		}
	}

	@Override
	public boolean onCreate() {
		Context context = getContext();
		dbHelper = new TrackingDatabaseHelper(context);

		String authority = TrackingContract.getAuthority(context);

		// 1 matches the event list, 2 a single event
		uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
		uriMatcher.addURI(authority, TrackingContract.Event.PATH_SEGMENT, 1);
		uriMatcher.addURI(authority, TrackingContract.Event.PATH_SEGMENT + "/#", 2);

		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		dbHelper.getWritableDatabase();

		switch (uriMatcher.match(uri)) {
			case 1:
				// Only the list URI can be queried, and every such query goes through
				// dequeueEvents, whatever selection, arguments or sort order are passed.
				return dequeueEvents(uri, projection);
			default:
				throw new IllegalArgumentException("Unsupported URI: " + uri);
		}
	}

	@Override
	public int update(Uri uri, ContentValues contentValues, String selection, String[] selectionArgs) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();

		int rows;
		Context context = getContext();

		switch (uriMatcher.match(uri)) {
			case 1: {
				// The list case applies contentValues to all rows of event_queue, whatever
				// selection is passed.
				rows = db.update("event_queue", contentValues, null, null);
				if (rows > 0 && context != null) {
					context.getContentResolver().notifyChange(uri, null);
			}

		} break;
			case 2: {
				String itemId = Long.toString(ContentUris.parseId(uri));
				// Single-row updates, such as those TrackingContract.Event.update sends, match by
				// _id only.
				rows = db.update("event_queue", contentValues, "_id" + "=?", new String[]{
						itemId
				});

				if (rows > 0 && context != null) {
					// Notifies on the single-row URI, not on the list URI.
					context.getContentResolver().notifyChange(uri, null);
				}

			} break;
			default:
				throw new IllegalArgumentException("Unsupported URI: " + uri);
		}

		return rows;
	}
}
