/*
 * Exercises the Find screen's search with the term "a". The search button toggles: its first press
 * starts a search and shows it as selected, and a second press cancels. Results can be added to
 * the favorites by a tap or through the context menu. The cancel test holds the server's search
 * answer with its lock, so the answer arrives only after the cancel.
 */
package com.fenvotec.ssmanga;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.EditText;
import android.widget.ProgressBar;

import com.fenvotec.ssmanga.provider.FeedData.FeedColumns;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class OnFindActivityTest extends AppCase {
	private OnFindActivity activity;
	private View button;

	@Before
	public void setUp() throws Exception {
		startSite();
		activity = Robolectric.buildActivity(OnFindActivity.class).setup().get();
		EditText field = (EditText) activity.findViewById(R.id.search);
		// The search field's focus, set below, matters as well as its text.
		field.setText("a");
		// As when the user has typed into the field.
		shadowOf(activity).setCurrentFocus(field);
		button = activity.findViewById(R.id.search_btn);
	}

	@Test
	public void aSearchListsTheResultsThatATapOrTheContextMenuAddToTheFavorites() throws Exception {
		button.performClick();
		// The button stays selected while the search runs; both conditions are checked so that the
		// test sees a finished search with both results.
		idleUntil(() -> !button.isSelected() && activity.getListAdapter().getCount() == 2);
		assertEquals(100, ((ProgressBar) activity.findViewById(R.id.search_rate)).getProgress());
		assertEquals(View.INVISIBLE, activity.findViewById(R.id.progress_large).getVisibility());

		// Row 1 is added by a tap and row 0 through the context menu, so both results become
		// favorites.
		shadowOf(activity.getListView()).performItemClick(1);
		contextMenu(activity, 0, R.string.menu_favorite);
		assertArrayEquals(new String[] {"Red Lantern", "Blue Harbor"}, values(FeedColumns.CONTENT_URI, "name"));
		// The favorites reach the Parse stand-in as channels.
		idleUntil(() -> site.channels.values().stream().anyMatch(c -> c.contains("\"BlueHarbor\"")));
	}

	@Test
	public void pressingAgainCancelsTheSearchAndClearEmptiesTheList() throws Exception {
		// While the test holds this lock, the server cannot send search results. hasQueuedThreads
		// below shows that the request has arrived and is waiting.
		site.searchAnswer.lock();
		button.performClick();
		idleUntil(() -> site.searchAnswer.hasQueuedThreads());
		// Time for the app to wait on the results.
		Thread.sleep(200);
		button.performClick();
		// The second press deselects the button at once, before any results come back.
		assertFalse(button.isSelected());
		// The results arrive only after the search has been cancelled.
		site.searchAnswer.unlock();
		idleUntil(() -> activity.findViewById(R.id.progress_large).getVisibility() == View.INVISIBLE);
		// Results that arrive after the cancel must not fill the list.
		assertEquals(0, activity.getListAdapter().getCount());

		optionsMenu(activity, R.string.menu_allclear);
		idleUntil(() -> activity.getListAdapter().getCount() == 0);
		assertEquals(View.INVISIBLE, activity.findViewById(R.id.searchresult).getVisibility());
	}
}
