/*
 * Stand-in for the class of the same name in Google's push library (Google Play services GCM),
 * which is not available to this build. It offers only what the app calls and talks to no
 * server: register() makes the registration id itself.
 */
package com.google.android.gms.gcm;

import android.content.Context;
import android.content.Intent;

import java.io.IOException;
import java.util.UUID;

public class GoogleCloudMessaging {

	public static final String MESSAGE_TYPE_MESSAGE = "gcm";
	public static final String MESSAGE_TYPE_DELETED = "deleted_messages";
	public static final String MESSAGE_TYPE_SEND_ERROR = "send_error";

	private static GoogleCloudMessaging instance;

	private GoogleCloudMessaging() {
	}

	public static synchronized GoogleCloudMessaging getInstance(Context context) {
		if (instance == null) {
			instance = new GoogleCloudMessaging();
		}
		return instance;
	}

	/**
	 * The "message_type" extra of a received intent, or MESSAGE_TYPE_MESSAGE when it has none.
	 */
	public String getMessageType(Intent intent) {
		String messageType = intent.getStringExtra("message_type");
		return messageType != null ? messageType : MESSAGE_TYPE_MESSAGE;
	}

	/**
	 * Returns a new id on every call, made of a random UUID and the sender ids; no network is
	 * used, so the IOException of the real method is never thrown.
	 */
	public String register(String... senderIds) throws IOException {
		// Unlike the library, whose register() fails with an IOException when called on the main
		// thread, this stub accepts a call from any thread.
		StringBuilder sb = new StringBuilder(UUID.randomUUID().toString());
		for (String senderId : senderIds) {
			sb.append(":").append(senderId);
		}
		return sb.toString();
	}
}
