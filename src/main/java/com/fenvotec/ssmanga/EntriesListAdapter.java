package com.fenvotec.ssmanga;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Typeface;
import android.net.Uri;
import android.view.View;
import android.widget.ResourceCursorAdapter;
import android.widget.TextView;

import com.fenvotec.ssmanga.provider.FeedData.FeedColumns;

import java.util.Date;

/**
 * The chapters at a feed's entries or downloads URI, in chapter order: the title, bold while
 * unread, and the chapter's state.
 */
public class EntriesListAdapter extends ResourceCursorAdapter {
	public EntriesListAdapter(Activity activity, Uri uri) {
		super(activity, R.layout.row, activity.managedQuery(uri, null, null, null, "cnum"), true);
		// The list's URI lies under the feeds URI, which the services notify too.
		getCursor().setNotificationUri(activity.getContentResolver(), FeedColumns.CONTENT_URI);
	}

	@Override
	public void bindView(View view, Context context, Cursor cursor) {
		TextView title = (TextView) view.findViewById(R.id.text1);
		title.setText(cursor.getString(cursor.getColumnIndex("title")));
		title.setTypeface(cursor.isNull(cursor.getColumnIndex("readdate")) ? Typeface.DEFAULT_BOLD : Typeface.DEFAULT);
		((TextView) view.findViewById(R.id.text2)).setText(state(context, cursor));
	}

	/** Downloaded (1), downloading with its rate (3), paused (2), or else the chapter's date. */
	static String state(Context context, Cursor cursor) {
		switch (cursor.getInt(cursor.getColumnIndex("download"))) {
			case 1:
				return context.getString(R.string.downloaded);
			case 3:
				return context.getString(R.string.downloading, cursor.getInt(cursor.getColumnIndex("rate")));
			case 2:
				return context.getString(R.string.paused);
			default:
				return OnListActivity.DATEFORMAT.format(new Date(cursor.getLong(cursor.getColumnIndex("date"))));
		}
	}
}
