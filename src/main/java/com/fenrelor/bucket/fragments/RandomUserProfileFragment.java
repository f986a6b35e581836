/*
 * Shows another user's profile as one list: two header views hold the profile info, counts, follow
 * button and shortcut buttons, and the rows are that user's updates held in a NewsFeedAdapter.
 * onCreateView reads the user id from the arguments and, unless the info already arrived, sends a
 * user-info request and a first feed request through UserManager. Each request gets a
 * RandomUserHandler tagged with an action code, which routes the reply to one of the fragment's
 * methods. Paging sends lastID and fromDate taken from the last item of the previous page, and
 * scrolling to the end fetches the next page. Broadcast actions keep like, comment and follow
 * counts in step with other screens, and replies that arrive while the view is gone are parked in
 * handlerHashMAp and replayed in onResume.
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
import android.widget.Button;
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
import com.fenrelor.bucket.map.MapActivity;
import com.fenrelor.bucket.requestmodel.UserIDRequestObject;
import com.fenrelor.bucket.requestmodel.UserUpdateRequestObject;
import com.fenrelor.bucket.responsemodel.BaseResponseObject;
import com.fenrelor.bucket.responsemodel.BoolResponseObject;
import com.fenrelor.bucket.responsemodel.CommunityUpdateResponseItem;
import com.fenrelor.bucket.responsemodel.CommunityUpdateResponseObject;
import com.fenrelor.bucket.responsemodel.GetUserProfileResponseObject;
import com.fenrelor.bucket.utilities.CommonUtilities;
import com.fenrelor.bucket.utilities.Constants;
import com.fenrelor.bucket.utilities.CustomTextView;
import com.fenrelor.bucket.utilities.NewsFeedAdapter;
import com.fenrelor.bucket.utilities.RoundedTransformationWithBorder;
import com.fenrelor.bucket.utilities.dialogs.ConfirmationDialog;
import com.fenrelor.bucket.utilities.dialogs.CustomProgressDialog;
import com.fenrelor.bucket.utilities.dialogs.DoubleOptionsDialog;
import com.fenrelor.bucket.utilities.dialogs.InfoDialog;
import com.squareup.picasso.Picasso;

import java.lang.ref.WeakReference;
import java.util.List;
import java.util.Map;

public class RandomUserProfileFragment extends BaseFragment
{

	public TextView userName , followingsNumber , followersNumber ;
	private Button FollowButton;
	/**
	 * Read from the "fkUSERID" argument (0 when absent); sent in every request and used to filter
	 * incoming FollowAction broadcasts.
	 */
	public int UserID ;
	private ImageView coverImageView , profilepic;
	/**
	 * 50dp converted to pixels, handed to the adapter together with the screen width.
	 */
	private int PixelProfilePic ;
	/**
	 * 90dp in pixels; the width and height asked for when building the header profile picture URL.
	 */
	private int profilePicSizPix;
	/**
	 * Kept after loadInfo so a recreated view can reload the picture without asking the server
	 * again.
	 */
	private String ProfilePicUrl ;
	private int screenPixelWidth  ;
	private ListView mainListView;
	private LinearLayout errorLayout;
	private LinearLayout secondErroLayout;
	private CustomProgressDialog load;

	/**
	 * BucketID of the last loaded row, or -1 until the first page arrives; scroll paging does not
	 * start while it is -1.
	 */
	public int lastID = -1; 
	/**
	 * ModificationDate of the last loaded row, sent as FromDate with both the first-page and the
	 * load-more requests.
	 */
	public String fromDate = "";

	private NewsFeedAdapter dataAdapter;
	public View listViewfooter;

	private FrameLayout addmoreLayout , editUser;

	private ProgressBar loadMoreFooter , Loader;

	private ImageView footerReloadIcon; 

	/**
	 * Marker row with isLoading set to 1, put alone in the adapter when the first feed request
	 * fails to reach the server.
	 */
	private CommunityUpdateResponseItem errorItem;

	//scroling values
	private boolean isScrolled = false;
	/**
	 * Follow state as shown on the button; it is flipped before the follow request is sent and
	 * flipped back if the request fails.
	 */
	private boolean isFollowing;
	/**
	 * Set once a page comes back empty; it stops scroll paging and, because the field outlives the
	 * view, keeps the footer hidden when the view is rebuilt.
	 */
	private boolean noMoreposts= false;
	/**
	 * Whether the current user has blocked this user; it decides the text of option one in
	 * blockUSerDialog and whether that option asks for confirmation.
	 */
	private boolean isblocked;
	/**
	 * Set from the profile reply; when true the follow button is hidden.
	 */
	private boolean hasBlockedMe;
	/**
	 * Set before a scroll-triggered load-more so repeated onScroll calls do not send the same page
	 * twice; cleared by loadMoreNewsFeed and at the start of onCreateView.
	 */
	private boolean requestIsAlive;

	private LinearLayout invisible_menu;

	/**
	 * True after a load-more fails; it shows the footer reload icon and blocks scroll paging until
	 * the footer is tapped.
	 */
	private boolean reloadIconIsVisible = false;
	private String randomUserdisplayName;
	/**
	 * Follower count kept locally; follow taps change it by one before the server answers.
	 */
	private int NumberOfFollowers;
	private View mainListViewHeader , mainListViewSecondHeader;
	private RoundedTransformationWithBorder roundedTransformation;
	private CustomTextView errorText , userFullName , secondErrorTitle , blockedUser;
	private RelativeLayout Tags , mapLayout, bucketlist  , mainView , invisibleTagButton , invisibleBucketListButton , invisibleMapButton , backLayout;

	public int mLastFirstVisibleItem;
	/**
	 * Once true, onCreateView restores the header from fields instead of sending the requests
	 * again.
	 */
	private boolean infoRequestArrived = false;
	/**
	 * Written on the main thread and polled by the background loop in loadInfoWhenFeedsArrive;
	 * volatile makes the write visible to that loop.
	 */
	private volatile boolean feedsRequestArrived = false;

	/**
	 * Placeholder row with isLoading set to 0, shown while the first page is being fetched.
	 */
	private CommunityUpdateResponseItem loadingItem;
	private DoubleOptionsDialog blockUSerDialog;
	private ConfirmationDialog blockUserConfirmationDialog;
	private InfoDialog infoDialog;


	/**
	 * The adapter lives as long as the fragment instance, so feed rows outlive a destroyed view
	 * and reappear when it is rebuilt.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		dataAdapter = new NewsFeedAdapter(this.getActivity());
		super.onCreate(savedInstanceState);
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState)
	{

		View v = inflater.inflate(R.layout.activity_random_user, container, false);

		// Clears any load-more flag left from an earlier view so paging can start again.
		requestIsAlive = false;

		// Must run first: every request and listener below uses UserID and randomUserdisplayName.
		lodInfoFromActivity();

		invisible_menu = (LinearLayout) v.findViewById(R.id.HorizontalView_Invisible);

		// Option one's text is replaced by checkIfBlocked once the block state is known.
		blockUSerDialog = new DoubleOptionsDialog(getActivity().getResources().getString(R.string.unblock_user),
				getActivity().getResources().getString(R.string.report_user));

		invisibleBucketListButton =(RelativeLayout) v.findViewById(R.id.BucketListLayout_Invisible); 
		invisibleBucketListButton.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				bucketListPressed();
			}
		});

		invisibleMapButton = (RelativeLayout) v.findViewById(R.id.Layout_Map_Invisible);
		invisibleMapButton.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				mapPressed();
			}
		});

		invisibleTagButton = (RelativeLayout) v.findViewById(R.id.Layout_Tags_Invisible);
		invisibleTagButton.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				tagPressed();
			}
		});

		backLayout = (RelativeLayout) v.findViewById(R.id.UsersList_BackLayout);
		backLayout.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				getActivity().getSupportFragmentManager().popBackStack();
			}
		});
		load = new CustomProgressDialog(getActivity().getResources().getString(R.string.loading), getActivity());
		
		blockUserConfirmationDialog = new ConfirmationDialog(getActivity().getResources().getString(R.string.block_confirmation),
				getActivity().getResources().getString(R.string.no), getActivity().getResources().getString(R.string.sure));

		// Shown only before blocking; confirming sends the BlockUser request with a progress
		// dialog up until the reply.
		blockUserConfirmationDialog.setOnActionClickListener(new ConfirmationDialog.OnActionClickListener() {
			
			public void onDismiss() {
			
			}

			public void onActionClicked() {
				load.ShowDialog();
				UserIDRequestObject object = new UserIDRequestObject();
				object.UserID = UserID;
				RandomUserHandler handler = new RandomUserHandler(RandomUserProfileFragment.this, RandomUserHandler.BLOCK_USER);
				UserManager.sharedInstance().BlockUser(object, handler);
			}
		});
		
		// Option two reports the user; option one blocks or unblocks.
		blockUSerDialog.onOptionsClicked = new DoubleOptionsDialog.OnOptionsClickedListener() {
			public void onOptionTwoClicked() {
				
				load.ShowDialog();
				
				UserIDRequestObject object = new UserIDRequestObject();
				object.UserID = UserID;
				RandomUserHandler handler = new RandomUserHandler(RandomUserProfileFragment.this, RandomUserHandler.REPORT_USER);
				UserManager.sharedInstance().ReportUser(object, handler);
			}
			
			public void onOptionOneClicked() {
				
				// Unblocking goes straight to the same BlockUser request without confirmation;
				// handleBlockRequest takes the resulting state from the reply's BoolValue.
				if(isblocked)
				{
					load.ShowDialog();
					UserIDRequestObject object = new UserIDRequestObject();
					object.UserID = UserID;
					RandomUserHandler handler = new RandomUserHandler(RandomUserProfileFragment.this, RandomUserHandler.BLOCK_USER);
					UserManager.sharedInstance().BlockUser(object, handler);

				}
				else
				{
					blockUserConfirmationDialog.show(getActivity().getSupportFragmentManager(), null);
				}
			}
		};
		
		infoDialog =  new InfoDialog();

		errorLayout = (LinearLayout) v.findViewById(R.id.linearLayout_mainPageErrorPage);
		// Tapping the full-page error hides it and sends both the info and first-feed requests
		// again.
		errorLayout.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				errorLayout.setVisibility(View.GONE);
				GetAllPageInfo();
			}
		});

		errorText = (CustomTextView) v.findViewById(R.id.errorTitle);

		screenPixelWidth = CommonUtilities.getScreenWidth(getActivity());

		roundedTransformation = new RoundedTransformationWithBorder(321, 2, getResources().getColor(R.color.gray));

		PixelProfilePic = CommonUtilities.dpToPx(50, getActivity());

		profilePicSizPix = CommonUtilities.dpToPx(90, getActivity());

		listViewfooter = View.inflate(getActivity(),R.layout.newsfeed_listview_footer, null);

		addmoreLayout = (FrameLayout) listViewfooter.findViewById(R.id.frameLayout_addmore);

		// The footer stays disabled until a load-more fails; handleServerError enables it so a tap
		// can retry.
		addmoreLayout.setEnabled(false);
		addmoreLayout.setClickable(false);

		// Retrying clears the reload state first so scroll paging is allowed again after this
		// request.
		addmoreLayout.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				addmoreLayout.setEnabled(false);
				addmoreLayout.setClickable(false);
				footerReloadIcon.setVisibility(View.GONE);
				reloadIconIsVisible = false;
				GetMoreUserNewsFeed();
			}
		});

		loadMoreFooter = (ProgressBar) listViewfooter.findViewById(R.id.progressBar_loaddMore);


		footerReloadIcon = (ImageView) listViewfooter.findViewById(R.id.progressBar_loader);

		loadingItem = new CommunityUpdateResponseItem();
		loadingItem.isLoading = 0;

		dataAdapter.setPixelSize(PixelProfilePic, screenPixelWidth);

		// Called from the adapter's error row: the list is reset to the single loading row and
		// only the first-page feed request is sent again.
		dataAdapter.onErrorListener = new NewsFeedAdapter.OnErrorListener() {
			
			public void onErrorClicked() {
				
				if(!dataAdapter.isEmpty())
				{
					dataAdapter.clear();
				}
				dataAdapter.add(loadingItem);
				dataAdapter.notifyDataSetChanged();
				addmoreLayout.setVisibility(View.VISIBLE);
				GetUptadeForUser();
			}
		};


		mainListView = (ListView) v.findViewById(R.id.listView_randomProfile);

		editUser = (FrameLayout) v.findViewById(R.id.frameLayout_editUSer);

		editUser.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				blockUSerDialog.show(getActivity().getSupportFragmentManager(), null);
			}
		});

		// Headers are inflated once per fragment instance and kept in fields, so texts and images
		// set earlier stay on them when the view is recreated.
		if(mainListViewHeader == null)
		{
			mainListViewHeader = View.inflate(getActivity(), R.layout.activity_random_user_listview_header, null);
		}

		if(mainListViewSecondHeader == null)
		{
			mainListViewSecondHeader = View.inflate(getActivity(), R.layout.random_user_profile_second_header, null);
		}

		userFullName = (CustomTextView) mainListViewHeader.findViewById(R.id.textView_fullName);
		secondErrorTitle = (CustomTextView) mainListViewHeader.findViewById(R.id.errorTitle);
		blockedUser = (CustomTextView) mainListViewHeader.findViewById(R.id.textView_BlockedUser);

		secondErroLayout = (LinearLayout) mainListViewHeader.findViewById(R.id.relativeLayout_errorPage);

		// Retries only the user-info request; the feed part of the page is left as it is.
		secondErroLayout.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				secondErroLayout.setVisibility(View.GONE);
				Loader.setVisibility(View.VISIBLE);
				GetUserInfo();
			}
		});

		Tags = (RelativeLayout) mainListViewSecondHeader.findViewById(R.id.RandomUserProfile_Layout_Tags_Invisible);
		Tags.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				tagPressed();
			}
		});

		mapLayout = (RelativeLayout) mainListViewSecondHeader.findViewById(R.id.RandomUserProfile_Layout_Map_Invisible);
		mapLayout.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				mapPressed();
			}
		});

		bucketlist = (RelativeLayout) mainListViewSecondHeader.findViewById(R.id.RandomUserProfile_BucketListLayout_Invisible);
		bucketlist.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				bucketListPressed();
			}
		});

		Loader = (ProgressBar) mainListViewHeader.findViewById(R.id.progressBar_loaderRandomProfile);

		mainView = (RelativeLayout) mainListViewHeader.findViewById(R.id.RelativeLayout_RandomProfile);

		followingsNumber = (TextView) mainListViewHeader.findViewById(R.id.RandomUserProfile_NumberOfFollowings);

		followersNumber = (TextView) mainListViewHeader.findViewById(R.id.textView_numberOfFollowers);

		userName = (TextView) mainListViewHeader.findViewById(R.id.textView_DisplayName);

		errorItem = new CommunityUpdateResponseItem();
		errorItem.isLoading = 1;

		// Opens the followers list of this profile's user in the main layout.
		LinearLayout FollowersLayout = (LinearLayout) mainListViewHeader.findViewById(R.id.linearLayout_followersLayout);
		FollowersLayout.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v)
			{
				MainActivity main = (MainActivity) getActivity();
				FollowersFragment fr = FollowersFragment.newInstancefollowersFramgment(Constants.UserListType.Followers, UserID);
				main.replaceLayout(fr);

			}
		});

		LinearLayout Followinglayout = (LinearLayout) mainListViewHeader.findViewById(R.id.linearLayout_followingLayout);
		Followinglayout.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v)
			{

				MainActivity main = (MainActivity) getActivity();
				FollowersFragment fr = FollowersFragment.newInstancefollowersFramgment(Constants.UserListType.Followings, UserID);
				main.replaceLayout(fr);
			}
		});

		FollowButton = (Button) mainListViewHeader.findViewById(R.id.button_followUnfollowButton);

		// Only sets a default tag the first time; loadInfo later sets the tag to the follow or
		// following text.
		if(FollowButton.getTag()==null)
		{
			FollowButton.setTag("following");
		}

		// The button and count change first, then the request goes out; on any failure the handler
		// calls switchFollowButton again to undo it.
		FollowButton.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v)
			{
				switchFollowButton();
				FollowUnfollow();
			}
		});

		profilepic = (ImageView) mainListViewHeader.findViewById(R.id.imageView_ProfilePic);

		// Header order matters: position 0 is the profile header and position 1 the shortcut bar,
		// so firstVisibleItem > 0 means the profile header has scrolled off.
		mainListView.addHeaderView(mainListViewHeader);

		mainListView.addHeaderView(mainListViewSecondHeader);

		mainListView.addFooterView(listViewfooter);

		// Restores footer state kept from an earlier view: hidden when there are no more posts,
		// tappable when a load-more had failed.
		if(noMoreposts)
		{
			addmoreLayout.setVisibility(View.GONE);
		}

		if(reloadIconIsVisible)
		{
			footerReloadIcon.setVisibility(View.VISIBLE);
			addmoreLayout.setEnabled(true);
			addmoreLayout.setClickable(true);
		}
		
		coverImageView = (ImageView) v.findViewById(R.id.imageView_coverPic);

		mainListView.setAdapter(dataAdapter);
		mainListView.setOnScrollListener(new AbsListView.OnScrollListener() {

			public void onScrollStateChanged(AbsListView view, int scrollState) {

				// isScrolled turns true once the content is taller than the list: either the last
				// item is not on screen or its bottom goes past the list's bottom. While the whole
				// list fits on screen it stays false, so paging is not triggered automatically.
				if(!isScrolled)
				{
					int lastScreenPosition = mainListView.getLastVisiblePosition();
					if(lastScreenPosition!= mainListView.getCount()-1 || mainListView.getChildAt(lastScreenPosition - mainListView.getFirstVisiblePosition()).getBottom() > mainListView.getHeight())
					{
						isScrolled = true;
					}
				}

			}

			public void onScroll(AbsListView view, int firstVisibleItem,
					final int visibleItemCount, int totalItemCount) {

				
				// The floating copy of the shortcut bar is shown once the profile header leaves
				// the screen and hidden when it is back; the hide waits until items are laid out.
				if(firstVisibleItem > 0)
				{
					if(visibleItemCount!=0)
					{
						invisible_menu.bringToFront();
					}
					
					invisible_menu.setVisibility(View.VISIBLE);
				}
				else
				{
					if(visibleItemCount!=0)
					{
						invisible_menu.setVisibility(View.GONE);
					}
				}

				
				// totalItemCount includes both headers and the footer; with 10 rows the total is
				// 13 and paging fires when the last visible position is 12, the footer.
				if(!noMoreposts && mainListView.getLastVisiblePosition() == totalItemCount-1 && 
						lastID != -1 && isScrolled)
				{
					if(!reloadIconIsVisible && !requestIsAlive)
					{
						requestIsAlive = true;
						GetMoreUserNewsFeed();
					}
				}

			}
		});


		// A view rebuilt after the info arrived is filled from saved fields; otherwise both
		// requests are sent.
		if(dataAdapter!= null && infoRequestArrived)
		{
			if(ProfilePicUrl!=null && ProfilePicUrl.length() > 0)
			{
				Picasso.with(getActivity())
				.load(CommonUtilities.getExactUrlForImageName(ProfilePicUrl, 0, profilePicSizPix, profilePicSizPix))
				.placeholder(R.drawable.place_holder_bucket).transform(roundedTransformation).fit().into(profilepic);
			}
			
			checkIfBlocked();
			
			editUser.setVisibility(View.VISIBLE);

			if(hasBlockedMe)
			{
				FollowButton.setVisibility(View.GONE);
			}

		}
		else
		{
			GetAllPageInfo();
		}

		return v;
	}

	/**
	 * Callers must update NumberOfFollowers before calling, because the follower count text is
	 * rewritten from it in both branches.
	 */
	private void setFollow(boolean isFollow)
	{
		isFollowing = isFollow;
		if(isFollowing)
		{
			followersNumber.setText(CommonUtilities.getNumberRepresentation(NumberOfFollowers));
			FollowButton.setBackgroundResource(R.drawable.followingfollower_background_blue);

			FollowButton.setText(getActivity().getResources().getString(R.string.following));

			FollowButton.setTextColor(getResources().getColor(R.color.white));
		}
		else
		{
			followersNumber.setText(CommonUtilities.getNumberRepresentation(NumberOfFollowers));
			FollowButton.setBackgroundResource(R.drawable.followingfollower_background);

			FollowButton.setText(getActivity().getResources().getString(R.string.follow));

			FollowButton.setTextColor(getResources().getColor(R.color.theblue));
		}
	}
	/**
	 * Example: following with 10 followers becomes 9 followers and the follow style; calling it a
	 * second time restores 10 and following, which is how failed requests are undone.
	 */
	private void switchFollowButton()
	{
		if(isFollowing)
		{
			NumberOfFollowers--;
		}
		else
		{
			NumberOfFollowers++;
		}


		setFollow(!isFollowing);

	}
	
	private  void tagPressed()
	{
		MainActivity main = (MainActivity)  getActivity();
		RandomUserTagsFragment fg =  newInstanceTagsFramgment(UserID, randomUserdisplayName);
		main.replaceLayout(fg);

	}
	/**
	 * Passes the user id and display name to MapActivity as the "ikRandomUserID" and "UserName"
	 * extras.
	 */
	private void mapPressed()
	{
		Intent intent = new Intent(getActivity(), MapActivity.class);
		intent.putExtra("ikRandomUserID", UserID);
		intent.putExtra("UserName", randomUserdisplayName);
		startActivity(intent);	
	}
	private void bucketListPressed()
	{
		MainActivity main = (MainActivity) getActivity();
		RandomUserBucketlistFragment fg = newInstanceBucketListFramgment(UserID, randomUserdisplayName);
		 main.replaceLayout(fg);
	}
	
	/**
	 * Marks the feed as arrived so the waiting info display can go on, and clears the rows. A
	 * non-200 reply (isUserError true) leaves the list empty; a connection failure (false) shows
	 * the single error row.
	 */
	public void erroBallouta(boolean isUserError)
	{
		feedsRequestArrived = true;
		loadMoreFooter.setVisibility(View.GONE);
		if(!dataAdapter.isEmpty())
		{
			dataAdapter.clear();
		}
		
		if(!isUserError)
		{
			dataAdapter.add(errorItem);
			dataAdapter.notifyDataSetChanged();
		}

	}
	
	/**
	 * Option one always names the action the user can take next: block when not blocked, unblock
	 * when blocked.
	 */
	private void checkIfBlocked()
	{
		if(!isblocked)
		{
			blockUSerDialog.changeOptionOneTextField(getActivity().getResources().getString(R.string.block_user));
		}
		else
		{
			blockUSerDialog.changeOptionOneTextField(getActivity().getResources().getString(R.string.unblock_user));
		}
	}
	
	/**
	 * The position argument is passed to getItemForBucketID, so it is matched as a bucket id; the
	 * count is assigned, not added.
	 */
	public void addNumberOfComment(int position , int numberOfCommentToAdd)
	{
		CommunityUpdateResponseItem item = dataAdapter.getItemForBucketID(position);
		
		if(item != null)
		{
			item.CommentsCount = numberOfCommentToAdd;
			dataAdapter.notifyDataSetChanged();
		}
		
		
	}

	/**
	 * Puts the loading row in an empty list, then sends the info and first-feed requests together;
	 * replies can come back in either order.
	 */
	public void GetAllPageInfo()
	{
		
		if(dataAdapter.getCount()==0)
		{
			dataAdapter.add(loadingItem);
		}

		if(CommonUtilities.isNetworkAvailable(getActivity()))
		{
			GetUserInfo();
			GetUptadeForUser();
		}
		else
		{
			handleMainErro("Error connecting to the server, please check yout internet connection and try again.");
		}
	}

	
	/**
	 * Full-page error: the loader is hidden, rows are cleared, and a null title keeps the text
	 * already shown.
	 */
	public void handleMainErro(String title)
	{
		Loader.setVisibility(View.GONE);
		if(!dataAdapter.isEmpty())
		{
			dataAdapter.clear();
			dataAdapter.notifyDataSetChanged();
		}

		if(title != null)
		{
			errorText.setText(title);
		}

		errorLayout.bringToFront();
		errorLayout.setVisibility(View.VISIBLE);
	}


	/**
	 * First page: LastID is always -1, with the current fromDate.
	 */
	public void GetUptadeForUser()
	{
		RandomUserHandler handler = new RandomUserHandler(this, RandomUserHandler.USER_NEWSFEED);
		UserUpdateRequestObject request = new UserUpdateRequestObject();
		request.UserID = UserID;
		request.FromDate = fromDate;
		request.LastID = -1;
		UserManager.sharedInstance().GetUserUpdate(request, handler);
	}

	/**
	 * Shared by GetUserInfo and FollowUnfollow; each call replaces it with a fresh object.
	 */
	public UserIDRequestObject userIDobject ;


	/**
	 * The same request is sent to follow and to unfollow; the state after a success is the one
	 * already shown by switchFollowButton.
	 */
	public void FollowUnfollow()
	{
		RandomUserHandler handler = new RandomUserHandler(this, RandomUserHandler.USER_FOLLOW_UNFOLLOW);
		userIDobject = new UserIDRequestObject();
		userIDobject.UserID = UserID;

		UserManager.sharedInstance().FollowUnfollow(userIDobject, handler);
	}

	/**
	 * This fragment also registered for FollowAction, so it receives its own broadcast and
	 * reapplies the same state and count; other screens use it to update that user.
	 */
	private void startFollowBroadcast()
	{

		//user id to filter , follow state (boolean) , number of followers

		Intent broadcastIntent = new Intent();
		broadcastIntent.setAction("FollowAction")
		.putExtra("kUserId", UserID)
		.putExtra("kIsFollow", isFollowing)
		.putExtra("NumberOfFollowings", NumberOfFollowers);

		if(getActivity() !=null)
		{
			getActivity().sendBroadcast(broadcastIntent);
		}


	}
	/**
	 * Hides the header content and shows the loader until loadInfo or an error handler runs.
	 */
	public void GetUserInfo()
	{
		mainView.setVisibility(View.INVISIBLE);
		Loader.setVisibility(View.VISIBLE);
		RandomUserHandler handler = new RandomUserHandler(this, RandomUserHandler.USER_INFO);

		userIDobject = new UserIDRequestObject();
		userIDobject.UserID = UserID;

		UserManager.sharedInstance().GetUserInfo(userIDobject, handler);
	}

	/**
	 * Continues from the last loaded row by sending its BucketID and ModificationDate.
	 */
	public void GetMoreUserNewsFeed()
	{	
		loadMoreFooter.setVisibility(View.VISIBLE);
		RandomUserHandler handler = new RandomUserHandler(this, RandomUserHandler.USER_NEWSFEED_LOAD_MORE);
		UserUpdateRequestObject request = new UserUpdateRequestObject();
		request.UserID = UserID;
		request.FromDate = fromDate;
		request.LastID = lastID;
		UserManager.sharedInstance().GetUserUpdate(request, handler);
	}

	
	/**
	 * Fills both headers from the profile reply and makes the header content visible again.
	 */
	public void loadInfo(GetUserProfileResponseObject object)
	{
		
		hasBlockedMe = object.HasBlockedMe;
		
		if(object.IsBlocked)
		{
			blockedUser.setVisibility(View.VISIBLE);
		}
		else
		{
			blockedUser.setVisibility(View.GONE);
		}
		
		isblocked = object.IsBlocked;
		
		checkIfBlocked();

		if(object.FullName != null && object.FullName.length() > 0)
		{
			userFullName.setText(object.FullName);
		}
		else
		{
			userFullName.setVisibility(View.GONE);
		}

		mainView.setVisibility(View.VISIBLE);

		// The URL is kept only when non-empty; null and empty both show the default profile
		// drawable.
		if(object.ProfilePicURL!=null)
		{
			if(object.ProfilePicURL.length() > 0)
			{
				ProfilePicUrl = object.ProfilePicURL;
				Picasso.with(getActivity())
				.load(CommonUtilities.getExactUrlForImageName(object.ProfilePicURL, 0, profilePicSizPix, profilePicSizPix))
				.placeholder(R.drawable.place_holder_bucket).fit().transform(roundedTransformation).fit().into(profilepic);

			}
			else 
			{
				profilepic.setImageResource(R.drawable.empty_profile_randomuserprofile_bucket);
			}
		}
		else 
		{
			
			profilepic.setImageResource(R.drawable.empty_profile_randomuserprofile_bucket);

		}

		if(object.CoverPicURL!=null)
		{
			if(object.CoverPicURL.length() > 0)
			{
				Picasso.with(getActivity()).load(CommonUtilities.getUrlForImageName(object.CoverPicURL,1)).into(coverImageView);
			}
			else 
			{
				coverImageView.setImageResource(android.R.color.transparent);

			}

		}
		else if(object.CoverPicURL==null)
		{
			coverImageView.setImageResource(android.R.color.transparent);
		}

		// Unlike setFollow, this also sets the button tag to the displayed text.
		if (object.IsFollowing == false) 
		{
			isFollowing = false;
			FollowButton.setBackgroundResource(R.drawable.followingfollower_background);

			FollowButton.setText(getActivity().getResources().getString(R.string.follow));

			FollowButton.setTextColor(getResources().getColor(R.color.theblue));
			FollowButton.setTag(getActivity().getResources().getString(R.string.follow));
		}
		else 
		{
			isFollowing=true;

			FollowButton.setBackgroundResource(R.drawable.followingfollower_background_blue);

			FollowButton.setText(getActivity().getResources().getString(R.string.following));

			FollowButton.setTextColor(getResources().getColor(R.color.white));
			FollowButton.setTag(getActivity().getResources().getString(R.string.following));
		}

		NumberOfFollowers = object.FollowersCount;


		followingsNumber.setText(CommonUtilities.getNumberRepresentation(object.FollowingsCount));

		followersNumber.setText(String.format(CommonUtilities.getNumberRepresentation(object.FollowersCount)));
		userName.setText(object.DisplayName);

		// Set here so a later onCreateView reuses the saved state instead of asking the server
		// again.
		infoRequestArrived = true;
		if(object.HasBlockedMe)
		{
			FollowButton.setVisibility(View.GONE);
		}
		
		Loader.setVisibility(View.GONE);
		
		editUser.setVisibility(View.VISIBLE);
	}

	/**
	 * Replaces every row, which also removes the loading placeholder, with the first page.
	 */
	public void loadNewsFeed(List<CommunityUpdateResponseItem> feeds)
	{
		feedsRequestArrived = true;
		dataAdapter.clear();
		dataAdapter.notifyDataSetChanged();
		for (int i = 0; i < feeds.size(); i++)
		{
			dataAdapter.add(feeds.get(i));
		}


		dataAdapter.notifyDataSetChanged();
		loadMoreFooter.setVisibility(View.GONE);

	}

	/**
	 * Info request failures are shown inside the first header, leaving the feed rows in place.
	 */
	public void handlingError(String errorText)
	{
		secondErrorTitle.setText(errorText);
		Loader.setVisibility(View.GONE);
		secondErroLayout.bringToFront();
		secondErroLayout.setVisibility(View.VISIBLE);	

	}

	/**
	 * The first page was empty: the placeholder is removed and paging is turned off for this
	 * fragment instance.
	 */
	public void noPostYet()
	{
		feedsRequestArrived = true;
		noMoreposts = true;
		addmoreLayout.setVisibility(View.GONE);
		loadMoreFooter.setVisibility(View.GONE);

		if(!dataAdapter.isEmpty())
		{
			dataAdapter.clear();
		}

		dataAdapter.notifyDataSetChanged();
	}

	/**
	 * Appends the page after the existing rows and allows the next scroll-triggered request.
	 */
	public void loadMoreNewsFeed(List<CommunityUpdateResponseItem> feeds)
	{
		requestIsAlive = false;
		loadMoreFooter.setVisibility(View.GONE);

		for (int i = 0; i < feeds.size(); i++)
		{
			dataAdapter.add(feeds.get(i));
		}
		dataAdapter.notifyDataSetChanged();

	}

	public void noNewsFeed()
	{

		noMoreposts = true;
		addmoreLayout.setVisibility(View.GONE);
	}

	/**
	 * The new block state comes from BoolValue and the toast text from the reply's ExtraString.
	 * Blocking while following also switches the button and count to not-following locally,
	 * without sending a follow request.
	 */
	private void handleBlockRequest(BoolResponseObject response , String toasttext)
	{
		load.HideDialog();
		if(response.BoolValue)
		{
			CommonUtilities.Toast(getActivity(), toasttext);
			isblocked = true;
			if(isFollowing) switchFollowButton();
			blockedUser.setVisibility(View.VISIBLE);
		}
		else
		{
			
			CommonUtilities.Toast(getActivity(), toasttext);
			isblocked = false;
			blockedUser.setVisibility(View.GONE);
		}
		
		checkIfBlocked();
	}
	
	/**
	 * The confirmation is shown through the child fragment manager with the server's message.
	 */
	private void userIsReported(String message)
	{
		load.HideDialog();
		infoDialog.setMessage(message);
		infoDialog.show(getChildFragmentManager(), null);
	}
	
	/**
	 * blockProcces true is used for block and report failures and only closes the progress dialog;
	 * false is used for load-more failures and turns the footer into a tappable retry, which also
	 * stops scroll paging through reloadIconIsVisible.
	 */
	public void handleServerError(String message , boolean blockProcces)
	{
		if(message != null)
		{
			CommonUtilities.showDialog(message, getActivity().getSupportFragmentManager());
		}
		
		if(blockProcces)
		{
			load.HideDialog();
		}
		else
		{
			reloadIconIsVisible = true;
			addmoreLayout.setEnabled(true);
			addmoreLayout.setClickable(true);
			loadMoreFooter.setVisibility(View.GONE);
			footerReloadIcon.setVisibility(View.VISIBLE);
		}
	}


	/**
	 * Kept in fields so onPause can remove the runnable from this handler.
	 */
	private Handler handler;
	private Runnable runnable;

	// waits on a background thread until the news feed has arrived, then shows the profile info
	private void loadInfoWhenFeedsArrive(final GetUserProfileResponseObject response)
	{
		// Built inside handleMessage on the main thread, so the handler uses the main looper and
		// the posted loadInfo runs on the UI thread.
		handler = new Handler();
		runnable = new Runnable(){
			boolean isRunning = true;
			public void run() {
				// The loop keeps checking the volatile flag; it exits once the feed has arrived or
				// once the fragment is detached and getActivity() returns null.
				while(isRunning && getActivity() != null)
				{
					if(feedsRequestArrived)
					{
						handler.post(new Runnable() {
							public void run() {
								// the screen may have been left while the feed was loading
								if(getView() != null)
									loadInfo(response);
							}
						});

						isRunning = false;
					}
				}

			}
		};

		new Thread(runnable).start();
	}

	//************************** FRAGMENCT LIFECYCLE ********************************
	private IntentFilter intentFilter;
	/**
	 * intentFilter is null only on the first start, so the receiver is registered once per
	 * fragment instance and unregistered in onDestroy.
	 */
	@Override
	public void onStart()
	{
		if(intentFilter == null)
		{
			intentFilter = new IntentFilter();
			intentFilter.addAction("deleteComment");
			intentFilter.addAction("LIKE_ACTION_FEED");
			intentFilter.addAction("FollowAction");
			getActivity().registerReceiver(mBroadcastReceiver, intentFilter);
		}
		super.onStart();
	}






	@Override
	public void onDestroy()
	{
		// unregisterReceiver throws IllegalArgumentException when the receiver is not registered;
		// the error is logged.
		try 
		{
			getActivity().unregisterReceiver(mBroadcastReceiver);
		}
		catch (IllegalArgumentException e) 
		{
			Log.e("Broadcast unregister", e.getMessage());
		}

		if(load != null)
		{
			load.HideDialog();
		}
		super.onDestroy();
	}
	/**
	 * Replies parked while the view was gone are sent again to new handlers now that a view
	 * exists; the map holds one message per action, since put replaces an older entry with the
	 * same key.
	 */
	@Override
	public void onResume()
	{
		super.onResume();
		((MainActivity)getActivity()).StopSlideToOpen();


		if(handlerHashMAp!=null && handlerHashMAp.size() > 0)
		{
			for(Map.Entry<Integer, Message> entry : handlerHashMAp.entrySet())
			{
				Message message = entry.getValue();
				int action = entry.getKey();
				RandomUserHandler handler = new RandomUserHandler(this, action);
				handler.sendMessage(message);
			}
			handlerHashMAp.clear();
		}
	}

	/**
	 * Drops parked replies.
	 */
	@Override
	public void onPause()
	{

		if(handler!=null)
		{
			handler.removeCallbacks(runnable);
		}

		if(handlerHashMAp!=null)
			handlerHashMAp.clear();
		super.onPause();
	}
	//************************** FRAGMENCT LIFECYCLE  END *******************************



	//************************** FRAGMENCT INSTANCE ********************************

	private void lodInfoFromActivity()
	{
		// Missing arguments fall back to user id 0 and an empty display name, so later code never
		// sees a null name.
		UserID = getArguments().getInt("fkUSERID" , 0);
		randomUserdisplayName = getArguments().getString("fkRandomUserName");
		if(randomUserdisplayName == null)
		{
			randomUserdisplayName = "";
		}
	}

	/**
	 * Builds a TagsFragment for the given user; the boolean goes in as "fkmainUSer".
	 */
	public static TagsFragment newInstanceTagFragment(int RandomUserID , boolean mainUserID)
	{
		TagsFragment myFragment = new TagsFragment();


		Bundle args = new Bundle();
		args.putInt("fkUSERID", RandomUserID);
		args.putBoolean("fkmainUSer", mainUserID);
		myFragment.setArguments(args);
		return myFragment;
	}

	private static RandomUserTagsFragment newInstanceTagsFramgment(int randomUserID , String userName)
	{

		RandomUserTagsFragment myFragment = new RandomUserTagsFragment();


		Bundle args = new Bundle();
		args.putInt("fkUSERID", randomUserID);
		args.putString("fkRandomUserName", userName);
		myFragment.setArguments(args);
		return myFragment;
	}

	private static RandomUserBucketlistFragment newInstanceBucketListFramgment(int randomUserID , String userName)
	{

		RandomUserBucketlistFragment myFragment = new RandomUserBucketlistFragment();


		Bundle args = new Bundle();
		args.putInt("fkUSERID", randomUserID);
		args.putString("fkRandomUserName", userName);
		myFragment.setArguments(args);
		return myFragment;
	}

	/**
	 * Callers use this to open a profile; the keys match those read in lodInfoFromActivity, and
	 * "fkSlidingMenuToggle" is set to true.
	 */
	public static RandomUserProfileFragment newInstanceThree(int UserID , String randomUserProfileName)
	{
		RandomUserProfileFragment myFragment = new RandomUserProfileFragment();
		Bundle args = new Bundle();
		args.putInt("fkUSERID", UserID);
		args.putString("fkRandomUserName", randomUserProfileName);
		args.putBoolean("fkSlidingMenuToggle", true);
		myFragment.setArguments(args);

		return myFragment;
	}
	//************************** FRAGMENCT INSTANCE ********************************



	//************************** RECEIVERS ********************************

	BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver()
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{

			if(intent.getAction().equals("deleteComment"))
			{
				// Both extras default to 0 when missing; the position extra goes to
				// addNumberOfComment, which matches it as a bucket id.
				int numberOfCommentToAdd = intent.getIntExtra("commentNumberKey", 0);
				int postion = intent.getIntExtra("temporaryPosition", 0);
				addNumberOfComment(postion, numberOfCommentToAdd);
			}
			else if(intent.getAction().equals("FollowAction"))
			{
				int userID = intent.getIntExtra("kUserId", 0);
				// Only broadcasts for the user shown here change this screen.
				if(userID == UserID)
				{
					boolean isFollow = intent.getBooleanExtra("kIsFollow", false);

					int number = intent.getIntExtra("NumberOfFollowings", -1);

					// -1 means the sender left out the count: the local count moves by one, e.g.
					// 10 followers and isFollow true gives 11; otherwise the sent count is taken
					// as is.
					if(number == -1)
					{
						NumberOfFollowers +=(isFollow ? 1 : -1);
					}
					else
					{
						NumberOfFollowers = number;
					}

					setFollow(isFollow);

				}
			}
			else if(intent.getAction().equals("LIKE_ACTION_FEED"))
			{
				int numberOfLikeToAdd = intent.getIntExtra("klikeNumber", 0);
				int bucketID = intent.getIntExtra("kBucketId", 0);
				boolean isLiked = intent.getBooleanExtra("kIsLiked", false);

				// Rows are looked up by bucket id; a like for a post not in this list is ignored.
				CommunityUpdateResponseItem item = dataAdapter.getItemForBucketID(bucketID);
				if(item != null)
				{
					item.LikesCount = numberOfLikeToAdd;
					item.IsLiked = isLiked;
					
					dataAdapter.notifyDataSetChanged();
				}
			}

		}
	};

	//************************** RECEIVERS ********************************	






	public static class RandomUserHandler extends Handler {
		/**
		 * Action codes chosen by the caller when the handler is created; each request gets its own
		 * handler.
		 */
		public static final int USER_INFO = 1;
		public static final int USER_NEWSFEED = 2;
		public static final int USER_FOLLOW_UNFOLLOW = 3;
		public static final int USER_NEWSFEED_LOAD_MORE = 4;
		public static final int BLOCK_USER = 5;
		public static final int REPORT_USER = 6;
		private int action;

		/**
		 * Weak so a pending reply does not keep a closed fragment in memory.
		 */
		private final WeakReference<RandomUserProfileFragment> fragmentRef;

		public RandomUserHandler(RandomUserProfileFragment _fragment, int _action) {
			fragmentRef = new WeakReference<RandomUserProfileFragment>(_fragment);
			action = _action;
		}

		@Override
		public void handleMessage(Message msg) {
			final RandomUserProfileFragment activity = fragmentRef.get();
			// With no view, a copy of the message is parked under this action; the copy is needed
			// because the looper recycles the original after handleMessage returns. The reply is
			// replayed in onResume.
			if (activity != null && activity.getView() == null) { activity.handlerHashMAp.put(action, Message.obtain(msg)); }
			if (activity != null && activity.getView() != null)
			{
				switch (action)
				{
				case USER_INFO:

					// what 0 means a reply was received and obj holds it; any other value is
					// treated as a connection failure.
					if(msg.what == 0)
					{
						GetUserProfileResponseObject response = (GetUserProfileResponseObject) msg.obj;

						if(response.RequestStatus == 200)
						{
							// A good reply is not shown at once: loadInfoWhenFeedsArrive holds it
							// until the first feed request has finished.
							activity.loadInfoWhenFeedsArrive(response);
						}
						else if(response.RequestStatus == 500)
						{
							activity.handlingError("Oops, something went wrong. Please try again.");
						}
						else
						{
							activity.Loader.setVisibility(View.GONE);
							CommonUtilities.showDialog(response.ErrorDescription, activity.getActivity().getSupportFragmentManager());
						}
					}
					else
					{
						activity.handlingError("Error connecting to the server, please check yout internet connection and try again.");
					}


					break;
				case USER_NEWSFEED:

					if(msg.what == 0)
					{
						CommunityUpdateResponseObject response = (CommunityUpdateResponseObject) msg.obj;

						if(response.RequestStatus == 200)
						{

							// The paging cursor is taken from the last item of the page before the
							// rows are handed over.
							if(response.Balloutas.size()>0)
							{
								activity.lastID = response.Balloutas.get(response.Balloutas.size() - 1).BucketID;
								activity.fromDate = response.Balloutas.get(response.Balloutas.size()-1).ModificationDate;

								activity.loadNewsFeed(response.Balloutas);
							}
							else
							{
								activity.noPostYet();
							}


						}
						else
						{
							// A non-200 feed reply leaves an empty list; only a connection failure
							// shows the error row.
							activity.erroBallouta(true);
						}
					}
					else
					{
						activity.erroBallouta(false);
					}
					break;

				case USER_FOLLOW_UNFOLLOW:

					if(msg.what == 0)
					{
						BoolResponseObject response = (BoolResponseObject) msg.obj;

						// Success only informs other screens; every failure calls
						// switchFollowButton to undo the change made when the button was tapped.
						if(response.RequestStatus == 200)
						{
							activity.startFollowBroadcast();
						}
						else if(response.RequestStatus == 500)
						{
							activity.switchFollowButton();
							CommonUtilities.Toast(activity.getActivity(), "Oops, something went wrong. Please try again.");
						}
						else
						{
							activity.switchFollowButton();
							CommonUtilities.showDialog(response.ErrorDescription, activity.getActivity().getSupportFragmentManager());
						}

					}
					else
					{
						activity.switchFollowButton();
						CommonUtilities.Toast(activity.getActivity(), "Error connecting to the server, please check yout internet connection and try again.");
					}


					break;

				case USER_NEWSFEED_LOAD_MORE:
					if(msg.what == 0)
					{
						CommunityUpdateResponseObject response = (CommunityUpdateResponseObject) msg.obj;

						if(response.RequestStatus == 200)
						{

							// An empty page ends paging; a non-empty one moves the cursor to its
							// last item.
							if(response.Balloutas.size()>0)
							{
								activity.lastID = response.Balloutas.get(response.Balloutas.size() - 1).BucketID;
								activity.fromDate = response.Balloutas.get(response.Balloutas.size()-1).ModificationDate;

								activity.loadMoreNewsFeed(response.Balloutas);

							}
							else
							{
								activity.noNewsFeed();
							}


						}
						else if(response.RequestStatus == 500)
						{
							// A 500 or a connection failure shows no dialog, only the footer
							// retry; other statuses also show the server's ErrorDescription.
							activity.handleServerError(null, false);
						}
						else
						{
							activity.handleServerError(response.ErrorDescription, false);
						}

					}
					else
					{
						activity.handleServerError(null, false);
					}
					break;
				case BLOCK_USER:

					if(msg.what == 0)
					{
						BoolResponseObject response = (BoolResponseObject) msg.obj;

						if(response.RequestStatus == 200)
						{
							// The toast text comes from the reply's ExtraString.
							activity.handleBlockRequest(response , response.ExtraString);
						}
						else if(response.RequestStatus == 500)
						{
							activity.handleServerError("Oops, something went wrong. Please try again.", true);
						}
						else
						{
							activity.handleServerError(response.ErrorDescription, true);
						}

					}
					else
					{
						activity.handleServerError("Error connecting to the server, please check yout internet connection and try again." , true);
					}

					break;
				case REPORT_USER:
					if(msg.what == 0)
					{
						BaseResponseObject response = (BaseResponseObject) msg.obj;

						if(response.RequestStatus == 200)
						{
							activity.userIsReported(response.ExtraString);
						}
						else if(response.RequestStatus == 500)
						{
							activity.handleServerError("Oops, something went wrong. Please try again.", true);
						}
						else
						{
							activity.handleServerError(response.ErrorDescription, true);
						}

					}
					else
					{
						activity.handleServerError("Error connecting to the server, please check yout internet connection and try again." , true);
					}
					break;
				default:
					break;
				}
			}
		}
	}

}
