/*
 * Shows another user's bucket list as a paged ListView. onCreateView builds the header, footer and
 * error views, reads the user id and title from the arguments, and on the first creation calls
 * getPageInfo, which sends the first page request through BucketManager. Each request carries a
 * GetMyBucketResponseHandler tagged GETBUCKET or GET_MORE_FEEDS, whose handleMessage routes the
 * result to loadData, loadMoreData or an error method. Later pages are requested with _LastID, the
 * BucketID of the last item received. A response that arrives while no view exists is kept in
 * lastMessage and replayed in onResume.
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

import com.fenrelor.bucket.MainActivity;
import com.fenrelor.bucket.R;
import com.fenrelor.bucket.base.BaseFragment;
import com.fenrelor.bucket.managers.BucketManager;
import com.fenrelor.bucket.requestmodel.UserIDWithExtraRequestObject;
import com.fenrelor.bucket.responsemodel.GetSimpleBucketListResponseObject;
import com.fenrelor.bucket.utilities.BucketAdapter;
import com.fenrelor.bucket.utilities.CommonUtilities;
import com.fenrelor.bucket.utilities.CustomTextView;

import java.lang.ref.WeakReference;

public class RandomUserBucketlistFragment extends BaseFragment{
	
	public static final int typeCount = 3;
	
	// UI
	private RelativeLayout backLayout;
	private CustomTextView menuTitle;
	public ProgressBar load;
	public ListView listview;
	private View listViewFooter;
	private ProgressBar loadMoreFooter;
	private FrameLayout addmoreLayout;
	private ImageView reload;

	
	// MISC
	private int _LastID = -1;
	/**
	 * Created in onCreate rather than onCreateView, so when the view is rebuilt the same adapter
	 * and its loaded items are attached again.
	 */
	private BucketAdapter adapter;
	/**
	 * Set once a page comes back empty; it blocks further scroll loads and hides the footer when
	 * the view is recreated.
	 */
	private Boolean noMoreposts = false;
	/**
	 * Stays false while the whole list fits on screen, so a short list is never paged without the
	 * user scrolling.
	 */
	private boolean isScrolled = false;
	/**
	 * True while a scroll-triggered page request is outstanding; loadMoreData clears it.
	 */
	private boolean requestIsAlive;
	/**
	 * True while the footer shows the reload icon after a failed page load; it blocks automatic
	 * paging until the footer is tapped.
	 */
	private boolean reloadIsPressed = false;
	private boolean isEmpty = false;
	private LinearLayout noBuckets;
	/**
	 * Makes the first page request happen once per fragment instance, not once per view creation.
	 */
	private boolean isVirgin = true;
	
	private ImageView errorImage;
	private CustomTextView errorText;
	private LinearLayout errorLayout;

	
	// Message Stuff
	
	private int RandomUserID;
	private String randomUserdisplayName;  
	
    /** Called when the fragment is first created. */
	@Override
    public void onCreate(Bundle savedInstanceState) {
		
        ((MainActivity)this.getActivity()).DefaultSlideToOpen();

        
        adapter = new BucketAdapter(getActivity());
        
        super.onCreate(savedInstanceState);
    }

	@Override 
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		viewCreated();
		View spaceHeader = View.inflate(getActivity(), R.layout.spaceheader, null);
		View v = inflater.inflate(R.layout.random_user_bucket_list_fragment, container, false);
		
		
		// Reset around loadInfoFromActivity so a request started for a destroyed view does not
		// block scroll loading in the new one.
		requestIsAlive = false;
		loadInfoFromActivity();
		requestIsAlive = false;
		backLayout = (RelativeLayout) v.findViewById(R.id.UsersList_BackLayout);  
		menuTitle = (CustomTextView) v.findViewById(R.id.UsersList_TextViewAction);
		// Relies on loadInfoFromActivity having already built randomUserdisplayName.
		menuTitle.setText(randomUserdisplayName);
	
		backLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				getActivity().getSupportFragmentManager().popBackStack();
				
			}
		});
		
		errorImage = (ImageView) v.findViewById(R.id.imageError);
		errorText = (CustomTextView) v.findViewById(R.id.errorTitle);
		errorLayout = (LinearLayout) v.findViewById(R.id.linearLayout_mainPageErrorPage);
		
		errorLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				// Hides the overlay and retries the first page, including the network check.
				errorLayout.setVisibility(View.GONE);
				getPageInfo();
				
			}
		});
		
		listview = (ListView) v.findViewById(R.id.quikbucketlist);
		
		// Added before setAdapter, so the header takes position 0 and getCount includes it.
		listview.addHeaderView(spaceHeader);
		
		
		load = (ProgressBar)v. findViewById(R.id.progressBar_loadBucekt);
		
		
		
		listViewFooter = View.inflate(getActivity(), R.layout.white_listview_footer, null);
		loadMoreFooter = (ProgressBar) listViewFooter.findViewById(R.id.progressBar_loaddMore);
		addmoreLayout = (FrameLayout)listViewFooter.findViewById(R.id.frameLayout_addmore);
		// The footer only becomes tappable after a page load fails (handleServerError or
		// userError).
		addmoreLayout.setEnabled(false);
		addmoreLayout.setClickable(false);
		
		reload = (ImageView)listViewFooter.findViewById(R.id.progressBar_loader);
		
		addmoreLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				// Swaps the reload icon for the spinner, clears reloadIsPressed so automatic
				// paging can resume, and disables the footer against double taps before asking
				// again with the same _LastID.
				reload.setVisibility(View.INVISIBLE);
				loadMoreFooter.setVisibility(View.VISIBLE);
				reloadIsPressed = false;
				addmoreLayout.setEnabled(false);
				addmoreLayout.setClickable(false);
				
				GetMyBucketListMore();
			}
		});
		
		noBuckets = (LinearLayout) v.findViewById(R.id.linearLayout_nobucketList);
		
		listview.addFooterView(listViewFooter);
		
		// Restores footer state kept in fields when the view is recreated, e.g. after returning
		// from the back stack.
		if(noMoreposts){
			
			addmoreLayout.setVisibility(View.GONE);
		}
		if(reloadIsPressed){
			
			reload.setVisibility(View.VISIBLE);
			addmoreLayout.setEnabled(true);
			addmoreLayout.setClickable(true);
		}
		listview.setAdapter(adapter);
		
		listview.setOnScrollListener(new AbsListView.OnScrollListener() {
			
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {

				if(!isScrolled){  // we dont need to check every time im only concerned with the first time you start scrolling down the list hence the bool flag.
					 
					int last = listview.getLastVisiblePosition();
					
					// The empty branch covers the case where the last row is fully visible,
					// meaning all content fits; e.g. with 3 items plus header and footer, getCount
					// is 5, and if position 4 ends within the list height, isScrolled stays false.
					if (last == listview.getCount() -1 && listview.getChildAt(last - listview.getFirstVisiblePosition()).getBottom() <= listview.getHeight()) {

					} else {
						isScrolled = true;
					}
				}
			} 
			
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				
	
				// Because getCount includes the footer, lastVisible == totalItemCount - 1 means
				// the footer is on screen; _LastID != -1 means a non-empty first page has arrived.
				if(!noMoreposts && listview.getLastVisiblePosition() == totalItemCount - 1 && _LastID != -1 && isScrolled && !reloadIsPressed && !requestIsAlive){
					  
			        	 requestIsAlive = true;
				        
			        	 GetMyBucketListMore(); 
				} 
			}
		});
		
		// Cleared before the call so a later view creation reuses the loaded adapter instead of
		// refetching.
		if(isVirgin){
			
			isVirgin = false;
			getPageInfo();
			
		}
		
		// Shows the empty message again on recreation if the first page had no buckets.
		if(isEmpty){
			
			noBuckets.bringToFront();
			noBuckets.setVisibility(View.VISIBLE);
		}
		

		
		return v;
	}
	
	
	//REQUESTS

	public void GetMyBucketListMore(){
		
		// Sends the current _LastID so the server returns the page after the last item shown.
		loadMoreFooter.setVisibility(View.VISIBLE);
		
		GetMyBucketResponseHandler handler = new GetMyBucketResponseHandler(this, GetMyBucketResponseHandler.GET_MORE_FEEDS);
 		UserIDWithExtraRequestObject request = new UserIDWithExtraRequestObject();
 		
 		request.UserID = RandomUserID ;  
		request.LastID = _LastID;                                            

 		BucketManager.sharedInstance().GetMyBucketList(request, handler);
	}

	public void getPageInfo(){
		
		
		load.setVisibility(View.VISIBLE);

		// Without a connection no request is sent and the error overlay is shown instead.
		if(CommonUtilities.isNetworkAvailable(getActivity())){
			
			GetMyBucketList();
		}
		else{
			
			handleError("Error connecting to the server, please check yout internet connection and try again.", R.drawable.internet_connection_erro);
		}

	}
	
	/**
	 * Hides the first-page spinner and shows the overlay on top; tapping the overlay calls
	 * getPageInfo again.
	 */
	public void handleError(String errorTitle, int imageName){
		
		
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

	@Override
    public void onStart() {
        super.onStart();
        
        
    }
	
	/**
	 * Puts the footer in reload state, so paging continues only when the user taps it.
	 */
	public void handleServerError(){

		addmoreLayout.setEnabled(true);
		addmoreLayout.setClickable(true);
		reloadIsPressed = true;
		loadMoreFooter.setVisibility(View.GONE);
		reload.setVisibility(View.VISIBLE);
	}

	public void userError(GetSimpleBucketListResponseObject response){

		addmoreLayout.setEnabled(true);
		addmoreLayout.setClickable(true);
		reloadIsPressed = true;
		loadMoreFooter.setVisibility(View.GONE);
		reload.setVisibility(View.VISIBLE);
		
		// Shows the server's ErrorDescription in a dialog after switching the footer to reload
		// state.
		CommonUtilities.showDialog(response.ErrorDescription, getActivity().getSupportFragmentManager());

	}
	/*********************************************************************
	 *                    Load data
	 **********************************************************************/
	public void loadData(GetSimpleBucketListResponseObject object){
		
		// Clears old rows first, so a retried first page replaces the list instead of appending to
		// it.
		if(!adapter.isEmpty()){
			
			adapter.clear();
			adapter.notifyDataSetChanged();
		}
	
		if(!object.Buckets.isEmpty()){  
		
			// E.g. if the page ends with BucketID 31, the next GetMyBucketListMore sends LastID
			// 31.
			_LastID = object.Buckets.get(object.Buckets.size() - 1).BucketID; 
			
			load.setVisibility(View.GONE);
			
			for(int i = 0; i < object.Buckets.size(); i++){
				
				adapter.add(object.Buckets.get(i));
			}
			adapter.notifyDataSetChanged(); 
		}
		else{ 

			
			// An empty first page sets isEmpty and noMoreposts together, so the empty view is
			// restored on recreation and scroll paging never starts.
			isEmpty = true;
			noMoreposts = true;
			noBuckets.bringToFront();
			noBuckets.setVisibility(View.VISIBLE);
		}
	}
	private void loadMoreData(GetSimpleBucketListResponseObject object){
		
		// Cleared first so the next scroll to the footer can request again.
		requestIsAlive = false;

		if(!object.Buckets.isEmpty()){

			_LastID = object.Buckets.get(object.Buckets.size() - 1).BucketID; 

			addmoreLayout.setVisibility(View.VISIBLE);

			for(int i = 0; i < object.Buckets.size(); i++){

				adapter.add(object.Buckets.get(i));  
			}
			adapter.notifyDataSetChanged(); 
		}
		else{

			// An empty page ends paging: the footer is hidden and noMoreposts stops onScroll.
			addmoreLayout.setVisibility(View.GONE);
			noMoreposts = true;
		}
	}
	
	public void GetMyBucketList(){

		GetMyBucketResponseHandler handler = new GetMyBucketResponseHandler(this, GetMyBucketResponseHandler.GETBUCKET);
 		UserIDWithExtraRequestObject request = new UserIDWithExtraRequestObject();
		request.UserID = RandomUserID;
        // On the first call _LastID is still -1, which asks for the first page.
        request.LastID = _LastID;
        isRequesting = true;//persist the fact that we are still requesting a response.
 		BucketManager.sharedInstance().GetMyBucketList(request, handler);
	}
	
	/*********************************************************************
	 *                     Response Handler
	 **********************************************************************/
	public static class GetMyBucketResponseHandler extends Handler 
 	{ 
 		/**
 		 * Weak so a pending network response does not keep a closed fragment in memory.
 		 */
 		private final WeakReference<RandomUserBucketlistFragment> activityRef; 

 		public static final int GETBUCKET = 1;
 		public static final int GET_MORE_FEEDS = 2;
 		
 		/**
 		 * Chosen at construction; it picks which branch of handleMessage handles the reply.
 		 */
 		private int action = 0;
 		
 		public GetMyBucketResponseHandler(RandomUserBucketlistFragment _fragment, int _action) 
 		{ 
 			activityRef = new WeakReference<RandomUserBucketlistFragment>(_fragment); 
 			action = _action;
 		}  
 		
 		
 		@Override 
 		public void handleMessage(Message msg) 
 		{ 
 			//Get all new data 
 			RandomUserBucketlistFragment activity = activityRef.get();
 			if(activity != null)
 			{
 				// A copy is kept because the Looper recycles the original Message once
 				// handleMessage returns; onResume replays the copy.
 				activity.lastMessage = Message.obtain(msg);//add copy of latest request information for persistence
 				activity.lastAction = action;
 				activity.isRequesting = false;
 			}
 			
 			if(activity != null && activity.getView() != null){
 				// The view exists, so the reply is handled now and the saved copy is dropped to
 				// avoid a second replay in onResume.
 				activity.lastMessage = null;
 				//Only do the UI work if the fragment is alive, other data is reloaded using onResume.
 				
 				switch (action) {
				case GETBUCKET: {
					activity.load.setVisibility(View.GONE);
                    // what == 0 means obj holds a parsed response; any other value is treated as a
                    // connection failure.
                    if (msg.what == 0) {

                        GetSimpleBucketListResponseObject response = (GetSimpleBucketListResponseObject) msg.obj;
                        // 200 loads the data, 500 shows the sad-face overlay, and any other status
                        // shows the server's ErrorDescription in a dialog.
                        if (response.RequestStatus == 200) {

                        	activity.loadData(response);

                        } else if (response.RequestStatus == 500) {

                        	activity.handleError("Oops, something went wrong. Please try again.", R.drawable.sad_face_bucket);
	                         

                        } else {
                        	
                            activity.load.setVisibility(View.GONE);
                            
                            CommonUtilities.showDialog(response.ErrorDescription, activity.getActivity().getSupportFragmentManager());                      
                        }

                    } else { //if there is a server error show the reload option.

                    	activity.handleError("Error connecting to the server, please check yout internet connection and try again.", R.drawable.sad_face_bucket);
                    	
                    }
					break;
				}
				case GET_MORE_FEEDS: {
					// For page loads, a 500 or connection failure turns the footer into a reload
					// button, and other statuses also show the server's message.
					activity.load.setVisibility(View.GONE);
                   GetSimpleBucketListResponseObject response = null;

                    if (msg.what == 0) {

                        response = (GetSimpleBucketListResponseObject) msg.obj;

                        if (response.RequestStatus == 200) {

                        	activity.loadMoreData(response);

                        } else if (response.RequestStatus == 500) {

	                       
	                    	activity.handleServerError();

                        } else {

	                        
	                    	activity.userError(response);
                        }

                    } else {

	                    
	                	activity.handleServerError();

                    }
					break;
				}
				default:
					break;
				} 
 			}
 		} 
	}

	
	/**
	 * Reads the user id (0 if absent) and display name from the arguments; a null or empty name
	 * gives the generic bucket_list title, otherwise the someone_bucket_list text, a space and the
	 * name.
	 */
	private void loadInfoFromActivity() {
		
		RandomUserID = getArguments().getInt("fkUSERID", 0);
		randomUserdisplayName = getArguments().getString("fkRandomUserName");
		
		if(randomUserdisplayName == null){

			randomUserdisplayName = "";
		}
		
		if(randomUserdisplayName.length() == 0){
			
			randomUserdisplayName =  getResources().getString(R.string.bucket_list);
		}
		else{
			
			randomUserdisplayName = getActivity().getResources().getString(R.string.someone_bucket_list) + " " + randomUserdisplayName;
		}
	} 
	
	@Override
	public void onResume() {
	 
		super.onResume();
		((MainActivity)this.getActivity()).StopSlideToOpen();
		
		if(lastMessage != null)
		{
			// Replays a reply that arrived while the view was gone; since the view now exists,
			// handleMessage processes it and clears lastMessage.
			GetMyBucketResponseHandler handler = new GetMyBucketResponseHandler(this, lastAction);
			handler.sendMessage(lastMessage);
		}
		
		// isRequesting is still true if the first page reply has not arrived, so its spinner is
		// shown again.
		if(isRequesting)
			load.setVisibility(View.VISIBLE);
	}
}
