/*
 * Runs the second registration page: seven interest rows, two sex checkboxes, an age range and a
 * choice of notification sound. Tapping Done validates the form, checks Google Play Services,
 * shows a blocking progress dialog and starts a GCM registration task. On success the registration
 * id is saved with the app version code, the first-page values are read from the launching intent
 * together with the form state, and a profile-creation task is sent those values. When that task
 * returns an id, the profile is saved locally and MainActivity replaces the task stack. Either
 * task failure dismisses the dialog and shows a toast.
 */
package com.dortavan.callme.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.Toast;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.dortavan.callme.R;
import com.dortavan.callme.model.Profile;
import com.dortavan.callme.provider.ILoadCreateProfileProvider;
import com.dortavan.callme.provider.ILoadRegisterInGoogleCloudMessagingProvider;
import com.dortavan.callme.task.CreateProfileTask;
import com.dortavan.callme.task.RegisterInGoogleCloudMessagingTask;
import com.dortavan.callme.utils.ImageUtils;
import com.dortavan.callme.utils.Params;

/**
 * Both tasks report back through the two callback interfaces this activity implements; `this` is
 * passed to each task as its listener.
 */
public class RegistrationSecondPageActivity extends FragmentActivity implements
		ILoadRegisterInGoogleCloudMessagingProvider<String>, ILoadCreateProfileProvider<Long> {

	private static final String TAG = "Join Me";
	private static final String PROPERTY_APP_VERSION = "appVersion";
	/**
	 * Request code handed to the Play Services error dialog in checkPlayServices.
	 */
	private static final int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;
	/**
	 * Preference key for the GCM registration id, which is stored next to PROPERTY_APP_VERSION in
	 * the default shared preferences.
	 */
	public static final String PROPERTY_REG_ID = "registration_id";

	/**
	 * These mUser* fields come from the launching intent, and only in initData. That method runs
	 * only after GCM registration succeeds, so the fields stay unset until then.
	 */
	private Bitmap mUserPhoto;
	private String mUserCountry;
	private int mUserSex;
	private int mUserAge;
	private String mUserFirstName;
	private String mUserPhoneNumber;
	private String mUserSkype;
	private String mUserIcq;
	private String mUserEmail;
	private String mUserCity;
	private EditText mAgeFromEditText;
	private EditText mAgeToEditText;
	private CheckBox mSexMaleCheckBox;
	private CheckBox mSexFemaleCheckBox;
	private CheckBox mDinnerCheckBox;
	private CheckBox mPartyCheckBox;
	private CheckBox mPrimeCheckBox;
	private CheckBox mRelaxCheckBox;
	private CheckBox mTravelCheckBox;
	private CheckBox mFamilyCheckBox;
	private CheckBox mSportCheckBox;
	private RadioButton mStandartNotficationSoundRadioButton;
	private RadioButton mFemaleNotficationSoundRadioButton;
	private Button mDoneButton;
	private LinearLayout mDinnerLinearLayout;
	private LinearLayout mPartyLinearLayout;
	private LinearLayout mPrimeLinearLayout;
	private LinearLayout mRelaxLinearLayout;
	private LinearLayout mTravelLinearLayout;
	private LinearLayout mFamilyLinearLayout;
	private LinearLayout mSportLinearLayout;
	private ProgressDialog mProgressDialog;
	/**
	 * The mProperty* fields hold 1/0 checkbox flags and the parsed age bounds. initData fills them
	 * and putParams and storeProfile read them, so both readers depend on initData having run
	 * first.
	 */
	private int mPropertyAgeFrom;
	private int mPropertyAgeTo;
	private int mPropertySexMale;
	private int mPropertySexFemale;
	private int mPropertyParty;
	private int mPropertyDinner;
	private int mPropertyRelax;
	private int mPropertyPrime;
	private int mPropertyTravel;
	private int mPropertyFamily;
	private int mPropertySport;
	private Profile profile = new Profile();
	/**
	 * 0 for the standard sound, 1 for the female sound. It keeps its Java default of 0 if initData
	 * finds neither radio button checked.
	 */
	private int mNotificationSound;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_registration_second_page);
		// Must run before the Done listener can fire, because validation reads the interest
		// checkboxes this method looks up.
		doCheckableLinearLayout();
		mAgeFromEditText = (EditText) findViewById(R.id.age_from_edittext);
		mAgeToEditText = (EditText) findViewById(R.id.age_to_edittext);
		mSexMaleCheckBox = (CheckBox) findViewById(R.id.sex_male_checkbox);
		mSexFemaleCheckBox = (CheckBox) findViewById(R.id.sex_female_checkbox);
		mStandartNotficationSoundRadioButton = (RadioButton) findViewById(R.id.standart_sound_notification_rb);
		mFemaleNotficationSoundRadioButton = (RadioButton) findViewById(R.id.female_sound_notification_rb);

		mDoneButton = (Button) findViewById(R.id.done_framelayout);

		mDoneButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg) {
				// The checks run in order: at least one interest, then at least one sex, then both
				// age fields non-empty. Only the first failing check shows a dialog, and the
				// profile is created only when all three pass.
				if (!mDinnerCheckBox.isChecked() && !mPartyCheckBox.isChecked()
						&& !mPrimeCheckBox.isChecked() && !mRelaxCheckBox.isChecked()
						&& !mTravelCheckBox.isChecked() && !mSportCheckBox.isChecked()
						&& !mFamilyCheckBox.isChecked()) {
					showErrorMessage(R.string.error_title,
							R.string.error_title_property_notifications);
				} else if (!mSexMaleCheckBox.isChecked() && !mSexFemaleCheckBox.isChecked()) {
					showErrorMessage(R.string.error_title, R.string.error_title_property_sex);

				} else if (mAgeFromEditText.getText().toString().equals("")
						|| mAgeToEditText.getText().toString().equals("")) {
					showErrorMessage(R.string.error_title, R.string.error_title_property_age);
				} else {
					createUserProfileInBackend();
				}

			}
		});
	}

	public void createUserProfileInBackend() {
		// When Play Services is unavailable, no dialog or task is started here; checkPlayServices
		// has already shown its own dialog or finished the activity.
		if (checkPlayServices()) {
			// The dialog cannot be cancelled. It is dismissed by either failure callback or by
			// onLoadCreateProfileComplete; GCM success leaves it showing while profile creation
			// runs.
			showProgressDialog();

			RegisterInGoogleCloudMessagingTask loadTask = new RegisterInGoogleCloudMessagingTask(
					this, this);
			loadTask.execute();

		}

	}

	public void showErrorMessage(int title, int message) {

		// The positive button's listener is empty, so pressing it just closes the dialog.
		new AlertDialog.Builder(RegistrationSecondPageActivity.this).setTitle(title)
				.setMessage(message)
				.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {

					public void onClick(DialogInterface dialog, int which) {

					}

				}).show();

	}

	public void showProgressDialog() {
		mProgressDialog = new ProgressDialog(this);

		// The message is the string resource followed by " ...".
		mProgressDialog.setMessage(getString(R.string.progress_dialog_message) + " ...");

		mProgressDialog.setIndeterminate(true);
		mProgressDialog.setCancelable(false);

		mProgressDialog.show();
	}

	/**
	 * Each row layout toggles its own checkbox, so a tap anywhere on the row flips the selection.
	 * The checkbox fields are also looked up here, which is why onCreate calls this first.
	 */
	public void doCheckableLinearLayout() {

		mDinnerLinearLayout = (LinearLayout) findViewById(R.id.dinner_linearlayout);
		mPartyLinearLayout = (LinearLayout) findViewById(R.id.party_linearlayout);
		mPrimeLinearLayout = (LinearLayout) findViewById(R.id.prime_linearlayout);
		mRelaxLinearLayout = (LinearLayout) findViewById(R.id.relax_linearlayout);
		mTravelLinearLayout = (LinearLayout) findViewById(R.id.travel_linearlayout);
		mFamilyLinearLayout = (LinearLayout) findViewById(R.id.family_linearlayout);
		mSportLinearLayout = (LinearLayout) findViewById(R.id.sport_linearlayout);

		mDinnerCheckBox = (CheckBox) findViewById(R.id.dinner_checkbox);
		mPartyCheckBox = (CheckBox) findViewById(R.id.party_checkbox);
		mPrimeCheckBox = (CheckBox) findViewById(R.id.prime_checkbox);
		mRelaxCheckBox = (CheckBox) findViewById(R.id.relax_checkbox);
		mTravelCheckBox = (CheckBox) findViewById(R.id.travel_checkbox);
		mFamilyCheckBox = (CheckBox) findViewById(R.id.family_checkbox);
		mSportCheckBox = (CheckBox) findViewById(R.id.sport_checkbox);

		mDinnerLinearLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mDinnerCheckBox.setChecked(!mDinnerCheckBox.isChecked());

			}
		});
		mPartyLinearLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mPartyCheckBox.setChecked(!mPartyCheckBox.isChecked());

			}
		});
		mPrimeLinearLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mPrimeCheckBox.setChecked(!mPrimeCheckBox.isChecked());
			}
		});
		mRelaxLinearLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mRelaxCheckBox.setChecked(!mRelaxCheckBox.isChecked());

			}
		});
		mTravelLinearLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mTravelCheckBox.setChecked(!mTravelCheckBox.isChecked());

			}
		});
		mFamilyLinearLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mFamilyCheckBox.setChecked(!mFamilyCheckBox.isChecked());

			}
		});
		mSportLinearLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mSportCheckBox.setChecked(!mSportCheckBox.isChecked());

			}
		});

	}

	public void startMainActivity() {
		Intent mainActivity = new Intent(getApplicationContext(), MainActivity.class);
		// NEW_TASK together with CLEAR_TASK discards the current task, so Back from MainActivity
		// does not return to the registration pages.
		mainActivity.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
		startActivity(mainActivity);
	}

	public void initData() {

		Intent intent = getIntent();

		mUserCountry = intent.getStringExtra("COUNTRY");
		mUserCity = intent.getStringExtra("CITY");
		mUserFirstName = intent.getStringExtra("FIRST_NAME");
		mUserPhoneNumber = intent.getStringExtra("PHONE_NUMBER");
		mUserSkype = intent.getStringExtra("SKYPE");
		mUserIcq = intent.getStringExtra("ICQ");
		mUserEmail = intent.getStringExtra("EMAIL");

		// AGE and SEX fall back to 0 when the intent has no such extra.
		mUserAge = intent.getIntExtra("AGE", 0);
		mUserSex = intent.getIntExtra("SEX", 0);

		// The photo arrives as a Parcelable Bitmap extra and is later both uploaded and saved
		// locally.
		mUserPhoto = intent.getParcelableExtra("PHOTO");

		mPropertyDinner = mDinnerCheckBox.isChecked() ? 1 : 0;
		mPropertyParty = mPartyCheckBox.isChecked() ? 1 : 0;
		mPropertyPrime = mPrimeCheckBox.isChecked() ? 1 : 0;
		mPropertyRelax = mRelaxCheckBox.isChecked() ? 1 : 0;
		mPropertyTravel = mTravelCheckBox.isChecked() ? 1 : 0;
		mPropertyFamily = mFamilyCheckBox.isChecked() ? 1 : 0;
		mPropertySport = mSportCheckBox.isChecked() ? 1 : 0;

		// Click validation has ensured both fields are non-empty; they are read as decimal ints,
		// so "18" becomes 18.
		mPropertyAgeFrom = Integer.parseInt(mAgeFromEditText.getText().toString());
		mPropertyAgeTo = Integer.parseInt(mAgeToEditText.getText().toString());

		mPropertySexMale = mSexMaleCheckBox.isChecked() ? 1 : 0;
		mPropertySexFemale = mSexFemaleCheckBox.isChecked() ? 1 : 0;

		// When neither radio button is checked, mNotificationSound keeps whatever value it already
		// had.
		if (mStandartNotficationSoundRadioButton.isChecked())
			mNotificationSound = 0;
		else if (mFemaleNotficationSoundRadioButton.isChecked())
			mNotificationSound = 1;

	}

	/**
	 * Builds the createProfile.php request from the fields set by initData. The photo is encoded
	 * as JPEG at quality 90 by ImageUtils, and the GCM id is sent as gcm_regid. The notification
	 * sound is not among these keys; only storeProfile keeps it.
	 */
	public Params putParams(String regid) {
		Params params = new Params("createProfile.php");

		params.put("photo", ImageUtils.convertBitmapToString(Bitmap.CompressFormat.JPEG, 90,
				mUserPhoto));
		params.put("first_name", mUserFirstName);
		params.put("phone_number", mUserPhoneNumber);
		params.put("skype", mUserSkype);
		params.put("icq", mUserIcq);
		params.put("email", mUserEmail);
		params.put("country", mUserCountry);
		params.put("city", mUserCity);
		params.put("age", mUserAge);
		params.put("sex", mUserSex);
		params.put("age_from", mPropertyAgeFrom);
		params.put("age_to", mPropertyAgeTo);
		params.put("sex_male", mPropertySexMale);
		params.put("sex_female", mPropertySexFemale);
		params.put("party", mPropertyParty);
		params.put("dinner", mPropertyDinner);
		params.put("relax", mPropertyRelax);
		params.put("prime", mPropertyPrime);
		params.put("travel", mPropertyTravel);
		params.put("sport", mPropertySport);
		params.put("family", mPropertyFamily);
		params.put("gcm_regid", regid);
		return params;
	}

	/**
	 * Copies the same values, the backend-assigned id and the notification sound into the profile
	 * field, then persists it together with the photo.
	 */
	private void storeProfile(long profile_id) {
		profile.photo = mUserPhoto;
		profile.profile_id = profile_id;
		profile.country = mUserCountry;
		profile.city = mUserCity;
		profile.first_name = mUserFirstName;
		profile.phone_number = mUserPhoneNumber;
		profile.skype = mUserSkype;
		profile.icq = mUserIcq;
		profile.email = mUserEmail;

		profile.age = mUserAge;
		profile.sex = mUserSex;
		profile.age_from = mPropertyAgeFrom;
		profile.age_to = mPropertyAgeTo;
		profile.sex_male = mPropertySexMale;
		profile.sex_female = mPropertySexFemale;
		profile.party = mPropertyParty;
		profile.dinner = mPropertyDinner;
		profile.relax = mPropertyRelax;
		profile.prime = mPropertyPrime;
		profile.travel = mPropertyTravel;
		profile.family = mPropertyFamily;
		profile.sport = mPropertySport;
		profile.notification_sound = mNotificationSound;
		profile.saveProfileWithPhoto(RegistrationSecondPageActivity.this);

	}

	// check google play services

	private boolean checkPlayServices() {
		// A non-SUCCESS code that Play Services marks as user-recoverable shows its resolution
		// dialog; any other failure finishes this activity. Both cases return false, so no
		// registration starts.
		int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(this);
		if (resultCode != ConnectionResult.SUCCESS) {
			if (GooglePlayServicesUtil.isUserRecoverableError(resultCode)) {
				GooglePlayServicesUtil.getErrorDialog(resultCode, this,
						PLAY_SERVICES_RESOLUTION_REQUEST).show();
			} else {
				finish();
			}
			return false;
		}
		return true;
	}

	/**
	 * Saves the registration id together with the current versionCode. commit() writes
	 * synchronously before profile creation begins.
	 */
	private void storeRegistrationGCMId(String regId) {
		final SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(RegistrationSecondPageActivity.this);
		int appVersion = getAppVersion(RegistrationSecondPageActivity.this);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString(PROPERTY_REG_ID, regId);
		editor.putInt(PROPERTY_APP_VERSION, appVersion);
		editor.commit();
	}

	/**
	 * Returns this package's versionCode. A NameNotFoundException is rethrown as a
	 * RuntimeException instead of returning a default.
	 */
	private static int getAppVersion(Context context) {
		try {
			PackageInfo packageInfo = context.getPackageManager().getPackageInfo(
					context.getPackageName(), 0);
			return packageInfo.versionCode;
		} catch (PackageManager.NameNotFoundException e) {

			throw new RuntimeException("Could not get package name: " + e);
		}
	}

	@Override
	public void onLoadRegisterInGoogleCloudMessagingComplete(String result) {
		// Tasks may finish after the activity has begun finishing; the guard skips all work in
		// that case.
		if (!this.isFinishing()) {
			storeRegistrationGCMId(result);
			// The order matters: initData must fill the fields before putParams reads them to
			// build the request. The GCM id is passed straight through as the gcm_regid parameter.
			initData();
			CreateProfileTask loadCreateProfile = new CreateProfileTask(this,
					putParams(result));
			loadCreateProfile.execute();
		}
	}

	@Override
	public void onLoadRegisterInGoogleCloudMessagingFailed() {
		if (!this.isFinishing()) {
			Log.i(TAG, "RegisterInGoogleCloudMessagingFailed");
			// Dismisses the dialog opened in createUserProfileInBackend. The form stays filled in,
			// so Done can be tapped again.
			mProgressDialog.dismiss();
			Toast.makeText(RegistrationSecondPageActivity.this, R.string.error_internet_connection,
					Toast.LENGTH_LONG).show();

		}

	}

	@Override
	public void onLoadCreateProfileComplete(Long result) {
		if (!this.isFinishing()) {
			mProgressDialog.dismiss();
			// The id returned by the backend becomes profile_id in the locally stored profile
			// before MainActivity starts.
			storeProfile(result);
			startMainActivity();
		}

	}

	@Override
	public void onLoadCreateProfileFailed() {
		if (!this.isFinishing()) {
			// Profile creation failed after GCM registration succeeded. The stored registration id
			// stays in preferences, and tapping Done again repeats both tasks.
			mProgressDialog.dismiss();
			Toast.makeText(RegistrationSecondPageActivity.this, R.string.error_internet_connection,
					Toast.LENGTH_LONG).show();

		}

	}

}
