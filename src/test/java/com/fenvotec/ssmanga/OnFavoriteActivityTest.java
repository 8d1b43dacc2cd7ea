/*
 * Exercises the favorites screen against one favorite, "lantern", made in setUp. Refreshing from
 * the options menu or the context menu starts FetcherService, and fetch() runs that intent by hand
 * on the test thread. Marking read or unread changes every chapter of the manga, and each removal
 * asks first, naming the manga. Removal also deletes the manga's folder, its chapters and its feed
 * row.
 */
package com.fenvotec.ssmanga;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.widget.TextView;

import com.fenvotec.ssmanga.provider.FeedData.EntryColumns;
import com.fenvotec.ssmanga.provider.FeedData.FeedColumns;
import com.fenvotec.ssmanga.service.FetcherService;
import com.fenvotec.ssmanga.sites.mangaanimea;
import com.fenvotec.ssmanga.sites.mangaenglish;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class OnFavoriteActivityTest extends AppCase {
	/**
	 * Kept as a string because that is the form of the "feedid" extra; it is parsed to a long to
	 * compare with the "_id" extra.
	 */
	private String feedId;
	private OnFavoriteActivity activity;

	@Before
	public void setUp() throws Exception {
		startSite();
		feedId = favorite("lantern");
		activity = Robolectric.buildActivity(OnFavoriteActivity.class).setup().get();
	}

	private String state() {
		// text2 of the first row shows the refresh status, for example "Chapters: 0",
		// "Refreshing…" or "Chapters: 3".
		return ((TextView) row(activity, 0).findViewById(R.id.text2)).getText().toString();
	}

	/** Runs the fetch that the screen asked for. */
	private void fetch(String expectedFeedId) throws Exception {
		Intent fetch = nextService();
		assertEquals(expectedFeedId, fetch.getStringExtra("feedid"));
		// onHandleIntent is called directly, so the fetch runs on the test thread and has finished
		// when this returns.
		Robolectric.buildService(FetcherService.class).create().get().onHandleIntent(fetch);
	}

	@Test
	public void refreshingAllOrOneFetchesTheChapterListsAndAMangaOpensItsChapters() throws Exception {
		assertEquals("Chapters: 0", state());
		optionsMenu(activity, R.string.menu_refresh);
		idleUntil(() -> state().equals("Refreshing…"));
		// Refreshing from the options menu covers every favorite, so the feedid extra is empty,
		// not one id.
		fetch("");
		idleUntil(() -> state().equals("Chapters: 3"));

		contextMenu(activity, 0, R.string.menu_refresh);
		fetch(feedId);

		shadowOf(activity.getListView()).performItemClick(0);
		Intent open = shadowOf(activity).getNextStartedActivity();
		assertEquals(Long.parseLong(feedId), open.getLongExtra("_id", 0));
		// Android resolves the chapter list's type through the provider.
		open.setDataAndType(open.getData(), open.resolveType(activity));
		assertEquals(OnListActivity.class.getName(),
				activity.getPackageManager().resolveActivity(open, 0).activityInfo.name);
	}

	@Test
	public void markingReadOrUnreadAndRemovingEachAfterConfirmation() throws Exception {
		// Fills the chapter list directly, so the read tests do not depend on a fetch.
		new mangaanimea(RuntimeEnvironment.getApplication()).refreshChapterList(feedId, "Red Lantern");
		contextMenu(activity, 0, R.string.menu_markasread);
		// Marking the manga read sets all three chapters; the test waits for the last one, index
		// 2.
		idleUntil(() -> values(EntryColumns.CONTENT_URI(feedId), "readdate")[2] != null);
		contextMenu(activity, 0, R.string.menu_markasunread);
		// The order is reversed here: the test waits for index 0 to clear, then requires all three
		// to be null.
		idleUntil(() -> values(EntryColumns.CONTENT_URI(feedId), "readdate")[0] == null);
		assertArrayEquals(new String[] {null, null, null}, values(EntryColumns.CONTENT_URI(feedId), "readdate"));

		File folder = new File(mangaenglish.getChapterFolder("Red Lantern", "Chapter 1"));
		// A chapter folder on disk lets the test check below that removing the favorite deletes
		// the manga's folder too.
		folder.mkdirs();
		favorite("harbor");
		// As the Find screen does once it has added a favorite.
		resolver().notifyChange(FeedColumns.CONTENT_URI, null);
		idleUntil(() -> activity.getListAdapter().getCount() == 2);
		// Each confirmation names the manga that its OK removes.
		for (int left = 1; left >= 0; left--) {
			String name = ((TextView) row(activity, 0).findViewById(R.id.text1)).getText().toString();
			contextMenu(activity, 0, R.string.menu_nofavorite);
			assertEquals(name, shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
			ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			// A final copy of left, so the lambda can use it.
			int count = left;
			idleUntil(() -> activity.getListAdapter().getCount() == count);
		}
		// The parent of the chapter folder is the manga's folder, which must go with the favorite.
		idleUntil(() -> !folder.getParentFile().exists());
		assertEquals(0, values(EntryColumns.CONTENT_URI, "title").length);
		assertEquals(0, values(FeedColumns.CONTENT_URI, "name").length);
	}
}
