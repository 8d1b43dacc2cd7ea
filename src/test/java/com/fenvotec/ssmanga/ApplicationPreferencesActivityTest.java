/*
 * Drives the settings screen the way a user does and checks that two of its settings change other
 * screens: removing a chapter then asks first, and the viewer turns pages on a swipe and takes the
 * chosen orientation. setUp makes "Red Lantern" a favorite with chapters, downloads Chapter 1,
 * opens its chapter list, then reaches settings through the Find screen's options menu. Each test
 * first taps settings rows by position and then acts on the chapter list kept in list.
 */
package com.fenvotec.ssmanga;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.fenvotec.ssmanga.sites.mangaenglish;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ZoomButtonsShadow.class)
public class ApplicationPreferencesActivityTest extends AppCase {
	/**
	 * The chapter list of "Red Lantern", built before settings opens, with only Chapter 1
	 * downloaded.
	 */
	private OnListActivity list;
	private ApplicationPreferencesActivity settings;

	@Before
	public void setUp() throws Exception {
		startSite();
		String feedId = favoriteWithChapters("lantern", "Red Lantern");
		download(feedId, "Chapter 1");
		list = chapterList(feedId);

		OnFindActivity find = Robolectric.buildActivity(OnFindActivity.class).setup().get();
		// The menu only asks for the settings screen; the started intent is built into the
		// activity below, because Robolectric does not launch it by itself.
		optionsMenu(find, R.string.menu_setting);
		settings = Robolectric.buildActivity(ApplicationPreferencesActivity.class,
				shadowOf(find).getNextStartedActivity()).setup().get();
		// Running the queued main-looper work fills the preference list before its rows are
		// counted.
		shadowOf(settings.getMainLooper()).idle();
		// The tests tap rows 0 to 2 by position, so they depend on exactly these three rows in
		// this order.
		assertEquals(3, settings.getListView().getAdapter().getCount());
	}

	/** Taps the setting at that position, as the user does. */
	private void tap(int position) {
		row(settings, position);
		shadowOf(settings.getListView()).performItemClick(position);
		idleFrames();
	}

	private void idleFrames() {
		// Moving the clock one second forward also runs work posted with a delay, which a plain
		// idle() would leave waiting.
		shadowOf(settings.getMainLooper()).idleFor(Duration.ofSeconds(1));
	}

	@Test
	public void removingAChapterAsksFirstOnceTheSettingIsOn() throws Exception {
		// Turns on the setting that makes chapter removal ask first.
		tap(0);
		// Row 1 is Chapter 2; cancelling its dialog must leave it alone and must not carry over to
		// the next request.
		contextMenu(list, 1, R.string.menu_removefromsd);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		// The next confirmation names the chapter chosen next.
		contextMenu(list, 0, R.string.menu_removefromsd);
		assertEquals("Chapter Chapter 1", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
		File folder = new File(mangaenglish.getChapterFolder("Red Lantern", "Chapter 1"));
		assertTrue(folder.exists());
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// The deletion only completes after OK, so the test polls until the folder is gone.
		idleUntil(() -> !folder.exists());
	}

	@Test
	public void aSwipeTurnsThePageAndTheViewerTakesTheChosenOrientation() throws Exception {
		tap(1);
		tap(2);
		// The third entry is stored as "2"; the viewer below must map it to landscape.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
		// The list setting closes its dialog, and takes the choice, on a later frame.
		idleFrames();
		assertEquals("2", PreferenceManager.getDefaultSharedPreferences(settings)
				.getString(settings.getString(R.string.settings_orientation_selected), null));

		// Row 0 is the downloaded Chapter 1, so a tap opens the viewer instead of queuing a
		// download.
		shadowOf(list.getListView()).performItemClick(0);
		OnViewActivity viewer = Robolectric.buildActivity(OnViewActivity.class, shadowOf(list).getNextStartedActivity())
				.setup().get();
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, viewer.getRequestedOrientation());
		View root = viewer.findViewById(R.id.rootLayout);
		long t = SystemClock.uptimeMillis();
		// A leftward swipe at a steady y of 200: x falls from 400 to 250 to 100 over 40 ms.
		for (int[] step : new int[][] {{MotionEvent.ACTION_DOWN, 0, 400}, {MotionEvent.ACTION_MOVE, 20, 250},
				{MotionEvent.ACTION_UP, 40, 100}}) {
			MotionEvent event = MotionEvent.obtain(t, t + step[1], step[0], step[2], 200, 0);
			root.dispatchTouchEvent(event);
			event.recycle();
		}
		// The counter moving from page 1 to 2 of 2 shows that the swipe turned the page forward.
		assertEquals("2/2", ((TextView) viewer.findViewById(R.id.index_total)).getText().toString());
	}
}
