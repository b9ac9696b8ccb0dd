package com.jallador;

import android.app.IntentService;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.google.android.gms.gcm.GoogleCloudMessaging;

/**
 * Handles one intent at a time on a worker thread; every path must end with completeWakefulIntent.
 */
public class GcmIntentService extends IntentService {

	private static final String TAG = "GCM";

	public GcmIntentService() {
		super("AcmeGcmIntentService");
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		Bundle extras = intent.getExtras();
		GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(this);
		String messageType = gcm.getMessageType(intent);

		// An empty Bundle skips dispatch but still releases the wake lock below.
		if (!extras.isEmpty()) { // has effect of unparcelling Bundle
			/*
			 * Filter messages based on message type.
			 */
			if (GoogleCloudMessaging.MESSAGE_TYPE_SEND_ERROR
					.equals(messageType)) {
				// SEND ERRORS
				Log.e(TAG, "Received GCM error: " + extras.toString());
			} else if (GoogleCloudMessaging.MESSAGE_TYPE_MESSAGE
					.equals(messageType)) {
				// MESSAGES
				// Send messages via Notification Plugin
				NotificationsPlugin.sendNotification(extras);
			} else {
				// OTHERS
				Log.i(TAG, "Received unexpected GCM message. Type: "
						+ messageType);
				Log.i(TAG, "Content: " + extras.toString());
			}
		}

		// release the wake lock held by the broadcast receiver
		GcmBroadcastReceiver.completeWakefulIntent(intent);
	}
}
