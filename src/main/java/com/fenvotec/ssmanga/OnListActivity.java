/*
 * Shows one feed's chapter entries from the content provider and lets the user open, queue, pause,
 * resume, mark or remove chapters. A row tap switches on the row's download code: 1 opens the
 * viewer with the chapter folder path, 0 or 2 becomes 3, and 3 becomes 2, and each state change
 * starts DownloaderService. Menu actions write to the provider on plain threads and then call
 * notifyChange on the entries uri, so observers of that uri see the change. Removing a chapter
 * stores it in the mManga fields and may go through confirmation dialog 0 before
 * RecursiveDeleteTask resets the row and deletes the chapter's trash folder.
 */
package com.fenvotec.ssmanga;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ListActivity;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.BaseColumns;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.flurry.android.FlurryAgent;
import com.fenvotec.ssmanga.provider.FeedData;
import com.fenvotec.ssmanga.service.DownloaderService;
import com.fenvotec.ssmanga.sites.mangaenglish;
import com.fenvotec.ssmanga.util.PermisionUtils;

import java.io.File;
import java.text.DateFormat;
import java.util.HashMap;
import java.util.Map;

/**
 * The intent's data uri is the entry collection for every query and update here, and single rows
 * are reached by appending an entry id to it.
 */
public class OnListActivity extends ListActivity {
	/**
	 * Options and context items share one id range starting at Menu.FIRST, so onMenuItemSelected
	 * can tell all seven apart in a single switch.
	 */
	private final static int MENU_MARKASREAD_ID = Menu.FIRST;
	private final static int MENU_MARKASUNREAD_ID = Menu.FIRST + 1;
	private final static int MENU_REFRESH_ID = Menu.FIRST + 2;
	private final static int MENU_DOWNLOAD_ID = Menu.FIRST + 3;
	private final static int CONTEXTMENU_MARKASREAD_ID = Menu.FIRST + 4;
	private final static int CONTEXTMENU_MARKASUNREAD_ID = Menu.FIRST + 5;
	private final static int CONTEXTMENU_REMOVEFROMSD_ID = Menu.FIRST + 6;
	private EntriesListAdapter entriesListAdapter;
	private long feedId;
	private String feedname;
	private Uri uri;
	/**
	 * Shared static formatter using the short date and short time style of the default locale.
	 */
	public static DateFormat DATEFORMAT = DateFormat.getDateTimeInstance(
			DateFormat.SHORT, DateFormat.SHORT);

	/**
	 * These hold the chapter picked for removal between the context menu choice and the
	 * confirmation dialog. The dialog's OK handler reads them later and hands them to
	 * RecursiveDeleteTask.
	 */
	private long mMangaID = 0;
	private String mMangaName = null;
	private String mMangaChapter = null;
	private String mMangaTitle = null;

	public OnListActivity() {

	}

	@Override
	protected void onCreate(Bundle b) {
		super.onCreate(b);
		setContentView(R.layout.one);
		final Intent intent = getIntent();
		// Falls back to 0 when the launching intent carries no id extra.
		feedId = intent.getLongExtra(BaseColumns._ID, 0);

		Cursor c = getContentResolver().query(FeedData.FeedColumns.CONTENT_URI(feedId),
				null, null, null, null);
		// The result of moveToFirst is not checked, so this expects the feed row to exist.
		c.moveToFirst();
		feedname = c.getString(c.getColumnIndex("name"));
		c.close();

		setTitle(feedname);

		uri = intent.getData();
		entriesListAdapter = new EntriesListAdapter(this, uri);
		setListAdapter(entriesListAdapter);

		// Context items are added only when the pressed row has a text1 view, so rows without one
		// get no context menu.
		getListView().setOnCreateContextMenuListener(
				new View.OnCreateContextMenuListener() {

					@Override
					public void onCreateContextMenu(ContextMenu menu, View v,
							ContextMenu.ContextMenuInfo menuInfo) {
						TextView textView = (TextView) ((AdapterView.AdapterContextMenuInfo) menuInfo).targetView
								.findViewById(R.id.text1);
						if (textView != null) {
							menu.setHeaderTitle(textView.getText());
							menu.add(Menu.NONE, CONTEXTMENU_MARKASREAD_ID, Menu.NONE,
									R.string.menu_markasread);
							menu.add(Menu.NONE, CONTEXTMENU_MARKASUNREAD_ID, Menu.NONE,
									R.string.menu_markasunread);
							menu.add(Menu.NONE, CONTEXTMENU_REMOVEFROMSD_ID, Menu.NONE,
									R.string.menu_removefromsd);
						}

					}

				});
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onStart() {
		super.onStart();
		FlurryAgent.onStartSession(this, "YOUR_FLURRY_API_KEY");
		FlurryAgent.setContinueSessionMillis(10 * 60 * 1000);
	}

	@Override
	protected void onStop() {
		super.onStop();
		FlurryAgent.onEndSession(this);
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		// Negative ids do not name an entry row, so the click does nothing.
		if (id < 0) {
			return;
		}

		final Cursor c = getContentResolver().query(
				ContentUris.withAppendedId(uri, id), null, null, null, null);
		c.moveToFirst();

		int titleColumnId = c.getColumnIndex("title");
		int downloadColumnId = c.getColumnIndex("download");
		int feedColumnId = c.getColumnIndex("feedid");

		final String title = c.getString(titleColumnId);
		final int download = c.getInt(downloadColumnId);
		final int feedid = c.getInt(feedColumnId);

		c.close();

		// Called before any branch opens chapter files or starts the downloader.
		PermisionUtils.verifyStoragePermissions(this);

		// Code 1 is the only state that opens the viewer; codes other than 0 to 3 fall through
		// every branch and do nothing.
		if (download == 1) {

			final TextView textView = (TextView) v
					.findViewById(R.id.text1);
			final TextView dateView = (TextView) v
					.findViewById(R.id.text2);
			// The row is dimmed and unbolded at once, before the provider update below reaches the
			// adapter.
			textView.setTypeface(Typeface.DEFAULT);
			textView.setEnabled(false);
			dateView.setEnabled(false);

			final ContentValues values = new ContentValues();

			// The feed name comes from the entry's own feedid column, and the chapter folder is
			// built from that name and the title.
			Cursor c2 = getContentResolver().query(
					FeedData.FeedColumns.CONTENT_URI(feedid),
					new String[] { "name" }, null, null,
					null);
			c2.moveToFirst();
			String mangaName = c2.getString(0);
			c2.close();

			values.clear();

			final String currentPath = mangaenglish.getChapterFolder(mangaName,
					title);
			File dir = new File(currentPath);
			// A missing folder resets the row to code 0 with rate 0 and shows a toast, but the
			// viewer below is still started with that path.
			if (!dir.exists()) {
				// reset as not downloaded.
				values.put("download", "0");
				values.put("rate", 0);
				getContentResolver()
						.update(ContentUris.withAppendedId(uri, id), values,
								null, null);
				values.clear();
				getContentResolver().notifyChange(uri, null);
				Toast.makeText(this,
						this.getString(R.string.wrongsdcard),
						Toast.LENGTH_LONG).show();
			} else {
				// Only when the folder exists is the read time stamped.
				values.put("readdate",
						System.currentTimeMillis());
				getContentResolver().update(ContentUris.withAppendedId(uri, id),
						values, null, null);
				values.clear();
			}
			// The viewer gets the entry's row uri as data and the folder path in the "path" extra.
			startActivity(new Intent(Intent.ACTION_VIEW, ContentUris
					.withAppendedId(uri, id)).putExtra("path", currentPath));

			final Map<String, String> parameters = new HashMap<String, String>();
			parameters.put("name", feedname);
			FlurryAgent.logEvent("_view", parameters);

		} else if (download == 0) {

			// Code 0 becomes 3, so a first tap on an unloaded chapter queues it; title is written
			// back unchanged and startdate is set to now.
			ContentValues values = new ContentValues();
			values.put("title", title);
			values.put("download", "3"); // means downloading;
			values.put("startdate", System.currentTimeMillis());
			getContentResolver().update(ContentUris.withAppendedId(uri, id),
					values, null, null);
			values.clear();

			getContentResolver().notifyChange(uri, null);

			startService(new Intent(this, DownloaderService.class));

		} else if (download == 3) {

			// Taps cycle a queued chapter between 3 and 2: for example 0 becomes 3 on the first
			// tap, 2 on the second and 3 again on the third.
			ContentValues values = new ContentValues();
			values.put("title", title);
			values.put("download", "2");// means pause;
			values.put("startdate", System.currentTimeMillis());
			getContentResolver().update(ContentUris.withAppendedId(uri, id),
					values, null, null);
			values.clear();

			getContentResolver().notifyChange(uri, null);

			// The service is started on pause as well, so it can pick up the new state of the row.
			startService(new Intent(this, DownloaderService.class));
		} else if (download == 2) {
			ContentValues values = new ContentValues();
			values.put("title", title);
			values.put("download", "3");
			values.put("startdate", System.currentTimeMillis());
			getContentResolver().update(ContentUris.withAppendedId(uri, id),
					values, null, null);
			values.clear();

			getContentResolver().notifyChange(uri, null);

			startService(new Intent(this, DownloaderService.class));
		}

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		menu.add(Menu.NONE, MENU_MARKASREAD_ID, Menu.NONE, R.string.menu_markasread).setIcon(
				R.drawable.read_48);
		menu.add(Menu.NONE, MENU_MARKASUNREAD_ID, Menu.NONE, R.string.menu_markasunread)
				.setIcon(R.drawable.unread_48);
		menu.add(Menu.NONE, MENU_REFRESH_ID, Menu.NONE, R.string.menu_refresh).setIcon(
				R.drawable.refresh_48);
		menu.add(Menu.NONE, MENU_DOWNLOAD_ID, Menu.NONE, R.string.menu_downloadall).setIcon(
				R.drawable.download_48);

		return true;
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// All four option items are in group Menu.NONE, so they are hidden together while the list
		// has no rows.
		menu.setGroupVisible(Menu.NONE, entriesListAdapter.getCount() > 0);
		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	public boolean onMenuItemSelected(int featureId, MenuItem item) {
		PermisionUtils.verifyStoragePermissions(this);

		switch (item.getItemId()) {
		case MENU_MARKASREAD_ID: {
			// Provider work runs on a new thread so the menu callback returns at once.
			new Thread() {
				public void run() {
					ContentValues values = new ContentValues();
					values.put("readdate",
							System.currentTimeMillis());
					// No row id and no selection, so every entry under the list uri gets the same
					// read time.
					getContentResolver().update(uri, values, null, null);
					getContentResolver().notifyChange(uri, null);
				}
			}.start();
			break;

		}

		case MENU_MARKASUNREAD_ID: {
			new Thread() {
				public void run() {
					ContentValues values = new ContentValues();
					// A null readdate marks entries as unread.
					values.putNull("readdate");
					getContentResolver().update(uri, values, null, null);
					getContentResolver().notifyChange(uri, null);
				}
			}.start();
			break;

		}

		case MENU_REFRESH_ID: {

			new Thread() {
				public void run() {

					// The refresh runs on this thread, so the feeds notify and the REFRESH
					// broadcast with the feed id as a string happen only after refresh_start
					// returns.
					new mangaenglish(getBaseContext())
							.refresh_start(Long.toString(feedId));

					getContentResolver().notifyChange(
							FeedData.FeedColumns.CONTENT_URI, null);

					Intent intent = new Intent("com.fenvotec.ssmanga.REFRESH")
							.putExtra("feedid", Long.toString(feedId));
					sendBroadcast(intent);
				}
			}.start();
			break;

		}

		case MENU_DOWNLOAD_ID: {
			new Thread() {
				public void run() {

					// The download=? selection with "0" moves only idle rows to 3; rows already in
					// 1, 2 or 3 keep their code, so paused chapters are not resumed by this.
					ContentValues values = new ContentValues();
					values.put("download", "3"); // comes from the
													// 0(not
													// downloading)
					getContentResolver().update(uri, values,
							"download=?",
							new String[] { "0" });
					getContentResolver().notifyChange(uri, null);

					// OnListActivity.this is needed because inside the anonymous Thread, this is
					// the thread.
					startService(new Intent(OnListActivity.this, DownloaderService.class));
				}

			}.start();

			break;

		}

		case CONTEXTMENU_MARKASREAD_ID: {
			// The row id is read on the UI thread and captured as a final local before the worker
			// thread starts.
			final long id = ((AdapterView.AdapterContextMenuInfo) item.getMenuInfo()).id;

			new Thread() {
				public void run() {
					ContentValues values = new ContentValues();
					values.put("readdate",
							System.currentTimeMillis());

					getContentResolver().update(
							ContentUris.withAppendedId(uri, id), values, null,
							null);
					getContentResolver().notifyChange(uri, null);
				}
			}.start();
			break;
		}

		case CONTEXTMENU_MARKASUNREAD_ID: {
			final long id = ((AdapterView.AdapterContextMenuInfo) item.getMenuInfo()).id;

			new Thread() {
				public void run() {
					ContentValues values = new ContentValues();
					values.putNull("readdate");

					getContentResolver().update(
							ContentUris.withAppendedId(uri, id), values, null,
							null);
					getContentResolver().notifyChange(uri, null);
				}
			}.start();
			break;

		}

		case CONTEXTMENU_REMOVEFROMSD_ID: {

			final long id = ((AdapterView.AdapterContextMenuInfo) item.getMenuInfo()).id;

			// Columns are read by projection position: 0 is title and 1 is feedid.
			Cursor c = getContentResolver().query(
					ContentUris.withAppendedId(uri, id),
					new String[] { "title", "feedid" },
					null, null, null);
			c.moveToFirst();
			final String mangaChapter = c.getString(0);
			final String mangaId = c.getString(1);
			c.close();

			c = getContentResolver().query(
					FeedData.FeedColumns.CONTENT_URI(mangaId),
					new String[] { "name" }, null, null,
					null);
			c.moveToFirst();
			final String mangaName = c.getString(0);
			c.close();

			mMangaID = id;
			mMangaName = mangaName;
			mMangaChapter = mangaChapter;
			// The dialog title is the chapter title with "Chapter " in front, for example "Chapter
			// 12".
			mMangaTitle = "Chapter " + mangaChapter;

			// With the settings_delete_enabled preference true the user must confirm first; with
			// it false or unset the chapter is removed at once.
			SharedPreferences sharedPreferences = PreferenceManager
					.getDefaultSharedPreferences(getBaseContext());

			if (sharedPreferences
					.getBoolean(
							getString(R.string.settings_delete_enabled),
							false)) {
				// The dialog built for an earlier choice is dropped, so that its title names this one.
				removeDialog(0);
				showDialog(0);
			} else {
				new RecursiveDeleteTask().execute(mMangaName, mMangaChapter, mMangaID);
			}

			break;

		}

		default:
			// Unknown items return true here without reaching super.
			return true;

		}

		return true;
	}

	@Override
	protected Dialog onCreateDialog(int id) {

		// Only dialog id 0 is built; any other id returns null.
		AlertDialog alertDialog = null;

		switch (id) {
		case 0:
			// Built anew for each choice, so the title and the OK handler name the same chapter.
			alertDialog = new AlertDialog.Builder(this)
					.setTitle(mMangaTitle)
					.setIcon(android.R.drawable.ic_dialog_alert)
					.setPositiveButton(android.R.string.ok,
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									// The fields are read when OK is pressed, so they hold
									// whatever the latest remove choice stored.
									new RecursiveDeleteTask().execute(
											mMangaName, mMangaChapter, mMangaID);

								}
							})
					.setNegativeButton(android.R.string.cancel,
							new DialogInterface.OnClickListener() {

								// Cancel only closes the dialog; the row and its files are left as
								// they are.
								@Override
								public void onClick(DialogInterface dialog,
										int which) {

								}
							}).create();

			break;

		default:
			alertDialog = null;
		}
		return alertDialog;

	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions,
			int[] grantResults) {
		// Neither outcome changes anything here; each click and menu action calls
		// verifyStoragePermissions again.
		switch (requestCode) {
		case PermisionUtils.REQUEST_EXTERNAL_STORAGE:
			// If request is cancelled, the result arrays are empty.
			if (grantResults.length > 0) {
				if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {

				} else {

				}
			}
		}
	}

	/**
	 * Expects three params in order: manga name, chapter title and the row id as a Long.
	 */
	private class RecursiveDeleteTask extends AsyncTask<Object, Void, Integer> {

		/**
		 * Result codes passed from doInBackground to onPostExecute.
		 */
		private final static int success = 0;
		private final static int failed = 1;

		@Override
		protected void onPreExecute() {

		}

		/**
		 * Deletes depth first, so each directory's contents go before the directory itself;
		 * File.delete results are not checked and success is returned in every case.
		 */
		private int recursiveDelete(final File file) {

			// listFiles can return null, for example on an I/O error, so the loop is skipped then
			// and only the delete of file itself is tried.
			if (file.isDirectory() && file.listFiles() != null) {
				for (File f : file.listFiles()) {
					if (f.isDirectory())
						recursiveDelete(f);
					else
						f.delete();
				}

			}
			// Runs for files and directories alike, after any children have been removed.
			file.delete();

			return success;
		}

		@Override
		protected Integer doInBackground(Object... params) {
			// Set Download to 0
			ContentValues values = new ContentValues();
			// The row is reset to not downloaded before any file is touched.
			values.put("download", "0");
			values.put("rate", 0);
			// The row id comes in params, so a later choice can't change it before the task runs.
			getContentResolver().update(
					ContentUris.withAppendedId(uri, (Long) params[2]), values, null,
					null);
			values.clear();

			getContentResolver().notifyChange(uri, null);

			// Delete
			String mangaName = (String) params[0];
			String mangaChapter = (String) params[1];

			// The chapter is first moved to its trash folder, and that folder is then deleted
			// recursively.
			mangaenglish.moveToTrash(mangaName, mangaChapter);
			String trashFolder = mangaenglish.getTrashFolder(mangaName,
					mangaChapter);

			return recursiveDelete(new File(trashFolder));
		}

		@Override
		protected void onPostExecute(Integer result) {
			// Both results are accepted with no further action.
			switch (result) {
			case failed:

				break;

			case success:

				break;
			}
		}

	}

}
