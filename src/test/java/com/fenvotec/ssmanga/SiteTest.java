/*
 * Runs mangaanimea's search and chapter-list refresh, and the DownloaderService, against the HTTP
 * site that setUp starts, then checks the outcome through the content provider and the file
 * system. Search results land in the search rows, chapters in the feed's entry rows with their
 * download state, and totals and errors in the feed row; downloaded pages land as files in the
 * chapter folder. Each test gets a fresh site and a new mangaanimea built on the Robolectric
 * application.
 */
package com.fenvotec.ssmanga;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;
import android.database.Cursor;

import com.fenvotec.ssmanga.provider.FeedData.EntryColumns;
import com.fenvotec.ssmanga.provider.FeedData.FeedColumns;
import com.fenvotec.ssmanga.provider.FeedData.SearchColumns;
import com.fenvotec.ssmanga.service.DownloaderService;
import com.fenvotec.ssmanga.sites.mangaanimea;
import com.fenvotec.ssmanga.sites.mangaenglish;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.io.File;
import java.util.Arrays;

/** Search, chapter lists and chapter downloads against the site stand-in. */
@RunWith(RobolectricTestRunner.class)
public class SiteTest extends AppCase {
	private mangaanimea animea;

	@Before
	public void setUp() throws Exception {
		startSite();
		// A new instance per test, so nothing one test does through it carries into the next.
		animea = new mangaanimea(RuntimeEnvironment.getApplication());
	}

	@Test
	public void searchStoresTheMatchingMangaWithTheirLinks() {
		// The keyword is in a different case from "Blue Harbor", and exactly one row is expected,
		// so the match must ignore case.
		animea.search("HARB");

		Cursor cursor = resolver().query(SearchColumns.CONTENT_URI,
				new String[] {"name", "chapternum", "mangaanimea", "hit", "done", "photo"}, null, null, null);
		assertEquals(1, cursor.getCount());
		cursor.moveToFirst();
		assertEquals("Blue Harbor", cursor.getString(0));
		// chapternum holds the site's chapter count as text, here 2.
		assertEquals("2", cursor.getString(1));
		// The column named after the site holds the manga's link, with the space encoded as %20.
		assertTrue(cursor.getString(2).endsWith("/_ml/Blue%20Harbor"));
		assertEquals(1, cursor.getInt(3));
		assertEquals(0, cursor.getInt(4));
		// The photo is the first page file of the first chapter, both taken in name order.
		assertTrue(cursor.getString(5).endsWith("/_ml/Blue%20Harbor/Chapter%201/01.png"));
		cursor.close();
	}

	@Test
	public void refreshStoresTheChaptersAndASecondRefreshKeepsTheirState() {
		String feedId = favorite("lantern");
		animea.refreshChapterList(feedId, "Red Lantern");
		// The refresh stores one entry per chapter, three for this manga.
		assertEquals(3, values(EntryColumns.CONTENT_URI(feedId), "download").length);

		ContentValues downloaded = new ContentValues();
		downloaded.put("download", 1);
		resolver().update(EntryColumns.CONTENT_URI(feedId), downloaded, "title=?", new String[] {"Chapter 2"});
		// A second instance refreshes again, and the chapter marked downloaded must keep download
		// 1 instead of being reset to 0.
		new mangaanimea(RuntimeEnvironment.getApplication()).refreshChapterList(feedId, "Red Lantern");

		assertArrayEquals(new String[] {"0", "1", "0"}, values(EntryColumns.CONTENT_URI(feedId), "download"));
		Cursor feed = resolver().query(FeedColumns.CONTENT_URI(feedId), new String[] {"total", "cmax", "error"}, null, null, null);
		feed.moveToFirst();
		assertEquals(3, feed.getInt(0));
		// total and cmax both equal the chapter count, and a successful refresh leaves error null.
		assertEquals(3, feed.getInt(1));
		assertTrue(feed.isNull(2));
		feed.close();
	}

	@Test
	public void refreshRecordsAnErrorWhenTheListCannotBeHad() {
		String feedId = favorite("lantern");
		String link = values(FeedColumns.CONTENT_URI(feedId), "mangaanimea")[0];
		ContentValues gone = new ContentValues();
		// Repoints the feed to a manga name missing from the catalogue, so the chapter-list
		// request fails.
		gone.put("mangaanimea", link.replace("Red%20Lantern", "Gone"));
		resolver().update(FeedColumns.CONTENT_URI(feedId), gone, null, null);
		animea.refreshChapterList(feedId, "Red Lantern");

		assertEquals(0, values(EntryColumns.CONTENT_URI(feedId), "download").length);
		assertNotNull(values(FeedColumns.CONTENT_URI(feedId), "error")[0]);
		// After the failure, the feed is still reported as needing a refresh.
		assertTrue(new mangaenglish(RuntimeEnvironment.getApplication()).refresh_need(feedId));
	}

	@Test
	public void downloaderServiceSavesEveryPageOfAQueuedChapter() throws Exception {
		String feedId = favoriteWithChapters("harbor", "Blue Harbor");
		download(feedId, "Chapter 1");

		// rate reaches 100 once the chapter's download finishes.
		assertEquals("100", values(EntryColumns.CONTENT_URI(feedId), "rate")[0]);
		String[] pages = new File(mangaenglish.getChapterFolder("Blue Harbor", "Chapter 1")).list();
		Arrays.sort(pages);
		assertEquals(3, pages.length);
		// The page file names are Base64b-encoded; the first one sorted decodes to p0001.
		assertEquals("p0001", new String(Base64b.decode(pages[0])));
		assertTrue(pages[2].endsWith(".png"));
	}

	@Test
	public void aChapterWithoutAPageListGoesBackToNotDownloaded() throws Exception {
		String feedId = favoriteWithChapters("harbor", "Blue Harbor");
		ContentValues gone = new ContentValues();
		// Points Chapter 2 at a chapter that does not exist, so its page list cannot be fetched.
		gone.put("link", values(EntryColumns.CONTENT_URI(feedId), "link")[1].replace("Chapter%202", "Chapter%209"));
		resolver().update(EntryColumns.CONTENT_URI(feedId), gone, "title=?", new String[] {"Chapter 2"});
		ServiceController<DownloaderService> service = queue(feedId, "Chapter 2");

		// The service must put that entry back to download 0, and the test waits until it does.
		idleUntil(() -> values(EntryColumns.CONTENT_URI(feedId), "download")[1].equals("0"));
		service.destroy();
		// No entry may be left in the downloading list once the service is destroyed.
		assertEquals(0, values(EntryColumns.DOWNLOADING_CONTENT_URI, "download").length);
	}
}
