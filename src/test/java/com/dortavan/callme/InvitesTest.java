/*
 * Runs the main screen's invite tab, CreateInviteActivity and the my-profile dialog against server
 * state that each test sets up first. The user's own invite appears as a list header above the
 * others. Tests read rows through the adapter, where that header takes position 0. Each test uses
 * its own age, so its invites stay out of the other tests' lists.
 */
package com.dortavan.callme;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.dortavan.callme.activity.CreateInviteActivity;
import com.dortavan.callme.activity.MainActivity;
import com.dortavan.callme.fragment.InviteListFragment;
import com.dortavan.callme.model.Invite;
import com.dortavan.callme.model.Profile;
import com.dortavan.callme.model.User;

import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** Job 6: the invite list; job 7: creating an invite; job 10: the my-profile dialog. */
public class InvitesTest extends AppTest {

	@Test
	public void inviteListShowsTheOwnInviteAboveTheOthersAndDeletesIt() throws Exception {
		Profile ann = registerUser("Ann", 0, 51, "Tula");
		Profile boris = createProfile("Boris", 1, 51, "Tula");
		// The user's own invite is kind 1 and the other profile's is kind 2; the checks below
		// expect kind 1 to show as Dinner and kind 2 as Party.
		createInvite(ann, 1);
		createInvite(boris, 2);
		MainActivity main = Robolectric.setupActivity(MainActivity.class);

		View tab = loadedTab(main, 0);
		ListView list = (ListView) tab.findViewById(R.id.inviteListView);
		View header = list.getAdapter().getView(0, null, list);
		assertEquals("Dinner ", text(header, R.id.title_invite_textview));
		// The count includes the header: the own invite plus the other profile's row.
		assertEquals(2, list.getAdapter().getCount());
		assertEquals("Boris", ((Invite) list.getAdapter().getItem(1)).getFirst_name());
		assertEquals("Party ", text(list.getAdapter().getView(1, null, list), R.id.title_invite_textview));
		// The floating create button stays hidden while an own invite exists.
		assertEquals(View.GONE, tab.findViewById(R.id.button_floating_action).getVisibility());
		assertNotNull(main.getSupportFragmentManager().findFragmentByTag("MyProfile"));

		// The delete goes to the server in the background; the button reappearing marks that the
		// reply has arrived.
		header.findViewById(R.id.deleteInvite).performClick();
		waitFor(() -> tab.findViewById(R.id.button_floating_action).getVisibility() == View.VISIBLE);
		assertEquals(0, myInviteId(ann));
		assertEquals(0, list.getHeaderViewsCount());

		tab.findViewById(R.id.button_floating_action).performClick();
		Intent create = shadowOf(main).getNextStartedActivity();
		assertEquals(CreateInviteActivity.class.getName(), create.getComponent().getClassName());
		// The create screen gets the registered profile's id as a long extra.
		assertEquals(ann.profile_id, create.getLongExtra("profile_id", 0));
	}

	@Test
	public void aRowBelowTheOwnInviteOpensItsOwnInvite() throws Exception {
		Profile ann = registerUser("Ann", 0, 52, "Tula");
		Profile boris = createProfile("Boris", 1, 52, "Tula");
		createInvite(ann, 1);
		createInvite(boris, 4);
		MainActivity main = Robolectric.setupActivity(MainActivity.class);
		View tab = loadedTab(main, 0);
		((InviteListFragment) tabFragment(main, 0)).onLoadInvitesListFailed();
		// The failure is forced by calling the fragment's callback directly, and try again then
		// reloads the list from the server.
		tab.findViewById(R.id.tryAgainButton).performClick();
		ListView list = (ListView) loadedTab(main, 0).findViewById(R.id.inviteListView);
		assertEquals(1, list.getHeaderViewsCount());

		// Position 1 is the first row below the header, holding the other profile's kind 4 invite.
		View opened = opened(main, list, 1, "ProfileFragmentA");

		// The dialog shows the inviter's name with the age in brackets, and kind 4 as Relax with
		// its subtitle.
		assertEquals("Boris (52)", text(opened, R.id.first_name_textview));
		assertEquals("Relax ", text(opened, R.id.title_invite_textview));
		assertEquals(main.getString(R.string.property_relax_subtitle), text(opened, R.id.subtitle_invite_textview));
	}

	@Test
	public void deletingTheOnlyInviteLeavesTheEmptyText() throws Exception {
		Profile ann = registerUser("Ann", 0, 53, "Tula");
		createInvite(ann, 3);
		MainActivity main = Robolectric.setupActivity(MainActivity.class);
		View tab = loadedTab(main, 0);
		ListView list = (ListView) tab.findViewById(R.id.inviteListView);

		list.getAdapter().getView(0, null, list).findViewById(R.id.deleteInvite).performClick();
		// With the only invite gone, the list is hidden and the empty text takes its place.
		waitFor(() -> tab.findViewById(R.id.emptyData).getVisibility() == View.VISIBLE);

		assertEquals(main.getString(R.string.title_empty_data), text(tab, R.id.emptyData));
		assertEquals(View.GONE, tab.findViewById(R.id.inviteListView).getVisibility());

		// A delete that fails once the tab is gone tells no one.
		InviteListFragment fragment = (InviteListFragment) tabFragment(main, 0);
		// The fragment is removed and the transaction is run at once, so it is detached before the
		// late failure arrives.
		main.getSupportFragmentManager().beginTransaction().remove(fragment).commit();
		main.getSupportFragmentManager().executePendingTransactions();
		// The test passes as long as this call does not throw.
		fragment.onLoadDeleteInviteFailed();
	}

	@Test
	public void aFailedLoadOffersTryAgain() throws Exception {
		registerUser("Ann", 0, 54, "Tula");
		// With the server down the load fails, yet the progress bar still goes away, so loadedTab
		// returns.
		stopServer();
		MainActivity main = Robolectric.setupActivity(MainActivity.class);
		View tab = loadedTab(main, 0);
		assertEquals(View.VISIBLE, tab.findViewById(R.id.tryAgainBlock).getVisibility());

		// startServer works here because stopServer left the field null.
		startServer();
		tab.findViewById(R.id.tryAgainButton).performClick();
		// The reload succeeds with no invites for this user, so the empty text shows and the
		// try-again block hides.
		waitFor(() -> tab.findViewById(R.id.emptyData).getVisibility() == View.VISIBLE);
		assertEquals(View.GONE, tab.findViewById(R.id.tryAgainBlock).getVisibility());
	}

	@Test
	public void createInviteSendsItsKindAndTimeAndGoesBackToTheMainScreen() throws Exception {
		Profile ann = registerUser("Ann", 0, 55, "Tula");
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), CreateInviteActivity.class)
				.putExtra("profile_id", ann.profile_id);
		CreateInviteActivity create = Robolectric.buildActivity(CreateInviteActivity.class, intent).setup().get();

		// Relax with the third time option is sent as kind 4, which the next check reads back from
		// the server.
		click(create, R.id.relax_radiobutton);
		click(create, R.id.time3_radiobutton);
		click(create, R.id.create_invite_button);
		Intent next = nextStarted(create);

		assertEquals(4, myInviteId(ann));
		// The intent that CreateInviteActivity started is used to build the main screen it opens.
		MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
		ListView list = (ListView) loadedTab(main, 0).findViewById(R.id.inviteListView);
		assertEquals("Relax ", text(list.getAdapter().getView(0, null, list), R.id.title_invite_textview));
		// No fragment tagged loading is left once the list has loaded.
		assertNull(main.getSupportFragmentManager().findFragmentByTag("loading"));
	}

	@Test
	public void createInviteChecksKindThenTime() throws Exception {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), CreateInviteActivity.class)
				.putExtra("profile_id", 1L);
		CreateInviteActivity create = Robolectric.buildActivity(CreateInviteActivity.class, intent).setup().get();

		// With nothing picked, the kind is reported first.
		assertEquals(string(R.string.error_title_select_invite), errorAfter(create, R.id.create_invite_button));

		click(create, R.id.sport_radiobutton);
		// A kind with no time reports the missing time.
		assertEquals(string(R.string.error_title_select_time), errorAfter(create, R.id.create_invite_button));
		assertNull(shadowOf(create).getNextStartedActivity());
	}

	@Test
	public void myProfileDialogSavesStatusAndEmail() throws Exception {
		Profile ann = registerUser("Ann", 0, 56, "Ryazan");
		Profile other = createProfile("Oleg", 1, 56, "Ryazan");
		MainActivity main = Robolectric.setupActivity(MainActivity.class);
		// The menu item opens the dialog tagged MyProfile, which idle commits.
		shadowOf(main).clickMenuItem(R.id.my_profile);
		idle();
		final Fragment dialog = main.getSupportFragmentManager().findFragmentByTag("MyProfile");

		EditText email = (EditText) dialog.getView().findViewById(R.id.email_edittext);
		assertEquals("ann@example.org", email.getText().toString());

		((EditText) dialog.getView().findViewById(R.id.status_edittext)).setText("At the cinema");
		email.setText("ann.new@example.org");
		dialog.getView().findViewById(R.id.done_framelayout).performClick();
		// The dialog removes itself once the update returns, so it no longer being added marks the
		// end of the save.
		waitFor(() -> !dialog.isAdded());

		Profile saved = new Profile();
		saved.restoreProfile(main);
		assertEquals("At the cinema", saved.status);
		assertEquals("ann.new@example.org", saved.email);
		// The other profile's view of the city shows that the server received both fields.
		List<User> seen = profilesIn(other, "Ryazan");
		assertEquals(ann.profile_id, seen.get(0).profile_id);
		assertEquals("At the cinema", seen.get(0).status);
		assertEquals("ann.new@example.org", seen.get(0).email);
	}
}
