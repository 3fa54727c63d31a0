/*
 * Shows another user's profile in a borderless dialog: photo, name with age, city, optional
 * status, optional contact rows, and a tap-to-dial phone button. Creators go through newInstance,
 * which packs every value into the arguments bundle; onCreate copies them back into fields, and
 * onCreateView binds those fields to the inflated layout and wires the click handlers. The
 * mInviteId argument picks which of seven invite title and subtitle pairs appear under a line
 * saying the user accepted. onStart then widens the dialog window to the screen width less a fixed
 * margin.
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

public class ProfileFragmentB extends DialogFragment {

    /**
     * Bundle keys shared by newInstance, which writes them, and onCreate, which reads them back,
     * so both must keep using the same constants.
     */
    private static final String PROFILE_ID = "profile_id";
    private static final String INVITE_ID = "invite_id";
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
    /**
     * Selects the invite text pair in onCreateView; only the values 1 to 7 are mapped.
     */
    private int mInviteId;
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
    private TextView mUserAcceptInviteTextView;
    private TextView mUserCityTextView;
    private TextView mUserStatusTextView;

    private TextView mInviteTitleTextView;
    private TextView mInviteSubtitleTextView;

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
     * getInstance returns the library's shared loader; options is built in onCreate before
     * onCreateView uses it.
     */
    private ImageLoader imageLoader = ImageLoader.getInstance();
    private DisplayImageOptions options;

    private Profile profile = new Profile();

    /**
     * The profile_id parameter is a boxed Long that putLong unboxes, so a null value throws
     * NullPointerException here. Strings may be null, since each text field in onCreateView treats
     * null or empty input as its own case.
     */
    public static ProfileFragmentB newInstance(String photo, Long profile_id, int invite_id, String firstName, String phoneNumber, String skype, String city, String status, int age, int sex, String icq, String email, String link) {
        ProfileFragmentB fragment = new ProfileFragmentB();
        Bundle args = new Bundle();
        args.putString(PHOTO, photo);
        args.putLong(PROFILE_ID, profile_id);
        args.putInt(INVITE_ID, invite_id);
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
     * The framework re-creates fragments through this no-argument constructor and restores the
     * arguments bundle, which is why every value travels through newInstance rather than through
     * constructor parameters.
     */
    public ProfileFragmentB() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // With both caches off, each opening of the dialog fetches the photo again.
        options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.background_color) // ресурс или drawable
                .cacheInMemory(false) // кэш в ОЗУ
                .cacheOnDisk(false) // кэш на диске
                .build();
        profile.restoreProfile(getActivity());
        // Without arguments all fields keep their defaults, null strings and zero numbers, and the
        // views show them as they are, such as "null (0)" for the name line.
        if (getArguments() != null) {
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
        // getDialog is null when the fragment is embedded in a layout rather than shown as a
        // dialog, and then the window styling is skipped.
        if (getDialog() != null) {
            // requestFeature has to run before the window gets its content, which is why it sits
            // here ahead of the inflated view being attached.
            getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
            getDialog().getWindow().setBackgroundDrawable(
                    new ColorDrawable(Color.TRANSPARENT));
        }
// Inflate the layout for this fragment
        View root = inflater.inflate(R.layout.fragment_profile_b, container, false);

        mUserPhotoImageView = (ImageView) root.findViewById(R.id.user_photo_imageview);
        // The load runs asynchronously, and the listener writes into the field, so the bitmap goes
        // to whichever view the field holds when loading completes.
        imageLoader.loadImage(mUserPhotoUrl, options, new SimpleImageLoadingListener() {
            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                mUserPhotoImageView.setImageBitmap(loadedImage);
            }
        });
        mUserFirstNameTextView = (TextView) root.findViewById(R.id.first_name_textview);
        // The name and age are joined into one label: a first name X with age 25 becomes "X (25)".
        mUserFirstNameTextView.setText(mUserFirstName + " (" + mUserAge + ")");
        mUserCityTextView = (TextView) root.findViewById(R.id.city_textview);
        mUserCityTextView.setText(mUserCity);
        mUserStatusTextView = (TextView) root.findViewById(R.id.status_edittext);

        // A null or empty status removes the view with GONE, so it also takes up no space in the
        // layout.
        if (mUserStatus != null && !mUserStatus.isEmpty()) {
            mUserStatusTextView.setText(mUserStatus);
        } else
            mUserStatusTextView.setVisibility(View.GONE);
        mUserAcceptInviteTextView = (TextView) root.findViewById(R.id.user_accept_textview);
        // The first name is followed by a space and the localized accepted-invite text.
        mUserAcceptInviteTextView.setText(mUserFirstName + " " + getString(R.string.accepted_invite));
        mInviteTitleTextView = (TextView) root.findViewById(R.id.title_invite_textview);
        mInviteSubtitleTextView = (TextView) root.findViewById(R.id.subtitle_invite_textview);
        // Each title gets a trailing space appended, while the subtitle is set straight from its
        // resource id.
        switch (mInviteId) {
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
            // Any other id, including the default 0 when arguments are missing, leaves both views
            // with the text the layout gives them.
            default:
                break;
        }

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
        // Each contact row is shown only when its value is non-null and non-empty; the divider and
        // block are switched to VISIBLE together, so a row and its separator appear as a pair.
        if (mUserIcq != null && !mUserIcq.equals("")) {
            icq_textview.setText("ICQ: " + mUserIcq);
            icq_divider.setVisibility(View.VISIBLE);
            icq_block.setVisibility(View.VISIBLE);
            icq_block.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // Tapping copies the raw number, without the "ICQ: " prefix shown in the
                    // label, to the clipboard and confirms with a long toast.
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
                    // The handle is placed into a "skype:" URI with the "?chat" query, so a handle
                    // h becomes "skype:h?chat".
                    Uri skypeUri = Uri.parse("skype:" + mUserSkype + "?chat");
                    Intent myIntent = new Intent(Intent.ACTION_VIEW, skypeUri);
                    // The explicit component sends the intent only to that package's main
                    // activity; if it is not installed, startActivity throws
                    // ActivityNotFoundException.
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
                    // fromParts encodes the address into a mailto URI, and ACTION_SENDTO together
                    // with the chooser lists the apps that can compose mail to it.
                    Intent emailIntent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts(
                            "mailto", mUserEmail, null));
                    startActivity(Intent.createChooser(emailIntent, "e-mail..."));
                }
            });
        }

        // The link row only displays the text; this block attaches no click handler to it.
        if (mUserLink != null && !mUserLink.equals("")) {
            link_textview.setText(mUserLink);
            link_divider.setVisibility(View.VISIBLE);
            link_block.setVisibility(View.VISIBLE);
        }

        mAcceptInviteTextView = (TextView) root.findViewById(R.id.accept_invite_textview);
        // The phone number is the label of the dial button, and the click handler below reads the
        // same field.
        mAcceptInviteTextView.setText(mUserPhoneNumber);
        mAcceptInviteFrameLayout = (FrameLayout) root.findViewById(R.id.accept_invite_framelayout);
        mAcceptInviteFrameLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String uri = "tel:" + mUserPhoneNumber;
                // ACTION_DIAL opens the dialer with the number filled in and waits for the user to
                // place the call, so it needs no call permission; a null number yields "tel:null".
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
        // The window is resized here and not in onCreateView because by onStart the dialog window
        // exists and the default size it would otherwise apply has already been set.
        if (getDialog() != null) {

            int fullWidth;

            // Display.getSize exists only from API 13; older devices fall back to getWidth, which
            // gives the same width in pixels.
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

            // A margin of 24 dp converted to pixels: at a density of 2.0 it is 48 px, so a 1080 px
            // wide screen gives a dialog 1032 px wide.
            int padding = (int) TypedValue.applyDimension(
                    TypedValue.COMPLEX_UNIT_DIP, 24, getResources()
                            .getDisplayMetrics());

            int w = fullWidth - padding;
            // The height is read back from the current window attributes so only the width
            // changes.
            int h = getDialog().getWindow().getAttributes().height;

            getDialog().getWindow().setLayout(w, h);
        }
    }
}
