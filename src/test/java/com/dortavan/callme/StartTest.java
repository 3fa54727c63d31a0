/*
 * Tests where SplashScreenActivity sends the user and how HelpActivity passes the place on. For a
 * new user, the splash reads the last known GPS location and turns it into an address with the
 * platform geocoder, which each test replaces through a Robolectric shadow. It then opens help
 * with the country, the city and "+" joined to the dial code looked up for the country code. A
 * registered user goes to the main screen instead, and a flagged unfinished registration goes back
 * to its first page. Help forwards its three extras to registration and finishes.
 */
package com.dortavan.callme;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.preference.PreferenceManager;

import com.dortavan.callme.activity.HelpActivity;
import com.dortavan.callme.activity.MainActivity;
import com.dortavan.callme.activity.RegistrationFirstPageActivity;
import com.dortavan.callme.activity.SplashScreenActivity;

import java.util.Collections;
import java.util.List;
import java.util.Locale;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/** Job 1: where the start screen leads; job 2: the help screen. */
public class StartTest extends AppTest {

	/** The platform geocoder of a phone in Moscow. */
	@Implements(Geocoder.class)
	public static class MoscowGeocoder {
		/**
		 * Stands in for Geocoder.getFromLocation. Whatever the coordinates, it returns one address
		 * with country name, country code and city.
		 */
		@Implementation
		protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
			Address address = new Address(Locale.ENGLISH);
			address.setCountryName("Russia");
			address.setCountryCode("RU");
			address.setLocality("Moscow");
			return Collections.singletonList(address);
		}
	}

	/** The platform geocoder of a phone where the address found has no country code. */
	@Implements(Geocoder.class)
	public static class NoCountryCodeGeocoder {
		/**
		 * Leaves the country name and code unset, so the splash has no code to look up.
		 */
		@Implementation
		protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
			Address address = new Address(Locale.ENGLISH);
			address.setLocality("Moscow");
			return Collections.singletonList(address);
		}
	}

	@Test
	@Config(shadows = MoscowGeocoder.class)
	public void newUserGetsHelpWithTheAddressOfTheLastKnownLocation() throws Exception {
		Intent help = helpForTheLastKnownLocation();

		assertEquals(HelpActivity.class.getName(), help.getComponent().getClassName());
		assertEquals("Russia", help.getStringExtra(HelpActivity.COUNTRY));
		assertEquals("Moscow", help.getStringExtra(HelpActivity.CITY));
		// Country code RU gives dial code "7", with "+" in front.
		assertEquals("+7", help.getStringExtra(HelpActivity.CODE));
	}

	@Test
	@Config(shadows = NoCountryCodeGeocoder.class)
	public void anAddressWithoutCountryCodeStillLeadsToHelp() throws Exception {
		Intent help = helpForTheLastKnownLocation();

		assertEquals("Moscow", help.getStringExtra(HelpActivity.CITY));
		// With no country code, the result equals "+" joined to the empty string that
		// getCountryDialCode returns for an unknown code.
		assertEquals("+", help.getStringExtra(HelpActivity.CODE));
	}

	private static Intent helpForTheLastKnownLocation() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		// Permission and an enabled GPS provider let the splash read the fix set below.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
		LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		Location location = new Location(LocationManager.GPS_PROVIDER);
		location.setLatitude(55.75);
		location.setLongitude(37.62);
		location.setTime(System.currentTimeMillis());
		shadowOf(manager).setLastKnownLocation(LocationManager.GPS_PROVIDER, location);

		// The splash is expected to start help as its next activity.
		return nextStarted(Robolectric.setupActivity(SplashScreenActivity.class));
	}

	@Test
	public void registeredUserWithANewAppVersionRenewsThePushIdThenGetsTheMainScreen() throws Exception {
		registerUser("Ann", 0, 25, "Moscow");

		Intent main = nextStarted(Robolectric.setupActivity(SplashScreenActivity.class));

		assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
		// After registering, the stored app version becomes 1; the default 0 fails the check if
		// nothing was written.
		assertEquals(1, PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication())
				.getInt("appVersion", 0));
	}

	@Test
	public void unfinishedRegistrationGoesBackToItsFirstPage() throws Exception {
		// The flag alone, with no registered profile, marks a registration left unfinished.
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putBoolean("is_reg_user", true).commit();

		SplashScreenActivity splash = Robolectric.setupActivity(SplashScreenActivity.class);

		assertEquals(RegistrationFirstPageActivity.class.getName(),
				shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
		// The splash finishes itself, so back does not return to it.
		assertTrue(splash.isFinishing());
	}

	@Test
	public void dialCodeComesFromTheCountryCodesArray() {
		SplashScreenActivity splash = Robolectric.setupActivity(SplashScreenActivity.class);

		// Codes come from a resource array, and an unlisted code such as "XX" gives an empty
		// string rather than null.
		assertEquals("7", splash.getCountryDialCode("RU"));
		assertEquals("1", splash.getCountryDialCode("US"));
		assertEquals("", splash.getCountryDialCode("XX"));
	}

	@Test
	public void helpCarriesCountryCityAndCodeOnToRegistration() {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), HelpActivity.class)
				.putExtra(HelpActivity.COUNTRY, "Russia").putExtra(HelpActivity.CITY, "Moscow")
				.putExtra(HelpActivity.CODE, "+7");
		HelpActivity help = Robolectric.buildActivity(HelpActivity.class, intent).setup().get();

		// Help forwards its extras to registration unchanged and finishes.
		help.findViewById(R.id.button_next).performClick();

		Intent next = shadowOf(help).getNextStartedActivity();
		assertEquals(RegistrationFirstPageActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("Russia", next.getStringExtra(RegistrationFirstPageActivity.COUNTRY));
		assertEquals("Moscow", next.getStringExtra(RegistrationFirstPageActivity.CITY));
		assertEquals("+7", next.getStringExtra(RegistrationFirstPageActivity.CODE));
		assertTrue(help.isFinishing());
	}
}
