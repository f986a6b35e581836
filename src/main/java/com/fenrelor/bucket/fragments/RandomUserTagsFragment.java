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

import com.fenrelor.bucket.MainActivity;
import com.fenrelor.bucket.R;
import com.fenrelor.bucket.base.BaseFragment;
import com.fenrelor.bucket.managers.NewsFeedManager;
import com.fenrelor.bucket.responsemodel.CommunityUpdateResponseItem;
import com.fenrelor.bucket.responsemodel.CommunityUpdateResponseObject;
import com.fenrelor.bucket.responsemodel.GetTaggedBucketsRequestObject;
import com.fenrelor.bucket.utilities.CommonUtilities;
import com.fenrelor.bucket.utilities.CustomTextView;
import com.fenrelor.bucket.utilities.NewsFeedAdapter;

import java.lang.ref.WeakReference;

// The random user tags fragment used anytime when we want to see the tags for a random user instead of our own.

public class RandomUserTagsFragment extends BaseFragment {

	// The ID of the tapped user
	public int randomUserID;
	
	private RelativeLayout backLayout;
	private CustomTextView title_textView;

	//Listview for showing all the buckets
	public ListView listview;
	
	//The Adapter used for listview;
	public NewsFeedAdapter adapter;
	
	private int PixelProfilePic;
	private int screenPixelWidth;

	public static final int typeCount = 2;
	
	//The ID required by the pagination;
	private int _LastID = -1;

	// Used for Error handling 
	private LinearLayout errorLayout;
	private ImageView errorImage;
	private CustomTextView errorText;
	/**
	 * True only until the first-page request starts; hendleError sets it back to true so the next
	 * onCreateView retries the first page.
	 */
	private boolean isVirgin = true;

	private Boolean noMoreposts = false;
	private boolean isScrolled = false;

	//it checks is the reload button is pressed or not (if part of the network request was successfiull or not )
	private boolean reloadIsPressed = false;

	//Progress barfor geting tags
	public ProgressBar load;

	//Progress bar in the footer of the listview (pagination)
	private ProgressBar loadMoreFooter;

	//The button used to load the next tags(on pagination)
	private FrameLayout addmoreLayout;

	//Reload button shown in the footer of the listview
	private ImageView reload;

	//Page shown when there are no tags to show
	private LinearLayout noTags;

	//The link to the main activity;
	private MainActivity main;
	
	/**
	 * Stops onScroll from firing overlapping page requests. It is set to false here and in
	 * handleMoreTags.
	 */
	private boolean requestIsAlive;

	//global variable to check if the user is an empty page
	private boolean emptyPage = false;
	
	private IntentFilter intentFilter;

	private String randomUserdisplayName = "";
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		((MainActivity) getActivity()).DefaultSlideToOpen();
		// The adapter is built in onCreate, not onCreateView, so loaded items survive when the
		// view is torn down and rebuilt from the back stack. onCreateView only reattaches it.
		adapter = new NewsFeedAdapter(getActivity());
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		loadInfoFromActivity();
		viewCreated();
		View v = inflater.inflate(R.layout.random_user_tags_bucket, container, false);
		requestIsAlive = false;
		errorImage = (ImageView) v.findViewById(R.id.imageError);
		View space = View.inflate(getActivity(), R.layout.spaceheader, null);
		title_textView = (CustomTextView) v.findViewById(R.id.title_textView);
		title_textView.setText(randomUserdisplayName);
		View listViewFooter = View.inflate(getActivity(), R.layout.newsfeed_listview_footer, null);
		addmoreLayout = (FrameLayout) listViewFooter.findViewById(R.id.frameLayout_addmore);
		// The footer stays disabled until a page request fails; handleServerError then enables it
		// as a reload button.
		addmoreLayout.setEnabled(false);
		addmoreLayout.setClickable(false);
		reload = (ImageView) listViewFooter.findViewById(R.id.progressBar_loader);
		addmoreLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				reload.setVisibility(View.INVISIBLE);
				loadMoreFooter.setVisibility(View.VISIBLE);
				reloadIsPressed = false;
				addmoreLayout.setEnabled(false);
				addmoreLayout.setClickable(false);
				loadMoreTags();
			}
		});

		loadMoreFooter = (ProgressBar) listViewFooter.findViewById(R.id.progressBar_loaddMore);
		if (getActivity() instanceof MainActivity) {
			main = (MainActivity) getActivity();
		}
		backLayout = (RelativeLayout) v.findViewById(R.id.UsersList_BackLayout);
		backLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				getActivity().getSupportFragmentManager().popBackStack();
			}
		});
		screenPixelWidth=CommonUtilities.getScreenWidth(getActivity());
		errorLayout = (LinearLayout)v.findViewById(R.id.linearLayout_mainPageErrorPage);
		noTags = (LinearLayout)v.findViewById(R.id.linearLayout_noTags);
		// Restores view state kept in fields, so a rebuilt view shows the same empty page, footer
		// and reload state as before.
		if(emptyPage)
		{
			noTags.bringToFront();
			noTags.setVisibility(View.VISIBLE);
		}
		PixelProfilePic=CommonUtilities.dpToPx(50, getActivity());
		listview = (ListView) v.findViewById(R.id.listView_tags);
		listview.addHeaderView(space);
		listview.addFooterView(listViewFooter);
		if(noMoreposts)
			addmoreLayout.setVisibility(View.GONE);
		if(reloadIsPressed)
		{
			reload.setVisibility(View.VISIBLE);
			addmoreLayout.setEnabled(true);
			addmoreLayout.setClickable(true);
		}
		load = (ProgressBar) v.findViewById(R.id.progressBar_loadTags);
		errorText = (CustomTextView) v.findViewById(R.id.errorTitle);
		
		// attach the tapped user id to the adapter
		adapter.tagedUserID=randomUserID;

		// setup the adapter that we will use in the list view
		adapter.setPixelSize(PixelProfilePic,screenPixelWidth);

		errorLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				errorLayout.setVisibility(View.GONE);
				getPageInfo();
			}
		});
		
		// Link the adapter to the list view
		listview.setAdapter(adapter);

		listview.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {

				// Pagination waits until a scroll happens while the last row is not visible. A
				// first page that fits on screen then does not trigger a load by itself.
				if (!isScrolled) {
					
					int last = listview.getLastVisiblePosition();
					if (last != listview.getCount() - 1) {
						isScrolled = true;
					}

				}
			}

			@Override
			public void onScroll(AbsListView view, final int firstVisibleItem, final int visibleItemCount, final int totalItemCount) {
				
				// check if there is more data on the server, we aren't in reload state  and check if a http request isn't alerady active 
				// we don't want to make all the request in the same time 
				if (!noMoreposts&&listview.getLastVisiblePosition() ==totalItemCount - 1&&_LastID != -1 && isScrolled&&reloadIsPressed==false&&requestIsAlive==false)
				{
					//make a new http request for next page
					requestIsAlive = true;
					loadMoreTags();
				}
			}
		});
		// Only the first view creation requests data. Later rebuilds reuse what the adapter
		// already holds.
		if (isVirgin) {
			isVirgin = false;
			getPageInfo();
		}
		return v;
	}

	//the start page info that will load the first api request (first page)
	public void getPageInfo() {
		noTags.setVisibility(View.GONE);
		load.setVisibility(View.VISIBLE);
		if (CommonUtilities.isNetworkAvailable(main)) {
			loadTags();
		} else {
			hendleError("Error connecting to the server, please check yout internet connection and try again.", R.drawable.internet_connection_erro);
		}
	}

	//shows the error page when a network request fails, with the given error title and image
	public void hendleError(String errorTitle, int imageName) {
		// Lets a rebuilt view retry the first page, because no data reached the adapter.
		isVirgin = true;
		errorImage.setImageResource(imageName);
		errorText.setText(errorTitle);
		load.setVisibility(View.GONE);
		errorLayout.bringToFront();
		errorLayout.setVisibility(View.VISIBLE);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	//create the api request for loading the rest of the tags( used on pagination)
	private void loadMoreTags() {
		loadMoreFooter.setVisibility(View.VISIBLE);
		GetMyTagsResponseHandler handler = new GetMyTagsResponseHandler(RandomUserTagsFragment.this, GetMyTagsResponseHandler.GET_MORE_TAGS);
		GetTaggedBucketsRequestObject object = new GetTaggedBucketsRequestObject();
		// The cursor is the BucketID of the last item received, not a page number.
		object.LastID = _LastID;
		object.UserID = randomUserID;
		NewsFeedManager.sharedInstance().GetTagsForUser(handler, object);
	}

	// change the privacy of a bucket when it is making private from the
	// dropdown list
	public void changePrivacy(int position) {
		// Does nothing if no item matches, for example when the bucket is not in this user's list.
		CommunityUpdateResponseItem item = adapter.getItemForBucketID(position);
		if (item != null) {
			item.IsPrivate = !item.IsPrivate;
			adapter.notifyDataSetChanged();
		}
	}

	
	//load the api response data inside the adapter
	public void loadData(CommunityUpdateResponseObject response) {
		if (!response.Balloutas.isEmpty()) {
			load.setVisibility(View.GONE);
			for (int i = 0; i < response.Balloutas.size(); i++) {
				adapter.add(response.Balloutas.get(i));
			}
			// The last item's BucketID becomes the next cursor. With items 40, 37, 31, the next
			// request sends LastID = 31.
			_LastID = response.Balloutas.get(response.Balloutas.size() - 1).BucketID;
		} else {
			// An empty first page means there is nothing to paginate. emptyPage keeps the no-tags
			// page visible when the view is rebuilt.
			noMoreposts = true;
			noTags.bringToFront();
			noTags.setVisibility(View.VISIBLE);
			emptyPage = true;
		}
	}

	//receives bucket changes (delete, like, privacy, rename) made from any other pages;
	BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals("deleteBucket")) {
				int position = intent.getIntExtra("temporaryPosition", 0);
				CommunityUpdateResponseItem item  = adapter.getItemForBucketID(position);
				if(item!=null)
				{
					adapter.remove(item);
					adapter.notifyDataSetChanged();
					// Deleting the last remaining item switches to the no-tags page.
					if (adapter.getCount() == 0) {
						emptyPage = true;
						noTags.bringToFront();
						noTags.setVisibility(View.VISIBLE);
					}
				}
				
			} else if (intent.getAction().equals("LIKE_ACTION_FEED")) {
				int numberOfLikeToAdd = intent.getIntExtra("klikeNumber", 0);
				int bucketID= intent.getIntExtra("kBucketId", 0);
				boolean isLiked = intent.getBooleanExtra("kIsLiked", false);
				CommunityUpdateResponseItem item = adapter.getItemForBucketID(bucketID);
				if(item!=null)
				{
					// The extra holds the new total, so the count is replaced, not added to.
					item.LikesCount = numberOfLikeToAdd;
					item.IsLiked = isLiked;
					adapter.notifyDataSetChanged();
				}
				
			}else if (intent.getAction().equals("ChangePrivacy")) {
				int postion = intent.getIntExtra("temporaryPosition", 0);
				changePrivacy(postion);
			}else if (intent.getAction().equals("BUCKET_NAME_CHANGED")) {
				int buckeID = intent.getIntExtra("kBucketId",0);
				String buckeNewTitle = intent.getStringExtra("kBucketNewTitle");
				adapter.changeBucketNAme(buckeID, buckeNewTitle);
			}
		}
	};

	@Override
	public void onStart() {
		// onStart runs each time the fragment becomes visible. The null check registers the
		// receiver only once per instance; onDestroy unregisters it.
		if (intentFilter == null) {
			intentFilter = new IntentFilter();
			intentFilter.addAction("deleteBucket");
			intentFilter.addAction("LIKE_ACTION_FEED");
			intentFilter.addAction("NewTags");
			intentFilter.addAction("ChangePrivacy");
			intentFilter.addAction("BUCKET_NAME_CHANGED");
			getActivity().registerReceiver(mBroadcastReceiver, intentFilter);
		}
		super.onStart();
	}

	
	@Override
	public void onDestroy() {
		// unregisterReceiver throws IllegalArgumentException if the receiver is not registered, so
		// that case is only logged.
		try {
			getActivity().unregisterReceiver(mBroadcastReceiver);
		} catch (IllegalArgumentException e) {
			Log.e("Broadcast unregister", e.getMessage());
		}
		super.onDestroy();
	}
	
	/**
	 * A failed next-page request turns the footer into a tappable reload button. reloadIsPressed
	 * blocks scroll-triggered loading until that tap.
	 */
	public void handleServerError() {
		addmoreLayout.setEnabled(true);
		addmoreLayout.setClickable(true);
		reloadIsPressed=true;
		loadMoreFooter.setVisibility(View.GONE);
		reload.setVisibility(View.VISIBLE);
	}
	
	public void loadTags() {
		GetMyTagsResponseHandler handler = new GetMyTagsResponseHandler(RandomUserTagsFragment.this, GetMyTagsResponseHandler.GET_TAGS);
		GetTaggedBucketsRequestObject object = new GetTaggedBucketsRequestObject();
		object.LastID = _LastID;
		object.UserID = randomUserID;
		// onResume shows the spinner while this is set; the response handler clears it.
		isRequesting = true;
		NewsFeedManager.sharedInstance().GetTagsForUser(handler, object);
	}
	
	public void addNumberOfComment(int position,int numberOfCommentToAdd)
	{
		// The comment count is replaced with the given value, not added to.
		CommunityUpdateResponseItem item = adapter.getItem(position);
		item.CommentsCount = numberOfCommentToAdd;
		adapter.notifyDataSetChanged();
	}
	
	public void userError(CommunityUpdateResponseObject response)
	{
		load.setVisibility(View.GONE);
		CommonUtilities.showDialog(response.ErrorDescription, getActivity().getSupportFragmentManager());
	}

	private void handleMoreTags(CommunityUpdateResponseObject response)
	{
		// Cleared only on a 200 response. Error paths rely on reloadIsPressed to block further
		// scroll loads.
		requestIsAlive = false;
		if (!response.Balloutas.isEmpty()) {
			loadMoreFooter.setVisibility(View.GONE);
			_LastID = response.Balloutas.get(response.Balloutas.size() - 1).BucketID;
			load.setVisibility(View.GONE);
			for (int i = 0; i < response.Balloutas.size(); i++) {
				adapter.add(response.Balloutas.get(i));
			}
			adapter.notifyDataSetChanged();
		}else{
			// An empty next page means the end of the list. The footer is hidden and pagination
			// stops for good.
			addmoreLayout.setVisibility(View.GONE);
			noMoreposts=true;
			}
		
	}
	
	private void loadInfoFromActivity() {
		randomUserID = getArguments().getInt("fkUSERID", 0);
		
		//the name of the tagged user
		randomUserdisplayName = getArguments().getString("fkRandomUserName");

		//if the name is null or empty the title is the plain "tags" text,
		//else the title is the "someone tags" text followed by the tagged user name;
		if(randomUserdisplayName==null)
			randomUserdisplayName="";
		// A missing name is treated like an empty one and gives the plain "tags" title.
		if(randomUserdisplayName.length()==0)
		{
			randomUserdisplayName=getResources().getString(R.string.tags);
		}else{
			randomUserdisplayName=getActivity().getResources().getString(R.string.someone_tags) + " " + randomUserdisplayName;
		}
		
	}

	@Override
	public void onResume() {
		super.onResume();
		((MainActivity) getActivity()).StopSlideToOpen();
		// Replays a response that arrived while the view was gone. The handler kept it in
		// lastMessage.
		if(lastMessage!=null)
		{
			GetMyTagsResponseHandler handler = new GetMyTagsResponseHandler(RandomUserTagsFragment.this, lastAction);
			handler.sendMessage(lastMessage);
		}
		if(isRequesting)
		{
			load.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * Holds the fragment through a WeakReference, so a pending request does not keep a destroyed
	 * fragment in memory. A collected fragment makes the response a no-op.
	 */
	public static class GetMyTagsResponseHandler extends Handler {

		public static final int GET_TAGS = 1;
		public static final int GET_MORE_TAGS = 2;

		private final WeakReference<RandomUserTagsFragment> activityRef;
		private int action;

		public GetMyTagsResponseHandler(RandomUserTagsFragment _fragment, int _action) {
			activityRef = new WeakReference<RandomUserTagsFragment>(_fragment);
			action = _action;
		}

		@Override
		public void handleMessage(Message msg) {
			RandomUserTagsFragment activity = activityRef.get();
			if(activity!=null)
			{
				// The Looper recycles msg after handleMessage returns, so a copy is kept for a
				// later replay from onResume.
				activity.lastMessage = Message.obtain(msg);
				activity.lastAction = action;
				activity.isRequesting = false;
			}

			// With no view, the response stays in lastMessage and onResume handles it once the
			// view exists again.
			if(activity==null||activity.getView()==null)
				return;

			// The response is being handled now, so onResume must not replay it.
			activity.lastMessage = null;
			switch (action) {
			case GET_TAGS:
				activity.load.setVisibility(View.GONE);
				// what == 0 means obj holds a response. Any other value is treated as a connection
				// failure.
				if (msg.what == 0) {
					CommunityUpdateResponseObject response = (CommunityUpdateResponseObject) msg.obj;
					// 200 loads data, 500 shows the generic error page, and other statuses show
					// the server's ErrorDescription in a dialog.
					if (response.RequestStatus == 200) {
						activity.loadData(response);
					} else if (response.RequestStatus == 500) {
						activity.hendleError("Oops, something went wrong. Please try again.", R.drawable.sad_face_bucket);
					} else{
						activity.userError(response);
					}
				} else {
					activity.hendleError("Error connecting to the server, please check yout internet connection and try again.", R.drawable.sad_face_bucket);
				}
				break;
			case GET_MORE_TAGS:
				if (msg.what == 0) {
					CommunityUpdateResponseObject response = (CommunityUpdateResponseObject) msg.obj;
					if (response.RequestStatus == 200) {
						activity.handleMoreTags(response);
					} else if (response.RequestStatus == 500) {
						activity.handleServerError();
					} else {
						// Same footer reset as handleServerError, plus the server's message in a
						// dialog.
						activity.addmoreLayout.setEnabled(true);
						activity.addmoreLayout.setClickable(true);
						activity.reloadIsPressed=true;
						activity.loadMoreFooter.setVisibility(View.GONE);
						activity.reload.setVisibility(View.VISIBLE);
						CommonUtilities.showDialog(response.ErrorDescription, activity.getActivity().getSupportFragmentManager());
					}
				} else {
					activity.handleServerError();
				}
				break;
			}
		}
	}
}
