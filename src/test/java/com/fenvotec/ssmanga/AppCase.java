package com.fenvotec.ssmanga;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentResolver;
import android.os.Looper;

import org.junit.After;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.lang.reflect.Method;
import java.util.function.BooleanSupplier;

import sitestub.SiteServer;

/**
 * What the tests share: the site stand-in as the proxy, waiting for the app's threads, and Parse's
 * static state reset after each test.
 */
public abstract class AppCase {
	protected SiteServer site;

	/** Starts the site stand-in on the catalogue in stubs/ and makes it the proxy. */
	protected SiteServer startSite() throws Exception {
		site = new SiteServer(new File("stubs/catalogue"), 0);
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", Integer.toString(site.port()));
		System.setProperty("http.nonProxyHosts", "");
		return site;
	}

	protected static ContentResolver resolver() {
		return RuntimeEnvironment.getApplication().getContentResolver();
	}

	/** Runs the main looper until the condition holds, for at most ten seconds. */
	protected static void idleUntil(BooleanSupplier condition) throws InterruptedException {
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) return;
			assertTrue("timed out", System.currentTimeMillis() < end);
			Thread.sleep(20);
		}
	}

	@After
	public void tearDownAppCase() throws Exception {
		if (site != null) {
			site.stop();
			System.clearProperty("http.proxyHost");
			System.clearProperty("http.proxyPort");
		}
		// Robolectric makes a new Application for each test while Parse's static state lives on.
		Method reset = Class.forName("com.parse.ParsePlugins").getDeclaredMethod("reset");
		reset.setAccessible(true);
		reset.invoke(null);
		Class<?> core = Class.forName("com.parse.ParseCorePlugins");
		Method getInstance = core.getDeclaredMethod("getInstance");
		getInstance.setAccessible(true);
		Method coreReset = core.getDeclaredMethod("reset");
		coreReset.setAccessible(true);
		coreReset.invoke(getInstance.invoke(null));
	}
}
