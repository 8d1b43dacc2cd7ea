/*
 * Lists downloaded entries through CartoonDownloadAdapter and lets the user open one or change its
 * read state. A tap opens the entry under the download URI with ACTION_VIEW. The options menu
 * marks every row under the download URI as read, and the context menu marks one row read or
 * unread. Each write runs on its own thread and then notifies the feed URI, so observers of that
 * URI can refresh.
 */
package com.fenvotec.ssmanga;

import android.app.ListActivity;
import android.content.ContentValues;
import android.content.Intent;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.ContextMenu.ContextMenuInfo;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnCreateContextMenuListener;
import android.widget.AdapterView.AdapterContextMenuInfo;
import android.widget.ListView;
import android.widget.TextView;

import com.fenvotec.ssmanga.provider.FeedData.EntryColumns;
import com.fenvotec.ssmanga.provider.FeedData.FeedColumns;

public class OnDiskActivity extends ListActivity
{
	/**
	 * onMenuItemSelected handles the options item and the context items together, so all three ids
	 * must stay distinct.
	 */
	private static final int MENU_ALLREAD = Menu.FIRST;
	private static final int	CONTEXTMENU_MARKASREAD_ID			= Menu.FIRST + 1;
	private static final int	CONTEXTMENU_MARKASUNREAD_ID			= Menu.FIRST + 2;
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		setContentView(R.layout.feed);
		
		setListAdapter(new CartoonDownloadAdapter(this));
		
		// Context menu
		getListView().setOnCreateContextMenuListener(new OnCreateContextMenuListener()
		{
			@Override
			public void onCreateContextMenu(ContextMenu menu, View v, ContextMenuInfo menuInfo)
			{
				AdapterContextMenuInfo info = (AdapterContextMenuInfo) menuInfo;

				// Only rows whose view has a text1 child get a title and items; for any other row
				// the menu is left empty.
				TextView textView = ((TextView) info.targetView.findViewById(android.R.id.text1));

				if (textView != null)
				{
					menu.setHeaderTitle(textView.getText());


					menu.add(Menu.NONE, CONTEXTMENU_MARKASREAD_ID, Menu.NONE, R.string.menu_markasread);
					menu.add(Menu.NONE, CONTEXTMENU_MARKASUNREAD_ID, Menu.NONE, R.string.menu_markasunread);
				}
			}
		});
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id)
	{
		// The adapter's row id becomes the last path part of the download URI and is also sent as
		// the "_id" extra; for example, id 12 gives DOWNLOAD_CONTENT_URI("12").
		Intent intent = new Intent(Intent.ACTION_VIEW, EntryColumns.DOWNLOAD_CONTENT_URI(Long.toString(id)));
		intent.putExtra("_id", id);
		startActivity(intent);
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		menu.add(Menu.NONE, MENU_ALLREAD, Menu.NONE, R.string.menu_allread).setIcon(R.drawable.read_48);
		return true;
	}

	@Override
	public boolean onMenuItemSelected(int featureId, MenuItem item)
	{
		switch (item.getItemId())
		{
			case MENU_ALLREAD:
			{
				// The update runs off the UI thread. With no selection, it stamps readdate on
				// every row the download URI covers.
				new Thread() {
					@Override
					public void run() {
						ContentValues values = new ContentValues();
						long now = System.currentTimeMillis();
						// readdate holds the current time in milliseconds since the epoch.
						values.put("readdate", now);
						getContentResolver().update(EntryColumns.DOWNLOAD_CONTENT_URI, values, null, null);
						// Observers of the feed URI are told, not those of the entry URI that was
						// written.
						getContentResolver().notifyChange(FeedColumns.CONTENT_URI, null);
					}
				}.start();
				break;
			}
			case CONTEXTMENU_MARKASREAD_ID:
			{
				// The menu info is read on the UI thread and captured as final, so the worker
				// thread uses the row id the menu was opened for.
				final AdapterContextMenuInfo info = (AdapterContextMenuInfo) item.getMenuInfo();
				new Thread() {
					@Override
					public void run() {
						ContentValues values = new ContentValues();
						long now = System.currentTimeMillis();
						values.put("readdate", now);
						getContentResolver().update(EntryColumns.DOWNLOAD_CONTENT_URI(Long.toString(info.id)), values, null, null);
						getContentResolver().notifyChange(FeedColumns.CONTENT_URI, null);
					}
				}.start();
				break;
			}

			case CONTEXTMENU_MARKASUNREAD_ID:
			{
				final AdapterContextMenuInfo info = (AdapterContextMenuInfo) item.getMenuInfo();
				new Thread() {
					@Override
					public void run() {
						ContentValues values = new ContentValues();
						// Unread is stored as a null readdate, the reverse of the mark-as-read
						// cases.
						values.putNull("readdate");
						getContentResolver().update(EntryColumns.DOWNLOAD_CONTENT_URI(Long.toString(info.id)), values, null, null);
						getContentResolver().notifyChange(FeedColumns.CONTENT_URI, null);
					}
				}.start();
				break;
			}

		}
		// Every item, handled or not, is reported as consumed.
		return true;
	}
}
