/*
 * Checks that the on-disk screen lists only favorites that have a downloaded chapter. "harbor" has
 * no downloads and must not appear. "Red Lantern" has Chapter 2 downloaded, so it is the single
 * row. Marking all read on this screen must touch only that chapter, and tapping the row must open
 * a chapter list holding only Chapter 2.
 */
package com.fenvotec.ssmanga;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import com.fenvotec.ssmanga.provider.FeedData.EntryColumns;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class OnDiskActivityTest extends AppCase {
	@Test
	public void listsTheMangaWithDownloadedChaptersAndOpensOnlyThoseChapters() throws Exception {
		startSite();
		favorite("harbor");
		String feedId = favoriteWithChapters("lantern", "Red Lantern");
		download(feedId, "Chapter 2");
		OnDiskActivity activity = Robolectric.buildActivity(OnDiskActivity.class).setup().get();

		assertEquals(1, activity.getListAdapter().getCount());
		assertEquals("Red Lantern", ((TextView) row(activity, 0).findViewById(android.R.id.text1)).getText().toString());
		optionsMenu(activity, R.string.menu_allread);
		// The read date is a time that is unknown in advance, so the test waits for it to appear
		// and then compares with the value just read. Only the nulls at indexes 0 and 2 (Chapters
		// 1 and 3) are really checked.
		idleUntil(() -> values(EntryColumns.CONTENT_URI(feedId), "readdate")[1] != null);
		assertArrayEquals(new String[] {null, values(EntryColumns.CONTENT_URI(feedId), "readdate")[1], null},
				values(EntryColumns.CONTENT_URI(feedId), "readdate"));

		shadowOf(activity.getListView()).performItemClick(0);
		Intent open = shadowOf(activity).getNextStartedActivity();
		// The intent from the tap is built into the chapter list, which must be limited to
		// downloaded chapters when opened from this screen.
		OnListActivity list = Robolectric.buildActivity(OnListActivity.class, open).setup().get();
		assertEquals(1, list.getListAdapter().getCount());
		assertEquals("Chapter 2", ((TextView) row(list, 0).findViewById(R.id.text1)).getText().toString());
		assertEquals("Downloaded", ((TextView) row(list, 0).findViewById(R.id.text2)).getText().toString());
	}
}
