/*
 * Screen where the user picks an invite category and a duration and submits them for the profile
 * passed in the launching intent. The button handler checks that one button in each group is
 * checked. createInvite then turns the checked buttons into numeric codes and starts
 * CreateInviteTask with this activity as the callback. The two callbacks dismiss the progress
 * dialog and either return to the main screen or show a connection error.
 */
package com.dortavan.callme.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.Toast;

import com.dortavan.callme.R;
import com.dortavan.callme.provider.ILoadCreateInviteProvider;
import com.dortavan.callme.task.CreateInviteTask;
import com.dortavan.callme.utils.Params;

public class CreateInviteActivity extends FragmentActivity implements
		ILoadCreateInviteProvider<String> {

	private ProgressDialog mProgressDialog;

	private Button mCreateInviteButton;

	private RadioButton mDinnerRadioButton;
	private RadioButton mPartyRadioButton;
	private RadioButton mPrimeRadioButton;
	private RadioButton mRelaxRadioButton;
	private RadioButton mTravelRadioButton;
	private RadioButton mSportRadioButton;
	private RadioButton mFamilyRadioButton;

	private long mProfileId;

	private RadioButton mTime1RadioButton;
	private RadioButton mTime3RadioButton;
	private RadioButton mTime5RadioButton;
	private RadioButton mTime10RadioButton;
	private RadioButton mTime24RadioButton;

	/**
	 * Codes sent to the server, set only inside createInvite: mInviteId holds the category (1 to
	 * 7) and mTime holds the duration code.
	 */
	private int mInviteId = 0;
	int mTime = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_create_invite);

		getActionBar().setDisplayHomeAsUpEnabled(true);

		// The launching intent must carry extras, since getExtras() is used directly; profile_id
		// defaults to 0 when absent.
		mProfileId = getIntent().getExtras().getLong("profile_id", 0L);

		mDinnerRadioButton = (RadioButton) findViewById(R.id.dinner_radiobutton);
		mPartyRadioButton = (RadioButton) findViewById(R.id.party_radiobutton);
		mPrimeRadioButton = (RadioButton) findViewById(R.id.prime_radiobutton);
		mRelaxRadioButton = (RadioButton) findViewById(R.id.relax_radiobutton);
		mTravelRadioButton = (RadioButton) findViewById(R.id.travel_radiobutton);
		mSportRadioButton = (RadioButton) findViewById(R.id.sport_radiobutton);
		mFamilyRadioButton = (RadioButton) findViewById(R.id.family_radiobutton);

		mTime1RadioButton = (RadioButton) findViewById(R.id.time1_radiobutton);
		mTime3RadioButton = (RadioButton) findViewById(R.id.time3_radiobutton);
		mTime5RadioButton = (RadioButton) findViewById(R.id.time5_radiobutton);
		mTime10RadioButton = (RadioButton) findViewById(R.id.time10_radiobutton);
		mTime24RadioButton = (RadioButton) findViewById(R.id.time24_radiobutton);

		mCreateInviteButton = (Button) findViewById(R.id.create_invite_button);
		mCreateInviteButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Submission needs one category and one duration. The category check runs first,
				// so with neither chosen only the category error appears.
				if (!mDinnerRadioButton.isChecked()
						&& !mPartyRadioButton.isChecked()
						&& !mPrimeRadioButton.isChecked()
						&& !mRelaxRadioButton.isChecked()
						&& !mTravelRadioButton.isChecked()
						&& !mSportRadioButton.isChecked()
						&& !mFamilyRadioButton.isChecked()) {
					showErrorMessage(R.string.error_title,
							R.string.error_title_select_invite);
				} else if (!mTime1RadioButton.isChecked()
						&& !mTime3RadioButton.isChecked()
						&& !mTime5RadioButton.isChecked()
						&& !mTime10RadioButton.isChecked()
						&& !mTime24RadioButton.isChecked()) {
					showErrorMessage(R.string.error_title,
							R.string.error_title_select_time);
				} else {
					createInvite();
				}
			}
		});

	}

	/**
	 * Shows an error dialog
	 */
	public void showErrorMessage(int title, int message) {
		// The positive button's handler is empty, so pressing it just closes the dialog.
		new AlertDialog.Builder(this).setTitle(title).setMessage(message)

				.setPositiveButton(android.R.string.yes,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
							}
						}).show();
	}

	public void showProgressDialog() {
		// Not cancelable, so it stays up until a task callback dismisses it; mProgressDialog is
		// assigned only here, and both callbacks rely on it.
		mProgressDialog = new ProgressDialog(this);
		mProgressDialog.setMessage(getString(R.string.progress_dialog_message)
				+ " ...");
		mProgressDialog.setIndeterminate(true);
		mProgressDialog.setCancelable(false);
		mProgressDialog.show();
	}

	/**
	 * Creates new invite
	 */
	public void createInvite() {
		// These are separate ifs, not else-ifs, so if several were checked the last one tested
		// would win. Codes 1 to 7 are the ones GcmIntentService maps back to category text.
		if (mDinnerRadioButton.isChecked()) {
			mInviteId = 1;
		}

		if (mPartyRadioButton.isChecked()) {
			mInviteId = 2;
		}

		if (mPrimeRadioButton.isChecked()) {
			mInviteId = 3;
		}

		if (mRelaxRadioButton.isChecked()) {
			mInviteId = 4;
		}

		if (mTravelRadioButton.isChecked()) {
			mInviteId = 5;
		}

		if (mSportRadioButton.isChecked()) {
			mInviteId = 6;
		}

		if (mFamilyRadioButton.isChecked()) {
			mInviteId = 7;
		}

		// Duration codes don't follow the button names: time1 sends 1, time3 sends 24, time5 sends
		// 168, time10 sends 744 and time24 sends 8000.
		if (mTime1RadioButton.isChecked()) {
			mTime = 1;
		}

		if (mTime3RadioButton.isChecked()) {
			mTime = 24;
		}

		if (mTime5RadioButton.isChecked()) {
			mTime = 168;
		}

		if (mTime10RadioButton.isChecked()) {
			mTime = 744;
		}

		if (mTime24RadioButton.isChecked()) {
			mTime = 8000;
		}

		// For example, dinner with time3 sends profile_id, invite_id 1 and time 24 to
		// createInvite.php.
		Params params = new Params("createInvite.php");
		params.put("profile_id", mProfileId);
		params.put("invite_id", mInviteId);
		params.put("time", mTime);

		new CreateInviteTask(CreateInviteActivity.this, params).execute();

		showProgressDialog();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		switch (item.getItemId()) {
		case android.R.id.home:
			finish();
			return true;
		}

		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onLoadCreateInviteComplete(String result) {
		// Callbacks are ignored once the activity is finishing. On success the main screen
		// restarts in a cleared task with isShowProfilesCount false, so MainActivity skips its
		// profile-count request.
		if (!CreateInviteActivity.this.isFinishing()) {
			mProgressDialog.dismiss();
			Intent intent = new Intent(getApplicationContext(),
					MainActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
					| Intent.FLAG_ACTIVITY_CLEAR_TASK);
			intent.putExtra("isShowProfilesCount", false);
			startActivity(intent);
		}
	}

	@Override
	public void onLoadCreateInviteFailed() {
		// On failure the user stays on this screen with the selections kept, so the button can be
		// pressed again.
		if (!CreateInviteActivity.this.isFinishing()) {
			mProgressDialog.dismiss();

			Toast.makeText(CreateInviteActivity.this,
					getString(R.string.error_internet_connection),
					Toast.LENGTH_LONG).show();
		}
	}
}
