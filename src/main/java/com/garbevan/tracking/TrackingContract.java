/*
 * Defines the content URIs, MIME types, columns and states of the tracking event queue, and wraps
 * ContentResolver calls on it. add stores an event's JSON, URI and type. get reads through the
 * provider's query, which also claims the returned rows. update and delete then act on a claimed
 * row by its id.
 */
package com.garbevan.tracking;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.BaseColumns;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

class TrackingContract {
	public static String getAuthority(Context context) {
		return context.getPackageName() + ".tracking";
	}

	private static Uri buildBaseUri(Context context) {
		Uri.Builder builder = new Uri.Builder();

		builder.scheme(ContentResolver.SCHEME_CONTENT)
				.authority(getAuthority(context));

		return builder.build();
	}

	public static class Event implements BaseColumns {
		public static final String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/tracking_events";
		public static final String CONTENT_TYPE = "vnd.android.cursor.dir/tracking_events";
		/**
		 * Values of the STATE column. Rows wait as enqueued and switch to in process when the
		 * provider hands them out.
		 */
		public static final int STATE_ENQUEUED = 0;
		public static final int STATE_IN_PROCESS = 1;
		/**
		 * Once a row's try count reaches this value, the provider's dequeue query no longer
		 * selects it.
		 */
		public static final int MAX_TRY_COUNT = 3;

		public static final String PATH_SEGMENT = "events";

		public static final String BATCH_ID = "batch_id";
		public static final String DATA = "data";
		public static final String STATE = "state";
		public static final String TRY_COUNT = "try_count";
		public static final String TRY_TIME = "try_time";
		public static final String TYPE = "type";
		public static final String URI = "uri";

		/**
		 * fromCursor looks up each of these columns by name, so a column it reads must be listed
		 * here.
		 */
		public static final String[] PROJECTION = {
				_ID,
				DATA,
				TYPE,
				URI,
				TRY_COUNT,
		};

		private static Uri buildEventsUri(Context context) {
			Uri baseUri = buildBaseUri(context);
			return Uri.withAppendedPath(baseUri, PATH_SEGMENT);
		}

		private static Uri buildEventUri(Context context, long id) {
			return ContentUris.withAppendedId(buildEventsUri(context), id);
		}

		/**
		 * delete and update rely on id being the row id.
		 */
		private static EventJob fromCursor(Cursor cursor) {
			EventJob event = new EventJob();
			event.url = cursor.getString(cursor.getColumnIndex(URI));
			event.id = cursor.getLong(cursor.getColumnIndex(_ID));
			event.json = cursor.getString(cursor.getColumnIndex(DATA));
			// This count already includes the attempt the provider recorded when it handed out
			// this row.
			event.tryCount = cursor.getInt(cursor.getColumnIndex(TRY_COUNT));

			String className = cursor.getString(cursor.getColumnIndex(TYPE));
			if (!TextUtils.isEmpty(className)) {
				// Left unchanged when the stored type is null or empty, so EventJob keeps its own
				// value.
				event.className = className;
			}

			return event;
		}

		public static void add(Context context, EventJob event) {
			ContentValues values = new ContentValues();
			values.put(DATA, event.json);
			values.put(URI, event.url);
			values.put(TYPE, event.className);

			Uri eventUri = buildEventsUri(context);
			// Only data, URI and type are set here. State, try count and try time are not given in
			// these values.
			context.getContentResolver().insert(eventUri, values);
		}

		public static void delete(Context context, EventJob event) {
			Uri url = buildEventUri(context, event.id);
			context.getContentResolver().delete(url, null, null);
		}

		public static EventJob get(Context context) {
			List<EventJob> result = get(context, 1);

			// A null cursor (empty list) and a query that matched nothing both return null here.
			if (result == null || result.isEmpty())
				return null;

			return result.get(0);
		}

		public static List<EventJob> get(Context context, int limit) {
			Cursor cursor = null;

			try {
				Uri uri = buildEventsUri(context);
				// The limit goes as a query parameter because the provider reads it with
				// parseLimit. For example, get(context, 1) asks for one row.
				uri = uri.buildUpon()
					.appendQueryParameter("limit", Integer.toString(limit))
					.build();

				// Selection and sort are null because the provider runs its own dequeue for the
				// event list. This call therefore changes rows as well as reading them.
				cursor = context.getContentResolver().query(uri, PROJECTION, null, null, null);
				if (cursor == null) {
					return Collections.emptyList();
				}

				List<EventJob> result = new ArrayList<EventJob>(cursor.getCount());
				while (cursor.moveToNext()) {
					result.add(fromCursor(cursor));
				}

				return result;
			} finally {
				if (cursor != null) {
					cursor.close();
				}
			}
		}

		public static void update(Context context, EventJob job, int state) {
			ContentValues values = new ContentValues();
			// Only the state changes. The try count and try time set at dequeue stay, so a
			// re-enqueued row waits out the provider's one-minute delay.
			values.put(STATE, state);
			context.getContentResolver().update(buildEventUri(context, job.id), values, null, null);
		}
	}
}
