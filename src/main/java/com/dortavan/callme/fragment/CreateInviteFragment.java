/*
 * Builds an alert dialog from a message and an invite kind passed in as fragment arguments. When
 * the kind is 0, the dialog leads on to CreateInviteActivity. Because both values are arguments,
 * onCreateDialog can rebuild the dialog from them alone each time it runs.
 */
package com.dortavan.callme.fragment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import com.dortavan.callme.R;
import com.dortavan.callme.activity.CreateInviteActivity;
import com.dortavan.callme.model.Profile;

/**
 * Shows how many people are online. A user without an invite of their own (invite_id 0) is
 * offered to create one; otherwise the dialog only closes.
 */
public class CreateInviteFragment extends DialogFragment {

	private static final String MSG = "msg";
	private static final String INVITE_ID = "invite_id";

	/**
	 * The values go in arguments, not fields, so they are still there when the framework recreates
	 * the fragment after a configuration change.
	 */
	public static CreateInviteFragment newInstance(String msg, int invite_id) {
		CreateInviteFragment fragment = new CreateInviteFragment();
		Bundle args = new Bundle();
		args.putString(MSG, msg);
		args.putInt(INVITE_ID, invite_id);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity())
				.setMessage(getArguments().getString(MSG));

		if (getArguments().getInt(INVITE_ID) == 0) {
			builder.setPositiveButton(R.string.create_invite, new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					// Only the message and kind are passed in, so the id comes from the stored
					// profile that restoreProfile reads. CreateInviteActivity takes it as the long
					// extra profile_id.
					Profile profile = new Profile();
					profile.restoreProfile(getActivity());
					Intent intent = new Intent(getActivity(), CreateInviteActivity.class);
					intent.putExtra("profile_id", profile.profile_id);
					startActivity(intent);
				}
			}).setNegativeButton(android.R.string.cancel, null);
		} else {
			// OK here and Cancel above both have a null listener, which only dismisses the dialog.
			builder.setPositiveButton(android.R.string.ok, null);
		}

		return builder.create();
	}
}
