/*
 * Holds the signed-in user's own profile and search settings and stores them in the app's default
 * SharedPreferences, one key per field. There are two save and restore pairs: the "WithPhoto" pair
 * also converts the photo to and from a string under the "photo" key, the other pair leaves photo
 * untouched. Each restore reads the same keys its save writes, so a field added to one must be
 * added to the others. Both saves also set "is_reg" to true.
 */
package com.dortavan.callme.model;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.preference.PreferenceManager;

import com.dortavan.callme.utils.ImageUtils;

public class Profile
{
	/**
	 * 0 after a restore when nothing has been saved yet.
	 */
	public long profile_id;
	public String country;
	public String city;
	public String first_name;
	public String phone_number;
	public String skype;
	public String icq;
	public String link;
	public String email;
	public Bitmap photo;
	public int age, sex;
	public int age_from;
    public int age_to;
    public int sex_male;
    public int sex_female;
    public int party, dinner, relax, prime, travel, sport, family;
    public String status;
    public int notification_sound;
	
	/**
	 * Absent keys fall back to 0 for numbers, 5 for notification_sound, null for country, city,
	 * first_name and phone_number, and "" for skype, icq, email, link and status.
	 */
	public void restoreProfileWithPhoto(Context context)
	{
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
		
		// When no photo is stored the string passed on is null.
		photo = ImageUtils.convertStringToBitmap(preferences.getString("photo", null));
		profile_id = preferences.getLong("profile_id", 0);
		country = preferences.getString("country", null);
		city = preferences.getString("city", null);
		first_name = preferences.getString("first_name", null);
		phone_number = preferences.getString("phone_number", null);
		skype = preferences.getString("skype", "");
		icq = preferences.getString("icq", "");
		email = preferences.getString("email", "");
		link = preferences.getString("link", "");
		
		age = preferences.getInt("age", 0);
		sex = preferences.getInt("sex", 0);
		
		age_from = preferences.getInt("age_from", 0);
        age_to = preferences.getInt("age_to", 0);
        sex_male = preferences.getInt("sex_male", 0);
        sex_female = preferences.getInt("sex_female", 0);
        party = preferences.getInt("party", 0);
        dinner = preferences.getInt("dinner", 0);
        relax = preferences.getInt("relax", 0);
        prime = preferences.getInt("prime", 0);
        travel = preferences.getInt("travel", 0);
        sport = preferences.getInt("sport", 0);
        family = preferences.getInt("family", 0);
		
		notification_sound = preferences.getInt("notification_sound", 5);
		
		status = preferences.getString("status", "");
	}
	
	/**
	 * Writes every field, including nulls, in a single editor so all keys change together.
	 */
	public void saveProfileWithPhoto(Context context)
	{
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
		SharedPreferences.Editor editor = preferences.edit();
		
		editor.putBoolean("is_reg", true);
		// Also clears "current_city", which no method here reads back.
		editor.putString("current_city", "");
		
		editor.putString("photo", ImageUtils.convertBitmapToString(Bitmap.CompressFormat.PNG, 0, photo));
		editor.putLong("profile_id", profile_id);
		editor.putString("country", country);
		editor.putString("city", city);
		editor.putString("first_name", first_name);
		editor.putString("phone_number", phone_number);
		editor.putString("skype", skype);
		editor.putString("icq", icq);
		editor.putString("email", email);
		editor.putString("link", link);
		
		editor.putString("status", status);
		editor.putInt("age", age);
		editor.putInt("sex", sex);
		
		editor.putInt("age_from", age_from);
        editor.putInt("age_to", age_to);
        editor.putInt("sex_male", sex_male);
        editor.putInt("sex_female", sex_female);
        editor.putInt("party", party);
        editor.putInt("dinner", dinner);
        editor.putInt("relax", relax);
        editor.putInt("prime", prime);
        editor.putInt("travel", travel);
        editor.putInt("sport", sport);
        editor.putInt("family", family);
		
		editor.putInt("notification_sound", notification_sound);
		
		// commit writes synchronously before returning, so a restore right after sees the new
		// values.
		editor.commit();
	}
	
	/**
	 * Unlike restoreProfileWithPhoto, skype, icq and email default to null here rather than "",
	 * and photo keeps whatever it held.
	 */
	public void restoreProfile(Context context)
	{
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
		
		profile_id = preferences.getLong("profile_id", 0);
		country = preferences.getString("country", null);
		city = preferences.getString("city", null);
		first_name = preferences.getString("first_name", null);
		phone_number = preferences.getString("phone_number", null);
		skype = preferences.getString("skype", null);
		icq = preferences.getString("icq", null);
		email = preferences.getString("email", null);
		link = preferences.getString("link", "");
		
		age = preferences.getInt("age", 0);
		sex = preferences.getInt("sex", 0);
		
		age_from = preferences.getInt("age_from", 0);
        age_to = preferences.getInt("age_to", 0);
        sex_male = preferences.getInt("sex_male", 0);
        sex_female = preferences.getInt("sex_female", 0);
        party = preferences.getInt("party", 0);
        dinner = preferences.getInt("dinner", 0);
        relax = preferences.getInt("relax", 0);
        prime = preferences.getInt("prime", 0);
        travel = preferences.getInt("travel", 0);
        sport = preferences.getInt("sport", 0);
        family = preferences.getInt("family", 0);
		
		notification_sound = preferences.getInt("notification_sound", 5);
		
		status = preferences.getString("status", "");
	}
	
	/**
	 * Same keys as saveProfileWithPhoto except "photo" and "current_city", which keep their stored
	 * values.
	 */
	public void saveProfile(Context context)
	{
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
		SharedPreferences.Editor editor = preferences.edit();
		
		editor.putBoolean("is_reg", true);
		
		editor.putLong("profile_id", profile_id);
		editor.putString("country", country);
		editor.putString("city", city);
		editor.putString("first_name", first_name);
		editor.putString("phone_number", phone_number);
		editor.putString("skype", skype);
		editor.putString("icq", icq);
		editor.putString("email", email);
		editor.putString("link", link);
		
		editor.putString("status", status);
		editor.putInt("age", age);
		editor.putInt("sex", sex);
		
		editor.putInt("age_from", age_from);
        editor.putInt("age_to", age_to);
        editor.putInt("sex_male", sex_male);
        editor.putInt("sex_female", sex_female);
        editor.putInt("party", party);
        editor.putInt("dinner", dinner);
        editor.putInt("relax", relax);
        editor.putInt("prime", prime);
        editor.putInt("travel", travel);
        editor.putInt("sport", sport);
        editor.putInt("family", family);
		
		editor.putInt("notification_sound", notification_sound);
		
		editor.commit();
	}
}
