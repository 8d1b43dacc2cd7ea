/*
 * Lists entries whose download is 3 or 2, oldest startdate first, in R.layout.row. Each row has
 * the title above and, below it, the text that EntriesListAdapter.state builds: the rate while
 * downloading, or the paused text.
 */
package com.fenvotec.ssmanga;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.view.View;
import android.widget.ResourceCursorAdapter;
import android.widget.TextView;

import com.fenvotec.ssmanga.provider.FeedData.EntryColumns;

/**
 * The chapters downloading (3) or paused (2), in the order they were started.
 */
public class CartoonDownloadingAdapter extends ResourceCursorAdapter {
	public CartoonDownloadingAdapter(Activity activity) {
		super(activity, R.layout.row, activity.managedQuery(EntryColumns.CONTENT_URI, null,
				"download=? OR download=?", new String[] {"3", "2"}, "startdate"), true);
		// The cursor watches the entries URI and everything below it. With autoRequery on, a rate
		// or state change notified there reloads these rows.
		getCursor().setNotificationUri(activity.getContentResolver(), EntryColumns.CONTENT_URI);
	}

	@Override
	public void bindView(View view, Context context, Cursor cursor) {
		((TextView) view.findViewById(R.id.text1)).setText(cursor.getString(cursor.getColumnIndex("title")));
		((TextView) view.findViewById(R.id.text2)).setText(EntriesListAdapter.state(context, cursor));
	}
}
