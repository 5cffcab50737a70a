/*
 * Wakes the app for an incoming push message and passes that same intent on to GcmIntentService
 * under a partial wake lock, which the service releases once it has finished.
 */
package com.fenrivex.application;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.WakefulBroadcastReceiver;

/**
 * Receives the GCM messages and hands them to {@code GcmIntentService}, holding a partial wake
 * lock until the service calls {@code completeWakefulIntent()}.
 */
public class GcmBroadcastReceiver extends WakefulBroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		// The received intent itself is passed on, since GcmIntentService reads the message type
		// from it.
		ComponentName comp = new ComponentName(context.getPackageName(),
				GcmIntentService.class.getName());
		startWakefulService(context, (intent.setComponent(comp)));
		// Marks the broadcast as handled for its sender.
		setResultCode(Activity.RESULT_OK);
	}
}
