/*
 * Drives the main screen under Robolectric. Each test first registers a user through AppTest, and
 * sometimes an invite, before setupActivity builds MainActivity, because the expected dialog text
 * and extras are tied to that user's profile id. The online-count dialog is a DialogFragment
 * tagged "loading" that appears after a background load, so tests poll for it with waitFor. After
 * clicks, idle() runs the looper so that started intents are recorded. Successive startedBy calls
 * read one shared queue of started intents in click order.
 */
package com.dortavan.callme;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.support.v4.app.DialogFragment;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.dortavan.callme.activity.CreateInviteActivity;
import com.dortavan.callme.activity.InstructionActivity;
import com.dortavan.callme.activity.MainActivity;
import com.dortavan.callme.activity.UpdateProfileFirstPageActivity;
import com.dortavan.callme.activity.UpdateProfileSecondPageActivity;
import com.dortavan.callme.api.ApiMethod;
import com.dortavan.callme.model.Profile;
import com.dortavan.callme.utils.Params;

import org.junit.Test;
import org.robolectric.Robolectric;

/** Job 5: the main screen. */
public class MainTest extends AppTest {

	/**
	 * Clicks a menu item and reads the intent it started. An explicit intent gives its target
	 * class name, and an implicit one, such as the share chooser, has no component and gives its
	 * action. Each call takes the next queued intent, so calls must match clicks one to one. If a
	 * click started nothing, the intent is null and the method throws.
	 */
	private static String startedBy(MainActivity main, int item) {
		shadowOf(main).clickMenuItem(item);
		Intent started = shadowOf(main).getNextStartedActivity();
		return started.getComponent() != null ? started.getComponent().getClassName() : started.getAction();
	}

	@Test
	public void mainScreenHasTwoTabsTellsWhoIsOnlineAndOffersAnInvite() throws Exception {
		Profile user = registerUser("Ann", 0, 41, "Tver");
		// Asks the server directly for the count of other profiles, so the dialog can be checked
		// against the same number; a count of 5 expects "Online now: 5 people".
		Params count = new Params("getProfilesCount.php");
		count.put("profile_id", user.profile_id);
		int others = ApiMethod.getProfilesCount(count).getInt("count");
		final MainActivity main = Robolectric.setupActivity(MainActivity.class);

		ViewPager pager = (ViewPager) main.findViewById(R.id.pager);
		assertEquals(2, pager.getAdapter().getCount());
		assertEquals("Invites", pager.getAdapter().getPageTitle(0));
		assertEquals("Profiles", pager.getAdapter().getPageTitle(1));

		// The dialog is shown only after loading finishes, so reading it straight after setup
		// would find no fragment.
		waitFor(() -> main.getSupportFragmentManager().findFragmentByTag("loading") != null);
		AlertDialog online = (AlertDialog) ((DialogFragment) main.getSupportFragmentManager()
				.findFragmentByTag("loading")).getDialog();
		assertEquals("Online now: " + others + " people", String.valueOf(shadowOf(online).getMessage()));

		// For a user with no invite, the positive button leads to creating one.
		online.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		Intent create = shadowOf(main).getNextStartedActivity();
		assertEquals(CreateInviteActivity.class.getName(), create.getComponent().getClassName());
		// The default 0 makes a missing extra fail rather than match.
		assertEquals(user.profile_id, create.getLongExtra("profile_id", 0));
	}

	@Test
	public void aUserWithAnInviteIsOnlyToldWhoIsOnline() throws Exception {
		Profile user = registerUser("Ann", 0, 42, "Tver");
		// With an invite already made, the dialog only reports the count: its positive button is
		// plain OK and its negative one is hidden.
		createInvite(user, 2);
		final MainActivity main = Robolectric.setupActivity(MainActivity.class);

		waitFor(() -> main.getSupportFragmentManager().findFragmentByTag("loading") != null);
		AlertDialog online = (AlertDialog) ((DialogFragment) main.getSupportFragmentManager()
				.findFragmentByTag("loading")).getDialog();
		assertEquals(main.getString(android.R.string.ok), online.getButton(AlertDialog.BUTTON_POSITIVE).getText());
		assertEquals(View.GONE, online.getButton(AlertDialog.BUTTON_NEGATIVE).getVisibility());
	}

	@Test
	public void menuOpensEditingMyProfileShareAndHelp() throws Exception {
		registerUser("Ann", 0, 41, "Tver");
		MainActivity main = Robolectric.setupActivity(MainActivity.class);

		assertEquals(UpdateProfileFirstPageActivity.class.getName(), startedBy(main, R.id.change_profile));
		assertEquals(UpdateProfileSecondPageActivity.class.getName(), startedBy(main, R.id.invites_settings));
		assertEquals(InstructionActivity.class.getName(), startedBy(main, R.id.help));
		// The menu click only records the intent, so the help activity is built separately to
		// check it. Without extras, its next button is hidden and the home arrow finishes it.
		InstructionActivity help = Robolectric.setupActivity(InstructionActivity.class);
		assertEquals(View.GONE, help.findViewById(R.id.button_next).getVisibility());
		shadowOf(help).clickMenuItem(android.R.id.home);
		assertTrue(help.isFinishing());
		assertEquals(Intent.ACTION_CHOOSER, startedBy(main, R.id.share));
		// My profile opens as a fragment, not an activity, so after idle() it is found by tag
		// rather than among the started intents.
		shadowOf(main).clickMenuItem(R.id.my_profile);
		idle();
		assertNotNull(main.getSupportFragmentManager().findFragmentByTag("MyProfile"));
	}
}
