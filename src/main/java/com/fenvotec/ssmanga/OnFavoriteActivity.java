/*
 * Lists favorite entries through CartoonListAdapter and manages them from menus. A tap opens an
 * entry by its id under the entry URI. Context items mark an entry read or unread, refresh it, or
 * remove it from favorites, and the options item refreshes the whole list. Read-state and refresh
 * work runs on plain threads and then notifies the feed URI. Removal asks first: the menu handler
 * stores the feed id and name in fields, and the OK button stops FetcherService and
 * ControllerService and starts RecursiveDeleteTask. That task unfavorites the feed, deletes its
 * folder by way of the trash, and restarts both services.
 */
package com.fenvotec.ssmanga;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ListActivity;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.AsyncTask;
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
import com.fenvotec.ssmanga.provider.FeedData.SearchColumns;
import com.fenvotec.ssmanga.service.ControllerService;
import com.fenvotec.ssmanga.service.FetcherService;
import com.fenvotec.ssmanga.sites.mangaenglish;

import java.io.File;

public class OnFavoriteActivity extends ListActivity
{
	/**
	 * Options and context items arrive in the same onMenuItemSelected, so these five ids must stay
	 * distinct.
	 */
	private static final int MENU_REFRESH_ID = Menu.FIRST;
	private static final int	CONTEXTMENU_MARKASREAD_ID			= Menu.FIRST + 1;
	private static final int	CONTEXTMENU_MARKASUNREAD_ID			= Menu.FIRST + 2;
	private static final int	CONTEXTMENU_NOFAVORITE_ID			= Menu.FIRST + 3;
	private static final int	CONTEXTMENU_REFRESH_ID				= Menu.FIRST + 4;

	/**
	 * These fields are set by the remove-favorite action just before showDialog(0). They are then
	 * read by the OK listener, which hands them to RecursiveDeleteTask.
	 */
	private long feedId = -1;
	private String mMangaName = null;
	private String mMangaTitle = null;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
			
		setContentView(R.layout.feed);
		
		setListAdapter(new CartoonListAdapter(this));
		
		// Context menu
		getListView().setOnCreateContextMenuListener(new OnCreateContextMenuListener()
		{
			@Override
			public void onCreateContextMenu(ContextMenu menu, View v, ContextMenuInfo menuInfo)
			{
				AdapterContextMenuInfo info = (AdapterContextMenuInfo) menuInfo;

				TextView textView = ((TextView) info.targetView.findViewById(R.id.text1));

				if (textView != null)
				{
					menu.setHeaderTitle(textView.getText());


					menu.add(Menu.NONE, CONTEXTMENU_MARKASREAD_ID, Menu.NONE, R.string.menu_markasread);
					menu.add(Menu.NONE, CONTEXTMENU_MARKASUNREAD_ID, Menu.NONE, R.string.menu_markasunread);
					menu.add(Menu.NONE, CONTEXTMENU_NOFAVORITE_ID, Menu.NONE, R.string.menu_nofavorite);
					menu.add(Menu.NONE, CONTEXTMENU_REFRESH_ID, Menu.NONE, R.string.menu_refresh);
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
		// Unlike the download list, the id is resolved against the plain entry URI.
		Intent intent = new Intent(Intent.ACTION_VIEW, EntryColumns.CONTENT_URI(Long.toString(id)));
		intent.putExtra("_id", id);
		startActivity(intent);
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		menu.add(Menu.NONE, MENU_REFRESH_ID, Menu.NONE, R.string.menu_refresh).setIcon(R.drawable.refresh_48);
		return true;
	}

	@Override
	public boolean onMenuItemSelected(int featureId, MenuItem item)
	{
		switch (item.getItemId())
		{
			case MENU_REFRESH_ID:
			{
				new Thread() {
					@Override
					public void run() {
						// The whole-list refresh passes null here and an empty "feedid" extra
						// below. The per-item refresh passes the row id in both places.
						new mangaenglish(getBaseContext()).refresh_start(null);
						getContentResolver().notifyChange(FeedColumns.CONTENT_URI, null);
						// The service starts only after refresh_start returns, since both run in
						// turn on this thread.
						getBaseContext().startService(new Intent(getBaseContext(), FetcherService.class).putExtra("feedid", ""));
					}
				}.start();
				
				break;
			}
			case CONTEXTMENU_MARKASREAD_ID:
			{
				final AdapterContextMenuInfo info = (AdapterContextMenuInfo) item.getMenuInfo();
				new Thread() {
					@Override
					public void run() {
						ContentValues values = new ContentValues();
						long now = System.currentTimeMillis();
						values.put("readdate", now);
						getContentResolver().update(EntryColumns.CONTENT_URI(Long.toString(info.id)), values, null, null);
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
						values.putNull("readdate");
						getContentResolver().update(EntryColumns.CONTENT_URI(Long.toString(info.id)), values, null, null);
						getContentResolver().notifyChange(FeedColumns.CONTENT_URI, null);
					}
				}.start();
				break;
			}

			case CONTEXTMENU_NOFAVORITE_ID:
			{
				final AdapterContextMenuInfo info = (AdapterContextMenuInfo) item.getMenuInfo();
				Cursor cursor = null;
				String name = null;

				// The feed row is read on the UI thread, and column 0 of its first row is taken,
				// so the id is expected to match a row.
				cursor = getContentResolver().query(FeedColumns.CONTENT_URI(info.id), new String[] {"name"}, null, null, null);
				cursor.moveToFirst();
				name = cursor.getString(0);
				cursor.close();

				this.feedId = info.id;
				this.mMangaName = name;
				// The same name serves as the dialog title and as the folder name given to the
				// delete task.
				this.mMangaTitle = name;
				// The dialog built for an earlier choice is dropped, so that its title names this one.
				removeDialog(0);
				// The cached dialog was removed, so this call builds a new one in onCreateDialog
				// from the fields just set.
				showDialog(0);
				break;
			}

			case CONTEXTMENU_REFRESH_ID:
			{
				final AdapterContextMenuInfo info = (AdapterContextMenuInfo) item.getMenuInfo();
				new Thread() {
					@Override
					public void run() {
						// Here the refresh is limited to the chosen row id.
						new mangaenglish(getBaseContext()).refresh_start(Long.toString(info.id));

						getContentResolver().notifyChange(FeedColumns.CONTENT_URI, null);
						// FetcherService gets the same id as its "feedid" extra.
						getBaseContext().startService(new Intent(getBaseContext(), FetcherService.class).putExtra("feedid", Long.toString(info.id)));
					}
				}.start();
				break;
			}
		}
		return true;
	}

	@Override
	protected Dialog onCreateDialog(int id)
	{
		// Only dialog id 0 is built; any other id yields null.
		switch (id)
		{
			case 0 :
				return new AlertDialog.Builder(OnFavoriteActivity.this).setTitle(this.mMangaTitle).setIcon(android.R.drawable.ic_dialog_alert).setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						// Both services are stopped before the delete task is started, and the task
						// starts them again once it is done.
						getBaseContext().stopService(new Intent(getBaseContext(), FetcherService.class));
						getBaseContext().stopService(new Intent(getBaseContext(), ControllerService.class));
						// The fields are read when OK is pressed and sent as args 0 and 1. feedId
						// is boxed to a Long, matching the cast in doInBackground.
						new RecursiveDeleteTask().execute(mMangaName, feedId);
					}
				}).setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
					// Cancel only closes the dialog. The fields keep their values until the next
					// removal overwrites them.
					public void onClick(DialogInterface dialog, int whichButton) { }
				}).create();
		}
		return null;
	}

	private class RecursiveDeleteTask extends AsyncTask<Object, Void, Integer>
	{
		/**
		 * This is the only result code, and recursiveDelete returns nothing else.
		 */
		private static final int success = 0;

		@Override
		protected void onPreExecute() {}

		@Override
		protected void onPostExecute(Integer result)
		{
			// This runs on the UI thread after the delete, whatever the result, and restarts the
			// two services the OK listener stopped.
			getBaseContext().startService(new Intent(getBaseContext(), FetcherService.class));
			getBaseContext().startService(new Intent(getBaseContext(), ControllerService.class));
			switch (result.intValue())
			{
				case success:
					break;
			}
		}

		/**
		 * Deletes depth first: files are deleted and subfolders recursed into before the folder
		 * itself, since File.delete fails on a non-empty directory. A plain file path is simply
		 * deleted. The results of delete are ignored, so success comes back either way.
		 */
		private int recursiveDelete(File path) {
			if (path.isDirectory())
			{
				// listFiles gives null on an I/O error or a missing folder, and then the loop is
				// skipped.
				if(path.listFiles() != null) {
					for (File f : path.listFiles())
					{
						if (f.isDirectory())
						{
							recursiveDelete(f);
						}
						else
						{
							f.delete();
						}
					}
				}
			}
			// This runs for folders and plain files alike, once any children are gone.
			path.delete();
			return success;
		}

		@Override
		protected Integer doInBackground(Object... args) {
			// The feed id comes in args, so a later choice can't change it before the task runs.
			// The favorite entry is removed and the search, feed and entry observers are notified
			// before any files are touched.
			new mangaenglish(getBaseContext()).removeFromFavorite((Long) args[1]);
			getContentResolver().notifyChange(SearchColumns.CONTENT_URI, null);
			getContentResolver().notifyChange(FeedColumns.CONTENT_URI, null);
			getContentResolver().notifyChange(EntryColumns.CONTENT_URI, null);


			// Move the manga folder to the trash, then delete the trash copy
			String folder = (String)args[0];
			mangaenglish.moveToTrash(folder);
			// The task's result is recursiveDelete's result on the trash path derived from the
			// same folder name.
			return recursiveDelete(new File(mangaenglish.getTrashFolder(folder)));
		}
	}
}
