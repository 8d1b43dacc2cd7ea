/*
 * Exercises the downloading screen. setUp writes the download column and a startdate for three
 * chapters: "3" for Chapters 1 and 3, and "2" for Chapter 2, which the screen shows as "Paused".
 * Pause all and continue all go through ControllerService, and control() runs that intent on the
 * test thread. Taps and the context menu change single chapters.
 */
package com.fenvotec.ssmanga;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.widget.TextView;

import com.fenvotec.ssmanga.provider.FeedData.EntryColumns;
import com.fenvotec.ssmanga.service.ControllerService;
import com.fenvotec.ssmanga.service.DownloaderService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Three chapters of a favorite: two downloading, one paused. */
@RunWith(RobolectricTestRunner.class)
public class OnLoadingActivityTest extends AppCase {
	private Uri chapters;
	private OnLoadingActivity activity;

	@Before
	public void setUp() throws Exception {
		startSite();
		String feedId = favoriteWithChapters("lantern", "Red Lantern");
		chapters = EntryColumns.CONTENT_URI(feedId);
		String[] states = {"3", "2", "3"};
		for (int i = 0; i < 3; i++) {
			ContentValues values = new ContentValues();
			values.put("download", states[i]);
			// Each chapter gets its own startdate, 0 to 2, which is the order of the rows below.
			values.put("startdate", i);
			resolver().update(chapters, values, "title=?", new String[] {"Chapter " + (i + 1)});
		}
		activity = Robolectric.buildActivity(OnLoadingActivity.class).setup().get();
	}

	private String[] downloads() {
		return values(chapters, "download");
	}

	/** Runs the ControllerService call that a broadcast of the screen asked for. */
	private void control() throws Exception {
		Intent intent = nextService();
		// The screen may have started DownloaderService first; that one intent is skipped, so the
		// ControllerService intent is the one run.
		if (intent.getComponent().getClassName().equals(DownloaderService.class.getName())) intent = nextService();
		assertEquals(ControllerService.class.getName(), intent.getComponent().getClassName());
		Robolectric.buildService(ControllerService.class).create().get().onHandleIntent(intent);
	}

	@Test
	public void pausingAndContinuingAllGoesThroughTheControllerService() throws Exception {
		assertEquals(3, activity.getListAdapter().getCount());
		assertEquals("Paused", ((TextView) row(activity, 1).findViewById(R.id.text2)).getText().toString());
		optionsMenu(activity, R.string.menu_pause);
		control();
		// Pause all sets every chapter to "2", including the one already paused.
		assertArrayEquals(new String[] {"2", "2", "2"}, downloads());
		optionsMenu(activity, R.string.menu_continue);
		control();
		assertArrayEquals(new String[] {"3", "3", "3"}, downloads());
	}

	@Test
	public void aTapOrTheContextMenuPausesContinuesAndCancels() throws Exception {
		// A tap toggles a row: Chapter 1 goes from "3" to "2", and a second tap brings it back to
		// "3".
		shadowOf(activity.getListView()).performItemClick(0);
		idleUntil(() -> downloads()[0].equals("2"));
		shadowOf(activity.getListView()).performItemClick(0);
		idleUntil(() -> downloads()[0].equals("3"));
		contextMenu(activity, 2, R.string.menu_pause);
		idleUntil(() -> downloads()[2].equals("2"));
		contextMenu(activity, 1, R.string.menu_continue);
		idleUntil(() -> downloads()[1].equals("3"));

		// Cancelling sets Chapter 1 to "0".
		contextMenu(activity, 0, R.string.menu_cancel);
		idleUntil(() -> downloads()[0].equals("0"));
		contextMenu(activity, 0, R.string.menu_cancelall);
		idleUntil(() -> activity.getListAdapter().getCount() == 1);
		// After cancel-all on row 0, one row is left. Only Chapter 2 keeps "3", and Chapters 1 and
		// 3 are at "0".
		assertArrayEquals(new String[] {"0", "3", "0"}, downloads());
	}
}
