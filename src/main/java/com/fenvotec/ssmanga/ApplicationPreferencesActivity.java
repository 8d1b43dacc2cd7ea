package com.fenvotec.ssmanga;

import android.os.Bundle;
import android.preference.PreferenceActivity;

/**
 * The settings: ask before removing a chapter, swipe to turn the page, the viewer's orientation.
 */
public class ApplicationPreferencesActivity extends PreferenceActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.preferences);
	}
}
