/*
 * Shows the buckets tagged with one hashtag and fetches them from UserManager one page at a time.
 * onCreateView reads the tag from the fragment arguments and wires the views. On first creation it
 * calls getPageInfo, which checks the network and requests the first page. Later pages come from
 * getMoreBucketsForTag, run when the list is scrolled to its footer or when the footer's reload
 * icon is tapped. Both requests send _LastID as a cursor, and HashTagsHandler routes each reply by
 * its action to loadInfoHashTags, loadMoreInfoHashTags or the error displays. Each reply is stored
 * as lastMessage so that onResume can replay it if it arrived while the view was gone.
 */
package com.fenrelor.bucket.fragments;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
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
import com.fenrelor.bucket.requestmodel.GetBucketsForHashtagRequestObject;
import com.fenrelor.bucket.responsemodel.GetSimpleBucketListResponseObject;
import com.fenrelor.bucket.utilities.BucketAdapter;
import com.fenrelor.bucket.utilities.CommonUtilities;
import com.fenrelor.bucket.utilities.Constants;
import com.fenrelor.bucket.utilities.CustomTextView;
import com.fenrelor.bucket.utilities.HashTagsTextView;
import com.fenrelor.bucket.utilities.ProgressDialogManager;

import java.lang.ref.WeakReference;

public class HashTagsFragment extends BaseFragment implements HashTagsTextView.OnTagClickListener {
	public Constants.UserListType listType;
	public TextView ActionText ;
	private ListView lv;
	private ProgressBar loader;
	private CustomTextView errorText;
	private LinearLayout errorLayout;          /*Layout which contains error icon, error text and reload button*/
	public RelativeLayout BackImage;
	public int RandomUserID;
	private BucketAdapter hashTagsAdapter;
	public String HashTagString;
	/**
	 * Stops scroll events from sending overlapping page requests. onScroll sets it to true, and
	 * loadMoreInfoHashTags and onCreateView set it back to false.
	 */
	private boolean requestIsAlive;
	private String _FromDate ="" ;
	/**
	 * Paging cursor holding the BucketID of the last loaded bucket. While it is -1, no page has
	 * loaded and onScroll will not ask for more.
	 */
	public int _LastID =-1;
	private ImageView errorImage;
	private View listViewFooter;
	private ProgressBar loadMoerFooter;
	/**
	 * Becomes true once a follow-up page comes back empty. It stops all further paging and hides
	 * the footer when the view is rebuilt.
	 */
	private Boolean noMoreposts = false;
	private RelativeLayout noPost ;
	private CustomTextView noPostText ;  
	/**
	 * Latches true on the first scroll-state change while the last row is off screen. A short list
	 * whose footer is visible at once therefore does not page until the user has scrolled.
	 */
	private boolean isScrolled =false;
	private ImageView reload;
	/**
	 * True after a follow-up page failed. It keeps the footer clickable with the reload icon and
	 * blocks automatic paging until the footer is tapped.
	 */
	private boolean reloadIsPressed = false;
	private FrameLayout addmoreLayout;
	/**
	 * True until the first request is sent. handleError sets it back to true so that a rebuilt
	 * view tries again.
	 */
	private boolean isVirgin= true;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The adapter is built here rather than in onCreateView, so rows already loaded survive
		// the view being destroyed and rebuilt from the back stack.
		hashTagsAdapter = new BucketAdapter(getActivity(), true);
		super.onCreate(savedInstanceState);
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		/*
         * Get the design
         */

		View v =  inflater.inflate(R.layout.followings_followers_fragment, container, false);

		// Must run before ActionText.setText below, because it fills HashTagString from the
		// arguments.
		loadMainInfo();
		requestIsAlive = false;
		
		/*
         * Get layouts from the design
         */

		errorLayout = (LinearLayout)v.findViewById(R.id.linearLayout_mainPageErrorPage);
		ActionText = (TextView) v.findViewById(R.id.UsersList_TextViewAction);
		ActionText.setText(HashTagString);
		noPost = (RelativeLayout)v.findViewById(R.id.noUserFound);
		noPostText = (CustomTextView)v.findViewById(R.id.no_post_text);
		// Tapping the error panel hides it and retries the first-page request.
		errorLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				errorLayout.setVisibility(View.GONE);
				getPageInfo();
			}
		});
		errorImage =(ImageView)v.findViewById(R.id.imageError);
		errorText = (CustomTextView)v.findViewById(R.id.errorTitle);
		BackImage = (RelativeLayout)v.findViewById(R.id.UsersList_BackLayout);
		loader = (ProgressBar)v.findViewById(R.id.progressBar_loader_follow); 
		BackImage .setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				getActivity().getSupportFragmentManager().popBackStack();

			}
		});
		lv =(ListView)v.findViewById(R.id.followings_followers_list_ID);

		/*
         * set the list footer
         */
		listViewFooter = View.inflate(getActivity(), R.layout.white_listview_footer, null);
		loadMoerFooter = (ProgressBar)listViewFooter.findViewById(R.id.progressBar_loaddMore);
		addmoreLayout = (FrameLayout)listViewFooter.findViewById(R.id.frameLayout_addmore);
		// The footer starts out untappable and only accepts taps after a follow-up page fails.
		addmoreLayout.setEnabled(false);
		addmoreLayout.setClickable(false);
		reload=(ImageView)listViewFooter.findViewById(R.id.progressBar_loader);
		// Manual retry swaps the reload icon for the spinner and clears reloadIsPressed so
		// scrolling can page again. It then disables the footer until the next failure.
		addmoreLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				reload.setVisibility(View.INVISIBLE);
				loadMoerFooter.setVisibility(View.VISIBLE);
				reloadIsPressed =false;
				addmoreLayout.setEnabled(false);
				addmoreLayout.setClickable(false);
				getMoreBucketsForTag();
			}
		});
		lv.addFooterView(listViewFooter);
		// Restores the footer state from the fields when the view is rebuilt over existing data.
		if(noMoreposts){
			addmoreLayout.setVisibility(View.GONE);
		}
		if(reloadIsPressed){
			reload.setVisibility(View.VISIBLE);
			addmoreLayout.setEnabled(true);
			addmoreLayout.setClickable(true);
		}
		lv.setAdapter(hashTagsAdapter);
		/*
         * On scroll of the list load more if there is more
         */
		lv.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {	
				if(!isScrolled){
					int last = lv.getLastVisiblePosition();
					if (last != lv.getCount() - 1) {
						isScrolled =true;
					}
				}
			}
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				if(!noMoreposts){
					// The footer counts as a list item, so this fires when the footer itself is
					// visible. For example, with 20 buckets plus the footer, totalItemCount is 21
					// and paging starts once position 20 is shown. It also needs a loaded first
					// page, a user scroll, no pending failure and no request in flight.
					if (((lv.getLastVisiblePosition() == totalItemCount -1)) && (_LastID !=-1) && (isScrolled )&& !reloadIsPressed && !requestIsAlive) {
						requestIsAlive = true;
						getMoreBucketsForTag();
					}                 
				}
			}
		});
		// Only the first creation fetches data. A view rebuilt from the back stack reuses what the
		// adapter already holds.
		if (isVirgin){
			isVirgin=false;
			getPageInfo();	
		}
		return v;
	}


	/*
     * get the initial configuration
     */

	public void getPageInfo(){
		// The spinner stays visible until the handler delivers a result or handleError hides it.
		loader.setVisibility(View.VISIBLE);
		if (CommonUtilities.isNetworkAvailable(getActivity())) {
			getBucketsForTag();
		}else {
			handleError("Error connecting to the server, please check yout internet connection and try again.",R.drawable.internet_connection_erro);
		}
	}
	/**
	 * Asks for the page after the bucket whose ID is in _LastID. It does not set isRequesting, so
	 * onResume shows no main spinner for it.
	 */
	private void getMoreBucketsForTag() {
		loadMoerFooter.setVisibility(View.VISIBLE);
		GetBucketsForHashtagRequestObject object= new GetBucketsForHashtagRequestObject();
		object.LastID= _LastID;
		object.FromDate = _FromDate;
		object.Tag=HashTagString;
		HashTagsHandler handler = new HashTagsHandler(this, HashTagsHandler.GET_MORE_BUCKET_FOR_TAGS);
		UserManager.sharedInstance().GetBucketsForHashTags(object, handler);
	}
	/**
	 * Sends the current _LastID, which is still -1 when no page has loaded yet.
	 */
	private void getBucketsForTag() {
		GetBucketsForHashtagRequestObject object= new GetBucketsForHashtagRequestObject();
		object.LastID= _LastID;
		object.FromDate = _FromDate;
		object.Tag=HashTagString;
		HashTagsHandler handler = new HashTagsHandler(this, HashTagsHandler.GET_BUCKET_FOR_TAGS);
		// Lets onResume show the main loader again if the fragment was paused while this request
		// was in flight.
		isRequesting = true;
		UserManager.sharedInstance().GetBucketsForHashTags(object, handler);

	}
	/**
	 * Resets isVirgin so a later onCreateView requests again, and brings the panel in front of the
	 * list.
	 */
	public void handleError(String errorTitle, int imageName){
		isVirgin=true;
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
		((MainActivity)getActivity()).StopSlideToOpen();
		// Replays a reply that arrived while the view was null. The new handler carries the stored
		// lastAction, so the message is routed the same way as the original.
		if(lastMessage != null){
			HashTagsHandler handler = new HashTagsHandler(this, lastAction);
			handler.sendMessage(lastMessage);
		}
		if(isRequesting)
			loader.setVisibility(View.VISIBLE);
	}
	public static class HashTagsHandler  extends Handler {
		public static final int GET_BUCKET_FOR_TAGS = 1;
		public static final int GET_MORE_BUCKET_FOR_TAGS = 2;
		private final WeakReference<HashTagsFragment> HashTagsFragmentRef; 
		private int action;

		public HashTagsHandler(HashTagsFragment _fragment, int _action) {
			HashTagsFragmentRef = new WeakReference<HashTagsFragment>(_fragment);
			action = _action;
		}

		@Override
		public void handleMessage(Message msg) {
			HashTagsFragment activity = HashTagsFragmentRef.get();
			if(activity != null){
				// Copies the message before anything else, even without a view.
				// Message.obtain(msg) makes a copy because the original is recycled after
				// handleMessage returns.
				activity.lastMessage = Message.obtain(msg);
				activity.lastAction = action;
				activity.isRequesting = false;
			}
			// Touches views only when they exist. Otherwise lastMessage is kept for onResume to
			// replay.
			if(activity != null && activity.getView() != null)
			{	activity.lastMessage = null; //clear the last message, we got one 
				switch (action)
				{
				case GET_BUCKET_FOR_TAGS:
					ProgressDialogManager.getInstance().hide();
					// A what value of 0 means msg.obj holds a response object, and any other value
					// is treated as a connection failure.
					if(msg.what == 0)
					{
						GetSimpleBucketListResponseObject response= (GetSimpleBucketListResponseObject) msg.obj;	
						// On the first page, status 200 fills the list and 500 shows the error
						// panel. Any other status hides the loader and shows the server's
						// ErrorDescription in a dialog.
						if(response.RequestStatus == 200){
							activity.loadInfoHashTags(response);
						}else if (response.RequestStatus == 500) {
							activity.handleError("Oops, something went wrong. Please try again.",R.drawable.sad_face_bucket);
						}else {
							activity.loader.setVisibility(View.GONE);
							CommonUtilities.showDialog(response.ErrorDescription, activity.getActivity().getSupportFragmentManager());
						}

					}else{
						activity.handleError("Error connecting to the server, please check yout internet connection and try again.",R.drawable.sad_face_bucket);
					}
					break;
				case GET_MORE_BUCKET_FOR_TAGS:
					ProgressDialogManager.getInstance().hide();
					if(msg.what == 0)
					{
						GetSimpleBucketListResponseObject response= (GetSimpleBucketListResponseObject) msg.obj;	
						if(response.RequestStatus == 200){
							activity.loadMoreInfoHashTags(response);
						}else if (response.RequestStatus == 500) {
							// Failures on later pages do not cover the list. They switch the
							// footer to its reload state instead.
							activity.handleServerError();
						}else {
							// Sets the same footer state as handleServerError, and also shows the
							// server's message.
							activity.addmoreLayout.setEnabled(true);
							activity.addmoreLayout.setClickable(true);
							activity.reloadIsPressed =true;
							activity.loadMoerFooter.setVisibility(View.GONE);
							activity.reload.setVisibility(View.VISIBLE);
							CommonUtilities.showDialog(response.ErrorDescription, activity.getActivity().getSupportFragmentManager());
						}


					}else{
						activity.handleServerError();
					}
					break;
				}
			}
		}
	}
	/**
	 * Replaces the adapter contents with the first page, and the last bucket's ID becomes the
	 * cursor. An empty page shows the "No posts found" panel and leaves _LastID unchanged.
	 */
	public void loadInfoHashTags(GetSimpleBucketListResponseObject object){
		loader.setVisibility(View.GONE);
		if(!hashTagsAdapter.isEmpty()) {
			hashTagsAdapter.clear();
			hashTagsAdapter.notifyDataSetChanged();
		}
		if(object.Buckets.size()>0){
			_LastID=object.Buckets.get(object.Buckets.size()-1).BucketID;	
			for (int i = 0; i < object.Buckets.size(); i++) {
				hashTagsAdapter.add(object.Buckets.get(i));
			}
			hashTagsAdapter.notifyDataSetChanged();
		}else {
			noPostText.setText("No posts found");
			noPost.bringToFront();
			noPost.setVisibility(View.VISIBLE);
		}
	}
	/**
	 * Appends a follow-up page and advances the cursor. An empty page ends paging for good by
	 * setting noMoreposts.
	 */
	public void loadMoreInfoHashTags(GetSimpleBucketListResponseObject object){
		// the page request has finished, allow the next one
		requestIsAlive = false;
		if(!object.Buckets.isEmpty()) {
			_LastID=object.Buckets.get(object.Buckets.size()-1).BucketID;	
			addmoreLayout.setVisibility(View.VISIBLE);
			for (int i = 0; i < object.Buckets.size(); i++) {
				hashTagsAdapter.add(object.Buckets.get(i));
			}
			hashTagsAdapter.notifyDataSetChanged();
		}else{
			addmoreLayout.setVisibility(View.GONE);
			noMoreposts = true;
		}
	
	}
	/**
	 * Shows the reload icon in the footer, makes it tappable, and sets reloadIsPressed so onScroll
	 * stops paging until the user retries.
	 */
	public void handleServerError(){
		addmoreLayout.setEnabled(true);
		addmoreLayout.setClickable(true);
		reloadIsPressed=true;
		loadMoerFooter.setVisibility(View.GONE);
		reload.setVisibility(View.VISIBLE);
	}
	/**
	 * Builds a RandomUserProfileFragment whose arguments carry UserID under "fkUSERID" and false
	 * under "fkSlidingMenuToggle".
	 */
	public static RandomUserProfileFragment newInstanceThree(int UserID ) {
		RandomUserProfileFragment myFragment = new RandomUserProfileFragment();
		Bundle args = new Bundle();
		args.putInt("fkUSERID", UserID);
		args.putBoolean("fkSlidingMenuToggle", false);
		myFragment.setArguments(args);
		return myFragment;
}
	
	public void loadMainInfo(){
		// The fragment must be created with arguments containing "fkHashTagString". Without
		// arguments, getArguments returns null and this call throws.
		HashTagString = getArguments().getString("fkHashTagString");
	}
	@Override
	public void onTagClicked(String tag) {
		
	}
}
