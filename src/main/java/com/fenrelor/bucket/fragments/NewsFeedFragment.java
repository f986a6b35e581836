/*
 * Shows a paged community feed in a list, starts the first page request the first time the view is
 * built, then fetches further pages when the footer scrolls into view or its retry button is
 * tapped. Each request goes through NewsFeedManager with a NewsFeedHandler tagged by action, and
 * the handler routes the reply back into this fragment's load, error or fallback methods. The
 * paging cursor (lastID, fromDate) is taken from the last item of each non-empty page. An empty
 * first page triggers a friends-list request, whose result is shown as an overlay or ends in the
 * no-posts view. Adapters and state flags live in fields so that onCreateView can restore the
 * screen when the view is rebuilt, and a broadcast receiver patches loaded rows and the
 * notification badge in place.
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
import android.widget.TextView;

import com.fenrelor.bucket.BucketApplicationContext;
import com.fenrelor.bucket.MainActivity;
import com.fenrelor.bucket.R;
import com.fenrelor.bucket.base.BaseFragment;
import com.fenrelor.bucket.managers.NewsFeedManager;
import com.fenrelor.bucket.requestmodel.BaseRequestObject;
import com.fenrelor.bucket.requestmodel.CommunityUpdateRequestObject;
import com.fenrelor.bucket.responsemodel.CommunityUpdateResponseItem;
import com.fenrelor.bucket.responsemodel.CommunityUpdateResponseObject;
import com.fenrelor.bucket.responsemodel.GetListOfUsersResponseItem;
import com.fenrelor.bucket.responsemodel.GetListOfUsersResponseObject;
import com.fenrelor.bucket.utilities.BadgeView;
import com.fenrelor.bucket.utilities.CommonUtilities;
import com.fenrelor.bucket.utilities.CustomTextView;
import com.fenrelor.bucket.utilities.FollowersListAdapter;
import com.fenrelor.bucket.utilities.NewsFeedAdapter;
import com.fenrelor.bucket.utilities.ProgressDialogManager;

import java.lang.ref.WeakReference;
import java.util.List;

public class NewsFeedFragment extends BaseFragment {

	/**
	 * Paging cursor: BucketID of the last item of the most recent non-empty page; -1 means no page
	 * has loaded yet, and scroll-triggered paging stays off while it is -1.
	 */
	public int lastID = -1;
	/**
	 * Paired with lastID: ModificationDate of the last loaded item, sent as FromDate on every
	 * request; empty before the first page.
	 */
	public String fromDate = "";

	private View facebookFriendsHeader;
	public View listViewfooter;
	private View listViewHeader;
	private FrameLayout addmoreLayout;
	private LinearLayout noPosts;
	
	public ListView listView;
	public NewsFeedAdapter adapter;
	
	public FollowersFragment ft;
	
	private ProgressBar load;
	private ProgressBar loadMoreFooter;
	private ImageView errorImage;
	private CustomTextView errorTitle;
	private ImageView reload;
	
	private int screenPixelWidth;
	private CustomTextView menuTitle;
    private LinearLayout errorLayout;

	/**
	 * Set once paging is exhausted; it stops scroll paging, and a rebuilt view hides the footer
	 * button again.
	 */
	private Boolean noMoreposts = false;
	
	private int pixelProfilePic;
	/**
	 * Keeps onScroll from firing a second page request while one is in flight; cleared in
	 * loadMoreNewsFeed and in onCreateView.
	 */
	private boolean requestIsAlive;
	/**
	 * Becomes true on the first scroll-state change where the footer row is not the last visible
	 * row.
	 */
	private boolean isScrolled = false;
	/**
	 * True after a paging failure: the footer shows its reload icon and scroll paging is blocked
	 * until the footer is tapped.
	 */
	private boolean reloadIsPressed = false;
	
	/**
	 * True until the first feed load starts; handleError and a failed friends request set it back
	 * to true so the next onCreateView retries from the first page.
	 */
	private boolean isVirgin = true;
	/**
	 * Remembered so that a rebuilt view shows the no-posts layout again.
	 */
	private boolean emptyPage = false;
    /**
     * Remembered so that a rebuilt view brings the friends overlay back to the front.
     */
    private boolean facebookFriendLayoutIsVisible = false;
	
	BroadcastReceiver NotificationReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
				if (intent.getAction().equals("NotificationReset")) 
				{
					incrementNumberOfNotification(0);
				}
		}
	};

	/**
	 * Applies changes announced by broadcasts to rows already in the adapter, so the feed is not
	 * reloaded; registered in onStart, unregistered in onDestroy.
	 */
	BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
				if (intent.getAction().equals("deleteComment")) 
				{   
					// The extra is the new total: addNumberOfComment assigns it, it does not add
					// it to the current count.
					int numberOfCommentToAdd = intent.getIntExtra("commentNumberKey", 0);
					int postion = intent.getIntExtra("temporaryPosition", 0);
					addNumberOfComment(postion,numberOfCommentToAdd);
					
				}
				else if (intent.getAction().equals("NotificationCount")) 
				{
					int notificationNumber = intent.getIntExtra("notificationNumber", 0);
					incrementNumberOfNotification(notificationNumber);
				}
				else if (intent.getAction().equals("LIKE_ACTION_FEED")) 
				{
					int numberOfLikeToAdd = intent.getIntExtra("klikeNumber", 0);
					int bucketId = intent.getIntExtra("kBucketId",0);
					boolean isLiked = intent.getBooleanExtra("kIsLiked",false);
					
					setLike(bucketId,numberOfLikeToAdd,isLiked);
				}
				else if (intent.getAction().equals("ChangePrivacy")) 
				{   
					int postion = intent.getIntExtra("temporaryPosition", 0);
					changePrivacy(postion);
				}
				else if (intent.getAction().equals("deleteBucket")) 
				{   
					int position= intent.getIntExtra("temporaryPosition", 0);
					
					// The "temporaryPosition" extra is looked up with getItemForBucketID, like the
					// other row updates; if no row matches, nothing changes.
					CommunityUpdateResponseItem item = adapter.getItemForBucketID(position);
					if(item != null)
					{
						adapter.remove(item);
						adapter.notifyDataSetChanged();
						
						// Removing the last row shows the no-posts view and records emptyPage for
						// later rebuilds.
						if(adapter.getCount() == 0)
						{
							emptyPage = true;
							noPosts.bringToFront();
							noPosts.setVisibility(View.VISIBLE);
						}
					}

				}
				else if (intent.getAction().equals("NotificationReset")) 
				{
					incrementNumberOfNotification(0);
				}
				else if (intent.getAction().equals("changeProfilePic")) 
				{
					String URL = intent.getStringExtra("UriForImage");		
					adapter.changeRawsProfilePic(URL);
				}
				else if(intent.getAction().equals("deleteProfilePic"))
				{
					adapter.changeRawsProfilePic(null);
				}
				else if (intent.getAction().equals("DisplayNameChanged")) 
				{
					String _tempDisplayName = intent.getStringExtra("ktemporaryDisplayName");
					adapter.changeRawsDisplayName(_tempDisplayName);
				}
				
				else if(intent.getAction().equals("BUCKET_NAME_CHANGED"))
				{
					int buckeID =intent.getIntExtra("kBucketId",0);
					String buckeNewTitle = intent.getStringExtra("kBucketNewTitle");
					adapter.changeBucketNAme(buckeID,buckeNewTitle);
				}
		}
	};
	
	private IntentFilter intentFilter;
    private LinearLayout FacebookListOfFriendsALyout;
    private FollowersListAdapter FacebookListOfFreindsAdapter;
    private ListView FacebookFriendsList;

	public BadgeView badge;
	private TextView notificationBadge;

	public NewsFeedFragment() {
		// empty c'tor
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Adapters are created here rather than in onCreateView, so loaded rows outlive the view
		// and are reattached when it is rebuilt.
		adapter = new NewsFeedAdapter(getActivity());
        FacebookListOfFreindsAdapter = new FollowersListAdapter(getActivity());
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		viewCreated();

		((MainActivity) getActivity()).DefaultSlideToOpen();
		View v = inflater.inflate(R.layout.community_feed_fragment, container, false);

		// A freshly built view counts no page request as in flight, so scrolling can page again.
		requestIsAlive = false;
		
		menuTitle = (CustomTextView) v.findViewById(R.id.mainMenu_title);
		menuTitle.setText("Community");

		FacebookListOfFriendsALyout = (LinearLayout) v.findViewById(R.id.linearLayout_facebooklistoffriends);

        // The header is inflated once and kept in a field, then attached to each newly inflated
        // friends list.
        if(facebookFriendsHeader == null)
        {
            facebookFriendsHeader = View.inflate(getActivity(), R.layout.facebook_listoffriends_header_fragment, null);
        }

        FacebookFriendsList = (ListView) v.findViewById(R.id.ListView_facebook_friends);
        FacebookFriendsList.addHeaderView(facebookFriendsHeader);
        FacebookFriendsList.setAdapter(FacebookListOfFreindsAdapter);
		
		notificationBadge = (TextView) v.findViewById(R.id.notificationBadge);
		badge = new BadgeView(getActivity(), notificationBadge);

		noPosts = (LinearLayout)v.findViewById(R.id.linearLayout_noTags);

		// Restores the no-posts state recorded before the view was destroyed.
		if(emptyPage)
		{
			noPosts.bringToFront();
			noPosts.setVisibility(View.VISIBLE);
		}

		load = (ProgressBar) v.findViewById(R.id.progressBar_newsfeed);
		errorImage = (ImageView) v.findViewById(R.id.imageError);
		errorTitle = (CustomTextView)v.findViewById(R.id.errorTitle);

		
		screenPixelWidth = CommonUtilities.getScreenWidth(getActivity());
		errorLayout = (LinearLayout) v.findViewById(R.id.linearLayout_errorPage);
		errorLayout.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				checkInternet_getFeeds();
			}
		});

		// Profile pictures are 50dp, converted to pixels and passed to the adapter together with
		// the screen width.
		pixelProfilePic = CommonUtilities.dpToPx(50, getActivity());

		listView = (ListView) v.findViewById(R.id.newfeedslist);
		listViewfooter = View.inflate(getActivity(),R.layout.newsfeed_listview_footer, null);
		listViewHeader = View.inflate(getActivity(),R.layout.newsfeed_header, null);

		loadMoreFooter = (ProgressBar) listViewfooter.findViewById(R.id.progressBar_loaddMore);
		addmoreLayout = (FrameLayout) listViewfooter.findViewById(R.id.frameLayout_addmore);
		// The footer button starts disabled; userError and handleServerError enable it after a
		// paging failure, and a rebuild re-enables it while reloadIsPressed is set.
		addmoreLayout.setEnabled(false);
		addmoreLayout.setClickable(false);
		reload = (ImageView)listViewfooter.findViewById(R.id.progressBar_loader);
		
		addmoreLayout.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				reload.setVisibility(View.INVISIBLE);
				loadMoreFooter.setVisibility(View.VISIBLE);
				// Clearing reloadIsPressed and disabling the button before the request keeps a
				// second tap from sending another request.
				reloadIsPressed = false;
				addmoreLayout.setEnabled(false);
				addmoreLayout.setClickable(false);
				GetMoreNewsFeed();
			}
		});

		// Footer and header are added before setAdapter, which older Android versions require.
		listView.addFooterView(listViewfooter);
		listView.addHeaderView(listViewHeader);

		// Restores the footer state recorded before the view was destroyed.
		if (noMoreposts) 
		{
			addmoreLayout.setVisibility(View.GONE);
		}
		if(reloadIsPressed)
		{
			reload.setVisibility(View.VISIBLE);
			addmoreLayout.setEnabled(true);
			addmoreLayout.setClickable(true);
		}

		adapter.setPixelSize(pixelProfilePic,screenPixelWidth);

		listView.setAdapter(adapter);

		listView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) 
			{
				// Only the first qualifying state change matters; isScrolled is never reset, so it
				// stays true for the fragment's life.
				if (!isScrolled) 
				{
					if (listView != null&& listView.getCount() > 0)
					{
						int last = listView.getLastVisiblePosition();
						// Example: with a header, 10 items and the footer the count is 12; a last
						// visible position of 7 is not 11, so rows lie beyond the screen.
						if (last < 0|| last != listView.getCount() - 1) 
						{
							isScrolled = true;
						}
					}
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,int visibleItemCount, int totalItemCount) 
			{
				if (noMoreposts == false) {
					// Pages when the footer is the last visible row, e.g. at position 21 of 22
					// rows; it also needs a loaded first page, a prior scroll, no failed state and
					// no request in flight.
					if (listView.getLastVisiblePosition() == totalItemCount- 1
							&& lastID != -1
							&& isScrolled && !reloadIsPressed && !requestIsAlive)
					{
						requestIsAlive = true;
						GetMoreNewsFeed();
					}
				}

			}
		});

		// The first page is requested only on first creation; later rebuilds reuse the adapter's
		// rows.
		if (isVirgin) 
		{
			load.setVisibility(View.VISIBLE);
			isVirgin = false;
			checkInternet_getFeeds();
		}
        if(facebookFriendLayoutIsVisible)
        {
            FacebookListOfFriendsALyout.bringToFront();
            FacebookListOfFriendsALyout.setVisibility(View.VISIBLE);
        }
		
		return v;
	}
	
	/**
	 * Shows the spinner, hides no-posts and checks connectivity before the first-page request;
	 * without a network the error layout appears instead. Also the retry action of the error
	 * layout.
	 */
	public void checkInternet_getFeeds()
	{
		load.setVisibility(View.VISIBLE);
		noPosts.setVisibility(View.GONE);
		if (CommonUtilities.isNetworkAvailable(getActivity())) 
		{
			errorLayout.setVisibility(View.GONE);
			GetNewsFeed();
		}
		else
		{
			handleError("Error connecting to the server, please check yout internet connection and try again.",R.drawable.internet_connection_erro);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// The badge is refreshed from the application-wide notification count each time the
		// fragment resumes.
		loadNotificationNumber(BucketApplicationContext.getBucketApplicationContext().notificationNumber);
		// A reply that arrived while the view was gone is kept in lastMessage; replaying it
		// through a new handler with the same action applies it now that the view exists.
		if(lastMessage!= null)
		{
			NewsFeedHandler handler = new NewsFeedHandler(this,lastAction);
			handler.sendMessage(lastMessage);
		}
		// isRequesting is set by GetNewsFeed and cleared when any handler receives a reply, so the
		// spinner reappears while the first page is still pending.
		if(isRequesting)
		{
			load.setVisibility(View.VISIBLE);
		}

	}


	
	/**
	 * Hides the progress dialog and both spinners, then appends the page in server order and
	 * refreshes the list once.
	 */
	public void loadNewsFeed(List<CommunityUpdateResponseItem> feeds)
	{
		ProgressDialogManager.getInstance().hide();
		if (adapter != null) 
		{
			loadMoreFooter.setVisibility(View.INVISIBLE);
			load.setVisibility(View.GONE);
			
				for (int i = 0; i < feeds.size(); i++) 
				{
					adapter.add(feeds.get(i));
				}
			adapter.notifyDataSetChanged();
		}
	}

	/**
	 * Like loadNewsFeed for later pages, but also clears requestIsAlive so scroll paging can fire
	 * again.
	 */
	public void loadMoreNewsFeed(List<CommunityUpdateResponseItem> feeds)
	{
		requestIsAlive = false;
		if (adapter != null) 
		{
			loadMoreFooter.setVisibility(View.INVISIBLE);
			load.setVisibility(View.GONE);
			
			for (int i = 0; i < feeds.size(); i++) 
			{
				adapter.add(feeds.get(i));
			}

			adapter.notifyDataSetChanged();
		}
	}

	/**
	 * Shows the full-page error layout and sets isVirgin so the next onCreateView starts the
	 * initial load again.
	 */
	public void handleError(String errorTitle, int image) {
		errorImage.setImageResource(image);
		this.errorTitle.setText(errorTitle);
		load.setVisibility(View.INVISIBLE);
		errorLayout.bringToFront();
		errorLayout.setVisibility(View.VISIBLE);
		isVirgin = true;
	}

	/**
	 * Requests the page after the current cursor with the footer spinner shown; the handler's
	 * GET_MORE_FEED branch processes the reply.
	 */
	public void GetMoreNewsFeed() {
		loadMoreFooter.setVisibility(View.VISIBLE);
		NewsFeedHandler handler = new NewsFeedHandler(this,NewsFeedHandler.GET_MORE_FEED);
		CommunityUpdateRequestObject request = new CommunityUpdateRequestObject();
		request.FromDate = fromDate;
		request.LastID = lastID;
		NewsFeedManager.sharedInstance().GetNewsFeed(request, handler);
	}

	/**
	 * Sends the same request as GetMoreNewsFeed but tags the handler as GETNEWSFEED and sets
	 * isRequesting for onResume.
	 */
	public void GetNewsFeed() {
		NewsFeedHandler handler = new NewsFeedHandler(this, NewsFeedHandler.GETNEWSFEED);
		CommunityUpdateRequestObject request = new CommunityUpdateRequestObject();
		request.FromDate = fromDate;
		request.LastID = lastID;
		isRequesting = true;
		NewsFeedManager.sharedInstance().GetNewsFeed(request, handler);
	}
    /**
     * Runs when the first page comes back empty; the reply goes to the GET_FACEBOOK_FRIEND branch.
     */
    public void noNewsFeed() {
        NewsFeedHandler handler = new NewsFeedHandler(this, NewsFeedHandler.GET_FACEBOOK_FRIEND);
        NewsFeedManager.sharedInstance().GetFacebookListOfFriends(handler,new BaseRequestObject());
    }
	/**
	 * Marks the feed as exhausted and shows no-posts, hiding both spinners; emptyPage keeps this
	 * across rebuilds.
	 */
	private void nomorePost() 
	{
		noMoreposts = true;

		noPosts.bringToFront();
		noPosts.setVisibility(View.VISIBLE);
		loadMoreFooter.setVisibility(View.GONE);
		load.setVisibility(View.GONE);
		emptyPage = true;
	}
	
	
	
	/**
	 * Rows are found with getItemForBucketID; if no row matches, nothing changes.
	 */
	public void addNumberOfComment(int position,int numberOfCommentToAdd)
	{
		CommunityUpdateResponseItem item = adapter.getItemForBucketID(position);
		if(item != null)
		{
			item.CommentsCount = numberOfCommentToAdd;
			adapter.notifyDataSetChanged();
		}
	}
	
	public void setLike(int bucketID,int numberOfLikeToAdd,boolean isLiked)
	{
		CommunityUpdateResponseItem item = adapter.getItemForBucketID(bucketID);
		if(item != null)
		{
			item.LikesCount = numberOfLikeToAdd;
			item.IsLiked = isLiked;
			adapter.notifyDataSetChanged();
		}
	}
	
	/**
	 * Flips the flag, so two broadcasts for the same row restore the original value.
	 */
	public void changePrivacy(int position)
	{
		CommunityUpdateResponseItem item = adapter.getItemForBucketID(position);
		if(item != null)
		{
			item.IsPrivate = !item.IsPrivate;
			adapter.notifyDataSetChanged();
		}
	}


	/**
	 * For a paging reply whose status is neither 200 nor 500: the footer enters the retry state
	 * and the server's ErrorDescription appears in a dialog.
	 */
	public void userError(CommunityUpdateResponseObject response) {
		addmoreLayout.setEnabled(true);
		addmoreLayout.setClickable(true);
		reloadIsPressed = true;
		loadMoreFooter.setVisibility(View.GONE);
		reload.setVisibility(View.VISIBLE);
		CommonUtilities.showDialog(response.ErrorDescription, getActivity().getSupportFragmentManager());
	}
	/**
	 * Same retry footer state without a dialog, used for status 500 and for failed transport
	 * (msg.what not 0).
	 */
	public void handleServerError() {
		addmoreLayout.setEnabled(true);
		addmoreLayout.setClickable(true);
		reloadIsPressed = true;
		loadMoreFooter.setVisibility(View.GONE);
		reload.setVisibility(View.VISIBLE);
	}
    /**
     * A null or empty list ends in the no-posts view; otherwise the friends overlay is shown and
     * the users are appended.
     */
    private void handleFacebookListOfFriendRequest(GetListOfUsersResponseObject response) {

        if(response.ListOfUsers == null ||response.ListOfUsers.size() == 0){
            nomorePost();

        }
        else
        {
            facebookFriendLayoutIsVisible = true;
            FacebookListOfFriendsALyout.bringToFront();
            FacebookListOfFriendsALyout.setVisibility(View.VISIBLE);

            for(int i = 0; i < response.ListOfUsers.size(); i++)
            {
                FacebookListOfFreindsAdapter.add(response.ListOfUsers.get(i));
            }
            FacebookListOfFreindsAdapter.notifyDataSetChanged();

        }
    }


	@Override
	public void onStart() {
		// Because intentFilter is kept, the receiver is registered only once per fragment instance
		// even if onStart runs again.
		if (intentFilter == null) {
			intentFilter = new IntentFilter();
			intentFilter.addAction("deleteComment");
			intentFilter.addAction("LIKE_ACTION_FEED");
			intentFilter.addAction("NotificationCount");
			intentFilter.addAction("deleteBucket");
			intentFilter.addAction("NotificationReset");
			intentFilter.addAction("ChangePrivacy");
			intentFilter.addAction("changeProfilePic");
			intentFilter.addAction("deleteProfilePic");
			intentFilter.addAction("DisplayNameChanged");
			intentFilter.addAction("BUCKET_NAME_CHANGED");
			getActivity().registerReceiver(mBroadcastReceiver, intentFilter);
		}

		super.onStart();
	}
	
	@Override
	public void onDestroy() {
		if(mBroadcastReceiver != null && getActivity() != null)
		{
			// Unregistering a receiver that is not registered throws IllegalArgumentException; it
			// is logged and otherwise ignored.
			try{
				getActivity().unregisterReceiver(this.mBroadcastReceiver);
			}catch (IllegalArgumentException ex)
			{
				try
				{
				Log.e(getActivity().getResources().getString(R.string.broadcast_unregeistered),ex.getMessage());
				}
				catch(IllegalArgumentException ex1){
					Log.e(getActivity().getResources().getString(R.string.broadcast_unregeistered),ex1.getMessage());
				}
			}
			
		}
		super.onDestroy();
	}

	public void loadNotificationNumber(int notiNumber) 
	{
		// A zero count hides the badge instead of showing "0".
		if( notiNumber != 0)
        {
            badge.setText(String.valueOf(notiNumber));
            badge.show();
        }
        else
        {
            badge.hide();
        }
	}

	public void incrementNumberOfNotification(int count) 
	{
		// Any nonzero count adds exactly one, and an empty badge starts at "1"; zero resets the
		// text to "0" and hides it.
		if(count != 0)
		{
			if(badge != null)
			{
				
				if( badge.getText().toString().length() == 0)
				{
					badge.setText("1");
					badge.show();
				}
				else
				{
					badge.increment(1);
					badge.show();
				}
				
			}
		}else
		{
			badge.setText("0");
			badge.hide();
		}
		
	}

	
	
	/**
	 * Static and holding the fragment through a WeakReference, so a pending reply does not keep
	 * the fragment alive; each request gets its own handler, whose action decides how msg.obj is
	 * read.
	 */
	public static class NewsFeedHandler extends Handler 
	{
		public static final int GETNEWSFEED = 1;
		public static final int GET_MORE_FEED = 2;
        public static final int GET_FACEBOOK_FRIEND = 3;
		private final WeakReference<NewsFeedFragment> fragmentRef;

		private int action;


		public NewsFeedHandler(NewsFeedFragment _fragment, int _action)
		{
			fragmentRef = new WeakReference<NewsFeedFragment>(_fragment);
			action = _action;
		}

		@Override
		public void handleMessage(Message msg)
		{
			// Every reply is first saved as a copy with its action, and isRequesting is cleared;
			// with a live view the copy is dropped and the reply is handled now, otherwise
			// onResume replays it.
			NewsFeedFragment activity = fragmentRef.get();
			if (activity != null)
			{
				activity.lastMessage = Message.obtain(msg);
				activity.lastAction = action;
				activity.isRequesting = false;
			}
			
			if (activity != null && activity.getView() != null) 
			{
				activity.lastMessage = null;
				switch (action) 
				{

					case GETNEWSFEED:
						// msg.what 0 means a reply was received; RequestStatus then selects
						// success, server error or a dialog.
						if (msg.what == 0)
	                    {
	                        CommunityUpdateResponseObject response = (CommunityUpdateResponseObject) msg.obj;
	                        if (response.RequestStatus == 200)
	                        {
	                            // Example: a page ending with BucketID 57 makes the next request
	                            // send LastID 57 and that item's ModificationDate.
	                            if (response.Balloutas.size() > 0)
                                {
                                    activity.lastID = response.Balloutas.get(response.Balloutas.size() - 1).BucketID;
                                    activity.fromDate = response.Balloutas.get(response.Balloutas.size() - 1).ModificationDate;
                                    activity.loadNewsFeed(response.Balloutas);
                                }
                                else
                                {
                                    // An empty first page falls back to the friends list instead
                                    // of showing no-posts directly.
                                    activity.noNewsFeed();
                                }
	                        	
	                        }
	                        else if(response.RequestStatus == 500)
	                        {
								ProgressDialogManager.getInstance().hide();
	                        	activity.handleError("Oops, something went wrong. Please try again.",R.drawable.sad_face_bucket);
	                        }
	                        else
	                        {
								ProgressDialogManager.getInstance().hide();
	                        	activity.load.setVisibility(View.INVISIBLE);
	    						CommonUtilities.showDialog(response.ErrorDescription, activity.getActivity().getSupportFragmentManager());
	                        }
	                    }
	                    else
	                    {
							ProgressDialogManager.getInstance().hide();
	                    	activity.handleError("Error connecting to the server, please check yout internet connection and try again.",R.drawable.sad_face_bucket);
	                    }
						break;

					case GET_MORE_FEED:
						
						
						// The progress dialog is hidden for every paging reply, whatever the
						// outcome.
						ProgressDialogManager.getInstance().hide();
						if (msg.what == 0) 
						{
							CommunityUpdateResponseObject response = (CommunityUpdateResponseObject) msg.obj;
							if (response.RequestStatus == 200) 
							{
								
								if (response.Balloutas.size() > 0) 
								{
									
									activity.lastID = response.Balloutas.get(response.Balloutas.size() - 1)
											.BucketID;
									activity.fromDate = response.Balloutas.get(response.Balloutas.size() - 1)
											.ModificationDate;
									
									activity.loadMoreNewsFeed(response.Balloutas);
								} 
								else 
								{
									// An empty extra page ends paging: the footer button is hidden
									// and scroll paging stops.
									activity.addmoreLayout.setVisibility(View.GONE);
									activity.noMoreposts = true;
								}

							} 
							else if(response.RequestStatus == 500)
	                        {
	                        	activity.handleServerError();
	                        }
							else
							{
								activity.userError(response);
							}
						}
						else 
						{
							activity.handleServerError();
						}
						break;

                    case GET_FACEBOOK_FRIEND:
                        ProgressDialogManager.getInstance().hide();
                        if (msg.what == 0)
                        {
                            GetListOfUsersResponseObject response = (GetListOfUsersResponseObject) msg.obj;
                            if (response.RequestStatus == 200)
                            {
                                activity.handleFacebookListOfFriendRequest(response);
                            }
                            else
                            {
                                activity.load.setVisibility(View.INVISIBLE);
                                activity.nomorePost();

                            }
                        }
                        else
                        {
                            // A failed friends request sets isVirgin, so the next view creation
                            // starts again from the first page.
                            activity.isVirgin =true;
                            activity.nomorePost();
                        }


                        break;
					default:
						break;
				}
			}
		}
	}
}
