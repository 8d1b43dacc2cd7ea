/*
 * Exercises the page viewer on Chapter 2 of "Blue Harbor", an eleven-page chapter. setUp downloads
 * the chapter and keeps the intent that a tap on its row starts. view() builds a new viewer from
 * that intent each time, and keeps its controller in viewer for later pause, stop and destroy.
 * assertPage identifies the page shown by its bitmap width and the counter. The tests cover
 * turning pages and the limits at both ends, stopping during a page decode, the jump dialog, the
 * saved bookmark, and touch and zoom-button input.
 */
package com.fenvotec.ssmanga;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/** A chapter of eleven pages, downloaded through the app and opened from its chapter list. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ZoomButtonsShadow.class)
public class OnViewActivityTest extends AppCase {
	/**
	 * The same intent serves every view() call, so reopening shows the same chapter and can find
	 * its saved bookmark.
	 */
	private Intent open;

	@Before
	public void setUp() throws Exception {
		startSite();
		String feedId = favoriteWithChapters("harbor", "Blue Harbor");
		download(feedId, "Chapter 2");
		OnListActivity list = chapterList(feedId);
		shadowOf(list.getListView()).performItemClick(1);
		open = shadowOf(list).getNextStartedActivity();
	}

	/**
	 * Replaced on each view() call, so it always controls the viewer created last.
	 */
	private ActivityController<OnViewActivity> viewer;

	private OnViewActivity view() {
		viewer = Robolectric.buildActivity(OnViewActivity.class, open).setup();
		return viewer.get();
	}

	/** Waits for the page's image: page n of the catalogue is 10 + n pixels wide. */
	private static void assertPage(OnViewActivity activity, int page) throws Exception {
		ImageViewTouch image = (ImageViewTouch) activity.findViewById(R.id.image);
		// For example, page 3 must show a bitmap 13 pixels wide. The loop waits because the page
		// is decoded off the main thread.
		idleUntil(() -> image.getDrawable() instanceof BitmapDrawable
				&& ((BitmapDrawable) image.getDrawable()).getBitmap().getWidth() == 10 + page);
		assertEquals(page + "/11", ((TextView) activity.findViewById(R.id.index_total)).getText().toString());
	}

	private static void jump(OnViewActivity activity, String page) {
		// The dialog shown last is either the jump dialog or the bookmark offer; both have a
		// page_num field and an OK button.
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) dialog.findViewById(R.id.page_num)).setText(page);
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
	}

	@Test
	public void pagesComeInPageOrderAndTurnUpToTheEndsAndLeavingMidTurnIsSafe() throws Exception {
		OnViewActivity activity = view();
		assertPage(activity, 1);
		// Previous on page 1 and next on page 11 must leave the page as it is.
		activity.findViewById(R.id.prev_image).performClick();
		assertPage(activity, 1);
		for (int page = 2; page <= 11; page++) {
			// Volume up turns forward here and volume down turns back; the KeyEvent argument is
			// null.
			activity.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, null);
			assertPage(activity, page);
		}
		activity.findViewById(R.id.next_image).performClick();
		assertPage(activity, 11);
		activity.onKeyDown(KeyEvent.KEYCODE_VOLUME_DOWN, null);
		assertPage(activity, 10);

		List<Throwable> crashes = new ArrayList<>();
		Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();
		// Exceptions on other threads are collected instead of ending the run, so a crash in the
		// decode thread shows up in the assertion below.
		Thread.setDefaultUncaughtExceptionHandler((thread, e) -> crashes.add(e));
		Thread decode;
		// The page's decode waits for its lock while the viewer stops and empties its page list.
		synchronized (field(activity, "bmLock")) {
			activity.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, null);
			decode = (Thread) field(activity, "decodeThread");
			viewer.pause().stop();
		}
		// The lock is released when the block ends, so the decode can finish; the join waits at
		// most five seconds, and the old handler is put back.
		decode.join(5000);
		Thread.setDefaultUncaughtExceptionHandler(handler);
		assertEquals(new ArrayList<Throwable>(), crashes);
	}

	private static Object field(OnViewActivity activity, String name) throws Exception {
		// Reflection reads the private lock object and decode thread, so the test can hold the
		// lock and join the thread.
		Field field = OnViewActivity.class.getDeclaredField(name);
		field.setAccessible(true);
		return field.get(activity);
	}

	@Test
	public void theJumpDialogGoesToAPageAndIgnoresABlankOrOutOfRangeOne() throws Exception {
		OnViewActivity activity = view();
		activity.findViewById(R.id.index_total).performClick();
		// The jump dialog opens filled with the current page.
		assertEquals("1", ((EditText) ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.page_num)).getText().toString());
		jump(activity, "7");
		assertPage(activity, 7);
		// A blank entry, 0 (below the first page) and 12 (past page 11) must each leave the viewer
		// on page 7.
		for (String bad : new String[] {"", "0", "12"}) {
			activity.findViewById(R.id.index_total).performClick();
			jump(activity, bad);
			assertPage(activity, 7);
		}
	}

	@Test
	public void leavingOnALaterPageSavesTheBookmarkThatTheNextOpeningOffers() throws Exception {
		OnViewActivity activity = view();
		activity.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, null);
		activity.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, null);
		assertPage(activity, 3);
		// The viewer is closed fully on page 3, so its bookmark is saved before the next opening.
		viewer.pause().stop().destroy();

		activity = view();
		// The bookmark offer is shown as dialog id 10, filled with the saved page 3.
		assertEquals(Integer.valueOf(10), shadowOf(activity).getLastShownDialogId());
		AlertDialog offer = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("3", ((EditText) offer.findViewById(R.id.page_num)).getText().toString());
		offer.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertPage(activity, 3);
	}

	private static void touch(View view, int action, long downTime, long time, float x, float y) {
		// The arguments are downTime, eventTime, action, x, y and metaState.
		MotionEvent event = MotionEvent.obtain(downTime, time, action, x, y, 0);
		view.dispatchTouchEvent(event);
		event.recycle();
	}

	@Test
	public void aDoubleTapZoomsADragPansAndTheZoomButtonsZoom() throws Exception {
		OnViewActivity activity = view();
		assertPage(activity, 1);
		ImageViewTouch image = (ImageViewTouch) activity.findViewById(R.id.image);
		View root = activity.findViewById(R.id.rootLayout);
		long t = SystemClock.uptimeMillis();
		// Two taps at the same point 120 ms apart count as a double tap and zoom to scale 2.
		touch(root, MotionEvent.ACTION_DOWN, t, t, 100, 200);
		touch(root, MotionEvent.ACTION_UP, t, t + 50, 100, 200);
		touch(root, MotionEvent.ACTION_DOWN, t + 120, t + 120, 100, 200);
		touch(root, MotionEvent.ACTION_UP, t + 120, t + 170, 100, 200);
		assertEquals(2F, image.getScale(), 0.01F);

		float[] before = new float[9];
		image.getImageMatrix().getValues(before);
		// A drag 60 pixels down at the zoomed scale must move the image down, so its y translation
		// grows.
		touch(root, MotionEvent.ACTION_DOWN, t + 500, t + 500, 200, 200);
		touch(root, MotionEvent.ACTION_MOVE, t + 500, t + 800, 200, 260);
		touch(root, MotionEvent.ACTION_UP, t + 500, t + 1100, 200, 260);
		float[] after = new float[9];
		image.getImageMatrix().getValues(after);
		assertTrue(after[android.graphics.Matrix.MTRANS_Y] > before[android.graphics.Matrix.MTRANS_Y]);

		// One zoom-in step takes the scale from 2 to 2.5.
		ZoomButtonsShadow.last.simulateZoomInButtonClick();
		assertEquals(2.5F, image.getScale(), 0.01F);
		// Five zoom-out steps are more than enough to reach the floor: the scale stops at 1,
		// zoom-out is disabled and zoom-in stays enabled.
		for (int i = 0; i < 5; i++) ZoomButtonsShadow.last.simulateZoomOutButtonClick();
		assertEquals(1F, image.getScale(), 0.01F);
		assertTrue(ZoomButtonsShadow.last.zoomInEnabled && !ZoomButtonsShadow.last.zoomOutEnabled);
	}
}
