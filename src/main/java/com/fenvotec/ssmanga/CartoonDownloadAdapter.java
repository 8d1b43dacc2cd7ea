/*
 * Lists the feeds whose _id appears as the feedid of an entry with download 1, showing each name
 * in the platform's one-line row. The activity manages the cursor, and the adapter requeries when
 * the feeds URI is notified.
 */
package com.fenvotec.ssmanga;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.view.View;
import android.widget.ResourceCursorAdapter;
import android.widget.TextView;

import com.fenvotec.ssmanga.provider.FeedData.FeedColumns;

/**
 * The manga with at least one downloaded chapter, by name in android.R.id.text1.
 */
public class CartoonDownloadAdapter extends ResourceCursorAdapter {
	public CartoonDownloadAdapter(Activity activity) {
		super(activity, android.R.layout.simple_list_item_1, activity.managedQuery(FeedColumns.CONTENT_URI, null,
				"_id IN (SELECT feedid FROM entries WHERE download=?)", new String[] {"1"}, null), true);
		// The cursor watches the feeds URI and everything below it, so with autoRequery on, a
		// change notified anywhere there reloads the list.
		getCursor().setNotificationUri(activity.getContentResolver(), FeedColumns.CONTENT_URI);
	}

	@Override
	public void bindView(View view, Context context, Cursor cursor) {
		((TextView) view.findViewById(android.R.id.text1)).setText(cursor.getString(cursor.getColumnIndex("name")));
	}
}
