/*
 * Turns each Invite into a row of the item_invite layout for a list view. A row is inflated once,
 * its child views are kept in a ViewHolder stored as the view's tag, and recycled rows reuse that
 * holder. Each row gets the inviter's first name, a title and subtitle picked by the invite id,
 * and a photo fetched through the shared Universal Image Loader instance.
 */
package com.dortavan.callme.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.dortavan.callme.R;
import com.dortavan.callme.model.Invite;

import java.util.List;

public class InviteListAdapter extends ArrayAdapter<Invite> {
	/**
	 * Child views looked up once per inflated row, so recycled rows skip the findViewById calls.
	 */
	static class ViewHolder {
		ImageView photo;
		TextView first_name;
		TextView title;
		TextView subtitle;
	}

	/**
	 * Kept to resolve string resources in getView; the same object is also passed to the
	 * superclass.
	 */
	private Activity mContext; 

	private ImageLoader imageLoader = ImageLoader.getInstance();
	private DisplayImageOptions options;

	public InviteListAdapter(Activity context, int textViewResourceId,
			List<Invite> objects) {

		super(context, textViewResourceId, objects);

		mContext = context;

		// Built once and used for every row: the background drawable shows while a photo loads,
		// and fetched images are kept in memory and on disk.
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.background_color)
				.cacheInMemory(true).cacheOnDisk(true).build();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Invite invite = getItem(position); 

		ViewHolder holder = null;
		if (convertView == null) {

			convertView = LayoutInflater.from(getContext()).inflate(
					R.layout.item_invite, null);

			holder = new ViewHolder();
			holder.photo = (ImageView) convertView
					.findViewById(R.id.user_photo_imageview);
			holder.first_name = (TextView) convertView
					.findViewById(R.id.user_accept_textview);
			holder.title = (TextView) convertView
					.findViewById(R.id.title_invite_textview);
			holder.subtitle = (TextView) convertView
					.findViewById(R.id.subtitle_invite_textview);

			convertView.setTag(holder);

		} else {
			// A recycled row carries the holder that was set as its tag when it was inflated.
			holder = (ViewHolder) convertView.getTag();
		}

		// A first name of Ana gives "Ana " followed by the user_invites string.
		holder.first_name
				.setText(invite.getFirst_name() + " " + mContext.getString(R.string.user_invites));
		
		
		// Invite ids 1 to 7 pick a category; for example, 3 shows the prime title and subtitle. An
		// id with no case leaves both views as they were, which on a recycled row is the previous
		// invite's text.
		switch(invite.getInvite_id()) {
		case 1:
			// Appending the trailing space turns the CharSequence from getText into a plain
			// String.
			holder.title.setText(mContext.getText(R.string.property_dinner_title) + " ");
			holder.subtitle.setText(R.string.property_dinner_subtitle);
			break;
		case 2:
			holder.title.setText(mContext.getText(R.string.property_party_title) + " ");
			holder.subtitle.setText(R.string.property_party_subtitle);
			break;
		case 3:
			holder.title.setText(mContext.getText(R.string.property_prime_title) + " ");
			holder.subtitle.setText(R.string.property_prime_subtitle);
			break;
		case 4:
			holder.title.setText(mContext.getText(R.string.property_relax_title) + " ");
			holder.subtitle.setText(R.string.property_relax_subtitle);
			break;
		case 5:
			holder.title.setText(mContext.getText(R.string.property_travel_title) + " ");
			holder.subtitle.setText(R.string.property_travel_subtitle);
			break;
		case 6:
			holder.title.setText(mContext.getText(R.string.property_sport_title) + " ");
			holder.subtitle.setText(R.string.property_sport_subtitle);
			break;
		case 7:
			holder.title.setText(mContext.getText(R.string.property_family_title) + " ");
			holder.subtitle.setText(R.string.property_family_subtitle);
			break;
		
		}

		// The image loads asynchronously, so the row is returned before its photo arrives.
		imageLoader.displayImage(invite.getPhoto(), holder.photo, options);

		return convertView;
	}

}
