/*
 * Loads the signed-in user's followers from the server and shows them in a list that can be
 * filtered as the user types. The user ticks or unticks people in that list, and each pick appears
 * as a chip in a horizontal strip. Pressing "add" copies the picks into the hosting
 * AddBucketActivity's bucket. The path runs from onCreateView to getPageInfo and loadUserList,
 * then through UserManager to SearchForUserHandler, which calls loadInfo, noUserToTag or
 * handleError. Picks live in temporaryList until "add" is pressed; loadInfo rebuilds the chips
 * from that list and SelectItem changes it.
 */
package com.fenrelor.bucket.fragments;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenrelor.bucket.AddBucketActivity;
import com.fenrelor.bucket.R;
import com.fenrelor.bucket.managers.UserManager;
import com.fenrelor.bucket.requestmodel.AddBucketFriend;
import com.fenrelor.bucket.requestmodel.UserIDWithExtraRequestObject;
import com.fenrelor.bucket.responsemodel.GetListOfUsersResponseItem;
import com.fenrelor.bucket.responsemodel.GetListOfUsersResponseObject;
import com.fenrelor.bucket.utilities.CommonUtilities;
import com.fenrelor.bucket.utilities.CustomSearchEditText;
import com.fenrelor.bucket.utilities.CustomTextView;
import com.fenrelor.bucket.utilities.FriendsSearchListAdapter;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class SearchForFriendsFragment extends Fragment {

	private RelativeLayout addLayout, backLayout;
	public CustomSearchEditText searchForfriends;
	private LayoutInflater iflater;
	public LinearLayout doesNotExistLayout, placeslayout;
	public HorizontalScrollView scroll;
	/**
	 * Pending selection: it reaches activity.bucket.Friends only when "add" is pressed, so leaving
	 * through back throws away any changes.
	 */
	public ArrayList<AddBucketFriend> temporaryList = new ArrayList<AddBucketFriend>();
	public ListView friendslistview;
	public FriendsSearchListAdapter adapter;
	private ProgressBar load;
	private AddBucketActivity activity;
	public TextView middletex;
	/**
	 * Both flags start false, so typing filters nothing until loadInfo sets them; noUserToTag sets
	 * hasUsersToTag back to false.
	 */
	private boolean hasUsersToTag = false, listOfUSerNotEMpty = false;
	/**
	 * Holds the result of the last adapter.filter call and stays null until the first filtered
	 * keystroke.
	 */
	public Boolean friendFound;
	private RelativeLayout noresultFoundLayout;
	private LinearLayout errorLayout;
	private ImageView errorImage;
	private CustomTextView errorTitle;
	private ImageView doneImage;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.search_forfriends_fragment, container, false);
		// The error Layout
		errorLayout = (LinearLayout) v.findViewById(R.id.linearLayout_mainPageErrorPage);
		// Acts as a retry button: the click hides the error page and runs the whole load again.
		errorLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// hide the layout once the user clicks it
				v.setVisibility(View.GONE);
				getPageInfo();
			}
		});
		errorImage = (ImageView) v.findViewById(R.id.imageError);
		errorTitle = (CustomTextView) v.findViewById(R.id.errorTitle);

		// The cast throws ClassCastException if the fragment is hosted by any other activity.
		activity = ((AddBucketActivity) getActivity());// to get the
		// AddBucketActvitity context
		

		noresultFoundLayout = (RelativeLayout) v.findViewById(R.id.noresultlayout);// layout that has the noresultfound text

		doneImage = (ImageView) v.findViewById(R.id.UsersList_done);

		backLayout = (RelativeLayout) v.findViewById(R.id.relativeLayout_back);
		backLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Pops without touching temporaryList or the bucket, so the bucket keeps whatever
				// it held before.
				getActivity().getSupportFragmentManager().popBackStack();// go back to the previous fragment
			}
		});

		addLayout = (RelativeLayout) v.findViewById(R.id.relativeLayout_add);
		addLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Replaces rather than merges, so the bucket ends up equal to temporaryList. The
				// icon then shows whether anyone is tagged: two picks give the blue icon, none
				// gives the gray one.
				if (!activity.bucket.Friends.isEmpty()) {// removes all the old info before it adds new ones
					activity.bucket.Friends.clear();
				}
				activity.bucket.Friends.addAll(temporaryList);
				if (temporaryList.size() != 0) {
					activity.addFriendIcon.setImageResource(R.drawable.blue_filled_user_bucket);
				} else {
					activity.addFriendIcon.setImageResource(R.drawable.dark_gray_user_bucket);
				}
				getActivity().getSupportFragmentManager().popBackStack();
			}
		});

		searchForfriends = (CustomSearchEditText) v.findViewById(R.id.searchforfriends);
		searchForfriends.requestFocus();
		load = (ProgressBar) v.findViewById(R.id.progressBar_loader_follow);
		placeslayout = (LinearLayout) v.findViewById(R.id.placeslayout);

		scroll = (HorizontalScrollView) v.findViewById(R.id.scrollview);

		friendslistview = (ListView) v.findViewById(R.id.followinglistview);

		doesNotExistLayout = (LinearLayout) v.findViewById(R.id.doesnotexistlayout);

		middletex = (TextView) v.findViewById(R.id.middletext);
		
		iflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		searchForfriends.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				
				// no search is performed while there are no users to search from
				if(hasUsersToTag){
					String text = s.toString();
					if(listOfUSerNotEMpty){
						// The adapter narrows its rows to the typed text and returns whether
						// anything matched. The text is also copied into middletex, and the "does
						// not exist" layout is shown only when nothing matched.
						friendFound = adapter.filter(text);
						middletex.setText(text);
						if (friendFound) {// check if the invited friend exist 
							doesNotExistLayout.setVisibility(View.GONE);
						} else {
							doesNotExistLayout.bringToFront();
							doesNotExistLayout.setVisibility(View.VISIBLE);
						}
					}
					
				}
				 
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}

		});

		friendslistview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View clickedView, int position, long id) {

				// isChecked is flipped before SelectItem is called, so SelectItem gets the state
				// from before the click. For example, clicking an unticked user sets isChecked to
				// true and passes false, which adds a chip.
				final GetListOfUsersResponseItem clickItem = adapter.getItem(position);// user clicked
				if (clickItem != null) {
					// change the state of the current selection state
					clickItem.isChecked = !clickItem.isChecked;
					adapter.notifyDataSetChanged();
					SelectItem(clickItem.DisplayName, !clickItem.isChecked, clickItem.UserID);// add to the bucket

				}

			}
		});

		getPageInfo();

		return v;
	}

	/**
	 * Replaces the pending selection wholesale but builds no chips; loadInfo draws them once the
	 * user list arrives.
	 */
	public void addToList(List<AddBucketFriend> Friends) {
		if (!temporaryList.isEmpty()) {
			temporaryList.clear();
		}
		temporaryList.addAll(Friends);
	}

	/**
	 * Method called to check network connection and call the retrieve user method
	 */
	public void getPageInfo() {
		// "Add" stays disabled and gray until a successful loadInfo. The error and empty-list
		// paths never turn it back on.
		addLayout.setEnabled(false);
		addLayout.setClickable(false);
		// show the disabled add image button
		doneImage.setImageResource(R.drawable.done_gray_bucket);
		load.setVisibility(View.VISIBLE);
		if (CommonUtilities.isNetworkAvailable(getActivity())) {
			loadUserList();
		} else {
			handleError("Error connecting to the server, please check yout internet connection and try again.", R.drawable.internet_connection_erro);

		}
	}

	/**
	 * Hides the spinner and shows the full-page error with the given message and image. The page
	 * remains until the user taps it to retry.
	 */
	public void handleError(String title, int imageRecourse) {
		load.setVisibility(View.GONE);
		errorImage.setImageResource(imageRecourse);
		errorTitle.setText(title);
		errorLayout.bringToFront();
		errorLayout.setVisibility(View.VISIBLE);
	}

	/**
	 * Fill out the list view
	 * 
	 * @param responsObject
	 */
	public void loadInfo(GetListOfUsersResponseObject responsObject) {
		// set the adapter
		adapter = new FriendsSearchListAdapter(getActivity(), responsObject.ListOfUsers);
		friendslistview.setAdapter(adapter);

		// get the friends from the parent and add them to the select friends layout
		placeslayout.removeAllViewsInLayout();
		// For each pending friend this scans the loaded users. A matching UserID ticks that row
		// and adds a chip; with no match by the last index, a chip is still added but no row is
		// ticked. Example: pending IDs 7 and 9 against users 3 and 7 give a chip and a ticked row
		// for 7, and a chip alone for 9.
		for (int j = 0; j < temporaryList.size(); j++) {
			boolean isAdded = false;
			for (int i = 0; i < adapter.arraylist.size(); i++) {
				// A row view is inflated on every inner pass, but only the pass that adds a chip
				// keeps its view.
				RelativeLayout itemBucket = (RelativeLayout) iflater.inflate(R.layout.addfriendsraw, new RelativeLayout(getActivity()), false);
				CustomTextView friendName = (CustomTextView) itemBucket.findViewById(R.id.friend_name);
				if (temporaryList.get(j).ID == adapter.arraylist.get(i).UserID) {
					isAdded = true;

					adapter.arraylist.get(i).isChecked = true;
					adapter.notifyDataSetChanged();

					friendName.setText(temporaryList.get(j).Name);

					RelativeLayout.LayoutParams bucketParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);

					itemBucket.setTag(temporaryList.get(j).ID);
					placeslayout.addView(itemBucket, bucketParams);// this is the selected friend layout
				} else if (i == adapter.arraylist.size() - 1 && !isAdded) {
					friendName.setText(temporaryList.get(j).Name);

					RelativeLayout.LayoutParams bucketParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);

					itemBucket.setTag(temporaryList.get(j).ID);
					placeslayout.addView(itemBucket, bucketParams);
					isAdded = true;
				}

			}
		}

		// the image button
		addLayout.setEnabled(true);
		addLayout.setClickable(true);
		// show the add image button
		doneImage.setImageResource(R.drawable.done_white_bucket);
		// Turns on filtering in the TextWatcher now that the adapter exists.
		hasUsersToTag = true;
		listOfUSerNotEMpty = true;
	}

	/**
	 * This method will load the logged in users followers
	 */
	public void loadUserList() {
		// The handler holds the fragment only weakly, and its action code tells handleMessage
		// which response type to expect.
		SearchForUserHandler handler = new SearchForUserHandler(this, SearchForUserHandler.GETFOLLOWERS);
		UserIDWithExtraRequestObject object = new UserIDWithExtraRequestObject();
		object.UserID = CommonUtilities.GetCurrentUserID();
		object.LastID = -2;// this means that we want the entire list from start
		UserManager.sharedInstance().GetFollowers(object, handler);
	}

	/**
	 * isCLicked is the state before the click: false means the user was just ticked, and true
	 * means they were just unticked.
	 */
	public void SelectItem(String name, Boolean isCLicked, int UserID) {
		/* if its selected */
		if (!isCLicked) {
			AddBucketFriend item = new AddBucketFriend();
			item.ID = UserID;
			item.Name = name;
			// Adds an entry and a chip tagged with the boxed UserID; the removal branch later
			// reads that tag back as an Integer.
			temporaryList.add(item);

			RelativeLayout itemBucket = (RelativeLayout) iflater.inflate(R.layout.addfriendsraw, new RelativeLayout(getActivity()), false);
			CustomTextView friendName = (CustomTextView) itemBucket.findViewById(R.id.friend_name);
			friendName.setText(name);

			RelativeLayout.LayoutParams bucketParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);

			itemBucket.setTag(UserID);
			placeslayout.addView(itemBucket, bucketParams);

			// Scrolls after 100 ms rather than at once so the strip can lay out the new chip
			// first; it then scrolls to the far right to show the latest pick.
			final Handler handler = new Handler();
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					scroll.fullScroll(HorizontalScrollView.FOCUS_RIGHT);
				}
			}, 100);

		}
		/* if it was deselected */
		else {
		
			// Finds chips whose tag equals UserID, removes each one, and removes every
			// temporaryList entry with that ID. The d-- keeps the index on the element that moved
			// into the removed slot.
			for (int i = 0; i < placeslayout.getChildCount(); i++) {
				RelativeLayout child = (RelativeLayout) placeslayout.getChildAt(i);
				int childUserID = (Integer) (child.getTag());
				if (childUserID == UserID) {
					placeslayout.removeViewAt(i);
					for(int d = 0 ; d < temporaryList.size(); d++){
						if(temporaryList.get(d).ID == childUserID){
							temporaryList.remove(d);
							d--;
						}
					}
				}

			}

		}
	}

	/**
	 * 
	 * When the bucket has no user to tag
	 */
	private void noUserToTag() {
		// Shows the "no result" layout and blocks filtering. "Add" stays disabled, so an empty
		// list cannot clear the bucket.
		noresultFoundLayout.bringToFront();
		noresultFoundLayout.setVisibility(View.VISIBLE); 
		hasUsersToTag = false;
	}

	/**
	 * Handlers
	 */
	public static class SearchForUserHandler extends Handler {
		/**
		 * A weak reference keeps a slow network reply from holding the fragment in memory after it
		 * has gone.
		 */
		private final WeakReference<SearchForFriendsFragment> fragmantRef;
		private int action;

		public static final int GETFOLLOWERS = 1;

		public SearchForUserHandler(SearchForFriendsFragment _fragment, int _action) {
			fragmantRef = new WeakReference<SearchForFriendsFragment>(_fragment);
			action = _action;
		}

		@Override
		public void handleMessage(Message msg) {
			// The reply is dropped if the fragment has been collected or its view destroyed, since
			// every branch below touches views.
			SearchForFriendsFragment activity = fragmantRef.get();
			if (activity != null) {
				if (activity.getView() != null) {
					switch (action) {
					case SearchForUserHandler.GETFOLLOWERS: {
						// A what of 0 means a response object came back, and any other value is
						// treated as a connection failure.
						if (msg.what == 0) {
							GetListOfUsersResponseObject response = (GetListOfUsersResponseObject) (msg.obj);
							activity.load.setVisibility(View.GONE);
							// A 200 with users fills the list, and a 200 with none shows "no
							// result". A 500 shows the retry page. Any other status shows the
							// server's ErrorDescription in a dialog and offers no retry page.
							if (response.RequestStatus == 200) {
								if (!response.ListOfUsers.isEmpty()) {

									activity.loadInfo(response);
								} else {

									activity.noUserToTag();
								}
							} else if (response.RequestStatus == 500) {
								activity.handleError("Oops, something went wrong. Please try again.", R.drawable.sad_face_bucket);
							} else {
								activity.load.setVisibility(View.GONE);
								CommonUtilities.showDialog(response.ErrorDescription, activity.getActivity().getSupportFragmentManager());
							}

						} else {
							activity.handleError("Error connecting to the server, please check yout internet connection and try again.", R.drawable.sad_face_bucket);
						}
						break;
					}
					default: {
						break;
					}
					}

				}

			}
		}

	}

}
