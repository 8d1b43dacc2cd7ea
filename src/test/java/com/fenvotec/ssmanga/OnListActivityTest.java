/*
 * Exercises the chapter list of "Red Lantern", which has three chapters; values() returns their
 * columns in the order Chapter 1 to 3. In the download column, a tap queues a chapter ("3", shown
 * as "Downloading 0%"), a second tap pauses it ("2"), and a finished chapter holds "1" and shows
 * "Downloaded". The server's page lock lets a test stop a download in the middle of a chapter.
 */
package com.fenvotec.ssmanga;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.widget.TextView;

import com.fenvotec.ssmanga.provider.FeedData.EntryColumns;
import com.fenvotec.ssmanga.service.DownloaderService;
import com.fenvotec.ssmanga.service.FetcherService;
import com.fenvotec.ssmanga.sites.mangaenglish;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

/** The chapter list of a favorite, as Favorites opens it. */
@RunWith(RobolectricTestRunner.class)
public class OnListActivityTest extends AppCase {
	private String feedId;
	private Uri chapters;
	private OnListActivity activity;

	@Before
	public void setUp() throws Exception {
		startSite();
		feedId = favoriteWithChapters("lantern", "Red Lantern");
		chapters = EntryColumns.CONTENT_URI(feedId);
		activity = chapterList(feedId);
	}

	private String state(int position) {
		return ((TextView) row(activity, position).findViewById(R.id.text2)).getText().toString();
	}

	private void tap(int position) {
		shadowOf(activity.getListView()).performItemClick(position);
		// Idling runs what the click posted, so the database and the next intent can be checked at
		// once.
		shadowOf(activity.getMainLooper()).idle();
	}

	@Test
	public void tappingAChapterQueuesPausesAndResumesItsDownload() throws Exception {
		assertEquals("Red Lantern", activity.getTitle());
		// Holding the page lock stops the server's answer to the first page request, so Chapter 1
		// stays in the middle of its download.
		site.pageAnswer.lock();
		tap(0);
		assertEquals("3", values(chapters, "download")[0]);
		assertEquals(DownloaderService.class.getName(), nextService().getComponent().getClassName());
		// The controller is kept so that the service can be destroyed at the end of the test.
		ServiceController<DownloaderService> service = Robolectric.buildService(DownloaderService.class).create();
		idleUntil(site.pageAnswer::hasQueuedThreads);
		assertEquals("Downloading 0%", state(0));
		// Chapter 2 waits in the queue while Chapter 1 is paused in the middle of its pages.
		tap(1);
		tap(0);
		// Chapter 2 is now queued, Chapter 1 is paused and Chapter 3 was never touched.
		assertArrayEquals(new String[] {"2", "3", "0"}, values(chapters, "download"));
		site.pageAnswer.unlock();
		// Once the lock is released, the queued Chapter 2 finishes while the paused Chapter 1
		// stays at "2".
		idleUntil(() -> values(chapters, "download")[1].equals("1"));
		assertEquals("2", values(chapters, "download")[0]);
		// Chapter 1's folder holds a single file, so the pause stopped it after one page.
		assertEquals(1, new File(mangaenglish.getChapterFolder("Red Lantern", "Chapter 1")).list().length);

		// A third tap resumes the paused chapter until it is complete.
		tap(0);
		idleUntil(() -> state(0).equals("Downloaded"));
		service.destroy();
	}

	@Test
	public void downloadAllQueuesTheChaptersNotYetDownloadedForTheDownloaderAndRefreshGoesToTheFetcher() throws Exception {
		ContentValues downloaded = new ContentValues();
		downloaded.put("download", 1);
		// Chapter 2 is marked downloaded first, so Download all must skip it and queue only rows 0
		// and 2.
		resolver().update(chapters, downloaded, "title=?", new String[] {"Chapter 2"});
		optionsMenu(activity, R.string.menu_downloadall);
		// The test waits for the last row, 2, before reading the whole column.
		idleUntil(() -> state(2).equals("Downloading 0%"));
		assertArrayEquals(new String[] {"3", "1", "3"}, values(chapters, "download"));
		assertEquals(DownloaderService.class.getName(), nextService().getComponent().getClassName());

		optionsMenu(activity, R.string.menu_refresh);
		Intent fetch = nextService();
		assertEquals(FetcherService.class.getName(), fetch.getComponent().getClassName());
		assertEquals(feedId, fetch.getStringExtra("feedid"));
	}

	@Test
	public void markingReadAndUnread() throws Exception {
		optionsMenu(activity, R.string.menu_markasread);
		// Readdate trace: all read gives [set, set, set]; row 1 unread gives [set, null, set]; all
		// unread gives nulls everywhere; row 2 read gives [null, null, set].
		idleUntil(() -> values(chapters, "readdate")[2] != null);
		contextMenu(activity, 1, R.string.menu_markasunread);
		idleUntil(() -> values(chapters, "readdate")[1] == null);
		optionsMenu(activity, R.string.menu_markasunread);
		idleUntil(() -> values(chapters, "readdate")[0] == null);
		contextMenu(activity, 2, R.string.menu_markasread);
		idleUntil(() -> values(chapters, "readdate")[2] != null);
		assertEquals(null, values(chapters, "readdate")[1]);
	}

	@Test
	public void removingAChapterFromTheCardDeletesItsPagesAtOnceWhenTheSettingIsOff() throws Exception {
		// The confirmation setting is never turned on here, so removal runs without a dialog.
		download(feedId, "Chapter 3");
		File folder = new File(mangaenglish.getChapterFolder("Red Lantern", "Chapter 3"));
		assertTrue(folder.isDirectory());
		contextMenu(activity, 2, R.string.menu_removefromsd);
		// Removal must both delete the folder and reset Chapter 3's download to "0".
		idleUntil(() -> !folder.exists() && values(chapters, "download")[2].equals("0"));
	}

	@Test
	public void aDownloadedChapterOpensInTheViewerOrResetsWhenItsFolderIsGone() throws Exception {
		download(feedId, "Chapter 1");
		tap(0);
		Intent view = shadowOf(activity).getNextStartedActivity();
		// A downloaded chapter opens the viewer with its folder path in the "path" extra.
		assertEquals(mangaenglish.getChapterFolder("Red Lantern", "Chapter 1"), view.getStringExtra("path"));
		// The MIME type comes from the provider, so it is resolved before the activity is looked
		// up.
		view.setDataAndType(view.getData(), view.resolveType(activity));
		assertEquals(OnViewActivity.class.getName(), activity.getPackageManager().resolveActivity(view, 0).activityInfo.name);
		// Opening the chapter also stamps its read date.
		assertTrue(values(chapters, "readdate")[0] != null);

		// With the folder deleted, the next tap must not open the viewer. It resets the chapter to
		// "0" and shows the wrongsdcard toast.
		mangaenglish.deleteDirectory(new File(view.getStringExtra("path")));
		tap(0);
		assertEquals("0", values(chapters, "download")[0]);
		assertEquals(activity.getString(R.string.wrongsdcard), ShadowToast.getTextOfLatestToast());
		assertFalse(state(0).equals("Downloaded"));
	}
}
