/*
 * Starts Parse once when the application process is created, reading the application id, client
 * key and server from string resources.
 */
package com.fenvotec.ssmanga;

import android.app.Application;

import com.parse.Parse;

/**
 * Initialises Parse from the string resources.
 */
public class MangaApplication extends Application {
	@Override
	public void onCreate() {
		super.onCreate();
		Parse.initialize(new Parse.Configuration.Builder(this)
				.applicationId(getString(R.string.parse_application_id))
				.clientKey(getString(R.string.parse_client_key))
				.server(getString(R.string.parse_server))
				.build());
	}
}
