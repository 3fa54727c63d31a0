/*
 * One entry of the profile list returned by the server, parsed field by field from JSON. parseUser
 * reads every key with a throwing getter, so a missing or mistyped key raises JSONException, and
 * in parseUsers that one entry fails the whole list. The photo field is not read from JSON but
 * built as a URL from the profile id.
 */
package com.dortavan.callme.model;

import com.dortavan.callme.utils.Constants;

import java.text.ParseException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class User
{
	public long profile_id;
	public String first_name;
	public String phone_number;
	public String skype;
	public String icq;
	public String email;
	public String link;
	public String country;
	public String status;
	public String city;
	public String photo;
	public int age, sex;
	
    public static User parseUser(JSONObject jUser) throws JSONException
    {
        User user = new User();
        
        user.profile_id = jUser.getLong("profile_id");
        user.first_name = jUser.getString("first_name");
        user.phone_number = jUser.getString("phone_number");
        user.skype = jUser.getString("skype");
        user.icq = jUser.getString("icq");
        user.email = jUser.getString("email");
        user.link = jUser.getString("link");
        user.country = jUser.getString("country");
        user.city = jUser.getString("city");
        user.age = jUser.getInt("age");
        user.sex = jUser.getInt("sex");
        user.status = jUser.getString("status");
        
        // For example profile_id 42 gives IMAGES_URL followed by "42.jpg".
        user.photo = Constants.IMAGES_URL + user.profile_id + ".jpg";

        return user;
    }

    public static ArrayList<User> parseUsers(JSONArray jUsers) throws JSONException, ParseException
    {
        ArrayList<User> users = new ArrayList<>();

        for (int i = 0; i < jUsers.length(); i++)
        {
            // get returns Object; an array element that is not a JSON object throws
            // ClassCastException here.
            JSONObject jUser = (JSONObject) jUsers.get(i);
            User user = parseUser(jUser);

            users.add(user);
        }

        return users;
    }
}
