/*
 * Lets the user edit their stored profile and send it to the server. onCreate loads the saved
 * profile with its photo, fills the form, and wires the photo picker (gallery or camera) and the
 * done button. The done button checks the required fields and only then copies the form into the
 * Profile, builds the request parameters and runs UpdateProfileTask behind a progress dialog that
 * cannot be cancelled. Picked or captured images pass through a crop step guarded by a storage
 * permission check, and the cropped file becomes the profile photo. On success the profile is
 * saved locally and MainActivity starts as a fresh task; on failure a toast reports a connection
 * error and the form stays filled.
 */
package com.dortavan.callme.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.Toast;

import com.dortavan.callme.R;
import com.dortavan.callme.model.Profile;
import com.dortavan.callme.provider.ILoadUpdateProfileProvider;
import com.dortavan.callme.task.UpdateProfileTask;
import com.dortavan.callme.utils.CropUtils;
import com.dortavan.callme.utils.ImageUtils;
import com.dortavan.callme.utils.Params;

import java.io.File;

public class UpdateProfileFirstPageActivity extends Activity implements ILoadUpdateProfileProvider<String>
{
    private Button mDoneButton;
    private EditText mFirstNameEditText;
    private EditText mAgeEditText;
    private EditText mCountryEditText;
    private EditText mCityEditText;
    private EditText mPhoneNumberEditText;
    private EditText mSkypeEditText;
    private EditText mIcqEditText;
    private EditText mEmailEditText;
    private RadioButton mMaleRadioButton;
    private RadioButton mFemaleRadioButton;
    private ImageView mImageView;
    private ProgressDialog mProgressDialog;
    
    /**
     * Request codes for onActivityResult; both pick paths start the crop with CROP_FROM_CAMERA, so
     * a gallery image also ends up in that case.
     */
    private static final int PICK_FROM_CAMERA = 1;
    private static final int CROP_FROM_CAMERA = 2;
    private static final int PICK_FROM_FILE = 3;
    /**
     * The request code of the storage permission prompt, matched in onRequestPermissionsResult.
     */
    private static final int REQUEST_STORAGE_PERMISSION = 4;
    /**
     * Camera output target or gallery Uri; onSaveInstanceState keeps it because onActivityResult
     * and onRequestPermissionsResult read it after the other app returns.
     */
    private Uri mImageCaptureUri;
    
    /**
     * Holds the loaded values and, after getData, the edited ones; its photo must be non-null
     * before the done button will send anything.
     */
    private Profile profile = new Profile();
    
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_update_profile_first_page);
        getActionBar().setDisplayHomeAsUpEnabled(true);
        
        // The saved profile must be loaded before the views below are filled from it.
        profile.restoreProfileWithPhoto(this);
        // Restores the capture Uri when the activity is recreated while the camera or picker was
        // open.
        if (savedInstanceState != null)
            mImageCaptureUri = savedInstanceState.getParcelable("image_capture_uri");
        
        mFirstNameEditText = (EditText) findViewById(R.id.first_name_edittext);
        mAgeEditText = (EditText) findViewById(R.id.age_edittext);
        mCountryEditText = (EditText) findViewById(R.id.country_edittext);
        mCityEditText = (EditText) findViewById(R.id.city_edittext);
        mPhoneNumberEditText = (EditText) findViewById(R.id.phone_number_edittext);
        mSkypeEditText = (EditText) findViewById(R.id.skype_edittext);
        mIcqEditText = (EditText) findViewById(R.id.icq_edittext);
        mEmailEditText = (EditText) findViewById(R.id.email_edittext);
        mMaleRadioButton = (RadioButton) findViewById(R.id.male_radiobutton);
        mFemaleRadioButton = (RadioButton) findViewById(R.id.female_radiobutton);
        mImageView = (ImageView) findViewById(R.id.photo_imageview);
        mImageView.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v) 
            {
                new AlertDialog.Builder(UpdateProfileFirstPageActivity.this)
                    .setTitle(R.string.title_select_photo_dialog)
                    .setItems(R.array.array_select_photo_dialog, new DialogInterface.OnClickListener()
                    {
                        public void onClick(DialogInterface dialog, int item)
                        {
                            // Item 0 opens the gallery chooser and item 1 the camera; any other
                            // index does nothing.
                            switch (item)
                            {
                                case 0:
                                    Intent intent = new Intent();
                                    intent.setType("image/*");
                                    intent.setAction(Intent.ACTION_GET_CONTENT);
                                    startActivityForResult(Intent.createChooser(intent, "Complete action using"), PICK_FROM_FILE);
                                    break;
                                case 1:
                                    Intent intentCamera = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                                    // A name with the current time in milliseconds gives each
                                    // capture its own file in the external storage root.
                                    mImageCaptureUri = Uri.fromFile(new File(Environment.getExternalStorageDirectory(), "tmp_avatar_" 
                                            + String.valueOf(System.currentTimeMillis()) + ".jpg"));
                                    intentCamera.putExtra(MediaStore.EXTRA_OUTPUT, mImageCaptureUri);
                                    try 
                                    {
                                        // If no app handles the capture intent, the exception is
                                        // only printed and the dialog closes with nothing else
                                        // happening.
                                        intentCamera.putExtra("return-data", true);
                                        startActivityForResult(intentCamera, PICK_FROM_CAMERA);
                                    } 
                                    catch (ActivityNotFoundException e) 
                                    {
                                        e.printStackTrace();
                                    }
                                    break;
                            }
                        }
                    }).show();
            }
        });
        
        mImageView.setImageBitmap(profile.photo);
        mFirstNameEditText.setText(profile.first_name);
        // Concatenation turns the int into text; an age of 0 shows as "0".
        mAgeEditText.setText("" + profile.age);
        mPhoneNumberEditText.setText(profile.phone_number);
        mSkypeEditText.setText(profile.skype);
        mIcqEditText.setText(profile.icq);
        mEmailEditText.setText(profile.email);
        mCountryEditText.setText(profile.country);
        mCityEditText.setText(profile.city);
        
        // Sex 1 checks the male button; any other value checks the female button.
        if(profile.sex == 1)
        {
            mMaleRadioButton.setChecked(true);
        }
        else
        {
            mFemaleRadioButton.setChecked(true);
        }
        
        mDoneButton = (Button) findViewById(R.id.button_next);
        mDoneButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Only the first failing check is shown; for example, an empty name with an empty
                // phone number reports just the name/age message.
                if(mFirstNameEditText.getText().toString().equals("") || mAgeEditText.getText().toString().equals(""))
                {
                    showErrorMessage(R.string.error_title, R.string.error_title_fill_your_name_age);
                }
                else if(mCountryEditText.getText().toString().equals("") || mCityEditText.getText().toString().equals(""))
                {
                    showErrorMessage(R.string.error_title, R.string.error_title_fill_country_city);
                }
                else if (mPhoneNumberEditText.getText().toString().equals("")) 
                {
                    showErrorMessage(R.string.error_title, R.string.error_title_fill_phone_number);
                }
                else if (!mMaleRadioButton.isChecked() && !mFemaleRadioButton.isChecked()) 
                {
                    showErrorMessage(R.string.error_title, R.string.error_title_select_your_sex);
                }
                else if (profile.photo == null)
                {
                    showErrorMessage(R.string.error_title, R.string.error_title_select_your_photo);
                }
                else 
                {
                    updateProfile();
                }
            }
        });
    }
    
    public void updateProfile()
    {
        // The progress dialog is shown first, and getData must run before putParams because
        // putParams reads from profile, not from the views.
        showProgressDialog();
        getData();
        new UpdateProfileTask(this, putParams()).execute();
    }

    public void showProgressDialog()
    {
        // A new dialog is created on each call; the completion callbacks dismiss the one
        // referenced here.
        mProgressDialog = new ProgressDialog(this); 
        mProgressDialog.setMessage(getString(R.string.progress_dialog_message) + " ...");
        mProgressDialog.setIndeterminate(true);
        mProgressDialog.setCancelable(false);
        mProgressDialog.show();
    }

    public void showErrorMessage(int title, int message)
    {
        new AlertDialog.Builder(this)
            .setTitle(title)
            .setMessage(message)
            .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener()
            {
                public void onClick(DialogInterface dialog, int which) 
                {
                    // do nothing
                }
            })
            .show();
    }
    
    public void getData() 
    {
        profile.first_name = mFirstNameEditText.getText().toString();
        profile.phone_number = mPhoneNumberEditText.getText().toString();
        profile.skype = mSkypeEditText.getText().toString();
        profile.icq  = mIcqEditText.getText().toString();
        profile.email = mEmailEditText.getText().toString();
        profile.country = mCountryEditText.getText().toString();
        profile.city = mCityEditText.getText().toString();
        // The age field takes at most three digits, so parseInt always gets a number in int range.
        profile.age = Integer.parseInt(mAgeEditText.getText().toString());
        // Stores 1 for male and 0 otherwise, the same coding onCreate reads back.
        profile.sex = mMaleRadioButton.isChecked() ? 1: 0;
    }
    
    public Params putParams() 
    {
        Params params = new Params("updateProfile.php");
        params.put("profile_id", profile.profile_id);
        params.put("first_name", profile.first_name);
        params.put("phone_number", profile.phone_number);
        params.put("skype", profile.skype);
        params.put("icq", profile.icq);
        params.put("email", profile.email);
        params.put("country", profile.country);
        params.put("city", profile.city);
        params.put("age", profile.age);
        params.put("sex", profile.sex);
        // The photo is sent as a string made from a JPEG at quality 90.
        params.put("photo", ImageUtils.convertBitmapToString(Bitmap.CompressFormat.JPEG, 90, profile.photo));
        return params;
    }
    
    @Override
    protected void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);
        outState.putParcelable("image_capture_uri", mImageCaptureUri);
    }
    
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
    {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Only the first grant result is checked; on approval the crop starts from
        // mImageCaptureUri, which was set before the prompt.
        if(requestCode == REQUEST_STORAGE_PERMISSION && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
        {
            CropUtils.cropImageToFile(this, mImageCaptureUri, CropUtils.tempFile(getFilesDir()), CROP_FROM_CAMERA);
        }
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // Cancelled results are ignored, so the previous photo and Uri stay as they were.
        if(resultCode == RESULT_OK)
        {
            // The crop case decodes whatever file tempFile names now, so the crop must have
            // written to that same path.
            final File croppedImageFile = CropUtils.tempFile(getFilesDir());
            
            switch (requestCode)
            {
                case PICK_FROM_CAMERA:
                    // When this returns false, cropping waits for onRequestPermissionsResult under
                    // REQUEST_STORAGE_PERMISSION.
                    if(CropUtils.checkStoragePermission(this, REQUEST_STORAGE_PERMISSION))
                    {
                        CropUtils.cropImageToFile(this, mImageCaptureUri, croppedImageFile, CROP_FROM_CAMERA);
                    }
                    break;
                case PICK_FROM_FILE:
                    // The gallery Uri replaces the capture Uri so that a crop started later from
                    // the permission callback uses the picked image.
                    mImageCaptureUri = data.getData();
                    if(CropUtils.checkStoragePermission(this, REQUEST_STORAGE_PERMISSION))
                    {
                        CropUtils.cropImageToFile(this, mImageCaptureUri, croppedImageFile, CROP_FROM_CAMERA);
                    }
                    break;
                case CROP_FROM_CAMERA:
                    // The decoded bitmap becomes the profile photo, which lets the done button's
                    // photo check pass.
                    profile.photo = BitmapFactory.decodeFile(croppedImageFile.getAbsolutePath());
                    mImageView.setImageBitmap(profile.photo);
                    break;
            }
        }
    }
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item) 
    {
        switch (item.getItemId()) 
        {
            case android.R.id.home:
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }
    
    public void startMainActivity()
    {
        Intent intent = new Intent(getApplicationContext(), MainActivity.class);
        // NEW_TASK with CLEAR_TASK drops the existing back stack, so Back from MainActivity does
        // not return to this form.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
    }

    @Override
    public void onLoadUpdateProfileComplete(String result)
    {
        if (!isFinishing())
        {
            // The dialog is dismissed before leaving; the profile is saved locally only after the
            // server call succeeded.
            mProgressDialog.dismiss();
            profile.saveProfileWithPhoto(this);
            startMainActivity();
        }
    }

    @Override
    public void onLoadUpdateProfileFailed()
    {
        if (!isFinishing())
        {
            mProgressDialog.dismiss();
            // The form keeps its values, so the user can press done again to retry.
            Toast.makeText(this, R.string.error_internet_connection, Toast.LENGTH_LONG).show();
        }
    }
}
