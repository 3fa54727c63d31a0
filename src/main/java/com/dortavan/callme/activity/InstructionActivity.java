/*
 * Shows the help layout as a plain instructions screen that the action bar's Up arrow closes.
 */
package com.dortavan.callme.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;

import com.dortavan.callme.R;

/**
 * The app's instructions, the text of the help screen without its way on to registration. Up or
 * Back closes it.
 */
public class InstructionActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_help);
		// The Up arrow arrives in onOptionsItemSelected as android.R.id.home.
		getActionBar().setDisplayHomeAsUpEnabled(true);

		// GONE removes the button from the layout as well as from sight, so the help text takes
		// its space.
		findViewById(R.id.button_next).setVisibility(View.GONE);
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
}
