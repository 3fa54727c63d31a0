/*
 * Shows a list of other users fetched from the server, filtered by the country and city typed into
 * two text fields. Building the view restores the stored profile, whose profile_id goes with every
 * request. Each text change re-runs loadProfiles with both fields' current text; loadProfiles
 * shows only the progress bar and starts a GetProfilesTask, which reports back through
 * onLoadProfilesComplete or onLoadProfilesListFailed. mData is shared between the completion
 * callback, which replaces it, and the row click handler, which reads it by position.
 */
package com.dortavan.callme.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dortavan.callme.R;
import com.dortavan.callme.adapter.ProfileListAdapter;
import com.dortavan.callme.model.Profile;
import com.dortavan.callme.model.User;
import com.dortavan.callme.provider.ILoadProfilesListProvider;
import com.dortavan.callme.task.GetProfilesTask;
import com.dortavan.callme.utils.Params;

import java.util.ArrayList;
import java.util.List;

public class ProfileListFragment extends Fragment implements ILoadProfilesListProvider<User>
{
	private List<User> mData;
	private ListView mListView;
	private ProfileListAdapter mAdapter;
	private ProgressBar mLoadProgressBar;
	private LinearLayout tryAgainBlock;
	private Button tryAgainButton;
	private TextView emptyData;
	/**
	 * Filled by restoreProfile in onCreateView; only its profile_id is sent with requests.
	 */
	private Profile profile = new Profile();
	private EditText mCountryEditText, mCityEditText;
	
	/**
	 * Takes no inputs, so the arguments bundle stays empty.
	 */
	public static ProfileListFragment newInstance()
	{
		ProfileListFragment fragment = new ProfileListFragment();
	    Bundle args = new Bundle();
	    fragment.setArguments(args);
	    return fragment;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View view = inflater.inflate(R.layout.fragment_profile_list, container,	false);	
		
		// Must run before the first loadProfiles call below, or the request would carry profile_id
		// 0 instead of the stored one.
		profile.restoreProfile(getActivity());
		
		mCountryEditText = (EditText) view.findViewById(R.id.countryEditText);
    	mCityEditText = (EditText) view.findViewById(R.id.cityEditText);
    	
    	mCountryEditText.addTextChangedListener(new TextWatcher() {

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {}

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				
				// Called on every edit, so each typed character starts a new request; s is the new
				// country text, and the city is read from the other field so both filters always
				// go together.
				loadProfiles(s.toString(), mCityEditText.getText().toString());
			}

			@Override
			public void afterTextChanged(Editable s) {}
    		
    	});
    	
    	mCityEditText.addTextChangedListener(new TextWatcher() {

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {}

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				
				// Mirror of the country watcher: s is the new city text and the country comes from
				// the other field.
				loadProfiles(mCountryEditText.getText().toString(), s.toString());
			}

			@Override
			public void afterTextChanged(Editable s) {}
    		
    	});
		
		mLoadProgressBar = (ProgressBar) view.findViewById(R.id.progressBar);
		mListView = (ListView) view.findViewById(R.id.inviteListView);
		tryAgainBlock = (LinearLayout) view.findViewById(R.id.tryAgainBlock);
		tryAgainButton = (Button) view.findViewById(R.id.tryAgainButton);
		emptyData = (TextView) view.findViewById(R.id.emptyData);
		
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// position indexes mData, the same list the adapter was built from, so the row and
				// the user always match.
				final User user = mData.get(position);
				
				Log.i("myLogs", profile.link);

				final ProfileFragmentC dialog = ProfileFragmentC.newInstance(user.photo, user.profile_id, user.first_name, user.phone_number, user.skype, user.city, user.status, user.age, user.sex, user.icq, user.email, user.link);
				dialog.show(getFragmentManager(), "ProfileFragmentC");
			}
		});

		// First load with both filters empty, so only profile_id is sent.
		loadProfiles("", "");
		
		return view;
	}
	
	private void loadProfiles(String country, String city)
	{
		// Only the progress bar stays visible while a request is running; the completion callback
		// picks what to show next.
		mLoadProgressBar.setVisibility(View.VISIBLE);
		tryAgainBlock.setVisibility(View.GONE);
		mListView.setVisibility(View.GONE);
		emptyData.setVisibility(View.GONE);
		
		Params params = new Params("getProfiles.php");
			
		params.put("profile_id", profile.profile_id);
		
		// Empty filters are left out rather than sent blank; for example country "" and city
		// "Paris" sends profile_id and city only.
		if(!country.isEmpty()) params.put("country", country);
		if(!city.isEmpty()) params.put("city", city);
		
		new GetProfilesTask(this, params).execute();
	}
	
	@Override
	public void onLoadProfilesComplete(List<User> result)
	{
		// The task can finish after the fragment has been detached, when getActivity would return
		// null and there are no views to update.
		if (isAdded())
		{
			
			Log.i("myLogs", "result = " + result.size());
			mData = null;
			// Copies the result into a new list so the adapter and click handler use a list this
			// fragment owns.
			mData = new ArrayList<User>();
			mData.addAll(result);
			
			if (isAdded()) mAdapter = new ProfileListAdapter(getActivity(), 0, mData);
	
			mListView.setAdapter(mAdapter);
			
			// Exactly one of the list or the empty-data message becomes visible.
			if(!result.isEmpty()) mListView.setVisibility(View.VISIBLE);
			else emptyData.setVisibility(View.VISIBLE);
			
			mLoadProgressBar.setVisibility(View.GONE);
	
			tryAgainBlock.setVisibility(View.GONE);
		}
	}
	
	@Override
	public void onLoadProfilesListFailed()
	{
		// Failure is only logged; the views are not changed here.
		if(isAdded()) Log.i("myLogs", "onLoadProfilesListFailed");
	}
}
