/*
 * Help screen shown before registration; when Next is pressed it passes the country, city and code
 * extras it received on to RegistrationFirstPageActivity.
 */
package com.dortavan.callme.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.dortavan.callme.R;

public class HelpActivity extends Activity {

	private Button nextButton;
	private String mUserCountry;
	private String mUserCity;
	private String mUserCode;

	/**
	 * Extra keys shared with RegistrationFirstPageActivity, used both to read incoming extras and
	 * to write outgoing ones.
	 */
	public static final String COUNTRY = "COUNTRY";
	public static final String CITY = "CITY";
	public static final String CODE = "CODE";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_help);

		Intent intent = getIntent();

		mUserCountry = intent.getStringExtra(COUNTRY);
		mUserCity = intent.getStringExtra(CITY);
		mUserCode = intent.getStringExtra(CODE);

		nextButton = (Button) findViewById(R.id.button_next);
		nextButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				startRegistrationFirstPageActivity();
			}
		});

	}

	/**
	 * Extras are forwarded as received, or as null if they were absent. finish() removes this
	 * screen, so pressing Back during registration does not return here.
	 */
	private void startRegistrationFirstPageActivity() {
		Intent intent = new Intent(this, RegistrationFirstPageActivity.class);
		intent.putExtra(COUNTRY, mUserCountry);
		intent.putExtra(CITY, mUserCity);
		intent.putExtra(CODE, mUserCode);
		startActivity(intent);
		finish();
	}
}
