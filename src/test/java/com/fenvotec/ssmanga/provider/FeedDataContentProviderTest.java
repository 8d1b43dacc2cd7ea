/*
 * Exercises FeedDataContentProvider through the application's ContentResolver. setUp inserts one
 * feed, and the helpers add chapter entries under it, count the rows a URI returns, and set an
 * entry's download state. The tests check which per-feed and all-feed lists show an entry for each
 * download state, that duplicate titles collapse, that a version 2 database upgrades, and that
 * deleting a feed also deletes its chapters.
 */
package com.fenvotec.ssmanga.provider;

import static org.junit.Assert.assertEquals;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import com.fenvotec.ssmanga.AppCase;
import com.fenvotec.ssmanga.provider.FeedData.EntryColumns;
import com.fenvotec.ssmanga.provider.FeedData.FeedColumns;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class FeedDataContentProviderTest extends AppCase {
	private ContentResolver resolver;
	private String feedId;

	@Before
	public void setUp() {
		resolver = RuntimeEnvironment.getApplication().getContentResolver();
		ContentValues feed = new ContentValues();
		feed.put("name", "Blue Harbor");
		feedId = resolver.insert(FeedColumns.CONTENT_URI, feed).getLastPathSegment();
	}

	/**
	 * Inserts a chapter with download 0 under this feed and returns the new row's URI.
	 */
	private Uri chapter(String title) {
		ContentValues entry = new ContentValues();
		entry.put("title", title);
		entry.put("download", 0);
		return resolver.insert(EntryColumns.CONTENT_URI(feedId), entry);
	}

	private int count(Uri uri) {
		Cursor cursor = resolver.query(uri, null, null, null, null);
		int count = cursor.getCount();
		cursor.close();
		return count;
	}

	private void setDownload(Uri entry, int download) {
		ContentValues values = new ContentValues();
		values.put("download", download);
		resolver.update(entry, values, null, null);
	}

	@Test
	public void aChapterShowsUnderTheListThatItsDownloadStateSelects() {
		Uri entry = chapter("Chapter 1");
		assertEquals(1, count(EntryColumns.CONTENT_URI(feedId)));
		assertEquals(1, count(entry));

		Uri[] lists = {EntryColumns.DOWNLOAD_CONTENT_URI(feedId), EntryColumns.PAUSED_CONTENT_URI(feedId),
				EntryColumns.DOWNLOADING_CONTENT_URI(feedId)};
		Uri[] all = {EntryColumns.DOWNLOAD_CONTENT_URI, EntryColumns.PAUSED_CONTENT_URI,
				EntryColumns.DOWNLOADING_CONTENT_URI};
		// Download states 1, 2 and 3 select list indexes 0, 1 and 2; for example, download 2
		// should put the entry only in the paused lists, and every other list should count 0.
		for (int download = 1; download <= 3; download++) {
			setDownload(entry, download);
			for (int list = 0; list < 3; list++) {
				int expected = list == download - 1 ? 1 : 0;
				assertEquals(expected, count(lists[list]));
				assertEquals(expected, count(all[list]));
				// The entry's id appended to an all-feeds list must also find it only when its
				// state matches that list.
				assertEquals(expected, count(Uri.withAppendedPath(all[list], entry.getLastPathSegment())));
			}
		}
	}

	@Test
	public void aVersion2DatabaseUpgradesToTheCurrentTables() {
		Context app = RuntimeEnvironment.getApplication();
		// Deleted first so that openOrCreateDatabase starts from an empty file.
		app.deleteDatabase("manga.db");
		SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(app.getDatabasePath("manga.db"), null);
		old.execSQL("CREATE TABLE feeds (_id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT)");
		old.execSQL("CREATE TABLE entries (_id INTEGER PRIMARY KEY AUTOINCREMENT, feedid INT, title TEXT)");
		old.execSQL("CREATE TABLE sites (_id INTEGER PRIMARY KEY AUTOINCREMENT, site INT)");
		// Version 2 makes the provider run its upgrade when it opens the database.
		old.setVersion(2);
		old.close();
		Cursor feeds = Robolectric.setupContentProvider(FeedDataContentProvider.class)
				.query(FeedColumns.CONTENT_URI, null, null, null, null);
		// After the upgrade, the feed table has every column in FeedColumns.COLUMNS.
		assertEquals(FeedColumns.COLUMNS.length, feeds.getColumnCount());
		feeds.close();
	}

	@Test
	public void theSameTitleInsertedTwiceForAFeedLeavesOneRow() {
		chapter("Chapter 1");
		// The second insert of the same title for this feed adds no row, so three inserts leave
		// two.
		chapter("Chapter 1");
		chapter("Chapter 2");
		assertEquals(2, count(EntryColumns.CONTENT_URI(feedId)));
	}

	@Test
	public void deletingAFeedRemovesItsChapters() throws Exception {
		chapter("Chapter 1");
		chapter("Chapter 2");
		// The delete reports exactly the one feed row.
		assertEquals(1, resolver.delete(FeedColumns.CONTENT_URI(feedId), null, null));
		// The provider deletes the chapters on a thread of its own.
		idleUntil(() -> count(EntryColumns.CONTENT_URI) == 0);
		assertEquals(0, count(FeedColumns.CONTENT_URI));
	}
}
