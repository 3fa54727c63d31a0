/*
 * Builds Invite objects from a JSON array returned by the API. Each element holds the inviter's
 * profile fields and the invite kind side by side, and the getters pass the profile fields through
 * from the parsed User.
 */
package com.dortavan.callme.model;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * An active invite: the inviter's profile, read as User.parseUser reads it, and the invite kind
 * (invite_id, 1 to 7).
 */
public class Invite
{
	private User user;
	private int invite_id;

	/**
	 * An empty array gives an empty list. An element that is not a JSON object fails the cast with
	 * ClassCastException, and a missing or non-numeric invite_id throws JSONException.
	 */
	public static ArrayList<Invite> parseInvites(JSONArray jInvites) throws JSONException
	{
		ArrayList<Invite> invites = new ArrayList<>();

		for (int i = 0; i < jInvites.length(); i++)
		{
			JSONObject jInvite = (JSONObject) jInvites.get(i);
			Invite invite = new Invite();
			invite.user = User.parseUser(jInvite);
			invite.invite_id = jInvite.getInt("invite_id");

			invites.add(invite);
		}

		return invites;
	}

	public int getInvite_id() { return invite_id; }

	/**
	 * The getters from here on read through user, which parseInvites always sets.
	 */
	public long getProfile_id() { return user.profile_id; }

	public String getFirst_name() { return user.first_name; }

	public String getPhone_number() { return user.phone_number; }

	public String getSkype() { return user.skype; }

	public String getIcq() { return user.icq; }

	public String getEmail() { return user.email; }

	public String getLink() { return user.link; }

	public String getCity() { return user.city; }

	public String getStatus() { return user.status; }

	public String getPhoto() { return user.photo; }

	public int getAge() { return user.age; }

	public int getSex() { return user.sex; }
}
