/*
 * Shows the user's own invite as a list header above the list of current invites, and lets the
 * user create or delete that own invite. Loading runs as a chain: onCreateView restores the saved
 * profile and calls loadMyInvites, whose task reports to onLoadMyInviteIdComplete, which builds or
 * hides the header and then starts the invites task, whose callback fills the adapter. The
 * fragment is the callback target for all three tasks through the provider interfaces. Every task
 * callback checks isAdded, directly or through onFailed, before it touches views. A failure in
 * either load shows the retry block, which restarts the whole chain.
 */
package com.dortavan.callme.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.dortavan.callme.R;
import com.dortavan.callme.activity.CreateInviteActivity;
import com.dortavan.callme.adapter.InviteListAdapter;
import com.dortavan.callme.model.Invite;
import com.dortavan.callme.model.Profile;
import com.dortavan.callme.provider.ILoadDeleteInviteProvider;
import com.dortavan.callme.provider.ILoadInvitesListProvider;
import com.dortavan.callme.provider.ILoadMyInviteIdProvider;
import com.dortavan.callme.task.DeleteInviteTask;
import com.dortavan.callme.task.GetInvitesTask;
import com.dortavan.callme.task.GetMyInvitesTask;
import com.dortavan.callme.utils.Params;
import com.dortavan.callme.views.FloatingActionButton;

import java.util.ArrayList;
import java.util.List;

public class InviteListFragment extends Fragment implements
ILoadInvitesListProvider<Invite>, ILoadMyInviteIdProvider<Integer>, ILoadDeleteInviteProvider<String>  {

	// the fragment initialization parameter
	private static final String ARG_PARAM1 = "isShowProfilesCount";

	/**
	 * Request code for CreateInviteActivity, matched again in onActivityResult.
	 */
	private static final int REQUEST_CREATE_INVITE = 0;
	private FloatingActionButton floatingActionButton;
	private boolean isShowProfilesCount;
	private ImageView deleteInvite;

	/**
	 * Inflated on its own and attached to the list only while an own invite exists; it holds the
	 * delete button, the own-invite views and the headerInvites text.
	 */
	private View headerListView; 


	private ImageView mImageView;
	private TextView mUserInviteTitle;
	private TextView mUserInviteSubtitle;

	private TextView mFirstNameTextView;


	private ProgressBar mLoadProgressBar;
	private ListView mListView;
	/**
	 * The last loaded invites; item clicks index into this list.
	 */
	private List<Invite> mData;
	private InviteListAdapter mAdapter;
	/**
	 * Filled from saved data in onCreateView; its profile_id goes into every request this fragment
	 * sends.
	 */
	private Profile profile = new Profile();
	/**
	 * Category of the user's own invite: 0 means there is none, and 1 to 7 select the strings in
	 * showMyInvite.
	 */
	private int invite_id;
	private TextView headerInvites;
	private TextView emptyData;
	private LinearLayout myInviteBlock;
	private LinearLayout tryAgainBlock;
	private Button tryAgainButton;





	/**
	 * Use this factory method to create a new instance of this fragment using
	 * the provided parameters.
	 * 
	 * 
	 * @return A new instance of fragment InviteListFragment.
	 */
	public static InviteListFragment newInstance(boolean isShowProfilesCount) {
		InviteListFragment fragment = new InviteListFragment();
		Bundle args = new Bundle();
		args.putBoolean(ARG_PARAM1, isShowProfilesCount);
		// Arguments set here are read back in onCreate, including after the system recreates the
		// fragment.
		fragment.setArguments(args);
		return fragment;
	}

	public InviteListFragment() {
		// Required empty public constructor
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (getArguments() != null) {
			// Without arguments, isShowProfilesCount keeps its default of false.
			isShowProfilesCount = getArguments().getBoolean(ARG_PARAM1);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflate the layout for this fragment
		View view = inflater.inflate(R.layout.fragment_invite_list, container,
				false);

		// This must run before any request is built, because every request reads
		// profile.profile_id.
		profile.restoreProfileWithPhoto(getActivity());



		mLoadProgressBar = (ProgressBar) view.findViewById(R.id.progressBar);
		mListView = (ListView) view.findViewById(R.id.inviteListView);
		tryAgainBlock = (LinearLayout)view.findViewById(R.id.tryAgainBlock);
		tryAgainButton = (Button)view.findViewById(R.id.tryAgainButton);
		emptyData = (TextView)view.findViewById(R.id.emptyData);

		// Inflated with a null parent because the ListView takes it over later through
		// addHeaderView.
		headerListView = inflater.inflate(R.layout.header_view, null);
		myInviteBlock = (LinearLayout)headerListView.findViewById(R.id.my_invite_block);


		mImageView = (ImageView) headerListView.findViewById(R.id.user_photo_imageview);
		mFirstNameTextView = (TextView) headerListView.findViewById(R.id.user_accept_textview);
		mUserInviteTitle = (TextView) headerListView.findViewById(R.id.title_invite_textview);
		mUserInviteSubtitle = (TextView) headerListView.findViewById(R.id.subtitle_invite_textview);

		headerInvites = (TextView) headerListView.findViewById(R.id.header_actually_invites_textview);

		floatingActionButton = (FloatingActionButton) view.findViewById(R.id.button_floating_action);
		floatingActionButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(android.view.View view) {
				Intent intent = new Intent(getActivity(), CreateInviteActivity.class);
				// The activity receives the profile id; its result comes back to onActivityResult
				// with an invite_id extra.
				intent.putExtra("profile_id", profile.profile_id);
				startActivityForResult(intent, REQUEST_CREATE_INVITE);
			}
		});

		deleteInvite = (ImageView) headerListView.findViewById(R.id.deleteInvite);
		deleteInvite.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Deletes the invite named by the profile id and the current invite_id; success
				// resets the screen in onLoadDeleteInviteComplete.
				Params params = new Params("deleteInvite.php");
				params.put("profile_id", profile.profile_id);
				params.put("invite_id", invite_id);
				DeleteInviteTask task = new DeleteInviteTask(InviteListFragment.this, params);
				task.execute();	
			}
		});

		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				Invite invite;
				// the header row with the own invite shifts the positions by one
				if(myInviteBlock.getVisibility() == View.VISIBLE) {
					// With the header showing, a tap on list position 1 opens mData.get(0).
					invite = mData.get(position - 1);
					
				}
				else {
					invite = mData.get(position);
				}
				
				// The dialog gets the invite's fields one by one as its arguments.
				ProfileFragmentA dialog = ProfileFragmentA.newInstance(invite.getPhoto(), invite.getProfile_id(), 
						invite.getInvite_id(), invite.getFirst_name(), invite.getPhone_number(), invite.getSkype(), invite.getCity(),
						invite.getStatus(), invite.getAge(), invite.getSex(), invite.getIcq(), invite.getEmail(), invite.getLink());
				dialog.show(getFragmentManager(), "ProfileFragmentA");
		    }
		});
		// Starts the load chain only after every view is found, so the callbacks can update them.
		loadMyInvites();
		return view;
	}

	private void loadActuallyInvites() {
		// Second step of the chain, called only from onLoadMyInviteIdComplete after the header
		// state is set.
		Params params = new Params("getInvites.php");
		params.put("profile_id", profile.profile_id);
		GetInvitesTask task = new GetInvitesTask(this, params);
		task.execute();
	}

	private void loadMyInvites() {
		// Hides everything except the progress bar; the retry button calls this method again to
		// reset the screen the same way.
		mLoadProgressBar.setVisibility(View.VISIBLE);
		tryAgainBlock.setVisibility(View.GONE);
		mListView.setVisibility(View.GONE);
		emptyData.setVisibility(View.GONE);
		floatingActionButton.setVisibility(View.GONE);
		Params params = new Params("getMyInviteId.php");
		params.put("profile_id", profile.profile_id);
		GetMyInvitesTask task = new GetMyInvitesTask(this, params);
		task.execute();
	}

	public void  showMyInvite(final int invite_id) {		

		// Fills the header from the restored profile rather than from the server reply, so only
		// the category comes from invite_id.
		mFirstNameTextView.setText(profile.first_name + " " + getString(R.string.user_invites));
		mImageView.setImageBitmap(profile.photo);

		// An id outside 1 to 7 leaves the title and subtitle unchanged.
		switch(invite_id) {
		case 1:
			mUserInviteTitle.setText(getString(R.string.property_dinner_title) + " ");			
			mUserInviteSubtitle.setText(R.string.property_dinner_subtitle);
			break;

		case 2:
			mUserInviteTitle.setText(getString(R.string.property_party_title) + " ");			
			mUserInviteSubtitle.setText(R.string.property_party_subtitle);
			break;

		case 3:
			mUserInviteTitle.setText(getString(R.string.property_prime_title) + " ");			
			mUserInviteSubtitle.setText(R.string.property_prime_subtitle);
			break;

		case 4:
			mUserInviteTitle.setText(getString(R.string.property_relax_title) + " ");			
			mUserInviteSubtitle.setText(R.string.property_relax_subtitle);
			break;

		case 5:
			mUserInviteTitle.setText(getString(R.string.property_travel_title) + " ");			
			mUserInviteSubtitle.setText(R.string.property_travel_subtitle);
			break;

		case 6:
			mUserInviteTitle.setText(getString(R.string.property_sport_title) + " ");			
			mUserInviteSubtitle.setText(R.string.property_sport_subtitle);
			break;

		case 7:
			mUserInviteTitle.setText(getString(R.string.property_family_title) + " ");			
			mUserInviteSubtitle.setText(R.string.property_family_subtitle);
			break;

		}
	}

	@Override
	public void onLoadMyInviteIdComplete(Integer result) {
		// A task can finish after the fragment is detached; without this check, getString and the
		// view updates would run with no activity.
		if(isAdded()==true) {
			invite_id = result.intValue();
			if(invite_id == 0) {
				myInviteBlock.setVisibility(View.GONE);
				floatingActionButton.setVisibility(View.VISIBLE);
			}
			else {
				// Removing the header first means a repeated load, for example after a retry, does
				// not attach it twice; removeHeaderView just returns false when the header is not
				// attached.
				mListView.removeHeaderView(headerListView);
				// Passing false makes the header unselectable, so taps on it never reach
				// onItemClick.
				mListView.addHeaderView(headerListView, "", false);
				showMyInvite(invite_id);
				myInviteBlock.setVisibility(View.VISIBLE);
				floatingActionButton.setVisibility(View.GONE);
			}
			// The invites list loads only after invite_id is known, because the empty-state check
			// in the next callback reads it.
			loadActuallyInvites();
		}
	}

	private void onFailed() {
		if(isAdded()==true) {
			tryAgainBlock.setVisibility(View.VISIBLE);
			mLoadProgressBar.setVisibility(View.GONE);
			mListView.setVisibility(View.GONE);
			emptyData.setVisibility(View.GONE);
			floatingActionButton.setVisibility(View.GONE);
			// Each failure replaces the retry listener, and a retry restarts from the own-invite
			// request.
			tryAgainButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					loadMyInvites();
				}
			});
		}
	}

	@Override
	public void onLoadMyInviteIdFailed() {
		onFailed();

	}

	@Override
	public void onLoadInvitesListComplete(List<Invite> result) {
		if(isAdded()==true) {
			mData = null;
			// A fresh list on each load, and a fresh adapter below, so no rows from an earlier
			// load remain.
			mData = new ArrayList<Invite>();
			mData.addAll(result);
			if (isAdded()==true) { 
				mAdapter = new InviteListAdapter(getActivity(), 0, mData);
			}
			mListView.setAdapter(mAdapter);

			// The empty message shows only when there are no other invites and no own invite; an
			// empty result with invite_id 4 still shows the list, holding just the header.
			if(result.isEmpty() && invite_id == 0) {
				emptyData.setVisibility(View.VISIBLE);
				emptyData.setText(R.string.title_empty_data);	
			}
			else {
				if(result.isEmpty()) {
					headerInvites.setVisibility(View.GONE);
				}
				else {
					headerInvites.setVisibility(View.VISIBLE);
				}
				mListView.setVisibility(View.VISIBLE);
			}
			mLoadProgressBar.setVisibility(View.GONE);
			tryAgainBlock.setVisibility(View.GONE);

			headerInvites.setVisibility(View.GONE);
			if(isAdded()==true) {
				// show the own profile dialog once
				SharedPreferences preferences = getActivity().getSharedPreferences("MyProfile", Context.MODE_PRIVATE);
				// The flag is stored in the "MyProfile" preferences and set to true right after
				// the dialog opens, so later loads skip it.
				boolean isShowMyProfile = preferences.getBoolean("isShowMyProfile", false);
				if(!isShowMyProfile) {
					MyProfileFragment dialog = MyProfileFragment.newInstance();
					dialog.show(getFragmentManager(), "MyProfile");
					SharedPreferences.Editor ed = preferences.edit();
					ed.putBoolean("isShowMyProfile", true);
					ed.apply();
				}
			}
		}
	}

	@Override
	public void onLoadInvitesListFailed() {
		onFailed();

	}

	@Override
	public void onLoadDeleteInviteComplete(String result) {
		if(isAdded()==true) {
			// Back to the no-invite state, so the floating button lets the user create a new
			// invite.
			invite_id = 0;
			myInviteBlock.setVisibility(View.GONE);
			floatingActionButton.setVisibility(View.VISIBLE);
			// The list is hidden only when there are no other invites; otherwise it stays visible
			// without the header.
			if(mData == null || mData.isEmpty()) {
				mListView.setVisibility(View.GONE);
				emptyData.setVisibility(View.VISIBLE);
				emptyData.setText(R.string.title_empty_data);
			}
			mListView.removeHeaderView(headerListView);
		}
	}

	@Override
	public void onLoadDeleteInviteFailed() {
		if(isAdded()==true) {
			Toast.makeText(getActivity(),
					R.string.error_internet_connection, Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A cancelled result changes nothing; only RESULT_OK for REQUEST_CREATE_INVITE updates the
		// screen.
		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
			case REQUEST_CREATE_INVITE:
				// A missing extra gives 0, and then showMyInvite changes only the name and the
				// photo.
				invite_id = data.getIntExtra("invite_id", 0);
				showMyInvite(invite_id);
				
				emptyData.setVisibility(View.GONE);
				mListView.setVisibility(View.VISIBLE);

				myInviteBlock.setVisibility(View.VISIBLE);
				floatingActionButton.setVisibility(View.GONE);
				if(mData == null || mData.isEmpty()) {
					headerInvites.setVisibility(View.GONE);
				}
				headerInvites.setVisibility(View.GONE);
				// Older ListView versions reject a header added while an adapter is set.
				mListView.setAdapter(null);
				// Passing false again keeps the header out of item clicks, so the position shift
				// in onItemClick still holds.
				mListView.addHeaderView(headerListView, "", false);
				mListView.setAdapter(mAdapter);
				break;
			}
		}
	}

}
