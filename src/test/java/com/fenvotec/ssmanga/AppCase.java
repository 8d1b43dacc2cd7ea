package com.fenvotec.ssmanga;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ListActivity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.Window;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.fenvotec.ssmanga.provider.FeedData.EntryColumns;
import com.fenvotec.ssmanga.provider.FeedData.FeedColumns;
import com.fenvotec.ssmanga.provider.FeedData.SearchColumns;
import com.fenvotec.ssmanga.service.DownloaderService;
import com.fenvotec.ssmanga.sites.mangaanimea;
import com.fenvotec.ssmanga.sites.mangaenglish;

import org.junit.After;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.lang.reflect.Method;
import java.util.function.BooleanSupplier;

import sitestub.SiteServer;

/**
 * What the tests share: the site stand-in as the proxy, waiting for the app's threads, and Parse's
 * static state reset after each test.
 */
public abstract class AppCase {
	protected SiteServer site;

	/** Starts the site stand-in on the catalogue in stubs/ and makes it the proxy. */
	protected SiteServer startSite() throws Exception {
		site = new SiteServer(new File("stubs/catalogue"), 0);
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", Integer.toString(site.port()));
		System.setProperty("http.nonProxyHosts", "");
		return site;
	}

	protected static ContentResolver resolver() {
		return RuntimeEnvironment.getApplication().getContentResolver();
	}

	/** Runs the main looper until the condition holds, for at most ten seconds. */
	protected static void idleUntil(BooleanSupplier condition) throws InterruptedException {
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) return;
			assertTrue("timed out", System.currentTimeMillis() < end);
			Thread.sleep(20);
		}
	}

	/** Searches the site for the keyword and adds the first result to the favorites: the feed's id. */
	protected static String favorite(String keyword) {
		resolver().delete(SearchColumns.CONTENT_URI, null, null);
		new mangaanimea(RuntimeEnvironment.getApplication()).search(keyword);
		Cursor search = resolver().query(SearchColumns.CONTENT_URI, new String[] {"_id"}, null, null, null);
		search.moveToFirst();
		new mangaenglish(RuntimeEnvironment.getApplication()).addIntoFavorite(search.getLong(0));
		search.close();
		Cursor feed = resolver().query(FeedColumns.CONTENT_URI, new String[] {"_id"}, null, null, "_id DESC");
		feed.moveToFirst();
		String id = feed.getString(0);
		feed.close();
		return id;
	}

	/** Adds the manga to the favorites and stores its chapters, as a refresh does: the feed's id. */
	protected static String favoriteWithChapters(String keyword, String name) {
		String feedId = favorite(keyword);
		new mangaanimea(RuntimeEnvironment.getApplication()).refreshChapterList(feedId, name);
		return feedId;
	}

	/** Opens the feed's chapter list, as Favorites does. */
	protected static OnListActivity chapterList(String feedId) {
		return Robolectric.buildActivity(OnListActivity.class, new Intent(Intent.ACTION_VIEW,
				EntryColumns.CONTENT_URI(feedId)).putExtra("_id", Long.parseLong(feedId))).setup().get();
	}

	/** Queues the chapter, as a tap on it does, and starts DownloaderService. */
	protected static ServiceController<DownloaderService> queue(String feedId, String title) {
		ContentValues queued = new ContentValues();
		queued.put("download", 3);
		resolver().update(EntryColumns.CONTENT_URI(feedId), queued, "title=?", new String[] {title});
		return Robolectric.buildService(DownloaderService.class).create();
	}

	/** Queues the chapter and runs DownloaderService until the chapter is downloaded. */
	protected static void download(String feedId, String title) throws InterruptedException {
		ServiceController<DownloaderService> service = queue(feedId, title);
		idleUntil(() -> {
			Cursor entry = resolver().query(EntryColumns.DOWNLOAD_CONTENT_URI(feedId), null, "title=?", new String[] {title}, null);
			int count = entry.getCount();
			entry.close();
			return count == 1;
		});
		service.destroy();
	}

	/** Picks the options menu item with that title. */
	protected static void optionsMenu(Activity activity, int title) {
		RoboMenu menu = new RoboMenu(activity);
		activity.onCreateOptionsMenu(menu);
		activity.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, menu.findMenuItem(activity.getString(title)));
	}

	/** Waits for the next service that the app starts. */
	protected static Intent nextService() throws InterruptedException {
		idleUntil(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedService() != null);
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
	}

	/** The values of the column at the URI, in the order the rows were made. */
	protected static String[] values(Uri uri, String column) {
		Cursor cursor = resolver().query(uri, new String[] {column}, null, null, "_id");
		String[] values = new String[cursor.getCount()];
		for (int i = 0; cursor.moveToNext(); i++) values[i] = cursor.getString(0);
		cursor.close();
		return values;
	}

	/** The list's row at that position, laid out as on a screen. */
	protected static View row(ListActivity activity, int position) {
		ListView list = activity.getListView();
		list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		list.layout(0, 0, 480, 800);
		return list.getChildAt(position - list.getFirstVisiblePosition());
	}

	/** Opens the context menu on the row, as a long press does, and picks the item with that title. */
	protected static void contextMenu(ListActivity activity, int position, int title) {
		assertTrue(activity.getListView().showContextMenuForChild(row(activity, position)));
		AlertDialog menu = ShadowAlertDialog.getLatestAlertDialog();
		ListAdapter items = menu.getListView().getAdapter();
		for (int i = 0; i < items.getCount(); i++) {
			if (items.getItem(i).toString().equals(activity.getString(title))) {
				shadowOf(menu).clickOnItem(i);
				return;
			}
		}
		throw new AssertionError("no context item " + activity.getString(title));
	}

	@After
	public void tearDownAppCase() throws Exception {
		if (site != null) {
			site.stop();
			System.clearProperty("http.proxyHost");
			System.clearProperty("http.proxyPort");
		}
		// Robolectric makes a new Application for each test while Parse's static state lives on.
		Method reset = Class.forName("com.parse.ParsePlugins").getDeclaredMethod("reset");
		reset.setAccessible(true);
		reset.invoke(null);
		Class<?> core = Class.forName("com.parse.ParseCorePlugins");
		Method getInstance = core.getDeclaredMethod("getInstance");
		getInstance.setAccessible(true);
		Method coreReset = core.getDeclaredMethod("reset");
		coreReset.setAccessible(true);
		coreReset.invoke(getInstance.invoke(null));
	}
}
