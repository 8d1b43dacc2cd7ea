package com.fenvotec.ssmanga;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Starts the app in Robolectric, its host here, with the site stand-in as the proxy, and prints
 * the screens MainActivity lists. Outside surefire's test pattern: run it with -Dtest=Launch.
 */
@RunWith(RobolectricTestRunner.class)
public class Launch extends AppCase {
	@Test
	public void start() throws Exception {
		System.out.println("site stand-in on 127.0.0.1:" + startSite().port());
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		for (int i = 0; i < activity.getListAdapter().getCount(); i++) {
			System.out.println(activity.getListAdapter().getItem(i));
		}
	}
}
