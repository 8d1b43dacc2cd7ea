package com.fenvotec.ssmanga;

import android.app.Activity;
import android.widget.LinearLayout;

/**
 * Stand-in for the ad network's activity, which is not rebuilt: subclasses hand it the layout that
 * would hold the banner in mAdLayout, and it shows nothing there.
 */
public class AdActivity extends Activity {
	protected LinearLayout mAdLayout;
}
