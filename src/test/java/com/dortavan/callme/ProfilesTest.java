/*
 * Tests the invites tab and the profiles tab of MainActivity, opening a row into its profile
 * fragment and following the contact buttons to the intents they start. Data is created through
 * AppTest before setupActivity builds the screen. The tests then use loadedTab to reach a tab's
 * view, and opened to click a row and get the view of the fragment with the given tag. The clicked
 * helper pairs each button click with the one intent it queued.
 */
package com.dortavan.callme;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.dortavan.callme.activity.MainActivity;
import com.dortavan.callme.model.Profile;
import com.dortavan.callme.model.User;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/** Job 8: opening and accepting an invite; job 9: the profiles list. */
public class ProfilesTest extends AppTest {

	/**
	 * Returns null if the click started nothing; the caller's next dereference then fails.
	 */
	private static Intent clicked(MainActivity main, View view, int id) {
		view.findViewById(id).performClick();
		return shadowOf(main).getNextStartedActivity();
	}

	@Test
	public void acceptingAnInviteRevealsTheContacts() throws Exception {
		registerUser("Ann", 0, 61, "Tula");
		Profile boris = createProfile("Boris", 1, 61, "Tula");
		createInvite(boris, 1);
		MainActivity main = Robolectric.setupActivity(MainActivity.class);
		// Tab 0 lists invites, and the inviter's row opens in ProfileFragmentA. Before accepting,
		// contact rows such as Skype are hidden.
		View invite = opened(main, (ListView) loadedTab(main, 0).findViewById(R.id.inviteListView), 0, "ProfileFragmentA");
		assertEquals(View.GONE, invite.findViewById(R.id.skype_bloke).getVisibility());

		// Accepting puts the phone number where the accept label was and fills the contact rows.
		// The email row is shown, and the link row stays hidden.
		invite.findViewById(R.id.accept_invite_framelayout).performClick();

		assertEquals(boris.phone_number, text(invite, R.id.accept_invite_textview));
		assertEquals("Skype: boris.skype", text(invite, R.id.skype_textview));
		assertEquals("ICQ: 1234567", text(invite, R.id.icq_textview));
		assertEquals("e-mail: boris@example.org", text(invite, R.id.email_textview));
		assertEquals(View.VISIBLE, invite.findViewById(R.id.email_bloke).getVisibility());
		assertEquals(View.GONE, invite.findViewById(R.id.link_bloke).getVisibility());

		// Once accepted, the same frame dials instead of accepting: ACTION_DIAL with a tel: URI of
		// the phone number.
		Intent dial = clicked(main, invite, R.id.accept_invite_framelayout);
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:" + boris.phone_number, dial.getDataString());
		assertEquals("skype:boris.skype?chat", clicked(main, invite, R.id.skype_bloke).getDataString());
		// Email goes through a chooser, so the mail intent is the one wrapped in EXTRA_INTENT; its
		// scheme-specific part is the bare address.
		Intent mail = clicked(main, invite, R.id.email_bloke);
		assertEquals("boris@example.org",
				((Intent) mail.getParcelableExtra(Intent.EXTRA_INTENT)).getData().getSchemeSpecificPart());

		// ICQ starts no intent. It copies the number to the clipboard and confirms with the copy
		// toast.
		invite.findViewById(R.id.icq_bloke).performClick();
		ClipboardManager clipboard = (ClipboardManager) main.getSystemService(Context.CLIPBOARD_SERVICE);
		assertEquals("1234567", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
		assertEquals(main.getString(R.string.copy), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void profilesListFiltersByTheCityAsTypedAndOpensAProfile() throws Exception {
		registerUser("Ann", 0, 62, "Omsk");
		Profile pavel = createProfile("Pavel", 1, 40, "Omsk");
		createProfile("Rita", 0, 33, "Omsk");
		createProfile("Sasha", 1, 33, "Tomsk");
		MainActivity main = Robolectric.setupActivity(MainActivity.class);
		((EditText) loadedTab(main, 1).findViewById(R.id.cityEditText)).setText("oms");
		ListView list = (ListView) loadedTab(main, 1).findViewById(R.id.inviteListView);

		// Two rows, not three, because the user's own Omsk profile is not listed; the rows come in
		// the order asserted.
		assertEquals(2, list.getAdapter().getCount());
		assertEquals("Pavel", ((User) list.getAdapter().getItem(0)).first_name);
		assertEquals("Rita", ((User) list.getAdapter().getItem(1)).first_name);
		// A row shows the first name with the age in brackets, so age 40 gives "(40)" after the
		// name.
		assertEquals("Pavel (40)", text(list.getAdapter().getView(0, null, list), R.id.user_accept_textview));
		// A profile opened from this tab uses ProfileFragmentC and shows its contacts at once,
		// with no accept step.
		View profile = opened(main, list, 0, "ProfileFragmentC");
		assertEquals(pavel.phone_number, text(profile, R.id.accept_invite_textview));
		assertEquals("Skype: pavel.skype", text(profile, R.id.skype_textview));
		assertEquals("tel:" + pavel.phone_number,
				clicked(main, profile, R.id.accept_invite_framelayout).getDataString());
	}
}
