/*
 * Screen for editing a profile's invite preferences: age range, wanted sex, activity kinds with a
 * travel city, and notification sound. The constructor creates a Profile that onCreate fills from
 * local storage and copies into the widgets. The Done button validates the form, then getData
 * copies the widgets back into the profile, builds Params and starts
 * UpdateProfileInviteSettingsTask behind a modal progress dialog. The task reports through the
 * ILoadUpdateInviteProvider callbacks: on success the profile is saved locally and MainActivity
 * restarts in a fresh task; on failure a toast is shown and the form stays editable.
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
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.Toast;

import com.dortavan.callme.R;
import com.dortavan.callme.model.Profile;
import com.dortavan.callme.provider.ILoadUpdateInviteProvider;
import com.dortavan.callme.task.UpdateProfileInviteSettingsTask;
import com.dortavan.callme.utils.Params;

/**
 * Acts as the listener for the update task, which calls onLoadUpdateInviteComplete or
 * onLoadUpdateInviteFailed when the request ends.
 */
public class UpdateProfileSecondPageActivity extends FragmentActivity implements ILoadUpdateInviteProvider<String>{

    private EditText mAgeFromEditText;
    private EditText mAgeToEditText;
    private CheckBox mSexMaleCheckBox;
    private CheckBox mSexFemaleCheckBox;
    private Button mDoneButton;

    private CheckBox mDinnerCheckBox;
    private CheckBox mPartyCheckBox;
    private CheckBox mPrimeCheckBox;
    private CheckBox mRelaxCheckBox;
    private CheckBox mTravelCheckBox;
    private CheckBox mFamilyCheckBox;
    private CheckBox mSportCheckBox;

    private LinearLayout mDinnerLinearLayout;
    private LinearLayout mPartyLinearLayout;
    private LinearLayout mPrimeLinearLayout;
    private LinearLayout mRelaxLinearLayout;
    private LinearLayout mTravelLinearLayout;
    private LinearLayout mFamilyLinearLayout;
    private LinearLayout mSportLinearLayout;

    private Spinner mTravelMyCitySpinner;

    private RadioButton mStandartNotficationSoundRadioButton;
    private RadioButton mFemaleNotficationSoundRadioButton;

    private ProgressDialog mProgressDialog;

    /**
     * Shared by onCreate (restore into widgets), initData (widgets into fields) and putParams
     * (fields into request), so it always holds the most recent form state.
     */
    private Profile profile;
    private int mNotificationSound;
    public UpdateProfileSecondPageActivity(){
        profile = new Profile();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_update_profile_second_page);
        getActionBar().setDisplayHomeAsUpEnabled(true);


        // Must run before any widget is filled, since every initial checkbox and text value below
        // is read from the restored fields.
        profile.restoreProfile(this);
        // Has to come before the activity checkboxes are set below, because it is what assigns
        // those fields; calling it later would leave them null.
        doCheckableLinearLayout();
        mAgeFromEditText = (EditText) findViewById(R.id.age_from_edittext);
        mAgeToEditText = (EditText) findViewById(R.id.age_to_edittext);
        mSexMaleCheckBox = (CheckBox) findViewById(R.id.sex_male_checkbox);
        mSexFemaleCheckBox = (CheckBox) findViewById(R.id.sex_female_checkbox);
        mTravelMyCitySpinner = (Spinner) findViewById(R.id.travel_my_city_spinner);


        // Concatenating with "" passes a String; passing the bare int would make setText treat it
        // as a resource id.
        mAgeFromEditText.setText(""+profile.age_from);
        mAgeToEditText.setText(""+profile.age_to);

        if(profile.sex_male==1){
            mSexMaleCheckBox.setChecked(true);
        } else {
            mSexMaleCheckBox.setChecked(false);
        }
        if(profile.sex_female==1){
            mSexFemaleCheckBox.setChecked(true);
        } else {
            mSexFemaleCheckBox.setChecked(false);
        }
        if(profile.dinner==1){
            mDinnerCheckBox.setChecked(true);
        } else
            mDinnerCheckBox.setChecked(false);
        if(profile.party==1){
            mPartyCheckBox.setChecked(true);
        } else
            mPartyCheckBox.setChecked(false);
        if(profile.prime==1){
            mPrimeCheckBox.setChecked(true);
        } else
            mPrimeCheckBox.setChecked(false);
        if(profile.relax==1){
            mRelaxCheckBox.setChecked(true);
        } else
            mRelaxCheckBox.setChecked(false);
        if(profile.family==1){
            mFamilyCheckBox.setChecked(true);
        } else
            mFamilyCheckBox.setChecked(false);
        if(profile.sport==1){
            mSportCheckBox.setChecked(true);
        } else
            mSportCheckBox.setChecked(false);
        // travel packs two values into one int: 0 means off, any other value is the spinner
        // position plus one, so a stored 3 selects position 2.
        if(profile.travel==0){
            mTravelCheckBox.setChecked(false);
        } else {
            mTravelCheckBox.setChecked(true);
            mTravelMyCitySpinner.setSelection(profile.travel - 1);
        }

        /*BUTTON*/
        mDoneButton = (Button) findViewById(R.id.done_framelayout);
        mDoneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // All seven kinds count toward the at-least-one rule, as on registration page 2.
                if(!mDinnerCheckBox.isChecked() && !mPartyCheckBox.isChecked() && !mPrimeCheckBox.isChecked() && !mRelaxCheckBox.isChecked() && !mTravelCheckBox.isChecked() && !mSportCheckBox.isChecked() && !mFamilyCheckBox.isChecked()){
                    showErrorMessage(R.string.error_title,R.string.error_title_property_notifications);
                }
                else if(!mSexMaleCheckBox.isChecked() && !mSexFemaleCheckBox.isChecked()){
                    showErrorMessage(R.string.error_title,R.string.error_title_property_sex);
                } else if(mAgeFromEditText.getText().toString().equals("") || mAgeToEditText.getText().toString().equals("")){
                    showErrorMessage(R.string.error_title, R.string.error_title_property_age);
                }
                else
                {
                    getData();
                }
            }
        });


        mStandartNotficationSoundRadioButton = (RadioButton) findViewById(R.id.standart_sound_notification_rb);
        mFemaleNotficationSoundRadioButton = (RadioButton) findViewById(R.id.female_sound_notification_rb);
        // Any stored value other than 0 or 1 falls through to the female sound, matching how
        // initData writes 1 whenever the standard button is not checked.
        if(profile.notification_sound==0) {
            mStandartNotficationSoundRadioButton.setChecked(true);
        }
        else if(profile.notification_sound==1){
            mFemaleNotficationSoundRadioButton.setChecked(true);
        } else {
            mFemaleNotficationSoundRadioButton.setChecked(true);
        }
    }

    /**
     * The positive button's listener is empty, so tapping it only closes the dialog and leaves the
     * form as it was.
     */
    public void showErrorMessage(int title, int message){
        new AlertDialog.Builder(this)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                    }
                })
                .show();
    }

    /**
     * initData must come first, because putParams reads the profile fields it writes. The dialog
     * is not cancelable, so the user waits until a callback dismisses it.
     */
    public void getData(){
        initData();
        UpdateProfileInviteSettingsTask task = new UpdateProfileInviteSettingsTask(UpdateProfileSecondPageActivity.this, putParams());
        task.execute();
        showProgressDialog();
    }

    /**
     * Makes each activity row act as one large toggle: tapping anywhere in the row flips that
     * row's checkbox, and the checkbox is what initData and validation read.
     */
    public void doCheckableLinearLayout(){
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
            public void onClick(View view) {
                mDinnerCheckBox.setChecked(!mDinnerCheckBox.isChecked());
            }
        });
        mPartyLinearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mPartyCheckBox.setChecked(!mPartyCheckBox.isChecked());
            }
        });
        mPrimeLinearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mPrimeCheckBox.setChecked(!mPrimeCheckBox.isChecked());
            }
        });
        mRelaxLinearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mRelaxCheckBox.setChecked(!mRelaxCheckBox.isChecked());
            }
        });
        mTravelLinearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mTravelCheckBox.setChecked(!mTravelCheckBox.isChecked());
            }
        });
        mFamilyLinearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mFamilyCheckBox.setChecked(!mFamilyCheckBox.isChecked());
            }
        });
        mSportLinearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mSportCheckBox.setChecked(!mSportCheckBox.isChecked());
            }
        });
    }

    /**
     * NEW_TASK with CLEAR_TASK drops this screen and everything under it, so Back from
     * MainActivity cannot return to the submitted form.
     */
    public void startMainActivity(){
        Intent i = new Intent(getApplicationContext(), MainActivity.class);
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(i);
    }
    public void showProgressDialog(){
        mProgressDialog = new ProgressDialog(this);
        mProgressDialog.setMessage(getString(R.string.progress_dialog_message)+" ...");
        mProgressDialog.setIndeterminate(true);
        mProgressDialog.setCancelable(false);
        mProgressDialog.show();
    }

    /**
     * Each checkbox becomes 1 or 0, the same encoding onCreate reads back, so the profile
     * round-trips through the screen.
     */
    public void initData(){
        profile.dinner = (mDinnerCheckBox.isChecked() ? 1 : 0);
        profile.party = (mPartyCheckBox.isChecked() ? 1 : 0);
        profile.prime = (mPrimeCheckBox.isChecked() ? 1 : 0);
        profile.relax = (mRelaxCheckBox.isChecked() ? 1 : 0);
        profile.family = (mFamilyCheckBox.isChecked() ? 1 : 0);
        profile.sport = (mSportCheckBox.isChecked() ? 1 : 0);
        if(mTravelCheckBox.isChecked()){
            // Writes travel as the selected item id plus one, the inverse of the position minus
            // one used in onCreate; position 0 becomes 1, which keeps it apart from 0 for off.
            profile.travel = (int)mTravelMyCitySpinner.getSelectedItemId()+1;
        } else {
            profile.travel = 0;
        }
        // The age fields take at most three digits, so parseInt always gets a number in int range.
        profile.age_from = Integer.parseInt(mAgeFromEditText.getText().toString());
        profile.age_to = Integer.parseInt(mAgeToEditText.getText().toString());
        profile.sex_male = (mSexMaleCheckBox.isChecked() ? 1 : 0);
        profile.sex_female = (mSexFemaleCheckBox.isChecked() ? 1 : 0);
        if(mStandartNotficationSoundRadioButton.isChecked()) {
            profile.notification_sound = 0;
        }
        else if(mFemaleNotficationSoundRadioButton.isChecked()){
            profile.notification_sound = 1;
        } else {
            profile.notification_sound = 1;
        }
    }

    /**
     * The request holds profile_id plus eleven preference fields; notification_sound is set on the
     * profile by initData but is not put into the request.
     */
    public Params putParams(){
        // The constructor argument names the server script that receives these values.
        Params params = new Params("updateProfileInviteProperties.php");
        params.put("profile_id", profile.profile_id);
        params.put("age_from", profile.age_from);
        params.put("age_to", profile.age_to);
        params.put("sex_male", profile.sex_male);
        params.put("sex_female", profile.sex_female);
        params.put("party", profile.party);
        params.put("dinner", profile.dinner);
        params.put("relax", profile.relax);
        params.put("prime", profile.prime);
        params.put("travel", profile.travel);
        params.put("sport", profile.sport);
        params.put("family", profile.family);

        return params;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = true;
        switch(item.getItemId()) {
            // The Up arrow only finishes the activity, so edits are discarded without being saved
            // or sent.
            case android.R.id.home:
                finish();
                break;
            default: result = super.onOptionsItemSelected(item);
        }
        return result;
    }

    @Override
    public void onLoadUpdateInviteComplete(String data) {
        // Skips the dialog and navigation when the activity is already closing, so the callback
        // does not act on a screen that is going away.
        if (!isFinishing())
        {
            mProgressDialog.dismiss();
            // The profile is saved locally only after the server reports success, so a failed
            // request leaves stored data unchanged.
            profile.saveProfile(this);
            startMainActivity();
        }
    }

    @Override
    public void onLoadUpdateInviteFailed() {
        // On failure the form keeps its values, so the user can tap Done again; each retry calls
        // showProgressDialog, which creates a new dialog.
        if(!isFinishing()) {
            mProgressDialog.dismiss();
            Toast.makeText(this, R.string.error_internet_connection, Toast.LENGTH_LONG).show();
        }
    }
}
