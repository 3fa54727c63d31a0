/*
 * Simulates push messages end to end. The push helper broadcasts a message as the messaging
 * framework would, checks that the receiver handed it to GcmIntentService, runs that service in
 * the test and returns the notification posted under the inviter's profile id. The tap helper then
 * follows the notification's content intent into MainActivity and returns the view of the fragment
 * tagged for that message. Type "a" yields an invite notification and type "b" an acceptance, as
 * the asserted titles and fragments show.
 */
package com.dortavan.callme;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.dortavan.callme.activity.MainActivity;
import com.dortavan.callme.model.Profile;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** Job 13: push messages. */
public class PushTest extends AppTest {

	/** Delivers a push message about the inviter as the phone does, and gives the notification posted. */
	private static Notification push(String type, Profile inviter, int kind) throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		// Ids, age and sex go in as strings, as push payload values are. invite_id carries the
		// invite kind passed in: kind 3 later shows the title "Prime " and kind 4 shows "Relax ".
		Intent message = new Intent("com.google.android.c2dm.intent.RECEIVE")
				.putExtra("notification_type", type).putExtra("profile_id", String.valueOf(inviter.profile_id))
				.putExtra("invite_id", String.valueOf(kind)).putExtra("first_name", inviter.first_name)
				.putExtra("phone_number", inviter.phone_number).putExtra("skype", inviter.skype)
				.putExtra("icq", inviter.icq).putExtra("email", inviter.email).putExtra("link", "")
				.putExtra("city", inviter.city).putExtra("age", String.valueOf(inviter.age))
				.putExtra("status", "Free tonight").putExtra("sex", String.valueOf(inviter.sex));
		context.sendBroadcast(message);
		idle();

		// The receiver must only start the service. Robolectric does not run started services, so
		// the test creates it and calls onHandleIntent itself.
		Intent work = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		assertEquals(GcmIntentService.class.getName(), work.getComponent().getClassName());
		GcmIntentService service = Robolectric.buildService(GcmIntentService.class, work).create().get();
		service.onHandleIntent(work);

		NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		// The notification id is the inviter's profile id cast to int, so a later message from the
		// same inviter uses the same id.
		return shadowOf(manager).getNotification((int) inviter.profile_id);
	}

	/** Taps the notification: the main screen opens with the dialog of the message. */
	private static View tap(Notification notification, String tag) {
		// getSavedIntent gives the intent inside the PendingIntent, so MainActivity is launched
		// just as a tap would launch it.
		Intent intent = shadowOf(notification.contentIntent).getSavedIntent();
		MainActivity main = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
		idle();
		return main.getSupportFragmentManager().findFragmentByTag(tag).getView();
	}

	@Test
	public void anInviteIsNotifiedWithTextPhotoAndSoundAndOpensOnTheMainScreen() throws Exception {
		Profile ann = createProfile("Ann", 0, 29, "Pskov");
		// The recipient's stored profile turns the sound on, so it is saved before the push is
		// handled, and the raw notification sound is expected below.
		ann.notification_sound = 1;
		ann.saveProfileWithPhoto(RuntimeEnvironment.getApplication());
		Profile boris = createProfile("Boris", 1, 29, "Pskov");

		Notification notification = push("a", boris, 3);

		assertEquals("Boris invites", notification.extras.getString(Notification.EXTRA_TITLE));
		assertEquals(string(R.string.property_prime), notification.extras.getString(Notification.EXTRA_TEXT));
		assertNotNull(notification.getLargeIcon());
		assertEquals(Uri.parse("android.resource://com.dortavan.callme/" + R.raw.notification), notification.sound);

		View invite = tap(notification, "ProfileFragmentA");
		assertEquals("Boris (29)", text(invite, R.id.first_name_textview));
		// The title keeps the trailing space exactly as the screen sets it.
		assertEquals("Prime ", text(invite, R.id.title_invite_textview));
		// Until accepted, the button shows the accept label instead of a phone number.
		assertEquals(string(R.string.accept), text(invite, R.id.accept_invite_textview));
	}

	@Test
	public void anAcceptedInviteOpensWithTheContactsShown() throws Exception {
		registerUser("Ann", 0, 29, "Pskov");
		Profile boris = createProfile("Boris", 1, 29, "Pskov");

		// Kind 4 with type "b" reports that the inviter accepted.
		Notification notification = push("b", boris, 4);

		assertEquals("Boris accepted your invite", notification.extras.getString(Notification.EXTRA_TITLE));
		// An acceptance opens ProfileFragmentB with the contacts shown at once.
		View accepted = tap(notification, "ProfileFragmentB");
		assertEquals("Relax ", text(accepted, R.id.title_invite_textview));
		assertEquals(string(R.string.property_relax_subtitle), text(accepted, R.id.subtitle_invite_textview));
		assertEquals(boris.phone_number, text(accepted, R.id.accept_invite_textview));
		assertEquals("Skype: boris.skype", text(accepted, R.id.skype_textview));
	}
}
