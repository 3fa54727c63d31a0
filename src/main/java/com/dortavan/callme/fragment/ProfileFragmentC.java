/*
 * Shows another user's profile in a borderless dialog: photo, name with age, city, optional
 * status, optional contact rows, and a button that opens the dialer with the user's number.
 * newInstance puts all values into the arguments bundle, onCreate reads them into fields, and
 * onCreateView binds those fields to the inflated layout and attaches the click handlers. onStart
 * finally stretches the dialog window to the screen width minus a 24 dp margin while keeping its
 * height.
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
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.util.Log;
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

public class ProfileFragmentC extends DialogFragment {

    /**
     * Bundle keys written by newInstance and read in onCreate; both sides depend on the same
     * constants.
     */
    private static final String PROFILE_ID = "profile_id";
    private static final String FIRST_NAME = "first_name";
    private static final String PHONE_NUMBER = "phone_number";
    private static final String PHOTO = "photo";
    private static final String CITY = "city";
    private static final String STATUS = "status";
    private static final String SKYPE = "skype";
    private static final String AGE = "age";
    private static final String SEX = "sex";
    private static final String ICQ = "icq";
    private static final String EMAIL = "email";
    private static final String LINK = "link";

    private long mUserProfileId;
    private String mUserPhotoUrl;
    private int mUserAge;
    private int mUserSex;
    private String mUserFirstName;
    private String mUserPhoneNumber;
    private String mUserCity;
    private String mUserStatus;
    private String mUserSkype;
    private String mUserIcq;
    private String mUserLink;
    private String mUserEmail;

    private ImageView mUserPhotoImageView;
    private TextView mUserFirstNameTextView;
    private TextView mUserCityTextView;
    private TextView mUserStatusTextView;

    private TextView mAcceptInviteTextView;
    private FrameLayout mAcceptInviteFrameLayout;

    private View skype_divider;
    private FrameLayout skype_block;
    private TextView skype_textview;
    private View icq_divider;
    private FrameLayout icq_block;
    private TextView icq_textview;
    private View email_divider;
    private FrameLayout email_block;
    private TextView email_textview;
    private View link_divider;
    private FrameLayout link_block;
    private TextView link_textview;

    /**
     * The library's shared loader instance; the options it needs are built in onCreate before
     * onCreateView runs.
     */
    private ImageLoader imageLoader = ImageLoader.getInstance();
    private DisplayImageOptions options;

    private Profile profile = new Profile();

    /**
     * putLong unboxes profile_id, so passing null throws NullPointerException; null strings are
     * accepted and handled per field in onCreateView.
     */
    public static ProfileFragmentC newInstance(String photo, Long profile_id, String firstName, String phoneNumber, String skype, String city, String status, int age, int sex, String icq, String email, String link) {
        ProfileFragmentC fragment = new ProfileFragmentC();
        Bundle args = new Bundle();
        args.putString(PHOTO, photo);
        args.putLong(PROFILE_ID, profile_id);
        args.putString(FIRST_NAME, firstName);
        args.putString(PHONE_NUMBER, phoneNumber);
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

    /**
     * Fragments are re-created through this constructor with their saved arguments, so values must
     * go in through newInstance.
     */
    public ProfileFragmentC() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Caching is off in memory and on disk, so every opening downloads the photo again.
        options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.background_color) // ресурс или drawable
                .cacheInMemory(false) // кэш в ОЗУ
                .cacheOnDisk(false) // кэш на диске
                .build();
        profile.restoreProfile(getActivity());
        // Missing arguments leave null strings and zero numbers in place, shown as is, for example
        // "null (0)" on the name line.
        if (getArguments() != null) {
            mUserPhotoUrl = getArguments().getString(PHOTO);
            mUserProfileId = getArguments().getLong(PROFILE_ID);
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
        // No dialog exists when the fragment is embedded in a layout, so the window styling is
        // applied only when it is shown as a dialog.
        if (getDialog() != null) {
            // requestFeature must come before the window's content is set, which happens after
            // this method returns the view.
            getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
            getDialog().getWindow().setBackgroundDrawable(
                    new ColorDrawable(Color.TRANSPARENT));
        }
// Inflate the layout for this fragment
        View root = inflater.inflate(R.layout.fragment_profile_c, container, false);


        mUserPhotoImageView = (ImageView) root.findViewById(R.id.user_photo_imageview);
        // The asynchronous callback sets the bitmap on the view the field refers to at completion
        // time.
        imageLoader.loadImage(mUserPhotoUrl, options, new SimpleImageLoadingListener() {
            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                mUserPhotoImageView.setImageBitmap(loadedImage);
            }
        });
        mUserFirstNameTextView = (TextView) root.findViewById(R.id.first_name_textview);
        // Name and age are combined as "name (age)", for example "X (25)".
        mUserFirstNameTextView.setText(mUserFirstName + " (" + mUserAge + ")");
        mUserCityTextView = (TextView) root.findViewById(R.id.city_textview);
        mUserCityTextView.setText(mUserCity);
        mUserStatusTextView = (TextView) root.findViewById(R.id.status_edittext);

        // A null or empty status hides the view with GONE, so the layout closes the gap.
        if (mUserStatus != null && !mUserStatus.isEmpty()) {
            mUserStatusTextView.setText(mUserStatus);
        } else
            mUserStatusTextView.setVisibility(View.GONE);

        // divider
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
        // A contact row appears only for a non-null, non-empty value, and its divider is shown
        // together with it.
        if (mUserIcq != null && !mUserIcq.equals("")) {
            icq_textview.setText("ICQ: " + mUserIcq);
            icq_divider.setVisibility(View.VISIBLE);
            icq_block.setVisibility(View.VISIBLE);
            icq_block.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // The copied text is the bare number, not the labelled "ICQ: " string, and a
                    // long toast confirms the copy.
                    ClipboardManager clipboard = (ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
                    ClipData clip = ClipData.newPlainText("Copied Text", mUserIcq);
                    clipboard.setPrimaryClip(clip);
                    Toast.makeText(getActivity(), R.string.copy, Toast.LENGTH_LONG).show();
                }
            });
        }
        if (mUserSkype != null && !mUserSkype.equals("")) {
            skype_textview.setText("Skype: " + mUserSkype);
            skype_divider.setVisibility(View.VISIBLE);
            skype_block.setVisibility(View.VISIBLE);
            skype_block.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // The handle becomes a "skype:" chat URI, for example "skype:h?chat" for
                    // handle h.
                    Uri skypeUri = Uri.parse("skype:" + mUserSkype + "?chat");
                    Intent myIntent = new Intent(Intent.ACTION_VIEW, skypeUri);
                    // The explicit component limits delivery to that package; if it is not
                    // installed, startActivity throws ActivityNotFoundException.
                    myIntent.setComponent(new ComponentName("com.skype.raider", "com.skype.raider.Main"));
                    myIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(myIntent);
                }
            });
        }

        // for email
        if (mUserEmail != null && !mUserEmail.equals("")) {
            email_textview.setText("e-mail: " + mUserEmail);
            email_divider.setVisibility(View.VISIBLE);
            email_block.setVisibility(View.VISIBLE);
            email_block.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // fromParts encodes the address into a mailto URI; SENDTO with a chooser lets
                    // the user pick a mail app.
                    Intent emailIntent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts(
                            "mailto", mUserEmail, null));
                    startActivity(Intent.createChooser(emailIntent, "e-mail..."));
                }
            });
        }

        Log.i("myLogs", String.valueOf(mUserLink));
        // The link is only displayed; no click handler is set for this row.
        if (mUserLink != null && !mUserLink.equals("")) {
            link_textview.setText(mUserLink);
            link_divider.setVisibility(View.VISIBLE);
            link_block.setVisibility(View.VISIBLE);
        }

        mAcceptInviteTextView = (TextView) root.findViewById(R.id.accept_invite_textview);
        // The dial button shows the phone number as its label, and its click handler dials the
        // same field.
        mAcceptInviteTextView.setText(mUserPhoneNumber);
        mAcceptInviteFrameLayout = (FrameLayout) root.findViewById(R.id.accept_invite_framelayout);
        mAcceptInviteFrameLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String uri = "tel:" + mUserPhoneNumber;
                // ACTION_DIAL pre-fills the dialer without placing the call, so no call permission
                // is involved; a null number gives "tel:null".
                Intent intent = new Intent(Intent.ACTION_DIAL);
                intent.setData(Uri.parse(uri));
                startActivity(intent);
            }
        });
        return root;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Resizing waits until onStart, when the dialog window exists and would otherwise keep the
        // size it was given by default.
        if (getDialog() != null) {

            int fullWidth;

            // getSize is available from API 13; earlier versions use getWidth for the same pixel
            // width.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
                Display display = this.getActivity().getWindowManager()
                        .getDefaultDisplay();
                Point size = new Point();
                display.getSize(size);
                fullWidth = size.x;
            } else {
                Display display = this.getActivity().getWindowManager()
                        .getDefaultDisplay();
                fullWidth = display.getWidth();
            }

            // 24 dp converted to pixels for the current density, for example 48 px at density 2.0,
            // so a 1080 px screen gives a 1032 px wide dialog.
            int padding = (int) TypedValue.applyDimension(
                    TypedValue.COMPLEX_UNIT_DIP, 24, getResources()
                            .getDisplayMetrics());

            int w = fullWidth - padding;
            // Reusing the current height from the window attributes means only the width is
            // changed.
            int h = getDialog().getWindow().getAttributes().height;

            getDialog().getWindow().setLayout(w, h);
        }
    }

}
