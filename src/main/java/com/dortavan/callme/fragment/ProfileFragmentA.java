/*
 * Shows another user's profile along with the invitation they sent, and lets the current user
 * accept it. newInstance packs the profile fields into the argument bundle. onCreate unpacks them
 * into fields and restores the local Profile to get the user's own id, and onCreateView fills the
 * views and loads the photo asynchronously. Tapping accept sends acceptInvite.php through
 * AcceptInviteTask and, without waiting for the result, turns the button into a dial button and
 * reveals each non-empty contact field. The task reports back through two callbacks, and only the
 * failure callback gives visible feedback.
 */
package com.dortavan.callme.fragment;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.util.TypedValue;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.dortavan.callme.R;
import com.dortavan.callme.model.Profile;
import com.dortavan.callme.provider.ILoadAcceptInviteProvider;
import com.dortavan.callme.task.AcceptInviteTask;
import com.dortavan.callme.utils.Params;

public class ProfileFragmentA extends DialogFragment implements ILoadAcceptInviteProvider<String> {

	/**
	 * Bundle keys shared by newInstance and onCreate; a key changed in one place must change in
	 * the other.
	 */
	private static final String PHOTO = "photo";
	private static final String PROFILE_ID = "profile_id";
	private static final String INVITE_ID = "invite_id";
	private static final String FIRST_NAME = "first_name";
	private static final String STATUS = "status";
	private static final String AGE = "age";
	private static final String SEX = "sex";
	private static final String CITY = "city";
	private static final String PHONE_NUMBER = "phone_number";
	private static final String SKYPE = "skype";
	private static final String ICQ = "icq";
	private static final String EMAIL = "email";
	private static final String LINK = "link";

	private String mUserPhotoUrl, mUserFirstName, mUserStatus, mUserCity, mUserPhoneNumber, mUserIcq, mUserEmail, mUserLink;
	private int mInviteId, mUserAge, mUserSex;
	private String mUserSkype;

	/**
	 * Id of the profile being viewed, sent as accept_profile_id; profile.profile_id is the current
	 * user's own id.
	 */
	private long mUserProfileId;
	private ImageView mUserPhotoImageView;
	private TextView mUserFirstNameTextView, mUserCityTextView, mUserStatusTextView;
	private TextView mInviteTitleTextView, mInviteSubtitleTextView;
	private TextView mUserInvitesTextView, mAcceptInviteTextView, skype_textview, icq_textview, email_textview, link_textview;
	private FrameLayout mAcceptInviteFrameLayout, skype_block, icq_block, email_block, link_block;
	private View skype_divider, icq_divider, email_divider, link_divider;
	
	/**
	 * Built in onCreate and used by the photo load in onCreateView.
	 */
	private DisplayImageOptions options;
	private ImageLoader imageLoader = ImageLoader.getInstance();
	
	/**
	 * Holds the current user's data from local storage; here it only supplies my_profile_id.
	 */
	private Profile profile = new Profile();
    
	/**
	 * profile_id is a boxed Long that putLong unboxes, so passing null throws
	 * NullPointerException.
	 */
	public static ProfileFragmentA newInstance(String photo, Long profile_id, int invite_id, String first_name, String phone_number, String skype, String city, String status, int age, int sex, String icq, String email, String link) {
		ProfileFragmentA fragment = new ProfileFragmentA();
		Bundle args = new Bundle();
		args.putString(PHOTO, photo);
		args.putLong(PROFILE_ID, profile_id);
		args.putInt(INVITE_ID, invite_id);
		args.putString(FIRST_NAME, first_name);
		args.putString(PHONE_NUMBER, phone_number);
		args.putString(SKYPE, skype);
		args.putString(ICQ, icq);
		args.putString(EMAIL, email);
		args.putString(LINK, link);
		args.putString(CITY, city);
		args.putString(STATUS, status);
		args.putInt(AGE, age);
		args.putInt(SEX, sex);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// With both memory and disk caching off, the photo is downloaded again each time the view
		// is created.
		options = new DisplayImageOptions.Builder()
        .showImageOnLoading(R.drawable.background_color)
        .cacheInMemory(false)
        .cacheOnDisk(false)
        .build();
		
		profile.restoreProfile(getActivity());
		
		// Without arguments every field keeps its default: null strings and zero numbers. The
		// invite switch then falls to default, and the name line reads "null (0)".
		if( getArguments() != null ) {
			mUserPhotoUrl = getArguments().getString(PHOTO);
			mUserProfileId = getArguments().getLong(PROFILE_ID);
			mInviteId = getArguments().getInt(INVITE_ID);
			mUserFirstName = getArguments().getString(FIRST_NAME);
			mUserPhoneNumber = getArguments().getString(PHONE_NUMBER);
			mUserSkype = getArguments().getString(SKYPE);
			mUserIcq = getArguments().getString(ICQ);
			mUserEmail = getArguments().getString(EMAIL);
			mUserLink = getArguments().getString(LINK);
			mUserCity = getArguments().getString(CITY);
			mUserStatus = getArguments().getString(STATUS);
			mUserAge = getArguments().getInt(AGE);
			mUserSex = getArguments().getInt(SEX);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		if ( getDialog() != null ) {
			getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
			getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		}
		
		View root = inflater.inflate(R.layout.fragment_profile_a, container, false);

		mUserPhotoImageView = (ImageView) root.findViewById(R.id.user_photo_imageview);
		
		// loadImage is not bound to the view, so the listener sets the bitmap itself when the
		// download completes. On failure nothing is set and the image view keeps what the layout
		// gave it.
		imageLoader.loadImage(mUserPhotoUrl, options, new SimpleImageLoadingListener() {
            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
            	mUserPhotoImageView.setImageBitmap(loadedImage);
            }
        });
		
		
		mUserFirstNameTextView = (TextView) root.findViewById(R.id.first_name_textview);
		mUserFirstNameTextView.setText(mUserFirstName + " (" + mUserAge + ")");
		
		mUserCityTextView = (TextView) root.findViewById(R.id.city_textview);
		mUserCityTextView.setText(mUserCity);
		
		mUserStatusTextView = (TextView) root.findViewById(R.id.status_edittext);
		// A missing or empty status hides the view entirely instead of leaving a blank line.
		if( mUserStatus == null || mUserStatus.isEmpty()) {
			mUserStatusTextView.setVisibility(View.GONE);
		}
		else {
			mUserStatusTextView.setText(mUserStatus);
		}
		
		mUserInvitesTextView = (TextView) root.findViewById(R.id.user_accept_textview);
		mUserInvitesTextView.setText(mUserFirstName + " " + getString(R.string.user_invites));
		
		mInviteTitleTextView = (TextView) root.findViewById(R.id.title_invite_textview);
		mInviteSubtitleTextView = (TextView) root.findViewById(R.id.subtitle_invite_textview);
		// Ids 1 to 7 each pick a title and subtitle string pair, and the title gets a trailing
		// space; for example, 3 shows property_prime_title. Any other id leaves both views with
		// their layout text.
		switch ( mInviteId ) {
		case 1:
			mInviteTitleTextView.setText(getString(R.string.property_dinner_title) + " ");
			mInviteSubtitleTextView.setText(R.string.property_dinner_subtitle);
			break;
		case 2:
			mInviteTitleTextView.setText(getString(R.string.property_party_title) + " ");
			mInviteSubtitleTextView.setText(R.string.property_party_subtitle);
			break;
		case 3:
			mInviteTitleTextView.setText(getString(R.string.property_prime_title) + " ");
			mInviteSubtitleTextView.setText(R.string.property_prime_subtitle);
			break;
		case 4:
			mInviteTitleTextView.setText(getString(R.string.property_relax_title) + " ");
			mInviteSubtitleTextView.setText(R.string.property_relax_subtitle);
			break;
		case 5:
			mInviteTitleTextView.setText(getString(R.string.property_travel_title) + " ");
			mInviteSubtitleTextView.setText(R.string.property_travel_subtitle);
			break;
		case 6:
			mInviteTitleTextView.setText(getString(R.string.property_sport_title) + " ");
			mInviteSubtitleTextView.setText(R.string.property_sport_subtitle);
			break;
		case 7:
			mInviteTitleTextView.setText(getString(R.string.property_family_title) + " ");
			mInviteSubtitleTextView.setText(R.string.property_family_subtitle);
			break;
		default:
			break;
		}
		
		// The contact views are looked up now but are filled and shown only after accept is
		// tapped.
		skype_divider = root.findViewById(R.id.skype_divider);
		skype_block = (FrameLayout) root.findViewById(R.id.skype_bloke);
		skype_textview = (TextView) root.findViewById(R.id.skype_textview);
		icq_divider = root.findViewById(R.id.icq_divider);
		icq_block = (FrameLayout) root.findViewById(R.id.icq_bloke);
		icq_textview = (TextView) root.findViewById(R.id.icq_textview);
		email_divider = root.findViewById(R.id.email_divider);
		email_block = (FrameLayout) root.findViewById(R.id.email_bloke);
		email_textview = (TextView) root.findViewById(R.id.email_textview);
		link_divider = root.findViewById(R.id.link_divider);
		link_block = (FrameLayout) root.findViewById(R.id.link_bloke);
		link_textview = (TextView) root.findViewById(R.id.link_textview);

		mAcceptInviteFrameLayout = (FrameLayout) root.findViewById(R.id.accept_invite_framelayout);
		mAcceptInviteTextView = (TextView) root.findViewById(R.id.accept_invite_textview);
		mAcceptInviteFrameLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Sends the current user's id, the viewed user's id and the invite id.
				Params params = new Params("acceptInvite.php");
				params.put("my_profile_id", profile.profile_id);
				params.put("accept_profile_id", mUserProfileId);
				params.put("invite_id", mInviteId);
				// The lines after this one run right away, not in the success callback. The phone
				// number, dialer and contact blocks therefore appear even if the request later
				// fails.
				new AcceptInviteTask(ProfileFragmentA.this, params).execute();
				
				// Я изменю иконку и логику работы кнопки
				
				mAcceptInviteTextView.setText(mUserPhoneNumber);										
				mAcceptInviteTextView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_action_call, 0, 0, 0);
				
				// Replacing the listener means the next tap opens the dialer with the number
				// prefilled instead of sending the accept request again; ACTION_DIAL only prefills
				// the number and does not place the call.
				mAcceptInviteFrameLayout.setOnClickListener( new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						String uri = "tel:" + mUserPhoneNumber;  
						Intent intent = new Intent(Intent.ACTION_DIAL);  
						intent.setData(Uri.parse(uri));
						startActivity(intent);  
					}
				});
				
				// Если ICQ не пустой
				if ( mUserIcq != null && !mUserIcq.equals("")) {
					icq_textview.setText("ICQ: " + mUserIcq);
					icq_divider.setVisibility(View.VISIBLE);
					icq_block.setVisibility(View.VISIBLE);
					// Tapping copies the raw value, without the "ICQ: " prefix, to the clipboard
					// as plain text and confirms with a toast.
					icq_block.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							ClipboardManager clipboard = (ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
							ClipData clip = ClipData.newPlainText("Copied Text", mUserIcq);
							clipboard.setPrimaryClip(clip);
							 
							Toast.makeText(getActivity(), R.string.copy, Toast.LENGTH_LONG).show();
						}
					});
				}

				// Если Skype не пустой
				if ( mUserSkype != null && !mUserSkype.equals("")) {
					skype_textview.setText("Skype: " + mUserSkype);
					skype_divider.setVisibility(View.VISIBLE);
					skype_block.setVisibility(View.VISIBLE);
					skype_block.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// Builds a skype: URI with the ?chat query and targets the component
							// named below explicitly. FLAG_ACTIVITY_NEW_TASK starts it in its own
							// task.
							Uri skypeUri = Uri.parse("skype:" + mUserSkype + "?chat");
							Intent myIntent = new Intent(Intent.ACTION_VIEW, skypeUri);
							myIntent.setComponent(new ComponentName("com.skype.raider", "com.skype.raider.Main"));
							myIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							startActivity(myIntent);
						}
					});
				}
				
				// Если e-mail не пустой
				if ( mUserEmail != null && !mUserEmail.equals("")) {
					email_textview.setText("e-mail: " + mUserEmail);
					email_divider.setVisibility(View.VISIBLE);
					email_block.setVisibility(View.VISIBLE);
					email_block.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							String email_title = "e-mail...";
							// A mailto URI with ACTION_SENDTO limits the choice to apps that
							// handle email addresses. createChooser shows that choice as a picker
							// titled email_title.
							Intent emailIntent = new Intent(android.content.Intent.ACTION_SENDTO, Uri.fromParts("mailto", mUserEmail, null));
							startActivity(Intent.createChooser(emailIntent, email_title));
						}
					});
				}
				
				// Если link не пустой
				if ( mUserLink != null && !mUserLink.equals("")) {
					link_textview.setText(mUserLink);
					link_divider.setVisibility(View.VISIBLE);
					link_block.setVisibility(View.VISIBLE);
				}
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
			
			// Same sizing as the own-profile dialog: screen width minus 24dp in pixels, with the
			// current height kept. A 720px display at density 1.5 gives 720 − 36 = 684px.
			int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 24, getResources().getDisplayMetrics());
			width = displayWidth - padding;
			final int height = getDialog().getWindow().getAttributes().height;
			getDialog().getWindow().setLayout(width, height);
		}
	}

	@Override
	public void onLoadAcceptInviteComplete(String result) {
		// On success nothing is left to update, since the button and contact blocks were already
		// switched when accept was tapped.
		if ( isAdded() ) {
		}
	}

	@Override
	public void onLoadAcceptInviteFailed() {
		// isAdded avoids using a null activity after detach. The button stays in dial mode after a
		// failure, so this short toast is the only sign the accept did not go through.
		if ( isAdded() ) {
			Toast.makeText(getActivity(), R.string.error_internet_connection, Toast.LENGTH_SHORT).show();
		}
	}
}
