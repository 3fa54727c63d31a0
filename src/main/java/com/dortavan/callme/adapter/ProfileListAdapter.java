/*
 * Turns each User into a row of the same item_invite layout that the invite list uses, with the
 * same ViewHolder reuse through the view's tag. Rows show the first name with the age, a country
 * and city line, and the photo loaded through the shared image loader with memory and disk
 * caching.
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
import com.dortavan.callme.model.User;

import java.util.List;

public class ProfileListAdapter extends ArrayAdapter<User>{
	static class ViewHolder {
		ImageView photo;
		TextView first_name;
		TextView title;
		TextView subtitle;
	}

	private Activity mContext; 

	private ImageLoader imageLoader = ImageLoader.getInstance();
	private DisplayImageOptions options;

	public ProfileListAdapter(Activity context, int textViewResourceId,
			List<User> objects) {

		super(context, textViewResourceId, objects);

		mContext = context;

		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.background_color)
				.cacheInMemory(true).cacheOnDisk(true).build();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		User user = getItem(position); 

		ViewHolder holder = null;
		if (convertView == null) {

			// Uses the same layout ids as InviteListAdapter, so the holder finds the same four
			// views.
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
			holder = (ViewHolder) convertView.getTag();
		}

		// A first_name of Ana and an age of 30 give "Ana (30)"; a null name prints as "null"
		// through string concatenation.
		holder.first_name.setText(user.first_name + " (" + user.age + ")");
		// Country comes first and city second: country X and city Y give "X, Y".
		holder.subtitle.setText(user.country + ", " + user.city);
		// The photo value goes straight to the image loader, which shows the loading drawable
		// until the image arrives.
		imageLoader.displayImage(user.photo, holder.photo, options);

		return convertView;
	}

}
