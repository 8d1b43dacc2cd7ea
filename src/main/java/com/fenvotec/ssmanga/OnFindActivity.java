/*
 * Runs keyword searches and shows the results through CartoonSearchAdapter; a result can be added
 * to favorites by a tap or from the context menu. The search button toggles. Selecting it clears
 * old results and starts a SearchTask, and deselecting it cancels the running task. SearchTask
 * holds a CPU wake lock and a Wi-Fi lock while mangaanimea searches. It then calls searchDone,
 * notifies the search URI, resets the button and progress views on the UI thread through
 * mSearchHandler, and releases the locks. searchtask, searchlock and both locks are static, so
 * every instance of the activity shares them.
 */
package com.fenvotec.ssmanga;

import android.app.ListActivity;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.net.wifi.WifiManager.WifiLock;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.os.PowerManager.WakeLock;
import android.view.ContextMenu;
import android.view.ContextMenu.ContextMenuInfo;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnCreateContextMenuListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView.AdapterContextMenuInfo;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;
import com.fenvotec.ssmanga.provider.FeedData.FeedColumns;
import com.fenvotec.ssmanga.provider.FeedData.SearchColumns;
import com.fenvotec.ssmanga.sites.mangaanimea;
import com.fenvotec.ssmanga.sites.mangaenglish;

import java.util.HashMap;

public class OnFindActivity extends ListActivity
{
	private static final int	MENU_CLEAR_ID			= Menu.FIRST;
	private static final int	MENU_SETTING_ID			= Menu.FIRST + 1;
	/**
	 * This works out to Menu.FIRST + 2. It must differ from the options ids, because one handler
	 * serves both menus.
	 */
	private static final int	CONTEXTMENU_FAVORITE_ID	= MENU_SETTING_ID + 1;

	private static final int REQUEST_CODE = 291;
	/**
	 * A null field means the lock is not taken. Being static, it can be released by removeLock
	 * from any task.
	 */
	private static WakeLock wakeLock = null;
	private static WifiLock wifiLock = null;
	
	/**
	 * The Integer object serves only as a monitor. It guards the swaps of searchtask and the view
	 * updates the task posts.
	 */
	private static Integer searchlock = 0;
	private static SearchTask searchtask = null;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
			
		setContentView(R.layout.find);
		
		setListAdapter(new CartoonSearchAdapter(this));

		// Context menu
		getListView().setOnCreateContextMenuListener(new OnCreateContextMenuListener()
		{
			@Override
			public void onCreateContextMenu(ContextMenu menu, View v, ContextMenuInfo menuInfo)
			{
				AdapterContextMenuInfo info = (AdapterContextMenuInfo) menuInfo;

				TextView textView = ((TextView) info.targetView.findViewById(android.R.id.text1));

				if (textView != null)
				{
					menu.setHeaderTitle(textView.getText());
					menu.add(Menu.NONE, CONTEXTMENU_FAVORITE_ID, Menu.NONE, R.string.menu_favorite);
				}
			}
		});

		final EditText searchEditText = (EditText)this.findViewById(R.id.search);
		final ImageButton searchButton = (ImageButton)this.findViewById(R.id.search_btn);
		searchButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v) {
				// A selected button means a search is running, so this click cancels it and
				// notifies the search URI so the list redraws.
				if(searchButton.isSelected()) {
					searchButton.setSelected(false);
					getContentResolver().notifyChange(SearchColumns.CONTENT_URI, null);
					synchronized (searchlock)
					{
						if (searchtask != null) {
							searchtask.cancel(true);
							// Clearing the field marks that no search is current. onCancelled
							// checks this before doing its cleanup.
							searchtask = null;
						}
					}
				}else {
					searchButton.setSelected(true);
					((ProgressBar)findViewById(R.id.search_rate)).setProgress(0);
					// Old results are deleted on the UI thread before the new task starts, so the
					// list begins empty.
					getContentResolver().delete(SearchColumns.CONTENT_URI, null, null);
					getContentResolver().notifyChange(SearchColumns.CONTENT_URI, null);
					findViewById(R.id.progress_large).setVisibility(View.VISIBLE);
					findViewById(R.id.searchresult).setVisibility(View.VISIBLE);

					String keyword = searchEditText.getText().toString();
					synchronized (searchlock)
					{
						// A new task is made for each search, because an AsyncTask instance can
						// run only once.
						searchtask = new SearchTask();
						searchtask.execute(keyword);
					}

					InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);

					HashMap<String, String> parameters = new HashMap<String, String>();
					parameters.put("keyword", keyword);
					// The keyword is logged to Flurry as a parameter of the "_search" event.
					FlurryAgent.logEvent("_search", parameters);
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
		// If the app comes back within 600000 ms, ten minutes, the same Flurry session continues.
		FlurryAgent.setContinueSessionMillis(600000);
	}

	@Override
	protected void onStop() {
		super.onStop();
		FlurryAgent.onEndSession(this);
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id)
	{
		// A tap adds the row to favorites at once, on the UI thread. Both the search and feed URIs
		// are notified, so both lists refresh.
		new mangaenglish(this).addIntoFavorite(id);
		getContentResolver().notifyChange(SearchColumns.CONTENT_URI, null);
		getContentResolver().notifyChange(FeedColumns.CONTENT_URI, null);
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		menu.add(Menu.NONE, MENU_CLEAR_ID, Menu.NONE, R.string.menu_allclear).setIcon(R.drawable.clear_48);
		menu.add(Menu.NONE, MENU_SETTING_ID, Menu.NONE, R.string.menu_setting).setIcon(R.drawable.setting_48);
		return true;
	}

	@Override
	public boolean onMenuItemSelected(int featureId, MenuItem item)
	{
		switch (item.getItemId())
		{
			case MENU_CLEAR_ID:
			{
				new Thread() {
					@Override
					public void run() {
						// The delete runs off the UI thread, but the progress and result views are
						// hidden right away.
						getContentResolver().delete(SearchColumns.CONTENT_URI, null, null);
						getContentResolver().notifyChange(SearchColumns.CONTENT_URI, null);
					}
				}.start();
				findViewById(R.id.progress_large).setVisibility(View.INVISIBLE);
				findViewById(R.id.searchresult).setVisibility(View.INVISIBLE);
				break;
			}

			case MENU_SETTING_ID:
			{
				startActivity(new Intent(this, ApplicationPreferencesActivity.class));
				break;
			}

			case CONTEXTMENU_FAVORITE_ID:
			{
				AdapterContextMenuInfo info = (AdapterContextMenuInfo) item.getMenuInfo();
				// This does the same as a tap, for the row the menu was opened on.
				new mangaenglish(this).addIntoFavorite(info.id);
				getContentResolver().notifyChange(SearchColumns.CONTENT_URI, null);
				getContentResolver().notifyChange(FeedColumns.CONTENT_URI, null);
				break;
			}
		}
		return true;
	}

	private class SearchTask extends AsyncTask<Object, Void, Integer>
	{
		/**
		 * This is the only result code, and doInBackground always returns it.
		 */
		private static final int success = 0;

		@Override
		protected void onPreExecute() {}

		@Override
		protected void onCancelled() {
			// AsyncTask runs onCancelled on the UI thread. It does the cleanup that the end of
			// doInBackground leaves to it, as a cancelled task may not reach that code. A search
			// started since the cancel owns the views and the locks, so then it does nothing.
			if (searchtask != null)
				return;
			// This repeats the end of doInBackground: searchDone first, then the search URI
			// notification.
			new mangaenglish(getBaseContext()).searchDone();
			getContentResolver().notifyChange(SearchColumns.CONTENT_URI, null);
			// The view reset is posted to mSearchHandler, so it runs after this callback returns,
			// under searchlock, and clears searchtask.
			mSearchHandler.post(new Runnable() {
				public void run() {
					synchronized (searchlock)
					{
						ImageButton searchButton = (ImageButton)findViewById(R.id.search_btn);
						if(searchButton.isSelected()) {
							searchButton.setSelected(false);
						}
						findViewById(R.id.progress_large).setVisibility(View.INVISIBLE);
						findViewById(R.id.searchresult).setVisibility(View.INVISIBLE);

						searchtask = null;
					}
				}
			});
			
			// This releases the locks that doInBackground took and may never get to release
			// itself.
			removeLock(getBaseContext());
		}

		@Override
		protected void onPostExecute(Integer result)
		{
			switch (result.intValue())
			{
				case success:
				{
					// On success, the list gets a new CartoonSearchAdapter in place of the old
					// one.
					setListAdapter(new CartoonSearchAdapter(OnFindActivity.this));
					break;
				}
			}
		}

		@Override
		protected Integer doInBackground(Object... args) {
			String keyword = (String)args[0];

			// Pre-processing
			getLock(getBaseContext());

			// site is used only for the searchDone call below.
			mangaenglish site = new mangaenglish(getBaseContext());
			mangaanimea animea = new mangaanimea(getBaseContext());
			// Only mangaanimea is searched, and the call blocks this thread until it returns.
			animea.search(keyword);

			// Progress goes straight from 0 to 100 once the search returns; no value in between is
			// ever set.
			mSearchHandler.post(new Runnable() {
				public void run() {
					synchronized (searchlock)
					{
						((ProgressBar) findViewById(R.id.search_rate)).setProgress(100);
					}
				}
			});

			// End process
			site.searchDone();
			// The notification lets the list reload the rows the search wrote.
			getContentResolver().notifyChange(SearchColumns.CONTENT_URI, null);
			mSearchHandler.post(new Runnable() {
				public void run() {
					synchronized (searchlock)
					{
						// A cancelled search leaves this to onCancelled.
						if (isCancelled())
							return;
						ImageButton searchButton = (ImageButton) findViewById(R.id.search_btn);
						if (searchButton.isSelected()) {
							searchButton.setSelected(false);
						}
						findViewById(R.id.progress_large).setVisibility(View.INVISIBLE);
						findViewById(R.id.searchresult).setVisibility(View.INVISIBLE);

						searchtask = null;
					}
				}
			});
			// The locks are released here on the worker thread, and the posted view reset may run
			// after this.
			removeLock(getBaseContext());

			return success;
		}

	}
	/**
	 * The Handler is created when the activity is constructed on the UI thread, so its posts run
	 * on the main looper.
	 */
	private Handler mSearchHandler  = new Handler();

	// Keeps CPU and Wi-Fi awake while a search is running
	private static void getLock(Context context)
	{
		// A lock is created and acquired only when its field is null, so a second call while it is
		// held does nothing. A freshly made lock is not yet held, so the isHeld check passes.
		if (wakeLock == null)
		{
			PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
			wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "MyWakeLock");
			if (!wakeLock.isHeld())
			{
				wakeLock.acquire();
			}
		}
		
		if (wifiLock == null)
		{
			WifiManager wm = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
			// WIFI_MODE_FULL keeps the Wi-Fi radio active while the lock is held.
			wifiLock = wm.createWifiLock(WifiManager.WIFI_MODE_FULL, "MyWifiLock");
			if (!wifiLock.isHeld())
			{
				wifiLock.acquire();
			}
		}
	}

	private static void removeLock(Context context)
	{
		// A field is cleared only after its lock is released, which lets getLock make a new lock
		// next time.
		if (wakeLock != null && wakeLock.isHeld())
		{
			wakeLock.release();
			wakeLock= null;
		}
		
		if (wifiLock != null && wifiLock.isHeld())
		{
			wifiLock.release();
			wifiLock = null;
		}
	}
}
