/*
 * Checks the public Request call against the stub server and runs ChangeAddressTask end to end. It
 * also checks the two encodings the app depends on: the Params query string and ImageUtils' Base64
 * images.
 */
package com.dortavan.callme;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.dortavan.callme.http.Parameters;
import com.dortavan.callme.http.Request;
import com.dortavan.callme.model.Profile;
import com.dortavan.callme.provider.ILoadChangeAddressProvider;
import com.dortavan.callme.task.ChangeAddressTask;
import com.dortavan.callme.utils.ImageUtils;
import com.dortavan.callme.utils.Params;

import org.json.JSONObject;
import org.junit.Test;

/** Job 14: the public Request call; job 15: ChangeAddressTask; the encodings they rest on. */
public class HttpTest extends AppTest {

	/** What a Request hands its listener. */
	private static class Reply extends Request.RequestListener {
		/**
		 * onComplete stores the reply, while onError only sets failed, so a failure leaves
		 * response null.
		 */
		JSONObject response;
		boolean failed;

		@Override
		public void onComplete(JSONObject response) {
			this.response = response;
		}

		@Override
		public void onError(JSONObject error) {
			failed = true;
		}
	}

	@Test
	public void requestPostsInTheForegroundAndGetsInTheBackground() throws Exception {
		Parameters profile = new Parameters();
		// The & and + check that the POST body is encoded and read back intact.
		profile.put("first_name", "Ann & Lee +1");
		profile.put("city", "Saint Petersburg");
		Reply created = new Reply();
		new Request("createProfile.php", profile, Request.HttpMethod.POST, Request.API_URL, false)
				.executeWithListener(created);
		// Read at once with no waiting, so a POST made with this constructor has finished by the
		// time executeWithListener returns.
		long profileId = created.response.getJSONObject("response").getLong("profile_id");
		assertTrue(profileId > 0);

		Parameters asking = new Parameters();
		// The first profile listed in this city is expected to be the one just made.
		asking.put("profile_id", 0);
		asking.put("city", "Saint Petersburg");
		final Reply profiles = new Reply();
		new Request("getProfiles.php", asking).executeWithListener(profiles);
		// This GET runs in the background and reports through the main looper, hence waitFor.
		waitFor(() -> profiles.response != null);
		JSONObject found = profiles.response.getJSONObject("response").getJSONArray("profiles").getJSONObject(0);
		assertEquals(profileId, found.getLong("profile_id"));
		assertEquals("Ann & Lee +1", found.getString("first_name"));
	}

	@Test
	public void requestForAMethodTheServerLacksReportsAnError() throws Exception {
		Reply reply = new Reply();
		new Request("noSuchMethod.php", new Parameters(), Request.HttpMethod.GET, Request.API_URL, false)
				.executeWithListener(reply);

		// The server has no such method, so the listener gets onError and never onComplete.
		assertTrue(reply.failed);
		assertNull(reply.response);
	}

	@Test
	public void changeAddressMovesTheProfile() throws Exception {
		Profile ann = createProfile("Ann", 0, 45, "Vologda");
		Profile other = createProfile("Oleg", 1, 45, "Vologda");
		// A one-slot array lets the anonymous provider hand its result out.
		final String[] result = new String[1];
		Params params = new Params("changeAddress.php");
		params.put("profile_id", ann.profile_id);
		params.put("country", "Russia");
		params.put("city", "Yaroslavl");

		new ChangeAddressTask(new ILoadChangeAddressProvider<String>() {
			@Override
			public void onLoadChangeAddressComplete(String done) {
				result[0] = done;
			}

			@Override
			public void onLoadChangeAddressFailed() {
				result[0] = "failed";
			}
		}, params).execute();
		// The task reports on the main looper, which waitFor keeps running.
		waitFor(() -> result[0] != null);

		assertEquals("ok", result[0]);
		// As the other profile sees it, the old city lists no one and the new city lists the moved
		// profile.
		assertEquals(0, profilesIn(other, "Vologda").size());
		assertEquals("Ann", profilesIn(other, "Yaroslavl").get(0).first_name);
	}

	@Test
	public void paramsAreUrlEncodedInTheirOrder() {
		Params params = new Params("setStatus.php");
		params.put("status", "Ann & Lee");
		params.put("phone", "+7 916");
		params.put("profile_id", 12L);

		assertEquals("setStatus.php", params.getMethodName());
		// Traced: a space becomes +, & becomes %26, + becomes %2B, and the long 12 goes through
		// String.valueOf. The pairs keep the order in which they were put.
		assertEquals("status=Ann+%26+Lee&phone=%2B7+916&profile_id=12", params.getParamsString());
	}

	@Test
	public void imagesSurviveTheirTextFormAndNullStaysNull() {
		Bitmap photo = Bitmap.createBitmap(30, 20, Bitmap.Config.ARGB_8888);
		// One red pixel checks that the content comes back, not just the size.
		photo.setPixel(3, 4, Color.RED);

		// PNG ignores the quality of 0, so the round trip is exact.
		Bitmap back = ImageUtils.convertStringToBitmap(
				ImageUtils.convertBitmapToString(Bitmap.CompressFormat.PNG, 0, photo));

		assertEquals(30, back.getWidth());
		assertEquals(20, back.getHeight());
		assertEquals(Color.RED, back.getPixel(3, 4));
		assertNull(ImageUtils.convertBitmapToString(Bitmap.CompressFormat.PNG, 0, null));
		assertNull(ImageUtils.convertStringToBitmap(null));
	}
}
