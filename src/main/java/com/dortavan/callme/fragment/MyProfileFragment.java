/*
 * Shows the signed-in user's own profile in a dialog, lets them edit the status and email, and
 * sends the change to the server. onCreate restores the stored Profile with its photo, and
 * onCreateView then fills the views from it. The done button builds the request, starts
 * SetStatusTask and shows a blocking progress dialog. The task reports back through the two
 * callbacks. Both close the progress dialog; on success the profile is also saved locally and this
 * dialog is closed.
 */
package com.dortavan.callme.fragment;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.util.TypedValue;
import android.view.ContextThemeWrapper;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.dortavan.callme.R;
import com.dortavan.callme.model.Profile;
import com.dortavan.callme.provider.ILoadSetStatusProvider;
import com.dortavan.callme.task.SetStatusTask;
import com.dortavan.callme.utils.Params;

public class MyProfileFragment extends DialogFragment implements ILoadSetStatusProvider<String> {

	private ProgressDialog mProgressDialog;
	private ImageView mUserPhotoImageView;
	private TextView mCityTextView, mFirstNameTextView;
	private EditText mStatusEditText, mEmailEditText;
	private FrameLayout doneFrameLayout;
	
	/**
	 * Starts empty and is filled from local storage in onCreate; onCreateView reads it, so the
	 * restore must run first.
	 */
	private Profile profile = new Profile();
	
	public static MyProfileFragment newInstance() {
		MyProfileFragment fragment = new MyProfileFragment();
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		profile.restoreProfileWithPhoto(getActivity());
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// getDialog() is null when the fragment is embedded rather than shown as a dialog. The
		// title feature must be requested before content is added, which is why it is done here.
		if ( getDialog() != null ) {
			getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
			getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		}
		
		// Inflating through a clone of the inflater bound to JoinMeTheme makes the layout resolve
		// theme attributes from that style, whatever the host activity's theme is.
		Context contextThemeWrapper = new ContextThemeWrapper(getActivity(), R.style.JoinMeTheme);
		LayoutInflater localInflater = inflater.cloneInContext(contextThemeWrapper);
		
		View root = localInflater.inflate(R.layout.fragment_my_profile, container, false);

		mUserPhotoImageView = (ImageView) root.findViewById(R.id.user_photo_imageview);
		mUserPhotoImageView.setImageBitmap(profile.photo);
		
		mFirstNameTextView = (TextView) root.findViewById(R.id.first_name_textview);
		mFirstNameTextView.setText(profile.first_name + " (" + profile.age + ")");
		
		mCityTextView = (TextView) root.findViewById(R.id.city_textview);
		mCityTextView.setText(profile.city);

		mStatusEditText = (EditText) root.findViewById(R.id.status_edittext);
		mStatusEditText.setText(profile.status);

		mEmailEditText = (EditText) root.findViewById(R.id.email_edittext);
		mEmailEditText.setText(profile.email);

		doneFrameLayout = (FrameLayout) root.findViewById(R.id.done_framelayout);
		doneFrameLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The status is copied into the in-memory profile at once, but the email only
				// after the server succeeds; both are read again from the fields in the success
				// callback.
				profile.status = mStatusEditText.getText().toString();
				
				Params params = new Params("setStatus.php");
				params.put("profile_id", profile.profile_id);
				params.put("email", mEmailEditText.getText().toString());
				params.put("status", mStatusEditText.getText().toString());
				// The task calls back into this fragment through onLoadSetStatusComplete or
				// onLoadSetStatusFailed.
				new SetStatusTask(MyProfileFragment.this, params).execute();

				showProgressDialog();
			}
		});
		
		return root;
	}
	
	@Override
	public void onStart() {
		super.onStart();

		// Изменим ширину фрагмента в соответствии с шириной экрана устройства
		if ( getDialog() != null ) {
			int width = getDialog().getWindow().getAttributes().width;
			
			int displayWidth = 0;
			
			// Display.getSize exists only from API 13; older devices fall back to getWidth.
			if ( android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB_MR2 ) {// Api &gt;=13
				Display display = getActivity().getWindowManager().getDefaultDisplay();
				Point size = new Point();
				display.getSize(size);
				displayWidth = size.x;
			}
			else {
				Display display = getActivity().getWindowManager().getDefaultDisplay();
				displayWidth = display.getWidth();
			}
			
			// 24dp converted to pixels for this screen. At density 2.0 that is 48px, so a
			// 1080px-wide display gives a dialog 1032px wide.
			int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 24, getResources().getDisplayMetrics());
			width = displayWidth - padding;
			// The current height attribute is passed back unchanged, so only the width changes.
			final int height = getDialog().getWindow().getAttributes().height;
			getDialog().getWindow().setLayout(width, height);
		}
	}
	
	public void showProgressDialog() {
        // A new dialog is built on each tap; the field keeps the latest one so the callbacks can
        // dismiss it.
        mProgressDialog = new ProgressDialog(getActivity());
        mProgressDialog.setMessage(getString(R.string.progress_dialog_message) + " ...");
        // Indeterminate and not cancelable, so it stays up until one of the task callbacks
        // dismisses it.
        mProgressDialog.setIndeterminate(true);
        
        // если захочется вывести уведомление, что идет обновление данных
        // setCancelable = true - user can cancel it
        mProgressDialog.setCancelable(false);
        mProgressDialog.show();
    }

	@Override
	public void onLoadSetStatusComplete(String result) {
		// isAdded skips the work if the task finishes after the fragment is detached, when
		// getActivity would return null.
		if ( isAdded() ) {
			mProgressDialog.dismiss();
			
			profile.email = mEmailEditText.getText().toString();
			profile.status = mStatusEditText.getText().toString();
			// Local storage is written only on success. On failure the edits stay in the fields
			// and done can be tapped again.
			profile.saveProfile(getActivity());
			
			if ( getDialog() != null ) {
				getDialog().dismiss();
			}
		}
	}

	@Override
	public void onLoadSetStatusFailed() {
		if ( isAdded() ) {
			mProgressDialog.dismiss();
			// The dialog stays open with the edited text intact, so the request can be retried.
			Toast.makeText(getActivity(), R.string.error_internet_connection, Toast.LENGTH_LONG).show();
		}
	}
}
