/*
 * Base class for the app's Robolectric tests. It starts the stub API server before the first test
 * and keeps it running across tests. It drives activities through view ids and shadows, and it
 * sets up server state by creating profiles and invites directly through ApiMethod. The app's
 * AsyncTasks report back on the main looper, so tests use waitFor or nextStarted to run that
 * looper until the expected result appears. Each test uses its own age for the profiles it makes,
 * which keeps one test's data out of another's lists on the shared server.
 */
package com.dortavan.callme;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.android.camera.CropImage;
import com.dortavan.callme.activity.MainActivity;
import com.dortavan.callme.api.ApiMethod;
import com.dortavan.callme.model.Invite;
import com.dortavan.callme.model.Profile;
import com.dortavan.callme.model.User;
import com.dortavan.callme.utils.Constants;
import com.dortavan.callme.utils.ImageUtils;
import com.dortavan.callme.utils.Params;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.FileOutputStream;
import java.net.URI;
import java.util.List;
import java.util.concurrent.Callable;

import apiserver.ApiServer;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * Runs the app in its host, Robolectric, against the API server of stubs/ on the URL the app is
 * pointed at (callme.api.url).
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

	/**
	 * Static, so one server serves every test in the JVM; null means it is not running.
	 */
	private static HttpServer server;
	/**
	 * Counter that makes phone numbers unique across all createProfile calls in the run.
	 */
	private static int profiles;

	@Before
	public void startServer() throws Exception {
		// Starting only when the field is null avoids binding the port twice. It also lets a test
		// that called stopServer bring the server back with startServer.
		if (server == null) {
			server = ApiServer.start(URI.create(Constants.BASE_URL).getPort());
		}
	}

	protected static void stopServer() {
		// Stops with no grace period; clearing the field lets the next @Before start a fresh
		// server.
		server.stop(0);
		server = null;
	}

	protected static void type(Activity activity, int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
	}

	protected static void click(Activity activity, int id) {
		activity.findViewById(id).performClick();
	}

	/** Clicks the button and gives the message of the error dialog shown last. */
	protected static String errorAfter(Activity activity, int button) {
		click(activity, button);
		// String.valueOf turns a missing message into the text null, so the comparison fails
		// instead of throwing.
		return String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
	}

	protected static String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	protected static String string(int id) {
		return RuntimeEnvironment.getApplication().getString(id);
	}

	/** Picks a 300 x 200 image from the gallery on a profile page, which crops it. */
	protected static void pickPhoto(Activity page) throws Exception {
		File picture = new File(page.getCacheDir(), "picked.png");
		FileOutputStream out = new FileOutputStream(picture);
		// A blank 300 x 200 PNG, written to the page's cache directory as the picked file.
		Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		// Granted up front, so reading the file needs no permission prompt.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
		pickFromGallery(page, Uri.fromFile(picture));

		ShadowActivity shadow = shadowOf(page);
		// The page answers the gallery result by starting the crop activity for a result; that
		// intent is taken off the shadow's queue.
		Intent crop = shadow.getNextStartedActivityForResult().intent;
		// Creating CropImage from that intent lets it set its result code, which is handed back to
		// the page with no data intent.
		CropImage cropImage = Robolectric.buildActivity(CropImage.class, crop).create().get();
		shadow.receiveResult(crop, shadowOf(cropImage).getResultCode(), null);
	}

	/** Chooses the gallery on a profile page and gives back the picture at this URI. */
	protected static void pickFromGallery(Activity page, Uri picture) {
		click(page, R.id.photo_imageview);
		// Item 0 of the photo source dialog is the gallery.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		ShadowActivity shadow = shadowOf(page);
		Intent gallery = shadow.getNextStartedActivityForResult().intent;
		// The gallery answers RESULT_OK with the picture URI as data, the way a picker returns it.
		shadow.receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(picture));
	}

	/** Runs what is due on the main looper: clicks in dialogs, fragment transactions. */
	protected static void idle() {
		// Runs the tasks already due on the main looper and returns; it does not wait for
		// background threads.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Runs the main looper until the condition holds: the app's tasks report back on it. */
	protected static void waitFor(Callable<Boolean> condition) throws Exception {
		// A 20 s deadline polled every 20 ms, so roughly a thousand passes at most before the test
		// fails with timed out.
		long end = System.currentTimeMillis() + 20000;
		while (true) {
			// Idling first runs any onPostExecute already posted, so the condition sees its
			// effect.
			idle();
			if (condition.call()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out");
			}
			Thread.sleep(20);
		}
	}

	/** The next activity that this one starts, once it has. */
	protected static Intent nextStarted(final Activity activity) throws Exception {
		final Intent[] next = new Intent[1];
		// getNextStartedActivity takes the intent off the queue, so it is kept in the array to
		// hand back to the caller.
		waitFor(() -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null);
		return next[0];
	}

	/** The fragment of a tab of the main screen (0 invites, 1 profiles), as its pager tags it. */
	protected static Fragment tabFragment(MainActivity main, int tab) {
		// FragmentPagerAdapter tags each page with the pager id and the position. The profiles
		// tab, for example, is android:switcher: plus the pager id plus :1.
		return main.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager + ":" + tab);
	}

	/** A tab of the main screen (0 invites, 1 profiles) once its list has loaded or failed. */
	protected static View loadedTab(final MainActivity main, int tab) throws Exception {
		waitFor(() -> {
			Fragment fragment = tabFragment(main, tab);
			// The fragment is null until the pager has made it. The progress bar goes GONE after a
			// load and after a failure alike, so this covers either outcome.
			return fragment != null && fragment.getView().findViewById(R.id.progressBar).getVisibility() == View.GONE;
		});
		return tabFragment(main, tab).getView();
	}

	/** Clicks a row of a list on the main screen and gives the view of the dialog it opens. */
	protected static View opened(MainActivity main, ListView list, int position, String tag) {
		// A fresh row view from the adapter stands in for the visible one, and the position
		// doubles as the row id.
		list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
		// The row click commits a dialog fragment transaction, which runs only when the looper is
		// idled.
		idle();
		return main.getSupportFragmentManager().findFragmentByTag(tag).getView();
	}

	/** A profile created on the server as registration page 2 creates it. */
	protected static Profile createProfile(String firstName, int sex, int age, String city) throws Exception {
		Profile profile = new Profile();
		profile.first_name = firstName;
		// The counter makes each number unique in the run: the first call gives +79161000001, the
		// second +79161000002.
		profile.phone_number = "+7916" + (1000000 + ++profiles);
		profile.skype = firstName.toLowerCase() + ".skype";
		profile.icq = "1234567";
		profile.email = firstName.toLowerCase() + "@example.org";
		profile.country = "Russia";
		profile.city = city;
		profile.age = age;
		profile.sex = sex;
		profile.photo = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
		// Wants every kind from both sexes, but of its own age only: a test sees the invites it made.
		profile.age_from = profile.age_to = age;
		profile.sex_male = profile.sex_female = 1;
		// Every invite kind starts switched on; the invite settings tests then turn kinds off row
		// by row.
		profile.dinner = profile.party = profile.prime = profile.relax = 1;
		profile.travel = profile.sport = profile.family = 1;

		// The same fields are sent to the server by hand, with the photo as JPEG at quality 90 in
		// Base64.
		Params params = new Params("createProfile.php");
		params.put("photo", ImageUtils.convertBitmapToString(Bitmap.CompressFormat.JPEG, 90, profile.photo));
		params.put("first_name", profile.first_name);
		params.put("phone_number", profile.phone_number);
		params.put("skype", profile.skype);
		params.put("icq", profile.icq);
		params.put("email", profile.email);
		params.put("country", profile.country);
		params.put("city", profile.city);
		params.put("age", profile.age);
		params.put("sex", profile.sex);
		params.put("age_from", profile.age_from);
		params.put("age_to", profile.age_to);
		params.put("sex_male", profile.sex_male);
		params.put("sex_female", profile.sex_female);
		for (String kind : new String[] {"party", "dinner", "relax", "prime", "travel", "sport", "family"}) {
			params.put(kind, 1);
		}
		params.put("gcm_regid", "test");
		// Returns the new id, which the other helpers pass on as profile_id.
		profile.profile_id = ApiMethod.createProfile(params);
		return profile;
	}

	/** The profiles the server lists to this one in a city. */
	protected static List<User> profilesIn(Profile asking, String city) throws Exception {
		Params params = new Params("getProfiles.php");
		params.put("profile_id", asking.profile_id);
		params.put("city", city);
		return ApiMethod.getProfiles(params);
	}

	/** An invite of this kind, lasting a day, created on the server as CreateInviteActivity creates it. */
	protected static void createInvite(Profile profile, int kind) throws Exception {
		Params params = new Params("createInvite.php");
		params.put("profile_id", profile.profile_id);
		params.put("invite_id", kind);
		params.put("time", 24);
		ApiMethod.createInvite(params);
	}

	/** The kind of the profile's own invite on the server, 0 for none. */
	protected static int myInviteId(Profile profile) throws Exception {
		Params params = new Params("getMyInviteId.php");
		params.put("profile_id", profile.profile_id);
		return ApiMethod.getMyInviteId(params);
	}

	/** The invites the server lists to this profile. */
	protected static List<Invite> invitesFor(Profile profile) throws Exception {
		Params params = new Params("getInvites.php");
		params.put("profile_id", profile.profile_id);
		return ApiMethod.getInvites(params);
	}

	/** createProfile, saved on this phone as the user's own profile. */
	protected static Profile registerUser(String firstName, int sex, int age, String city) throws Exception {
		Profile profile = createProfile(firstName, sex, age, city);
		// Saving with the photo lets screens that restore the profile with its photo, such as the
		// profile editor, find it.
		profile.saveProfileWithPhoto(RuntimeEnvironment.getApplication());
		return profile;
	}
}
