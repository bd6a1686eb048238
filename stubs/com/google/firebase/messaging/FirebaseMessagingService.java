// Stand-in for Firebase Cloud Messaging's FirebaseMessagingService, which no registry serves.
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

import java.util.HashMap;
import java.util.Map;

import unnamed.PushMessage;

/**
 * Delivers what it is started with: a RECEIVE intent's string extras as a message to
 * onMessageReceived, a NEW_TOKEN intent's "token" extra to onNewToken.
 */
public class FirebaseMessagingService extends Service {
	public static final String ACTION_RECEIVE = "com.google.android.c2dm.intent.RECEIVE";
	public static final String ACTION_NEW_TOKEN = "com.google.firebase.messaging.NEW_TOKEN";

	/** A message was received. */
	public void onMessageReceived(PushMessage message) {
	}

	/** A new token was issued. */
	public void onNewToken(String token) {
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		String action = intent == null ? null : intent.getAction();
		if (ACTION_RECEIVE.equals(action)) {
			Map<String, String> data = new HashMap<>();
			Bundle extras = intent.getExtras();
			if (extras != null) {
				for (String key : extras.keySet()) {
					String value = extras.getString(key);
					// Every string extra goes into the data, reserved ones included, whereas
					// Firebase's RemoteMessage.getData leaves out keys starting with google. or
					// gcm. and a few others such as from.
					if (value != null) {
						data.put(key, value);
					}
				}
			}
			onMessageReceived(new PushMessage(data));
		} else if (ACTION_NEW_TOKEN.equals(action)) {
			onNewToken(intent.getStringExtra("token"));
		}
		return START_NOT_STICKY;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
