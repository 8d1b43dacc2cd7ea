package com.fenvotec.ssmanga.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Hands the app's own broadcasts on: CONTROL to ControllerService and REFRESH to FetcherService,
 * each with the broadcast's extras.
 */
public class ControlReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		Class<?> service = "com.fenvotec.ssmanga.REFRESH".equals(intent.getAction()) ? FetcherService.class
				: ControllerService.class;
		context.startService(new Intent(context, service).putExtras(intent));
	}
}
