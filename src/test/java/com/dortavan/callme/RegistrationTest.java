/*
 * Drives both registration pages. The first page collects the form, a dial code and a cropped
 * photo, then passes them to page two as extras. The second page collects invite kinds and the
 * wanted sex and ages, creates the profile on the server and saves it locally with its photo.
 * firstPage and secondPage build each activity with the extras the previous step sends. Each page
 * validates in a fixed order and shows one error dialog at a time, so the checks are tested by
 * filling fields one by one. The first page also keeps a draft across a stop, and its is_reg_user
 * flag tells whether registration was left unfinished.
 */
package com.dortavan.callme;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.preference.PreferenceManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;

import com.dortavan.callme.activity.MainActivity;
import com.dortavan.callme.activity.RegistrationFirstPageActivity;
import com.dortavan.callme.activity.RegistrationSecondPageActivity;
import com.dortavan.callme.model.Profile;
import com.dortavan.callme.model.User;

import java.net.URL;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

/** Job 3: registration page 1; job 4: registration page 2. */
public class RegistrationTest extends AppTest {

	/**
	 * Mimics arriving from the help screen with country, city and dial code; that code "+7" goes
	 * in front of the typed phone number.
	 */
	private static ActivityController<RegistrationFirstPageActivity> firstPage() {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), RegistrationFirstPageActivity.class)
				.putExtra(RegistrationFirstPageActivity.COUNTRY, "Russia")
				.putExtra(RegistrationFirstPageActivity.CITY, "Moscow")
				.putExtra(RegistrationFirstPageActivity.CODE, "+7");
		return Robolectric.buildActivity(RegistrationFirstPageActivity.class, intent).setup();
	}

	@Test
	public void firstPageTakesTheFormAndACroppedPhotoOnToPageTwo() throws Exception {
		ActivityController<RegistrationFirstPageActivity> controller = firstPage();
		RegistrationFirstPageActivity page = controller.get();
		type(page, R.id.first_name_edittext, "Ann");
		type(page, R.id.age_edittext, "25");
		type(page, R.id.phone_number_edittext, "9161234567");
		type(page, R.id.skype_edittext, "ann.skype");
		click(page, R.id.female_radiobutton);
		// The page crops the picked image to 200 by 200, as checked next.
		pickPhoto(page);

		Bitmap photo = ((BitmapDrawable) ((ImageView) page.findViewById(R.id.photo_imageview)).getDrawable()).getBitmap();
		assertEquals(200, photo.getWidth());
		assertEquals(200, photo.getHeight());

		click(page, R.id.button_next);

		Intent next = shadowOf(page).getNextStartedActivity();
		assertEquals(RegistrationSecondPageActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("Ann", next.getStringExtra(RegistrationFirstPageActivity.FIRST_NAME));
		// The dial code joins the typed number with no separator: "+7" and "9161234567" give
		// "+79161234567".
		assertEquals("+79161234567", next.getStringExtra(RegistrationFirstPageActivity.PHONE_NUMBER));
		assertEquals("Moscow", next.getStringExtra(RegistrationFirstPageActivity.CITY));
		assertEquals(25, next.getIntExtra(RegistrationFirstPageActivity.AGE, 0));
		// Female is sex 0; the default -1 makes a missing extra fail.
		assertEquals(0, next.getIntExtra(RegistrationFirstPageActivity.SEX, -1));
		assertNotNull(next.getParcelableExtra(RegistrationFirstPageActivity.PHOTO));

		// A country with several dial codes gives one code each.
		click(page, R.id.code);
		// The code picker is a list dialog; the loop scans for the row whose label starts with the
		// country.
		AlertDialog countries = ShadowAlertDialog.getLatestAlertDialog();
		int row = 0;
		while (!countries.getListView().getAdapter().getItem(row).toString().startsWith("Dominican Republic")) {
			row++;
		}
		shadowOf(countries).clickOnItem(row);
		click(page, R.id.button_next);
		// That row's own code "+1-809" replaces "+7" in front of the same number.
		assertEquals("+1-8099161234567", shadowOf(page).getNextStartedActivity()
				.getStringExtra(RegistrationFirstPageActivity.PHONE_NUMBER));

		// After moving on to page two, stopping stores is_reg_user as false; the default true
		// makes the check fail if nothing was written.
		controller.pause().stop();
		assertFalse(PreferenceManager.getDefaultSharedPreferences(page).getBoolean("is_reg_user", true));
	}

	@Test
	public void firstPageChecksNameAndAgeThenPlaceThenPhoneThenSexThenPhoto() {
		RegistrationFirstPageActivity page = firstPage().get();
		type(page, R.id.age_edittext, "25");
		type(page, R.id.city_edittext, "");
		type(page, R.id.phone_number_edittext, "916123456");

		assertEquals(string(R.string.error_title_fill_your_name_age), errorAfter(page, R.id.button_next));

		type(page, R.id.first_name_edittext, "Ann");
		assertEquals(string(R.string.error_title_fill_country_city), errorAfter(page, R.id.button_next));

		type(page, R.id.city_edittext, "Moscow");
		assertEquals(string(R.string.error_title_fill_phone_number), errorAfter(page, R.id.button_next));

		type(page, R.id.phone_number_edittext, "9161234567");
		assertEquals(string(R.string.error_title_select_your_sex), errorAfter(page, R.id.button_next));

		click(page, R.id.male_radiobutton);
		assertEquals(string(R.string.error_title_select_your_photo), errorAfter(page, R.id.button_next));
		assertEquals(null, shadowOf(page).getNextStartedActivity());
	}

	@Test
	public void firstPageKeepsItsDraftOnStopAndRestoresIt() throws Exception {
		// Built without extras, so only the saved draft can fill the form later.
		ActivityController<RegistrationFirstPageActivity> controller = Robolectric
				.buildActivity(RegistrationFirstPageActivity.class).setup();
		RegistrationFirstPageActivity page = controller.get();
		// Left before a sex was chosen.
		controller.pause().stop();
		// A page built after leaving before any choice must show no sex checked.
		RegistrationFirstPageActivity unanswered = Robolectric.setupActivity(RegistrationFirstPageActivity.class);
		assertFalse(((RadioButton) unanswered.findViewById(R.id.female_radiobutton)).isChecked());
		// The same instance is resumed and filled, so its stop and destroy save the full draft.
		controller.restart().resume();
		type(page, R.id.first_name_edittext, "Ann");
		type(page, R.id.age_edittext, "25");
		type(page, R.id.city_edittext, "Moscow");
		type(page, R.id.phone_number_edittext, "9161234567");
		click(page, R.id.female_radiobutton);
		pickPhoto(page);
		controller.pause().stop().destroy();

		// A fresh activity restores every field, the chosen sex and the photo. is_reg_user is true
		// because registration was left unfinished.
		RegistrationFirstPageActivity again = Robolectric.setupActivity(RegistrationFirstPageActivity.class);

		assertEquals("Ann", ((EditText) again.findViewById(R.id.first_name_edittext)).getText().toString());
		assertEquals("25", ((EditText) again.findViewById(R.id.age_edittext)).getText().toString());
		assertEquals("Moscow", ((EditText) again.findViewById(R.id.city_edittext)).getText().toString());
		assertEquals("9161234567", ((EditText) again.findViewById(R.id.phone_number_edittext)).getText().toString());
		assertTrue(((RadioButton) again.findViewById(R.id.female_radiobutton)).isChecked());
		assertNotNull(((ImageView) again.findViewById(R.id.photo_imageview)).getDrawable());
		assertTrue(PreferenceManager.getDefaultSharedPreferences(again).getBoolean("is_reg_user", false));
	}

	/**
	 * Extras use the plain key names, and the photo is a blank 200 by 200 bitmap to match the
	 * first page's crop.
	 */
	private static RegistrationSecondPageActivity secondPage() {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), RegistrationSecondPageActivity.class)
				.putExtra("COUNTRY", "Russia").putExtra("CITY", "Kazan").putExtra("FIRST_NAME", "Vera")
				.putExtra("PHONE_NUMBER", "+79161234567").putExtra("SKYPE", "vera.skype").putExtra("ICQ", "")
				.putExtra("EMAIL", "vera@example.org").putExtra("AGE", 27).putExtra("SEX", 0)
				.putExtra("PHOTO", Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888));
		return Robolectric.buildActivity(RegistrationSecondPageActivity.class, intent).setup().get();
	}

	@Test
	public void secondPageCreatesTheProfileSavesItWithItsPhotoAndOpensTheMainScreen() throws Exception {
		RegistrationSecondPageActivity page = secondPage();
		// One invite kind, one sex and a full age range pass every check in the order
		// secondPageChecksKindsThenSexThenAges expects.
		click(page, R.id.family_linearlayout);
		click(page, R.id.sex_male_checkbox);
		type(page, R.id.age_from_edittext, "20");
		type(page, R.id.age_to_edittext, "35");

		click(page, R.id.done_framelayout);

		// Done starts MainActivity and sets is_reg. In the saved profile the chosen family kind is
		// 1 and an unchosen kind such as dinner is 0.
		assertEquals(MainActivity.class.getName(), nextStarted(page).getComponent().getClassName());
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(page);
		assertTrue(preferences.getBoolean("is_reg", false));
		Profile saved = new Profile();
		// Reads the locally saved profile, which must also hold the server's profile id compared
		// below.
		saved.restoreProfileWithPhoto(page);
		assertEquals("Vera", saved.first_name);
		assertEquals("vera@example.org", saved.email);
		assertEquals(1, saved.family);
		assertEquals(0, saved.dinner);
		assertNotNull(saved.photo);

		// Another user in Kazan now finds her, with her photo.
		Profile other = createProfile("Oleg", 1, 30, "Kazan");
		// Only one result means the new profile is found and the searcher, who is in Kazan too, is
		// not listed.
		List<User> found = profilesIn(other, "Kazan");
		assertEquals(1, found.size());
		assertEquals(saved.profile_id, found.get(0).profile_id);
		assertEquals("Vera", found.get(0).first_name);
		// The photo field is a URL; reading one byte from it proves the upload reached the server.
		assertTrue(new URL(found.get(0).photo).openStream().read() != -1);
	}

	@Test
	public void secondPageChecksKindsThenSexThenAges() {
		RegistrationSecondPageActivity page = secondPage();

		// With nothing chosen, the kinds check fires first.
		assertEquals(string(R.string.error_title_property_notifications), errorAfter(page, R.id.done_framelayout));

		click(page, R.id.sport_linearlayout);
		assertEquals(string(R.string.error_title_property_sex), errorAfter(page, R.id.done_framelayout));

		click(page, R.id.sex_female_checkbox);
		type(page, R.id.age_from_edittext, "20");
		// Only a lower bound is typed, so the ages check fails.
		assertEquals(string(R.string.error_title_property_age), errorAfter(page, R.id.done_framelayout));
		// A rejected page never marks the user as registered.
		assertFalse(PreferenceManager.getDefaultSharedPreferences(page).getBoolean("is_reg", false));
	}
}
