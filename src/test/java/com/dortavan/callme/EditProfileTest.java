/*
 * Drives the two profile editing pages through their views and checks the outcome in three places.
 * These are the server as another profile sees it, the profile saved on the phone, and the error
 * dialog shown when a field is missing. The validation tests clear several fields at once and then
 * refill them one at a time, so each step shows which check comes next.
 */
package com.dortavan.callme;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.widget.EditText;
import android.widget.Spinner;

import com.dortavan.callme.activity.MainActivity;
import com.dortavan.callme.activity.UpdateProfileFirstPageActivity;
import com.dortavan.callme.activity.UpdateProfileSecondPageActivity;
import com.dortavan.callme.model.Invite;
import com.dortavan.callme.model.Profile;
import com.dortavan.callme.model.User;

import java.net.URL;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** Job 11: editing the profile; job 12: the invite settings. */
public class EditProfileTest extends AppTest {

	@Test
	public void editedProfileAndPhotoReachTheServerAndThePhone() throws Exception {
		Profile ann = registerUser("Ann", 0, 35, "Perm");
		// A second profile in the target city; its view of that city shows whether the move
		// reached the server.
		Profile oleg = createProfile("Oleg", 1, 35, "Samara");
		UpdateProfileFirstPageActivity page = Robolectric.setupActivity(UpdateProfileFirstPageActivity.class);
		assertEquals("ann@example.org", ((EditText) page.findViewById(R.id.email_edittext)).getText().toString());

		type(page, R.id.first_name_edittext, "Anna");
		type(page, R.id.email_edittext, "anna@example.org");
		type(page, R.id.city_edittext, "Samara");
		// The picked 300 x 200 image comes back from the crop 200 wide, which the checks below
		// look for on both the server and the phone.
		pickPhoto(page);
		click(page, R.id.button_next);
		// A successful save shows as the page starting MainActivity.
		assertEquals(MainActivity.class.getName(), nextStarted(page).getComponent().getClassName());

		List<User> seen = profilesIn(oleg, "Samara");
		// Exactly one profile is listed, the edited one now in Samara; the asking profile does not
		// list itself.
		assertEquals(1, seen.size());
		assertEquals(ann.profile_id, seen.get(0).profile_id);
		assertEquals("Anna", seen.get(0).first_name);
		assertEquals("anna@example.org", seen.get(0).email);
		// The server returns the photo as a URL, so the image is fetched and decoded to check its
		// width.
		assertEquals(200, BitmapFactory.decodeStream(new URL(seen.get(0).photo).openStream()).getWidth());
		Profile saved = new Profile();
		saved.restoreProfileWithPhoto(page);
		assertEquals("Samara", saved.city);
		assertEquals("anna@example.org", saved.email);
		assertEquals(200, saved.photo.getWidth());
	}

	@Test
	public void editedProfileIsCheckedForNameAndAgeThenPlaceThenPhone() throws Exception {
		registerUser("Ann", 0, 35, "Perm");
		UpdateProfileFirstPageActivity page = Robolectric.setupActivity(UpdateProfileFirstPageActivity.class);
		// The name stays filled, so the first error comes from the missing age.
		type(page, R.id.age_edittext, "");
		type(page, R.id.city_edittext, "");
		type(page, R.id.phone_number_edittext, "");

		assertEquals(string(R.string.error_title_fill_your_name_age), errorAfter(page, R.id.button_next));

		type(page, R.id.age_edittext, "36");
		assertEquals(string(R.string.error_title_fill_country_city), errorAfter(page, R.id.button_next));

		type(page, R.id.city_edittext, "Perm");
		assertEquals(string(R.string.error_title_fill_phone_number), errorAfter(page, R.id.button_next));
		assertNull(shadowOf(page).getNextStartedActivity());
	}

	@Test
	public void aProfileWithoutPhotoAsksForOneAndCropsThePickedOneAfterThePageIsRecreated() throws Exception {
		Profile ann = createProfile("Ann", 0, 35, "Perm");
		// Saved with no photo, so the page opens with none and Next asks for one before anything
		// else.
		ann.photo = null;
		ann.saveProfileWithPhoto(RuntimeEnvironment.getApplication());
		ActivityController<UpdateProfileFirstPageActivity> controller = Robolectric
				.buildActivity(UpdateProfileFirstPageActivity.class).setup();
		assertEquals(string(R.string.error_title_select_your_photo), errorAfter(controller.get(), R.id.button_next));

		// The URI need not exist, because the test only checks that it is passed on to the crop
		// intent.
		Uri picked = Uri.parse("content://media/external/images/media/7");
		pickFromGallery(controller.get(), picked);

		// The page is recreated while the permission prompt is in front.
		UpdateProfileFirstPageActivity page = controller.recreate().get();
		// The picked URI has to survive recreate, since the new page starts the crop from it once
		// the grant arrives.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
		// The grant is delivered by hand, as the system would deliver it after the prompt.
		page.onRequestPermissionsResult(4, new String[] {Manifest.permission.READ_EXTERNAL_STORAGE},
				new int[] {PackageManager.PERMISSION_GRANTED});
		Intent crop = shadowOf(page).getNextStartedActivityForResult().intent;
		assertEquals(picked, crop.getData());
	}

	@Test
	public void inviteSettingsWithOnlyFamilyAreSavedAndChooseTheInvites() throws Exception {
		// The registered user wants every kind, so at first both invites are listed.
		Profile ann = registerUser("Ann", 0, 71, "Perm");
		Profile boris = createProfile("Boris", 1, 71, "Perm");
		Profile cyril = createProfile("Cyril", 1, 71, "Perm");
		createInvite(boris, 1);
		createInvite(cyril, 7);
		assertEquals(2, invitesFor(ann).size());
		UpdateProfileSecondPageActivity page = Robolectric.setupActivity(UpdateProfileSecondPageActivity.class);

		// Each click on a kind row turns that kind off, leaving family as the only one on.
		for (int row : new int[] {R.id.dinner_linearlayout, R.id.party_linearlayout, R.id.prime_linearlayout,
				R.id.relax_linearlayout, R.id.travel_linearlayout, R.id.sport_linearlayout}) {
			click(page, row);
		}
		click(page, R.id.done_framelayout);
		assertEquals(MainActivity.class.getName(), nextStarted(page).getComponent().getClassName());

		List<Invite> invites = invitesFor(ann);
		// Only the kind 7 invite still matches, so family corresponds to kind 7.
		assertEquals(1, invites.size());
		assertEquals("Cyril", invites.get(0).getFirst_name());
		assertEquals(7, invites.get(0).getInvite_id());
		Profile saved = new Profile();
		saved.restoreProfile(page);
		assertEquals(1, saved.family);
		assertEquals(0, saved.dinner);
		assertEquals(0, saved.travel);

		// A new page reads the settings just saved.
		page = Robolectric.setupActivity(UpdateProfileSecondPageActivity.class);
		// Turning travel back on and picking position 1 of its spinner saves travel as 2, and the
		// next page shows position 1 again.
		click(page, R.id.travel_linearlayout);
		((Spinner) page.findViewById(R.id.travel_my_city_spinner)).setSelection(1);
		click(page, R.id.done_framelayout);
		nextStarted(page);
		page = Robolectric.setupActivity(UpdateProfileSecondPageActivity.class);
		assertEquals(1, ((Spinner) page.findViewById(R.id.travel_my_city_spinner)).getSelectedItemPosition());
		// Saving again without changes keeps the value 2.
		click(page, R.id.done_framelayout);
		nextStarted(page);
		saved.restoreProfile(page);
		assertEquals(2, saved.travel);
	}

	@Test
	public void inviteSettingsAreCheckedForKindsThenSexThenAges() throws Exception {
		registerUser("Ann", 0, 72, "Perm");
		UpdateProfileSecondPageActivity page = Robolectric.setupActivity(UpdateProfileSecondPageActivity.class);
		for (int row : new int[] {R.id.dinner_linearlayout, R.id.party_linearlayout, R.id.prime_linearlayout,
				R.id.relax_linearlayout, R.id.travel_linearlayout, R.id.sport_linearlayout, R.id.family_linearlayout}) {
			click(page, row);
		}
		// Both sex boxes start checked, so these clicks clear them.
		click(page, R.id.sex_male_checkbox);
		click(page, R.id.sex_female_checkbox);
		type(page, R.id.age_to_edittext, "");

		// With no kind, no sex and no age_to, the kinds are reported first.
		assertEquals(string(R.string.error_title_property_notifications), errorAfter(page, R.id.done_framelayout));

		// Turning sport back on leaves sex as the first failing check.
		click(page, R.id.sport_linearlayout);
		assertEquals(string(R.string.error_title_property_sex), errorAfter(page, R.id.done_framelayout));

		click(page, R.id.sex_female_checkbox);
		assertEquals(string(R.string.error_title_property_age), errorAfter(page, R.id.done_framelayout));
		assertNull(shadowOf(page).getNextStartedActivity());
	}
}
