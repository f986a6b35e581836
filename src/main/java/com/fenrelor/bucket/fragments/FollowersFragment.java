/*
 * Shows a paged list of the followers or followings of one user, chosen by the arguments that
 * newInstancefollowersFramgment packs. onCreateView reads those arguments through loadMainInfo,
 * wires the list, footer and error views, and on the first view creation calls getPageInfo, which
 * dispatches to GetFollowersFoUser or GetFollowingsFoUser. Those requests carry the _LastID cursor
 * and a UserPeopleHandler; the handler routes each result back into loadFollowers or
 * loadFollowings, which append rows and advance the cursor. A scroll listener asks for the next
 * page when the last row shows, and a failed later page turns the footer into a tap-to-retry
 * control. A broadcast receiver updates follow state inside the adapter.
 */
package com.fenrelor.bucket.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenrelor.bucket.MainActivity;
import com.fenrelor.bucket.R;
import com.fenrelor.bucket.base.BaseFragment;
import com.fenrelor.bucket.managers.UserManager;
import com.fenrelor.bucket.requestmodel.UserIDWithExtraRequestObject;
import com.fenrelor.bucket.responsemodel.GetListOfUsersResponseObject;
import com.fenrelor.bucket.utilities.CommonUtilities;
import com.fenrelor.bucket.utilities.Constants;
import com.fenrelor.bucket.utilities.CustomTextView;
import com.fenrelor.bucket.utilities.FollowersListAdapter;
import com.fenrelor.bucket.utilities.HashTagsTextView;

import java.lang.ref.WeakReference;

/**
 * The tag-click callback is implemented with an empty body, so tag clicks do nothing here.
 */
public class FollowersFragment extends BaseFragment implements HashTagsTextView.OnTagClickListener {

	private RelativeLayout noUsersFound;
	public RelativeLayout BackImage;
	public TextView ActionText;
	public String TagText;
	/**
	 * Starts at -1 and is replaced by the signed-in user's ID in onCreateView, then copied into
	 * the adapter.
	 */
	public int MainUserID = -1;
	/**
	 * Paging cursor sent as LastID. It is -1 until a non-empty page arrives, and the scroll
	 * listener will not page while it is -1. After that it holds the UserID of the last user in
	 * the latest page.
	 */
	public int _LastID = -1;
	/**
	 * User whose list is shown, read from the "fkUSERID" argument with a default of 0.
	 */
	public int RandomUserID;
	private ListView lv;
	public Constants.UserListType listType;
	/**
	 * True until the first non-empty page is added. It decides whether progress uses the
	 * full-screen loader or the footer, and whether errors cover the screen or only switch the
	 * footer to retry.
	 */
	private boolean firstTime = true;
	private ProgressBar loader;
	private ImageView reload;
	private ProgressBar loadMoreFooter;
	public FollowersListAdapter adapter;
	private View listViewFooter;
	/**
	 * Set when a later page comes back empty; it stops scroll paging and keeps the footer hidden
	 * when the view is rebuilt.
	 */
	private Boolean noMoreposts = false;
	/**
	 * Becomes true only after a scroll-state change while the last row is not visible. A short
	 * list that fits on screen therefore never pages automatically.
	 */
	private boolean isScrolled = false;
	/**
	 * Keeps repeated onScroll callbacks from starting duplicate page requests. It is set before a
	 * scroll-driven request and cleared only when a later, non-empty page is loaded.
	 */
	private boolean requestIsAlive;
	/**
	 * True while a later page has failed and the footer shows the retry icon. It blocks scroll
	 * paging until the next request starts and clears it.
	 */
	private boolean reloadIsPressed = false;
	private ImageView errorImage;
	private CustomTextView errorText;
	private LinearLayout errorLayout;
	private FrameLayout addmoreLayout;
	/**
	 * While true, onCreateView starts a full load. handleError sets it back to true so a rebuilt
	 * view retries after a failed first load.
	 */
	private boolean isVirgin = true;
	private IntentFilter intentFilter;

	@Override
	public void onStart() {
		// The filter is built once per instance, so the receiver is registered only on the first
		// onStart. Later starts skip registration.
		if (intentFilter == null) {
			intentFilter = new IntentFilter();
			intentFilter.addAction("deleteComment");
			intentFilter.addAction("NotificationCount");
			intentFilter.addAction("deleteBucket");
			intentFilter.addAction("NotificationReset");
			intentFilter.addAction("LIKE_ACTION_FEED");
			intentFilter.addAction("ChangePrivacy");
			intentFilter.addAction("changeProfilePic");
			intentFilter.addAction("deleteProfilePic");
			intentFilter.addAction("DisplayNameChanged");
			intentFilter.addAction("FollowAction");
			getActivity().registerReceiver(mBroadcastReceiver, intentFilter);
		}
		super.onStart();
	}

	@Override
	public void onDestroy() {
		// Unregistering a receiver that is not registered throws IllegalArgumentException; that
		// case is logged and teardown continues.
		try {
			getActivity().unregisterReceiver(mBroadcastReceiver);
		} catch (IllegalArgumentException ex) {
			Log.e(getActivity().getResources().getString(R.string.broadcast_unregeistered), ex.getMessage());
		}
		super.onDestroy();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {

		((MainActivity) getActivity()).DefaultSlideToOpen();
		// The adapter is created here rather than in onCreateView, so loaded rows survive view
		// recreation, for example when returning from the back stack.
		adapter = new FollowersListAdapter(getActivity());
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.followings_followers_fragment, container, false);
		// Must run before listType and RandomUserID are read below and by getPageInfo.
		loadMainInfo();
		requestIsAlive = false;
		errorLayout = (LinearLayout) v.findViewById(R.id.linearLayout_mainPageErrorPage);
		// Tapping the error page hides it and retries the full first-page load.
		errorLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				errorLayout.setVisibility(View.GONE);
				getPageInfo();
			}
		});
		noUsersFound = (RelativeLayout) v.findViewById(R.id.noUserFound);
		errorImage = (ImageView) v.findViewById(R.id.imageError);
		errorText = (CustomTextView) v.findViewById(R.id.errorTitle);
		listViewFooter = View.inflate(getActivity(), R.layout.white_listview_footer, null);
		loadMoreFooter = (ProgressBar) listViewFooter.findViewById(R.id.progressBar_loaddMore);
		addmoreLayout = (FrameLayout) listViewFooter.findViewById(R.id.frameLayout_addmore);
		// The footer retry stays inert until a later page fails.
		addmoreLayout.setEnabled(false);
		addmoreLayout.setClickable(false);
		reload = (ImageView) listViewFooter.findViewById(R.id.progressBar_loader);
		addmoreLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				reload.setVisibility(View.INVISIBLE);
				getMoreInfo();

			}
		});

		MainUserID = CommonUtilities.GetCurrentUserID();

		BackImage = (RelativeLayout) v.findViewById(R.id.UsersList_BackLayout);
		loader = (ProgressBar) v.findViewById(R.id.progressBar_loader_follow);
		BackImage.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				getActivity().getSupportFragmentManager().popBackStack();
			}
		});

		lv = (ListView) v.findViewById(R.id.followings_followers_list_ID);
		ActionText = (TextView) v.findViewById(R.id.UsersList_TextViewAction);
		adapter.MainUserID = MainUserID;
		// The footer is added before setAdapter, which older ListView versions require.
		lv.addFooterView(listViewFooter);
		// Restores footer state from flags that outlive the view when it is rebuilt.
		if (noMoreposts)
			addmoreLayout.setVisibility(View.GONE);
		if (reloadIsPressed) {
			reload.setVisibility(View.VISIBLE);
			addmoreLayout.setEnabled(true);
			addmoreLayout.setClickable(true);
		}

		lv.setAdapter(adapter);
		lv.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {

				// Example: with 30 rows and the last visible position at 12, 12 is not 29, so the
				// flag is set. With 5 rows all on screen it stays false.
				if (isScrolled == false) {
					int last = lv.getLastVisiblePosition();

					if (last != (lv.getCount() - 1)) {
						isScrolled = true;
					}
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

				// All five must hold: more pages exist, the last row (the footer) is visible, a
				// first page has set the cursor, the user has scrolled, and no failed page is
				// waiting for retry.
				if ((noMoreposts == false) && (lv.getLastVisiblePosition() == totalItemCount - 1) && (_LastID != -1)
						&& (isScrolled == true) && (reloadIsPressed == false)) {

					if (requestIsAlive == false) {
						requestIsAlive = true;

						getMoreInfo();

					}
				}
			}
		});

		// Any list type other than Followers gets the followings title.
		if (listType == Constants.UserListType.Followers) {
			ActionText.setText(getActivity().getResources().getString(R.string.followers_));
		} else {
			ActionText.setText(getActivity().getResources().getString(R.string.followings_));
		}

		// Only the first view creation loads data; a rebuilt view reuses the rows kept in the
		// adapter.
		if (isVirgin) {
			isVirgin = false;
			getPageInfo();
		}
		return v;
	}

	/**
	 * Unlike getPageInfo, this dispatches without a connectivity check.
	 */
	private void getMoreInfo() {
		if (listType == Constants.UserListType.Followers)
			this.GetFollowersFoUser();
		if (listType == Constants.UserListType.Followings)
			this.GetFollowingsFoUser();
	}

	public void getPageInfo() {
		// Without a connection, no request is sent and the full-screen error page is shown
		// instead.
		if (CommonUtilities.isNetworkAvailable(getActivity())) {
			if (listType == Constants.UserListType.Followers)
				this.GetFollowersFoUser();
			if (listType == Constants.UserListType.Followings)
				this.GetFollowingsFoUser();
		} else {
			handleError("Error connecting to the server, please check yout internet connection and try again.",
					R.drawable.internet_connection_erro);
		}
	}

	/**
	 * Resets isVirgin so the next onCreateView starts a fresh first load. The error layout is
	 * brought to the front so it covers the list.
	 */
	public void handleError(String errorTitle, int imageName) {
		isVirgin = true;
		errorImage.setImageResource(imageName);
		errorText.setText(errorTitle);
		loader.setVisibility(View.GONE);
		errorLayout.bringToFront();
		errorLayout.setVisibility(View.VISIBLE);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public void onResume() {
		super.onResume();
		((MainActivity) getActivity()).StopSlideToOpen();
		// The handler stores a copy of every result in lastMessage before it checks for a view. A
		// result that arrived while no view existed is replayed here through a new handler for the
		// stored action.
		if (lastMessage != null) {
			UserPeopleHandler handler = new UserPeopleHandler(this, lastAction);
			handler.sendMessage(lastMessage);
		}
		// Shows the loader again if a request started before the pause has not answered yet.
		if (isRequesting)
			loader.setVisibility(View.VISIBLE);

	}

	@Override
	public void onTagClicked(final String hashTag) {
	}

	/**
	 * Uses the signed-in user's ID instead of RandomUserID and does not set isRequesting, unlike
	 * the ...FoUser variants.
	 */
	public void GetFollowers() {
		if (firstTime) {
			loader.setVisibility(View.VISIBLE);
		} else {
			loadMoreFooter.setVisibility(View.VISIBLE);
			reloadIsPressed = false;
			addmoreLayout.setEnabled(false);
			addmoreLayout.setClickable(false);
		}
		// The handler's action constant selects which branch of handleMessage processes the reply.
		UserPeopleHandler handler = new UserPeopleHandler(this, UserPeopleHandler.GETFOLLOWERS);
		UserIDWithExtraRequestObject request = new UserIDWithExtraRequestObject();
		request.UserID = CommonUtilities.GetCurrentUserID();
		request.LastID = _LastID;
		UserManager.sharedInstance().GetFollowers(request, handler);

	}

	public void GetFollowings() {
		if (firstTime) {
			loader.setVisibility(View.VISIBLE);
		} else {
			loadMoreFooter.setVisibility(View.VISIBLE);
			reloadIsPressed = false;
			addmoreLayout.setEnabled(false);
			addmoreLayout.setClickable(false);
		}
		UserPeopleHandler handler = new UserPeopleHandler(this, UserPeopleHandler.GETFOLLOWINGS);
		UserIDWithExtraRequestObject request = new UserIDWithExtraRequestObject();
		request.UserID = CommonUtilities.GetCurrentUserID();
		request.LastID = _LastID;
		UserManager.sharedInstance().GetFollowings(request, handler);
	}

	/**
	 * Requests the next page of followings for RandomUserID, starting after _LastID.
	 */
	public void GetFollowingsFoUser() {
		if (firstTime) {
			loader.setVisibility(View.VISIBLE);
		} else {
			loadMoreFooter.setVisibility(View.VISIBLE);
			reloadIsPressed = false;
			addmoreLayout.setEnabled(false);
			addmoreLayout.setClickable(false);
		}
		UserPeopleHandler handler = new UserPeopleHandler(this, UserPeopleHandler.GETFOLLOWINGS);
		UserIDWithExtraRequestObject request = new UserIDWithExtraRequestObject();
		request.UserID = RandomUserID;
		request.LastID = _LastID;
		// Set before the call so onResume can show the loader if the fragment pauses mid-request.
		// The handler clears it.
		isRequesting = true;
		UserManager.sharedInstance().GetFollowings(request, handler);
	}

	/**
	 * Mirrors GetFollowingsFoUser but asks for followers and tags the handler with GETFOLLOWERS.
	 */
	public void GetFollowersFoUser() {
		if (firstTime) {
			loader.setVisibility(View.VISIBLE);
		} else {
			loadMoreFooter.setVisibility(View.VISIBLE);
			reloadIsPressed = false;
			addmoreLayout.setEnabled(false);
			addmoreLayout.setClickable(false);
		}
		UserPeopleHandler handler = new UserPeopleHandler(this, UserPeopleHandler.GETFOLLOWERS);
		UserIDWithExtraRequestObject request = new UserIDWithExtraRequestObject();
		request.UserID = RandomUserID;
		request.LastID = _LastID;
		isRequesting = true;
		UserManager.sharedInstance().GetFollowers(request, handler);

	}

	/**
	 * Static, and it holds the fragment only through a WeakReference, so a pending reply does not
	 * keep a destroyed fragment alive.
	 */
	public static class UserPeopleHandler extends Handler {
		private final WeakReference<FollowersFragment> fragmantRef;
		public static final int GETFOLLOWINGS = 1;
		public static final int GETFOLLOWERS = 2;
		private int action;

		public UserPeopleHandler(FollowersFragment _fragment, int _action) {
			fragmantRef = new WeakReference<>(_fragment);
			this.action = _action;
		}

		@Override
		public void handleMessage(Message msg) {
			FollowersFragment activity = fragmantRef.get();
			if (activity != null) {
				// A copy is kept because the Looper recycles the original message once
				// handleMessage returns.
				activity.lastMessage = Message.obtain(msg);
				activity.lastAction = action;
				activity.isRequesting = false;
			}
			// Without a view, the stored message stays in lastMessage for onResume to replay.
			if (activity == null || activity.getView() == null) {
				return;
			}

			// The message is handled now, so it is cleared to avoid a second replay.
			activity.lastMessage = null;
			switch (action) {
			case UserPeopleHandler.GETFOLLOWINGS:
				// A what of 0 means msg.obj holds a server response; any other value is handled as
				// a connection failure.
				if (msg.what == 0) {
					int lastID = 0;
					GetListOfUsersResponseObject response = (GetListOfUsersResponseObject) msg.obj;
					if (response.RequestStatus == 200) {
						if (response.ListOfUsers != null && !response.ListOfUsers.isEmpty()) {
							// The last user's UserID becomes the next cursor; an empty or null
							// list leaves it at 0.
							lastID = response.ListOfUsers.get(response.ListOfUsers.size() - 1).UserID;
						}
						activity.loadFollowings(response, lastID);

					} else if (response.RequestStatus == 500) {
						if (activity.firstTime) {
							// handle server error
							activity.loader.setVisibility(View.GONE);
							activity.handleError("Oops, something went wrong. Please try again.",
									R.drawable.sad_face_bucket);
						} else {
							activity.addmoreLayout.setEnabled(true);
							activity.addmoreLayout.setClickable(true);
							activity.reloadIsPressed = true;
							activity.loadMoreFooter.setVisibility(View.GONE);
							activity.reload.setVisibility(View.VISIBLE);
						}

					} else {
						// Other statuses show the server's ErrorDescription in a dialog. A first
						// load also resets isVirgin so a rebuilt view retries.
						if (activity.firstTime) {
							// handle server error
							activity.isVirgin = true;
							activity.loader.setVisibility(View.GONE);
							CommonUtilities.showDialog(response.ErrorDescription,
									activity.getActivity().getSupportFragmentManager());
						} else {
							activity.addmoreLayout.setEnabled(true);
							activity.addmoreLayout.setClickable(true);
							activity.reloadIsPressed = true;
							activity.loadMoreFooter.setVisibility(View.GONE);
							activity.reload.setVisibility(View.VISIBLE);
							CommonUtilities.showDialog(response.ErrorDescription,
									activity.getActivity().getSupportFragmentManager());
						}

					}

				} else {
					// handle internet error
					if (activity.firstTime) {
						activity.handleError(
								"Error connecting to the server, please check yout internet connection and try again.",
								R.drawable.sad_face_bucket);
					} else {
						activity.loader.setVisibility(View.GONE);
						activity.addmoreLayout.setEnabled(true);
						activity.addmoreLayout.setClickable(true);
						activity.reloadIsPressed = true;
						activity.loadMoreFooter.setVisibility(View.GONE);
						activity.reload.setVisibility(View.VISIBLE);
					}
				}
				break;
			// Same flow as GETFOLLOWINGS, except a failed first load with a status other than 200
			// or 500 leaves isVirgin unchanged.
			case UserPeopleHandler.GETFOLLOWERS:
				if (msg.what == 0) {
					int lastIDFollowers = 0;
					GetListOfUsersResponseObject response = (GetListOfUsersResponseObject) msg.obj;
					if (response.RequestStatus == 200) {
						if (response.ListOfUsers != null && !response.ListOfUsers.isEmpty()) {
							lastIDFollowers = response.ListOfUsers.get(response.ListOfUsers.size() - 1).UserID;
						}
						activity.loadFollowers(response, lastIDFollowers);

					} else if (response.RequestStatus == 500) {
						if (activity.firstTime) {
							// handle server error
							activity.handleError("Oops, something went wrong. Please try again.",
									R.drawable.sad_face_bucket);
						} else {
							activity.loader.setVisibility(View.GONE);
							activity.addmoreLayout.setEnabled(true);
							activity.addmoreLayout.setClickable(true);
							activity.reloadIsPressed = true;
							activity.loadMoreFooter.setVisibility(View.GONE);
							activity.reload.setVisibility(View.VISIBLE);
						}

					} else {
						if (activity.firstTime) {
							activity.loader.setVisibility(View.GONE);
							CommonUtilities.showDialog(response.ErrorDescription,
									activity.getActivity().getSupportFragmentManager());
						} else {
							activity.addmoreLayout.setEnabled(true);
							activity.addmoreLayout.setClickable(true);
							activity.reloadIsPressed = true;
							activity.loadMoreFooter.setVisibility(View.GONE);
							activity.reload.setVisibility(View.VISIBLE);
							CommonUtilities.showDialog(response.ErrorDescription,
									activity.getActivity().getSupportFragmentManager());
						}

					}

				} else {
					// handle internet error
					if (activity.firstTime) {
						activity.handleError(
								"Error connecting to the server, please check yout internet connection and try again.",
								R.drawable.sad_face_bucket);
					} else {
						activity.loader.setVisibility(View.GONE);
						activity.addmoreLayout.setEnabled(true);
						activity.addmoreLayout.setClickable(true);
						activity.reloadIsPressed = true;
						activity.loadMoreFooter.setVisibility(View.GONE);
						activity.reload.setVisibility(View.VISIBLE);
					}
				}
				break;
			default:
				break;

			}
		}
	}

	/**
	 * Appends a page of followings. An empty page means the list has ended on later loads, or
	 * shows the no-users view on the first load.
	 */
	public void loadFollowings(GetListOfUsersResponseObject object, int lastfollowingsID) {

		if (object.ListOfUsers != null && !object.ListOfUsers.isEmpty()) {

			// A cursor of 0 leaves _LastID unchanged, so the next request repeats the previous
			// cursor.
			if (lastfollowingsID != 0)
				_LastID = lastfollowingsID;

			if (firstTime) {
				loader.setVisibility(View.GONE);
			} else {
				// Paging resumes only after a later page succeeds.
				requestIsAlive = false;
				addmoreLayout.setVisibility(View.VISIBLE);
			}

			for (int i = 0; i < object.ListOfUsers.size(); i++) {
				adapter.add(object.ListOfUsers.get(i));
			}
			adapter.notifyDataSetChanged();

			// Cleared only after rows were added, so an empty first page keeps the next response
			// on the first-load paths.
			firstTime = false;

		} else {
			// Example: the third page returns 0 users, firstTime is false, so the footer hides and
			// noMoreposts stops further scroll paging.
			if (!firstTime) {
				addmoreLayout.setVisibility(View.GONE);
				noMoreposts = true;
			} else {
				loader.setVisibility(View.GONE);
				noUsersFound.bringToFront();
				noUsersFound.setVisibility(View.VISIBLE);
			}
		}
	}

	/**
	 * Same as loadFollowings, applied to a page of followers.
	 */
	public void loadFollowers(GetListOfUsersResponseObject object, int lastfollowers) {

		if (object.ListOfUsers != null && !object.ListOfUsers.isEmpty()) {
			if (lastfollowers != 0)
				_LastID = lastfollowers;
			if (firstTime) {
				loader.setVisibility(View.GONE);
			} else {
				requestIsAlive = false;
				addmoreLayout.setVisibility(View.VISIBLE);
			}

			for (int i = 0; i < object.ListOfUsers.size(); i++) {
				adapter.add(object.ListOfUsers.get(i));
			}

			adapter.notifyDataSetChanged();

			firstTime = false;

		} else {
			if (!firstTime) {
				addmoreLayout.setVisibility(View.GONE);
				noMoreposts = true;
			} else {
				loader.setVisibility(View.GONE);
				noUsersFound.bringToFront();
				noUsersFound.setVisibility(View.VISIBLE);
			}
		}
	}

	/**
	 * Requires arguments to be set, as newInstancefollowersFramgment does. An fkType of 0 selects
	 * followers, and any other value selects followings.
	 */
	public void loadMainInfo() {

		if (getArguments().getInt("fkType", 0) == 0)
			listType = Constants.UserListType.Followers;
		else
			listType = Constants.UserListType.Followings;
		RandomUserID = getArguments().getInt("fkUSERID", 0);

	}

	/**
	 * The only shown way to build this fragment with the arguments that loadMainInfo reads.
	 */
	public static FollowersFragment newInstancefollowersFramgment(Constants.UserListType _type, int _UserID) {
		FollowersFragment myFragment = new FollowersFragment();
		Bundle args = new Bundle();
		if (_type == Constants.UserListType.Followers)
			args.putInt("fkType", 0);
		else
			args.putInt("fkType", 1);

		args.putInt("fkUSERID", _UserID);
		// The second put replaces the first, so the stored value is false.
		args.putBoolean("fkSlidingMenuToggle", true);
		args.putBoolean("fkSlidingMenuToggle", false);
		myFragment.setArguments(args);
		return myFragment;
	}

	/**
	 * Reacts only to "FollowAction", updating the follow state for the given user ID in the
	 * adapter. Other registered actions fall through with no effect.
	 */
	BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			// The action is compared against the literal string; a null action would throw here.
			if (intent.getAction().equals("FollowAction")) {
				int userID = intent.getIntExtra("kUserId", 0);
				boolean isFollow = intent.getBooleanExtra("kIsFollow", false);
				adapter.changeFollow(userID, isFollow);
			}
		}
	};
}
