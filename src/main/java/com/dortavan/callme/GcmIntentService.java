/*
 * Handles incoming cloud messages on a background worker and turns a data message into a
 * notification that opens the main screen with the sender's profile. onHandleIntent sorts messages
 * by type, and only ordinary messages reach sendNotification. sendNotification parses the payload,
 * builds the launch intent, fetches the sender photo through getBitmapFromURL and picks the sound
 * from the locally saved profile. Every path, including the send-error and deleted types, ends by
 * releasing the wake lock held by the broadcast receiver that started the service.
 */
package com.dortavan.callme;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.dortavan.callme.activity.MainActivity;
import com.dortavan.callme.model.Profile;
import com.dortavan.callme.utils.Constants;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class GcmIntentService extends IntentService {


	public static final String TAG = "GCM Demo";

	private NotificationManager mNotificationManager;
	


	public GcmIntentService() {
		super("GcmIntentService");
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		Log.i("myLogs", "onHandleIntent");
		Bundle extras = intent.getExtras();
		GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(this);
		String messageType = gcm.getMessageType(intent);

		if (!extras.isEmpty()) { // has effect of unparcelling Bundle
			// Send-error and deleted notices are recognised but produce nothing; they still reach
			// the wake-lock release below.
			if (GoogleCloudMessaging.MESSAGE_TYPE_SEND_ERROR.equals(messageType)) {

			} else if (GoogleCloudMessaging.MESSAGE_TYPE_DELETED
					.equals(messageType)) {

			} else if (GoogleCloudMessaging.MESSAGE_TYPE_MESSAGE
					.equals(messageType)) {
				// This loop represents the service doing some work.
				for (int i = 0; i < 5; i++) {
					Log.i(TAG,
							"Working... " + (i + 1) + "/5 @ "
									+ SystemClock.elapsedRealtime());
					try {
						Thread.sleep(500);
					} catch (InterruptedException e) {
					}
				}
				Log.i(TAG, "Completed work @ " + SystemClock.elapsedRealtime());
				// Post notification of received message.

				sendNotification(extras);
			}
		}
		// Release the wake lock provided by the WakefulBroadcastReceiver.
		GcmBroadcastReceiver.completeWakefulIntent(intent);
	}

	// Put the message into a notification and post it.
	private void sendNotification(Bundle extras) {
		mNotificationManager = (NotificationManager) this
				.getSystemService(Context.NOTIFICATION_SERVICE);

		String notification_type;
		long profile_id;
		int invite_id;
		String first_name;
		String phone_number;
		String skype;
		String city;
		int age;
		String photo;
		String status;
		int sex;
		String icq;
		String email;
		String link;
		// Every numeric field must be present and must parse: a missing or non-numeric profile_id,
		// invite_id, age or sex throws, and the whole message is dropped without any notification.
		try {
			notification_type = extras.getString("notification_type");
			profile_id = Long.parseLong(extras.getString("profile_id"));
			invite_id = Integer.parseInt(extras.getString("invite_id"));
			first_name = extras.getString("first_name");
			phone_number = extras.getString("phone_number");
			skype = extras.getString("skype");
			icq = extras.getString("icq");
			email = extras.getString("email");
			link = extras.getString("link");
			city = extras.getString("city");
			age = Integer.parseInt(extras.getString("age"));
			// The photo URL is built from the profile id, not taken from the payload; for example,
			// profile_id 42 gives IMAGES_URL followed by "42.jpg".
			photo = Constants.IMAGES_URL + profile_id + ".jpg";
			status = extras.getString("status");
			sex = Integer.parseInt(extras.getString("sex"));
		} catch (Exception e) {
			return;
		}

		// MainActivity detects a notification launch through the NOTIFICATION_TYPE extra, so these
		// keys must match the ones it reads. Clearing the task makes a tap start a fresh main
		// screen.
		Intent intent = new Intent(this, MainActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
				| Intent.FLAG_ACTIVITY_CLEAR_TASK);
		intent.putExtra("NOTIFICATION_TYPE", notification_type);
		intent.putExtra("PROFILE_ID", profile_id);
		intent.putExtra("INVITE_ID", invite_id);
		intent.putExtra("FIRST_NAME", first_name);
		intent.putExtra("PHONE_NUMBER", phone_number);
		intent.putExtra("SKYPE", skype);
		intent.putExtra("ICQ", icq);
		intent.putExtra("EMAIL", email);
		intent.putExtra("LINK", link);
		intent.putExtra("CITY", city);
		intent.putExtra("AGE", age);
		intent.putExtra("STATUS", status);
		intent.putExtra("PHOTO", photo);
		intent.putExtra("SEX", sex);


		// Blocking network download on this worker thread; the result is null when the fetch
		// fails.
		Bitmap bitmap = getBitmapFromURL(photo);

		String text = "";

		String titleText = first_name;

		// Invite ids 1 to 7 are the category codes CreateInviteActivity sends; any other id leaves
		// the body text empty.
		switch (invite_id) {
		case 1:
			text = getString(R.string.property_dinner);
			break;
		case 2:
			text = getString(R.string.property_party);
			break;
		case 3:
			text = getString(R.string.property_prime);
			break;
		case 4:
			text = getString(R.string.property_relax);
			break;
		case 5:
			text = getString(R.string.property_travel);
			break;
		case 6:
			text = getString(R.string.property_sport);
			break;
		case 7:
			text = getString(R.string.property_family);
			break;
		}

		// Type "a" means the sender is inviting, and any other type counts as an acceptance, so
		// the title is the first name followed by one of the two phrases.
		if (notification_type.equals("a")) {
			titleText += " " + getString(R.string.user_invites);
		} else {
			titleText += " " + getString(R.string.accepted_invite);
		}

		// A distinct request code per notification keeps each PendingIntent separate, so
		// FLAG_UPDATE_CURRENT does not overwrite the extras of an earlier notification that is
		// still showing.
		int requestID = (int) System.currentTimeMillis();
		PendingIntent contentIntent = PendingIntent.getActivity(this, requestID,
				intent, PendingIntent.FLAG_UPDATE_CURRENT
						| PendingIntent.FLAG_ONE_SHOT);

		NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(
				this)
				.setSmallIcon(R.drawable.ic_notification)
				.setLargeIcon(bitmap)
				.setContentTitle(titleText)
				.setStyle(
						new NotificationCompat.BigTextStyle().bigText(text))
				.setContentText(text).setAutoCancel(true);

		// The sound comes from the saved profile: 0 uses the system default, 1 and 5 play the
		// bundled raw sound, and any other value sets no sound.
		Profile profile = new Profile();

		profile.restoreProfile(this);

		if (profile.notification_sound == 0) {
			mBuilder.setDefaults(Notification.DEFAULT_SOUND);
		} else if (profile.notification_sound == 1) {
			mBuilder.setSound(Uri.parse("android.resource://"
					+ getPackageName() + "/" + R.raw.notification));
		} else if (profile.notification_sound == 5) {
			mBuilder.setSound(Uri.parse("android.resource://"
					+ getPackageName() + "/" + R.raw.notification));
		}

		mBuilder.setContentIntent(contentIntent);

		// The notification id is the sender's profile id cast to int, so a new message from the
		// same profile replaces the one already shown.
		mNotificationManager.notify((int) profile_id, mBuilder.build());
	}

	/**
	 * Opens an HTTP connection, decodes the response body into a bitmap and returns null on any
	 * IOException, including a malformed URL.
	 */
	public Bitmap getBitmapFromURL(String strURL) {
		Bitmap bitmap = null;
		try {
			URL url = new URL(strURL);
			HttpURLConnection connection = (HttpURLConnection) url
					.openConnection();
			connection.setDoInput(true);
			connection.connect();
			InputStream input = connection.getInputStream();
			bitmap = BitmapFactory.decodeStream(input);
			input.close();
			connection.disconnect();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return bitmap;
	}
}
