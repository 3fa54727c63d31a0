/*
 * Main screen with a two-tab pager of invites and profiles; it also handles launches from a
 * notification and an optional count of profiles online. onCreate first looks for a
 * NOTIFICATION_TYPE extra and, if found, shows a profile dialog built from the extras and turns
 * off the count request. It then binds the pager to the tab strip and, if the count is still
 * wanted, starts GetProfilesCountTask, whose success callback shows a CreateInviteFragment with
 * the count. isShowProfilesCount is shared with the pager adapter, which passes it to the invite
 * list.
 */
package com.dortavan.callme.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.util.TypedValue;
import android.view.Menu;
import android.view.MenuItem;

import com.astuetz.PagerSlidingTabStrip;
import com.dortavan.callme.R;
import com.dortavan.callme.fragment.CreateInviteFragment;
import com.dortavan.callme.fragment.InviteListFragment;
import com.dortavan.callme.fragment.MyProfileFragment;
import com.dortavan.callme.fragment.ProfileFragmentA;
import com.dortavan.callme.fragment.ProfileFragmentB;
import com.dortavan.callme.fragment.ProfileListFragment;
import com.dortavan.callme.provider.ILoadProfilesCountProvider;
import com.dortavan.callme.task.GetProfilesCountTask;
import com.dortavan.callme.utils.Params;

import org.json.JSONObject;

public class MainActivity extends FragmentActivity implements
		ILoadProfilesCountProvider<JSONObject> {

	private ViewPager pager;

	private MyPagerAdapter adapter;

	private PagerSlidingTabStrip tabs;

	/**
	 * Defaults to true; it is false when the launching intent says so or when the screen was
	 * opened from a notification, and it is settled before the adapter is attached.
	 */
	private boolean isShowProfilesCount;

	public class MyPagerAdapter extends FragmentPagerAdapter {

		/**
		 * Tab titles come from a string-array resource, and its length sets the number of tabs.
		 */
		private final String[] TITLES = getResources().getStringArray(
				R.array.invites_profiles);

		public MyPagerAdapter(FragmentManager fm) {

			super(fm);
		}

		@Override
		public CharSequence getPageTitle(int position) {
			return TITLES[position];
		}

		@Override
		public int getCount() {
			return TITLES.length;
		}

		@Override
		public Fragment getItem(int position) {
			// Only positions 0 and 1 produce a fragment; any other position returns null.
			Fragment fragment = null;

			switch (position) {

			case 0:

				fragment = InviteListFragment
						.newInstance(isShowProfilesCount);
				break;
			case 1:
				fragment = ProfileListFragment.newInstance();
				break;

			}

			return fragment;

		}

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);

		SharedPreferences preferences = PreferenceManager
				.getDefaultSharedPreferences(this);

		Intent intent = getIntent();

		// An explicit false, as sent by CreateInviteActivity after creating an invite, turns off
		// the count request.
		isShowProfilesCount = intent.getBooleanExtra("isShowProfilesCount",
				true);

		// These extras mirror the ones GcmIntentService puts into the notification intent; missing
		// int and long values read as 0.
		if (intent.hasExtra("NOTIFICATION_TYPE")) {
			isShowProfilesCount = false;
			String notification_type;
			long profile_id;
			int invite_id;
			String first_name;
			String phone_number;
			String skype;
			String icq;
			String email;
			String link;
			String city;
			int age;
		    String  photo;
			String  status;
			int sex;

			notification_type = intent.getStringExtra("NOTIFICATION_TYPE");
			profile_id = intent.getLongExtra("PROFILE_ID", 0L);
			invite_id = intent.getIntExtra("INVITE_ID", 0);
			first_name = intent.getStringExtra("FIRST_NAME");
			phone_number = intent.getStringExtra("PHONE_NUMBER");
			skype = intent.getStringExtra("SKYPE");
			icq = intent.getStringExtra("ICQ");
			email = intent.getStringExtra("EMAIL");
			link = intent.getStringExtra("LINK");
			city = intent.getStringExtra("CITY");
			age = intent.getIntExtra("AGE", 0);
			photo = intent.getStringExtra("PHOTO");
			status = intent.getStringExtra("STATUS");
			sex = intent.getIntExtra("SEX", 0);
			
			// A dialog shown before a rotation comes back with the activity, so it is shown once.
			if (notification_type.equals("a")) {

				// Type "a", an incoming invite, gets ProfileFragmentA and any other type gets
				// ProfileFragmentB; both take the same arguments in the same order.
				ProfileFragmentA dialog = ProfileFragmentA.newInstance(photo,
						profile_id, invite_id, first_name, phone_number, skype,
						city, status, age, sex, icq, email, link);
				if (savedInstanceState == null)
					dialog.show(getSupportFragmentManager(), "ProfileFragmentA");

			} else {

				ProfileFragmentB dialog = ProfileFragmentB.newInstance(photo,
						profile_id, invite_id, first_name, phone_number, skype,
						city, status, age, sex, icq, email, link);
				if (savedInstanceState == null)
					dialog.show(getSupportFragmentManager(), "ProfileFragmentB");

			}

		}

		// Initialize the ViewPager and set an adapter
		tabs = (PagerSlidingTabStrip) findViewById(R.id.tabs);
		pager = (ViewPager) findViewById(R.id.pager);
		adapter = new MyPagerAdapter(getSupportFragmentManager());
		pager.setAdapter(adapter);

		// 4 dp converted to pixels for this display; for example, 8 px at a density of 2.0.
		int pageMargin = (int) TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_DIP, 4, getResources()
						.getDisplayMetrics());
		pager.setPageMargin(pageMargin);
		
		
		// Bind the tabs to the ViewPager
		tabs.setViewPager(pager);
		tabs.setIndicatorColor(0xff774f99);

		if (isShowProfilesCount) {
			// The request uses the profile_id saved in default shared preferences, or 0 if none is
			// saved.
			Params params = new Params("getProfilesCount.php");
			params.put("profile_id",
					preferences.getLong("profile_id", 0L));
			new GetProfilesCountTask(MainActivity.this, params).execute();
		}

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.invites_list, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		// Handled items return true, and unknown ids fall through to the superclass.
		switch (item.getItemId()) {
		case R.id.change_profile:
			startActivity(new Intent(this, UpdateProfileFirstPageActivity.class));
			break;
		case R.id.invites_settings:
			startActivity(new Intent(this, UpdateProfileSecondPageActivity.class));
			break;
		case R.id.my_profile:
			MyProfileFragment dialog = MyProfileFragment.newInstance();
			dialog.show(getSupportFragmentManager(), "MyProfile");
			break;
			
			
		case R.id.share:
			// Plain-text share of a store link through the system chooser.
			Intent sharingIntent = new Intent(Intent.ACTION_SEND);
			sharingIntent.setType("text/plain");
			String shareBody = "https://play.google.com/store/apps/details?id=com.dortavan.callme_free";
			sharingIntent.putExtra(android.content.Intent.EXTRA_SUBJECT,
					"Join Me");
			sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT, shareBody);
			startActivity(Intent.createChooser(sharingIntent, "Поделиться"));

			break;
			
		case R.id.help:
			startActivity(new Intent(this, InstructionActivity.class));
			break;
		default:
			return super.onOptionsItemSelected(item);
		}

		return true;
	}

	@Override
	public void onLoadProfilesCountComplete(JSONObject json) {
		if (!MainActivity.this.isFinishing()) {
			// optInt gives 0 for a missing or non-numeric field, so a sparse response still shows
			// a dialog with a count of 0.
			int invite_id = json.optInt("invite_id");
			int count = json.optInt("count");

			// The message is the count placed between two localized phrases; count 12 gives
			// online1 + " 12 " + online2.
			String msg = getResources().getString(R.string.online1) + " "
					+ count + " "
					+ getResources().getString(R.string.online2);

			final CreateInviteFragment dialog = CreateInviteFragment
					.newInstance(msg, invite_id);
			FragmentTransaction ft = getSupportFragmentManager()
					.beginTransaction();

			// Commit even if the activity state has already been saved
			ft.add(dialog, "loading");
			ft.commitAllowingStateLoss();
		}
	}

	@Override
	public void onLoadProfilesCountFailed() {
		if (!MainActivity.this.isFinishing()) {

		}
	}

}
