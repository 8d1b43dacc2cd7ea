/*
 * Opens the main activity once and checks everything it does on start: its four rows in order, the
 * screen each row starts when tapped, that creating it starts DownloaderService, and that the
 * sites table holds ten rows afterwards.
 */
package com.fenvotec.ssmanga;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.database.Cursor;

import com.fenvotec.ssmanga.provider.FeedData.SiteColumns;
import com.fenvotec.ssmanga.service.DownloaderService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest extends AppCase {
	@Test
	public void listsTheFourScreensOpensTheOneTappedAndSeedsTheSites() {
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

		String[] screens = {"Favorites", "Find", "Downloading", "On disk"};
		Class<?>[] classes = {OnFavoriteActivity.class, OnFindActivity.class, OnLoadingActivity.class, OnDiskActivity.class};
		assertEquals(4, activity.getListAdapter().getCount());
		// Only setup has run here, so the service start comes from creating the activity, not from
		// any click.
		assertEquals(DownloaderService.class.getName(), shadowOf(activity).getNextStartedService().getComponent().getClassName());
		for (int i = 0; i < 4; i++) {
			assertEquals(screens[i], activity.getListAdapter().getItem(i));
			shadowOf(activity.getListView()).performItemClick(i);
			// getNextStartedActivity takes each intent off Robolectric's queue, so every click is
			// matched with its own intent.
			assertEquals(classes[i].getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		}

		// No projection or selection, so every site row is counted.
		Cursor sites = resolver().query(SiteColumns.CONTENT_URI, null, null, null, null);
		assertEquals(10, sites.getCount());
		sites.close();
	}
}
