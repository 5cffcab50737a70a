package com.fenrivex.application;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.fenrivex.R;
import com.fenrivex.modele.local.MesAnnoncesAlertes;
import com.fenrivex.vue.SplashActivity;
import com.google.android.gms.gcm.GoogleCloudMessaging;

import java.util.HashSet;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * This {@code IntentService} does the actual handling of the Google Cloud
 * notification. When a notification is received by
 * {@code GcmBroadCastReceiver}, it is handed to this {@code IntentService}.
 * The {@code GcmBroadCastReceiver} (a {@code WakefulBroadcastReceiver}) holds
 * a partial wake lock for this service while the service does its work. When
 * the service is finished, it calls {@code completeWakefulIntent()} to release
 * the wake lock.
 */
public class GcmIntentService extends IntentService {

	/**
	 * Every notification uses this one id, so a new notification replaces the one already shown
	 * instead of adding another.
	 */
	public static final int NOTIFICATION_ID = 1;
	public static final String TAG = "GCMItentService";
	NotificationCompat.Builder builder;

	private NotificationManager mNotificationManager;

	public GcmIntentService() {
		super("GcmIntentService");
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		Bundle extras = intent.getExtras();
		GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(this);
		// The getMessageType() intent parameter must be the intent you received
		// in your BroadcastReceiver.
		String messageType = gcm.getMessageType(intent);

		if (!extras.isEmpty()) { // has effect of unparcelling Bundle
			/**
			 * Filter messages based on message type. Since it is likely that
			 * GCM will be extended in the future with new message types, just
			 * ignore any message types you're not interested in, or that you
			 * don't recognize.
			 **/
			Log.i(TAG, "Notification recue : " + extras.toString());
			// Send-error and deleted types only post the raw extras as text. Only regular messages
			// update the saved alert ids.
			if (GoogleCloudMessaging.MESSAGE_TYPE_SEND_ERROR
					.equals(messageType)) {
				sendNotification("Send error: " + extras.toString());
				System.out.println("Send error: " + extras.toString());
			} else if (GoogleCloudMessaging.MESSAGE_TYPE_DELETED
					.equals(messageType)) {
				sendNotification("Deleted messages on server: "
						+ extras.toString());
				System.out.println("Deleted messages on server: "
						+ extras.toString());
			} else if (GoogleCloudMessaging.MESSAGE_TYPE_MESSAGE
					.equals(messageType)) {
				Log.i(TAG,
						"Completed work @ " + SystemClock.elapsedRealtime());

				JSONArray jsonArray;
				try {
					// "annonces" must be a JSON array of strings holding numeric ids, e.g.
					// ["12","40","12"] gives {12, 40}. Malformed JSON ends in the catch below.
					jsonArray = new JSONArray(extras.getString("annonces"));
					// A set, so ids repeated in the payload are kept once.
					Set<Long> listeAnnonce = new HashSet<Long>();

					for (int positionArray = 0; positionArray < jsonArray
							.length(); positionArray++) {

						listeAnnonce.add(Long.valueOf((String) jsonArray
								.get(positionArray)));

					}

					// All parsed ids are handed over in a single call.
					MesAnnoncesAlertes.saveMesAnnoncesAlertes(
							getApplicationContext(), listeAnnonce);
				} catch (JSONException e) {
					Log.i(TAG,
							"Impossible de parser le JSON recu de la notif");
					e.printStackTrace();
				}

				// Post notification of received message.
				sendNotification(extras.getString("message"));
			}
		}

		// Release the wake lock provided by the WakefulBroadcastReceiver.
		GcmBroadcastReceiver.completeWakefulIntent(intent);
	}

	// Posts a notification to the status bar.
	private void sendNotification(String msg) {
		mNotificationManager = (NotificationManager) this
				.getSystemService(Context.NOTIFICATION_SERVICE);

		Intent moveIntent = new Intent(this, SplashActivity.class);
		// Lets SplashActivity tell that it was opened from a notification.
		moveIntent.putExtra("fromNotif", true);
		moveIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

		PendingIntent contentIntent = PendingIntent
				.getActivity(this, 0, moveIntent, PendingIntent.FLAG_CANCEL_CURRENT);

		NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(
				this)
				.setSmallIcon(R.drawable.ic_launcher)
				.setContentTitle("Annonces Automobile")
				.setStyle(new NotificationCompat.BigTextStyle().bigText(msg))
				.setDefaults(Notification.DEFAULT_SOUND
						| Notification.DEFAULT_VIBRATE
						| Notification.DEFAULT_LIGHTS).setAutoCancel(true)
				.setContentText(msg);

		mBuilder.setContentIntent(contentIntent);
		mNotificationManager.notify(NOTIFICATION_ID, mBuilder.build());
	}

}
