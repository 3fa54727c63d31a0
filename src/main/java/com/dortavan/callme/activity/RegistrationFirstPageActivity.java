/*
 * Runs the first registration screen, which collects name, age, country, city, dialing code, phone
 * number, contact handles, sex and a photo. Every stop writes the fields to the default
 * SharedPreferences, and onCreate reads them back, with any intent extras then replacing country,
 * city and code. A photo comes from the gallery or the camera and goes through a CropUtils crop
 * step, whose output file onActivityResult decodes into mUserPhoto; the source URI survives
 * recreation through the saved instance state. Next checks the fields in a fixed order, shows the
 * first failing message, and otherwise hands the values to the second page as extras. Tapping the
 * code field opens a list of dialing codes built by initMap.
 */
package com.dortavan.callme.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;

import com.dortavan.callme.R;
import com.dortavan.callme.utils.CropUtils;
import com.dortavan.callme.utils.ImageUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

public class RegistrationFirstPageActivity extends Activity {

    /**
     * Request codes that tell the results apart in onActivityResult. Both photo sources ask for
     * the crop with CROP_FROM_CAMERA, so that one branch handles the cropped image whether it came
     * from the gallery or the camera.
     */
    private static final int PICK_FROM_CAMERA = 1;
    private static final int CROP_FROM_CAMERA = 2;
    private static final int PICK_FROM_FILE = 3;
    /**
     * The request code of the storage permission prompt; all four request codes must stay
     * distinct.
     */
    private static final int REQUEST_STORAGE_PERMISSION = 4;

    /**
     * Each name serves as both the SharedPreferences key and the intent extra name for its field.
     * Renaming one changes the stored key and the extra together, and values saved under the old
     * key would no longer load.
     */
    public static final String FIRST_NAME = "FIRST_NAME";
    public static final String AGE = "AGE";
    public static final String COUNTRY = "COUNTRY";
    public static final String CITY = "CITY";
    public static final String PHONE_NUMBER = "PHONE_NUMBER";
    public static final String CODE = "CODE";
    public static final String SKYPE = "SKYPE";
    public static final String ICQ = "ICQ";
    public static final String EMAIL = "EMAIL";
    public static final String SEX = "SEX";
    public static final String PHOTO = "PHOTO";

    /**
     * Bound once in onCreate. onStop and the Next checks read the widgets directly, so the widget
     * text is the single source of the form's current values.
     */
    private EditText mFirstNameEditText;
    private EditText mAgeEditText;
    private EditText mCountryEditText;
    private EditText mCityEditText;
    private EditText mPhoneNumberEditText;
    private EditText mSkypeEditText;
    private EditText mIcqEditText;
    private EditText mEmailEditText;
    private EditText mCodeEditText;
    private RadioButton mMaleRadioButton;
    private RadioButton mFemaleRadioButton;
    private Button mNextButton;
    private ImageView mUserPhotoImageView;
    /**
     * Null until a saved PHOTO string is decoded in onCreate or a crop result is decoded in
     * onActivityResult. Next refuses to continue while it is null, and onStop only saves it when
     * it is set.
     */
    private Bitmap mUserPhoto;
    /**
     * The image the crop step reads. For the camera it is a new file under external storage, and
     * for the gallery it is the picked item's URI. It is kept in the instance state because the
     * activity can be recreated while the camera or crop screen is in front.
     */
    private Uri mImageCaptureUri;
    /**
     * These hold the country, city and code extras the intent carried. They are written only in
     * onCreate and are copied straight into their fields.
     */
    private String mUserCountry;
    private String mUserCity;
    private String mUserCode;
    /**
     * Set to true only by startRegistrationSecondPageActivity. onStop reads it to pick the
     * is_reg_user value and then resets it, so each Next affects only the stop that follows it.
     */
    private boolean mMovedOn;
    @Override
    protected void onStop() {
        super.onStop();
        final SharedPreferences mySharedPreferences =
                PreferenceManager.getDefaultSharedPreferences(this);
        SharedPreferences.Editor regPreferences = mySharedPreferences.edit();
        // This also runs right after Next starts the second page, which keeps the false written
        // there; leaving the screen otherwise marks the registration as unfinished.
        regPreferences.putBoolean("is_reg_user", !mMovedOn);
        mMovedOn = false;
        // Every text field is written even when empty, so clearing a field and leaving the screen
        // also clears the saved value: an empty string overwrites the old one.
        regPreferences.putString(COUNTRY, mCountryEditText.getText().toString());
        regPreferences.putString(CITY, mCityEditText.getText().toString());
        regPreferences.putString(FIRST_NAME, mFirstNameEditText.getText().toString());
        regPreferences.putString(CODE, mCodeEditText.getText().toString());
        regPreferences.putString(PHONE_NUMBER, mPhoneNumberEditText.getText().toString());
        regPreferences.putString(SKYPE, mSkypeEditText.getText().toString());
        regPreferences.putString(ICQ, mIcqEditText.getText().toString());
        regPreferences.putString(EMAIL, mEmailEditText.getText().toString());
        // An empty age field removes any AGE stored earlier.
        if (!mAgeEditText.getText().toString().equals("")) {
            // The age text is parsed as an int here and again when the second page starts.
            // onCreate shows it back only when it is non-zero.
            int age = Integer.parseInt(mAgeEditText.getText().toString());
            regPreferences.putInt(AGE, age);

        } else
            regPreferences.remove(AGE);
        // Male is stored as 1, female as 0 and "neither checked" as -1, which reloads unanswered.
        regPreferences.putInt(SEX, mMaleRadioButton.isChecked() ? 1 : mFemaleRadioButton.isChecked() ? 0 : -1);
        // A missing photo leaves any PHOTO saved earlier untouched. PNG is lossless, so the
        // quality argument of 0 does not reduce the image.
        if (mUserPhoto != null)
            regPreferences.putString(PHOTO, ImageUtils.convertBitmapToString(Bitmap.CompressFormat.PNG, 0, mUserPhoto));
        // apply updates the in-memory preferences at once and writes them to disk in the
        // background, so a later onCreate reads the values just saved.
        regPreferences.apply();

    }

    /**
     * Maps each list label, such as "Canada, +1", to its dialing code. The label is the key
     * because codes repeat: Canada and United States both map to "+1". Because the map keeps
     * insertion order, the list shows entries in the order initMap adds them.
     */
    Map<String,String> map = new LinkedHashMap<String, String>();
    /**
     * Snapshot of the map's labels, taken at the end of initMap. The list adapter indexes into it,
     * and its position n is the nth label that was inserted.
     */
    ArrayList<String> keys;
    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_registration_first_page);
        // The capture URI is restored before anything else runs, so a crop or permission result
        // that arrives after recreation still has the image it needs.
        if (savedInstanceState != null)
            mImageCaptureUri = savedInstanceState.getParcelable("image_capture_uri");
        // Must run before the code field can be tapped, because showAlertList needs keys to be
        // built.
        initMap();
        mFirstNameEditText = (EditText) findViewById(R.id.first_name_edittext);
        mAgeEditText = (EditText) findViewById(R.id.age_edittext);
        mCountryEditText = (EditText) findViewById(R.id.country_edittext);
        mCityEditText = (EditText) findViewById(R.id.city_edittext);
        mPhoneNumberEditText = (EditText) findViewById(R.id.phone_number_edittext);
        mSkypeEditText = (EditText) findViewById(R.id.skype_edittext);
        mIcqEditText = (EditText) findViewById(R.id.icq_edittext);
        mEmailEditText = (EditText) findViewById(R.id.email_edittext);
        mCodeEditText = (EditText) findViewById(R.id.code);
        mMaleRadioButton = (RadioButton) findViewById(R.id.male_radiobutton);
        mFemaleRadioButton = (RadioButton) findViewById(R.id.female_radiobutton);


        //Load data to editText's from shared preferences.
        final SharedPreferences mySharedPreferences =
                PreferenceManager.getDefaultSharedPreferences(this);
        mFirstNameEditText.setText(mySharedPreferences.getString(FIRST_NAME, ""));
        mCountryEditText.setText(mySharedPreferences.getString(COUNTRY, ""));
        mCityEditText.setText(mySharedPreferences.getString(CITY, ""));
        mPhoneNumberEditText.setText(mySharedPreferences.getString(PHONE_NUMBER, ""));
        mCodeEditText.setText(mySharedPreferences.getString(CODE, ""));
        mSkypeEditText.setText(mySharedPreferences.getString(SKYPE, ""));
        mIcqEditText.setText(mySharedPreferences.getString(ICQ, ""));
        mEmailEditText.setText(mySharedPreferences.getString(EMAIL, ""));
        // A missing AGE reads as 0, and 0 leaves the field empty. A saved age of 0 therefore also
        // shows as empty and then fails the name/age check on Next.
        int age = mySharedPreferences.getInt(AGE, 0);

        if (age != 0) mAgeEditText.setText(String.valueOf(age));
        // -1 means no sex was chosen or SEX was never saved, and then neither radio button is
        // checked.
        int sex = mySharedPreferences.getInt(SEX, -1);

        // Any saved value other than 0 and -1 checks the male button. onStop only ever writes 1, 0
        // or -1.
        if (sex != -1){
            if (sex == 0)
                mFemaleRadioButton.setChecked(true);
            else
                mMaleRadioButton.setChecked(true);
        }

        mUserPhotoImageView = (ImageView) findViewById(R.id.photo_imageview);
        // A null default means no photo was ever saved. The decoded bitmap becomes mUserPhoto, so
        // a returning user passes the photo check without picking the photo again.
        String userPhotobase64 = mySharedPreferences.getString(PHOTO, null);
        if (userPhotobase64 != null){
            mUserPhoto = ImageUtils.convertStringToBitmap(userPhotobase64);
            mUserPhotoImageView.setImageBitmap(mUserPhoto);
        }

        //country, city and code passed in the intent
        Intent intent = getIntent();
        Bundle extras = intent.getExtras();
        // When the intent has any extras at all, all three fields are replaced. An extra the
        // intent lacks comes back as null from getStringExtra, so its field is overwritten as
        // well.
        if (extras != null) {
            mUserCountry = intent.getStringExtra(COUNTRY);
            mUserCity = intent.getStringExtra(CITY);
            mUserCode = intent.getStringExtra(CODE);
            mCountryEditText.setText(mUserCountry);
            mCityEditText.setText(mUserCity);
            mCodeEditText.setText(mUserCode);
        }

        // Tapping the code field opens the country list. Each choice replaces the whole field with
        // the chosen code.
        mCodeEditText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showAlertList();
            }
        });

        mUserPhotoImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //Choose photo source
                new AlertDialog.Builder(RegistrationFirstPageActivity.this)
                        .setTitle(R.string.title_select_photo_dialog)
                        .setItems(R.array.array_select_photo_dialog, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int item) {
                                // The indices follow the order of
                                // R.array.array_select_photo_dialog: 0 is the gallery and 1 is the
                                // camera. Any other index does nothing.
                                switch (item) {
                                    case 0: //pick photo from gallery
                                        Intent intent = new Intent(Intent.ACTION_PICK,
                                                MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                                        RegistrationFirstPageActivity
                                                .this.startActivityForResult(Intent.createChooser(intent,
                                                "Select Picture"), PICK_FROM_FILE);
                                        break;
                                    case 1: //take photo with camera
                                        Intent intent1 = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                                        // The current time in milliseconds gives each capture its
                                        // own file name. The URI is stored in the field before the
                                        // camera starts, so the later crop, whether started from
                                        // onActivityResult or after the permission prompt, reads
                                        // this same file.
                                        mImageCaptureUri = Uri.fromFile(new File(Environment.getExternalStorageDirectory(),
                                                "tmp_avatar_" + String.valueOf(System.currentTimeMillis()) + ".jpg"));

                                        intent1.putExtra(MediaStore.EXTRA_OUTPUT, mImageCaptureUri);

                                        // If no app can take the picture, the exception is caught
                                        // and only printed. The dialog closes with the photo
                                        // unchanged, though mImageCaptureUri already points to the
                                        // new, unwritten file.
                                        try {
                                            intent1.putExtra("return-data", true);
                                            startActivityForResult(intent1, PICK_FROM_CAMERA);
                                        } catch (ActivityNotFoundException e) {
                                            e.printStackTrace();
                                        }
                                        break;
                                }
                            }
                        }).show();
            }
        });

        mNextButton = (Button) findViewById(R.id.button_next);
        mNextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The checks run in this order: name and age, then country and city, then phone,
                // then sex, then photo. Only the first failure is reported. For example, the phone
                // "12345" is non-empty but has 5 characters, not 10, so the phone message appears
                // even if no sex is chosen. The length counts characters, so "+123456789" also
                // passes.
                if (!mFirstNameEditText.getText().toString().equals("") && !mAgeEditText.getText().toString().equals("")) {
                    if (!mCountryEditText.getText().toString().equals("") && !mCityEditText.getText().toString().equals("")) {
                        if (!mPhoneNumberEditText.getText().toString().equals("")
                                && mPhoneNumberEditText.getText().toString().length() == 10) {
                            if (mMaleRadioButton.isChecked() || mFemaleRadioButton.isChecked()) {
                                // Photo presence is judged by the bitmap itself, so a failed
                                // decode counts as no photo.
                                if (mUserPhoto != null)
                                    startRegistrationSecondPageActivity();
                                else
                                    showErrorMessage(R.string.error_title, R.string.error_title_select_your_photo);
                            } else
                                showErrorMessage(R.string.error_title, R.string.error_title_select_your_sex);
                        } else
                            showErrorMessage(R.string.error_title, R.string.error_title_fill_phone_number);
                    } else
                        showErrorMessage(R.string.error_title, R.string.error_title_fill_country_city);
                } else
                    showErrorMessage(R.string.error_title, R.string.error_title_fill_your_name_age);
            }
        });
    }

    /**
     * Shows a one-button dialog with string resources for its title and text. The button's
     * listener does nothing, so tapping it just closes the dialog, because AlertDialog buttons
     * dismiss by default.
     */
    public void showErrorMessage(int errorTitle, int errorText) {
        new AlertDialog.Builder(this)
                .setTitle(errorTitle)
                .setMessage(errorText)
                .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int which) {
                    }
                })
                .show();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Stores null when no photo was ever started. onCreate reads it back only when a saved
        // state exists.
        outState.putParcelable("image_capture_uri", mImageCaptureUri);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The crop is resumed only when this prompt's first result is a grant. A denial, or
        // another request code, leaves the photo unchanged, and the user has to pick again.
        if (requestCode == REQUEST_STORAGE_PERMISSION && grantResults.length > 0
                && grantResults[0] == PackageManager.PERMISSION_GRANTED){
                // The output path comes from the same CropUtils.tempFile(getFilesDir()) call that
                // the CROP_FROM_CAMERA branch decodes, so both places must keep naming the file
                // the same way.
                CropUtils.cropImageToFile(this, mImageCaptureUri,
                        CropUtils.tempFile(this.getFilesDir()),
                        CROP_FROM_CAMERA);
           }
    }

    @Override
    protected void onActivityResult(final int requestCode, int resultCode, Intent data) {
        // Cancelled or failed results are ignored. temp is worked out for every request code,
        // because the crop start and the crop decode both need it.
        if (resultCode == Activity.RESULT_OK) {
            File temp = CropUtils.tempFile(this.getFilesDir());
            switch (requestCode) {
            case PICK_FROM_CAMERA:
                // When the check fails, nothing is cropped here; the crop for
                // REQUEST_STORAGE_PERMISSION starts instead from onRequestPermissionsResult, using
                // the URI kept in the field.
                if (CropUtils.checkStoragePermission(this, REQUEST_STORAGE_PERMISSION)) {
                    CropUtils.cropImageToFile(this, mImageCaptureUri, temp, CROP_FROM_CAMERA);
                }

                break;
            case PICK_FROM_FILE:
                // The picked item's URI replaces the capture URI, so both a crop started now and
                // one started after the permission prompt read the gallery image. A RESULT_OK from
                // the picker is expected to carry data.
                mImageCaptureUri = data.getData();
                if (CropUtils.checkStoragePermission(this, REQUEST_STORAGE_PERMISSION)) {
                    CropUtils.cropImageToFile(this, mImageCaptureUri, temp, CROP_FROM_CAMERA);
                }
                break;
            case CROP_FROM_CAMERA:
                Log.i("myLogs", "CROP_FROM_CAMERA");
                // If the crop output cannot be decoded, decodeFile returns null. The image view is
                // then cleared and mUserPhoto becomes null, so Next asks for a photo again.
                mUserPhoto = BitmapFactory.decodeFile(temp.getAbsolutePath());
                mUserPhotoImageView.setImageBitmap(mUserPhoto);
                break;
            }
        }
    }

    /**
     * Only called once every Next check has passed, so the age parses and exactly one sex button
     * is checked. The preference is set to false and mMovedOn to true before the new screen
     * starts, so the onStop that follows writes the same false.
     */
    public void startRegistrationSecondPageActivity() {

        final SharedPreferences mySharedPreferences =
                PreferenceManager.getDefaultSharedPreferences(this);
        SharedPreferences.Editor regPreferences = mySharedPreferences.edit();
        regPreferences.putBoolean("is_reg_user", false);
        regPreferences.apply();
        mMovedOn = true;

        Intent intent = new Intent(this, RegistrationSecondPageActivity.class);
        intent.putExtra(COUNTRY, mCountryEditText.getText().toString());
        intent.putExtra(CITY, mCityEditText.getText().toString());
        intent.putExtra(FIRST_NAME, mFirstNameEditText.getText().toString());
        // The code and the number are joined as they are typed, without a separator. For example,
        // the code "+44-1481" and the number "1234567890" give "+44-14811234567890".
        intent.putExtra(PHONE_NUMBER, mCodeEditText.getText().toString()+mPhoneNumberEditText.getText().toString());
        intent.putExtra(SKYPE, mSkypeEditText.getText().toString());
        intent.putExtra(ICQ, mIcqEditText.getText().toString());
        intent.putExtra(EMAIL, mEmailEditText.getText().toString());
        intent.putExtra(AGE, Integer.parseInt(mAgeEditText.getText().toString()));
        // Only 1 or 0 can be sent here. The -1 "unanswered" value exists only in preferences,
        // because validation has already required a choice.
        intent.putExtra(SEX, mMaleRadioButton.isChecked() ? 1 : 0);
        // The bitmap itself goes in the intent, not the PNG string used for preferences.
        intent.putExtra(PHOTO, mUserPhoto);
        startActivity(intent);
    }

    /**
     * Each label is inserted once, so no later put overwrites an earlier one. Countries that share
     * a code keep separate entries, and the Dominican Republic and Puerto Rico each have one entry
     * per code.
     */
    private void initMap() {
        map.put("Afghanistan, +93", "+93");
        map.put("Albania, +355", "+355");
        map.put("Algeria, +213", "+213");
        map.put("American Samoa, +1-684", "+1-684");
        map.put("Andorra, +376", "+376");
        map.put("Angola, +244", "+244");
        map.put("Anguilla, +1-264", "+1-264");
        map.put("Antarctica, +672", "+672");
        map.put("Antigua and Barbuda, +1-268", "+1-268");
        map.put("Argentina, +54", "+54");
        map.put("Armenia, +374", "+374");
        map.put("Aruba, +297", "+297");
        map.put("Australia, +61", "+61");
        map.put("Austria, +43", "+43");
        map.put("Azerbaijan, +994", "+994");
        map.put("Bahamas, +1-242", "+1-242");
        map.put("Bahrain, +973", "+973");
        map.put("Bangladesh, +880", "+880");
        map.put("Barbados, +1-246", "+1-246");
        map.put("Belarus, +375", "+375");
        map.put("Belgium, +32", "+32");
        map.put("Belize, +501", "+501");
        map.put("Benin, +229", "+229");
        map.put("Bermuda, +1-441", "+1-441");
        map.put("Bhutan, +975", "+975");
        map.put("Bolivia, +591", "+591");
        map.put("Bosnia and Herzegovina, +387", "+387");
        map.put("Botswana, +267", "+267");
        map.put("Brazil, +55", "+55");
        map.put("British Indian Ocean Territory, +246", "+246");
        map.put("British Virgin Islands, +1-284", "+1-284");
        map.put("Brunei, +673", "+673");
        map.put("Bulgaria, +359", "+359");
        map.put("Burkina Faso, +226", "+226");
        map.put("Burundi, +257", "+257");
        map.put("Cambodia, +855", "+855");
        map.put("Cameroon, +237", "+237");
        map.put("Canada, +1", "+1");
        map.put("Cape Verde, +238", "+238");
        map.put("Cayman Islands, +1-345", "+1-345");
        map.put("Central African Republic, +236", "+236");
        map.put("Chad, +235", "+235");
        map.put("Chile, +56", "+56");
        map.put("China, +86", "+86");
        map.put("Christmas Island, +61", "+61");
        map.put("Cocos Islands, +61", "+61");
        map.put("Colombia, +57", "+57");
        map.put("Comoros, +269", "+269");
        map.put("Cook Islands, +682", "+682");
        map.put("Costa Rica, +506", "+506");
        map.put("Croatia, +385", "+385");
        map.put("Cuba, +53", "+53");
        map.put("Curacao, +599", "+599");
        map.put("Cyprus, +357", "+357");
        map.put("Czech Republic, +420", "+420");
        map.put("Democratic Republic of the Congo, +243", "+243");
        map.put("Denmark, +45", "+45");
        map.put("Djibouti, +253", "+253");
        map.put("Dominica, +1-767", "+1-767");
        map.put("Dominican Republic, +1-809", "+1-809");
        map.put("Dominican Republic, +1-829", "+1-829");
        map.put("Dominican Republic, +1-849", "+1-849");
        map.put("East Timor, +670", "+670");
        map.put("Ecuador, +593", "+593");
        map.put("Egypt, +20", "+20");
        map.put("El Salvador, +503", "+503");
        map.put("Equatorial Guinea, +240", "+240");
        map.put("Eritrea, +291", "+291");
        map.put("Estonia, +372", "+372");
        map.put("Ethiopia, +251", "+251");
        map.put("Falkland Islands, +500", "+500");
        map.put("Faroe Islands, +298", "+298");
        map.put("Fiji, +679", "+679");
        map.put("Finland, +358", "+358");
        map.put("France, +33", "+33");
        map.put("French Polynesia, +689", "+689");
        map.put("Gabon, +241", "+241");
        map.put("Gambia, +220", "+220");
        map.put("Georgia, +995", "+995");
        map.put("Germany, +49", "+49");
        map.put("Ghana, +233", "+233");
        map.put("Gibraltar, +350", "+350");
        map.put("Greece, +30", "+30");
        map.put("Greenland, +299", "+299");
        map.put("Grenada, +1-473", "+1-473");
        map.put("Guam, +1-671", "+1-671");
        map.put("Guatemala, +502", "+502");
        map.put("Guernsey, +44-1481", "+44-1481");
        map.put("Guinea, +224", "+224");
        map.put("Guinea-Bissau, +245", "+245");
        map.put("Guyana, +592", "+592");
        map.put("Haiti, +509", "+509");
        map.put("Honduras, +504", "+504");
        map.put("Hong Kong, +852", "+852");
        map.put("Hungary, +36", "+36");
        map.put("Iceland, +354", "+354");
        map.put("India, +91", "+91");
        map.put("Indonesia, +62", "+62");
        map.put("Iran, +98", "+98");
        map.put("Iraq, +964", "+964");
        map.put("Ireland, +353", "+353");
        map.put("Isle of Man, +44-1624", "+44-1624");
        map.put("Israel, +972", "+972");
        map.put("Italy, +39", "+39");
        map.put("Ivory Coast, +225", "+225");
        map.put("Jamaica, +1-876", "+1-876");
        map.put("Japan, +81", "+81");
        map.put("Jersey, +44-1534", "+44-1534");
        map.put("Jordan, +962", "+962");
        map.put("Kazakhstan, +7", "+7");
        map.put("Kenya, +254", "+254");
        map.put("Kiribati, +686", "+686");
        map.put("Kosovo, +383", "+383");
        map.put("Kuwait, +965", "+965");
        map.put("Kyrgyzstan, +996", "+996");
        map.put("Laos, +856", "+856");
        map.put("Latvia, +371", "+371");
        map.put("Lebanon, +961", "+961");
        map.put("Lesotho, +266", "+266");
        map.put("Liberia, +231", "+231");
        map.put("Libya, +218", "+218");
        map.put("Liechtenstein, +423", "+423");
        map.put("Lithuania, +370", "+370");
        map.put("Luxembourg, +352", "+352");
        map.put("Macao, +853", "+853");
        map.put("Macedonia, +389", "+389");
        map.put("Madagascar, +261", "+261");
        map.put("Malawi, +265", "+265");
        map.put("Malaysia, +60", "+60");
        map.put("Maldives, +960", "+960");
        map.put("Mali, +223", "+223");
        map.put("Malta, +356", "+356");
        map.put("Marshall Islands, +692", "+692");
        map.put("Mauritania, +222", "+222");
        map.put("Mauritius, +230", "+230");
        map.put("Mayotte, +262", "+262");
        map.put("Mexico, +52", "+52");
        map.put("Micronesia, +691", "+691");
        map.put("Moldova, +373", "+373");
        map.put("Monaco, +377", "+377");
        map.put("Mongolia, +976", "+976");
        map.put("Montenegro, +382", "+382");
        map.put("Montserrat, +1-664", "+1-664");
        map.put("Morocco, +212", "+212");
        map.put("Mozambique, +258", "+258");
        map.put("Myanmar, +95", "+95");
        map.put("Namibia, +264", "+264");
        map.put("Nauru, +674", "+674");
        map.put("Nepal, +977", "+977");
        map.put("Netherlands, +31", "+31");
        map.put("Netherlands Antilles, +599", "+599");
        map.put("New Caledonia, +687", "+687");
        map.put("New Zealand, +64", "+64");
        map.put("Nicaragua, +505", "+505");
        map.put("Niger, +227", "+227");
        map.put("Nigeria, +234", "+234");
        map.put("Niue, +683", "+683");
        map.put("North Korea, +850", "+850");
        map.put("Northern Mariana Islands, +1-670", "+1-670");
        map.put("Norway, +47", "+47");
        map.put("Oman, +968", "+968");
        map.put("Pakistan, +92", "+92");
        map.put("Palau, +680", "+680");
        map.put("Palestine, +970", "+970");
        map.put("Panama, +507", "+507");
        map.put("Papua New Guinea, +675", "+675");
        map.put("Paraguay, +595", "+595");
        map.put("Peru, +51", "+51");
        map.put("Philippines, +63", "+63");
        map.put("Pitcairn, +64", "+64");
        map.put("Poland, +48", "+48");
        map.put("Portugal, +351", "+351");
        map.put("Puerto Rico, +1-787", "+1-787");
        map.put("Puerto Rico, +1-939", "+1-939");
        map.put("Qatar, +974", "+974");
        map.put("Republic of the Congo, +242", "+242");
        map.put("Reunion, +262", "+262");
        map.put("Romania, +40", "+40");
        map.put("Russia, +7", "+7");
        map.put("Rwanda, +250", "+250");
        map.put("Saint Barthelemy, +590", "+590");
        map.put("Saint Helena, +290", "+290");
        map.put("Saint Kitts and Nevis, +1-869", "+1-869");
        map.put("Saint Lucia, +1-758", "+1-758");
        map.put("Saint Martin, +590", "+590");
        map.put("Saint Pierre and Miquelon, +508", "+508");
        map.put("Saint Vincent and the Grenadines, +1-784", "+1-784");
        map.put("Samoa, +685", "+685");
        map.put("San Marino, +378", "+378");
        map.put("Sao Tome and Principe, +239", "+239");
        map.put("Saudi Arabia, +966", "+966");
        map.put("Senegal, +221", "+221");
        map.put("Serbia, +381", "+381");
        map.put("Seychelles, +248", "+248");
        map.put("Sierra Leone, +232", "+232");
        map.put("Singapore, +65", "+65");
        map.put("Sint Maarten, +1-721", "+1-721");
        map.put("Slovakia, +421", "+421");
        map.put("Slovenia, +386", "+386");
        map.put("Solomon Islands, +677", "+677");
        map.put("Somalia, +252", "+252");
        map.put("South Africa, +27", "+27");
        map.put("South Korea, +82", "+82");
        map.put("South Sudan, +211", "+211");
        map.put("Spain, +34", "+34");
        map.put("Sri Lanka, +94", "+94");
        map.put("Sudan, +249", "+249");
        map.put("Suriname, +597", "+597");
        map.put("Svalbard and Jan Mayen, +47", "+47");
        map.put("Swaziland, +268", "+268");
        map.put("Sweden, +46", "+46");
        map.put("Switzerland, +41", "+41");
        map.put("Syria, +963", "+963");
        map.put("Taiwan, +886", "+886");
        map.put("Tajikistan, +992", "+992");
        map.put("Tanzania, +255", "+255");
        map.put("Thailand, +66", "+66");
        map.put("Togo, +228", "+228");
        map.put("Tokelau, +690", "+690");
        map.put("Tonga, +676", "+676");
        map.put("Trinidad and Tobago, +1-868", "+1-868");
        map.put("Tunisia, +216", "+216");
        map.put("Turkey, +90", "+90");
        map.put("Turkmenistan, +993", "+993");
        map.put("Turks and Caicos Islands, +1-649", "+1-649");
        map.put("Tuvalu, +688", "+688");
        map.put("U.S. Virgin Islands, +1-340", "+1-340");
        map.put("Uganda, +256", "+256");
        map.put("Ukraine, +380", "+380");
        map.put("United Arab Emirates, +971", "+971");
        map.put("United Kingdom, +44", "+44");
        map.put("United States, +1", "+1");
        map.put("Uruguay, +598", "+598");
        map.put("Uzbekistan, +998", "+998");
        map.put("Vanuatu, +678", "+678");
        map.put("Vatican, +379", "+379");
        map.put("Venezuela, +58", "+58");
        map.put("Vietnam, +84", "+84");
        map.put("Wallis and Futuna, +681", "+681");
        map.put("Western Sahara, +212", "+212");
        map.put("Yemen, +967", "+967");
        map.put("Zambia, +260", "+260");
        map.put("Zimbabwe, +263", "+263");
        // Copied after the last put, so any entry added below this line would not appear in the
        // list.
        keys = new ArrayList<>(map.keySet());
    }
    /**
     * Builds a new dialog each time it is called. The tapped position is turned back into its
     * label through the adapter and then into a code through the map. For example, picking
     * "Guernsey, +44-1481" puts "+44-1481" in the field.
     */
    private void showAlertList(){
        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        final ArrayAdapter<String> arrayAdapter;
        arrayAdapter = new ArrayAdapter<>(this, android.R.layout.select_dialog_item, keys);
        builder.setAdapter(arrayAdapter, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                mCodeEditText.setText(map.get(arrayAdapter.getItem(which)));
            }
        });
        builder.show();
    }
}
