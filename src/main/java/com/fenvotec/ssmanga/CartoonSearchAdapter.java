/*
 * Shows every row of the search table in the platform's two-line list item: the name, and the
 * chapter count formatted through R.string.chapters. The list requeries whenever the search URI or
 * anything below it is notified.
 */
package com.fenvotec.ssmanga;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.view.View;
import android.widget.ResourceCursorAdapter;
import android.widget.TextView;

import com.fenvotec.ssmanga.provider.FeedData.SearchColumns;

/**
 * The search results: the name in android.R.id.text1 and the chapter count beside it.
 */
public class CartoonSearchAdapter extends ResourceCursorAdapter {
	public CartoonSearchAdapter(Activity activity) {
		super(activity, android.R.layout.simple_list_item_2,
				activity.managedQuery(SearchColumns.CONTENT_URI, null, null, null, null), true);
		getCursor().setNotificationUri(activity.getContentResolver(), SearchColumns.CONTENT_URI);
	}

	/**
	 * chapternum is a TEXT column. It goes into the chapters format unchanged, so the count
	 * appears exactly as the site's search gave it.
	 */
	@Override
	public void bindView(View view, Context context, Cursor cursor) {
		((TextView) view.findViewById(android.R.id.text1)).setText(cursor.getString(cursor.getColumnIndex("name")));
		((TextView) view.findViewById(android.R.id.text2)).setText(context.getString(R.string.chapters,
				cursor.getString(cursor.getColumnIndex("chapternum"))));
	}
}
