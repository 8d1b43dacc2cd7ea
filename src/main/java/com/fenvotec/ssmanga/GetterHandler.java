package com.fenvotec.ssmanga;

import android.os.Handler;
import android.os.Looper;

/**
 * The main-thread Handler that the viewer posts its control timers to.
 */
public class GetterHandler extends Handler {
	public GetterHandler() {
		super(Looper.getMainLooper());
	}
}
