/*
 * Lists every feed row in R.layout.row, with no filter and no sort order, and reloads when the
 * feeds URI or anything below it is notified.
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
 * The favorite manga: the name, and the chapter count or, while type is 1, that it is refreshing.
 */
public class CartoonListAdapter extends ResourceCursorAdapter {
	public CartoonListAdapter(Activity activity) {
		// The null projection, selection and order fetch all columns of all feeds in the
		// provider's default order.
		super(activity, R.layout.row, activity.managedQuery(FeedColumns.CONTENT_URI, null, null, null, null), true);
		getCursor().setNotificationUri(activity.getContentResolver(), FeedColumns.CONTENT_URI);
	}

	/**
	 * The second line shows R.string.refreshing only while type is 1. Any other type, such as 0,
	 * fills the chapters format with the total column read back as a string.
	 */
	@Override
	public void bindView(View view, Context context, Cursor cursor) {
		((TextView) view.findViewById(R.id.text1)).setText(cursor.getString(cursor.getColumnIndex("name")));
		((TextView) view.findViewById(R.id.text2)).setText(cursor.getInt(cursor.getColumnIndex("type")) == 1
				? context.getString(R.string.refreshing)
				: context.getString(R.string.chapters, cursor.getString(cursor.getColumnIndex("total"))));
	}
}
