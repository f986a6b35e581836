/*
 * Shows a paged list of the users who liked or added one bucket. onCreate reads the title, bucket
 * id and page type from the fragment arguments. Each page is requested through BucketManager with
 * a LikesAddsHandler. A successful page is appended to a FollowersListAdapter and moves the
 * _LastID cursor forward. The next page is fetched when a scroll reaches the list footer. The
 * handler keeps a result that arrives while the view is gone, and onResume replays it. firstTime
 * decides whether a failure shows a full-page error or dialog, or a reload icon in the footer.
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

import com.fenrelor.bucket.MainActivity;
import com.fenrelor.bucket.R;
import com.fenrelor.bucket.base.BaseFragment;
import com.fenrelor.bucket.managers.BucketManager;
import com.fenrelor.bucket.requestmodel.GetListOfAddsForBucketRequestObject;
import com.fenrelor.bucket.requestmodel.GetListOfLikesForBucketRequestObject;
import com.fenrelor.bucket.responsemodel.GetListOfUsersResponseObject;
import com.fenrelor.bucket.utilities.CommonUtilities;
import com.fenrelor.bucket.utilities.CustomTextView;
import com.fenrelor.bucket.utilities.FollowersListAdapter;
import com.fenrelor.bucket.utilities.ProgressDialogManager;

import java.lang.ref.WeakReference;

public class LikesAddesFragment extends BaseFragment{
	
	private ListView listView;
	private FollowersListAdapter adapter;
	private View listViewFooter;
	private CustomTextView title;
	private LinearLayout errorLayout;
	private ImageView errorImage;
	private CustomTextView errorTitle;
	private RelativeLayout noUsersFound;
	public String fragmentTitle;
	public RelativeLayout BackImage;	
	/**
	 * Set just before a scroll-triggered page request and cleared when a later non-empty page
	 * arrives, so the many onScroll calls made while the footer is visible send only one request.
	 */
	private boolean requestIsAlive;
	public int _BucketID;
	public int _addsCount;
	
	private IntentFilter intentFilter;
	private ProgressBar loader;
	
	public int likesCount;
	public int AddsCount;
	
	/**
	 * Paging cursor sent with every request, starting at -1 before any page is loaded. onScroll
	 * never pages while it is -1. After each successful non-empty response it becomes the ExtraID
	 * of the last user received.
	 */
	public int _LastID= -1;
	private ProgressBar loadMoreFooter;
	public boolean isALikePage=true;
	/**
	 * Stays true until the first non-empty page has been added. While true, failures take over the
	 * whole screen; afterwards they only switch the footer to a reload icon.
	 */
	private boolean firstTime=true;
	private FrameLayout addmoreLayout;
	private ImageView reload;
	
	/**
	 * Set once a later page comes back empty; it hides the footer, stops onScroll paging and is
	 * applied again whenever the view is rebuilt.
	 */
	private Boolean noMoreposts=false;
	/**
	 * Becomes true after a scroll state change while the last row is not visible. This stops
	 * paging from starting on its own when the footer is already on screen as the list first
	 * appears.
	 */
	private boolean isScrolled=false;
	
	/**
	 * True while a failed later page waits for a footer tap; it blocks automatic paging and is
	 * cleared by getPageInfo when the retry starts.
	 */
	private boolean reloadIsPressed=false;	
	
	/**
	 * Makes onCreateView start a load only the first time; handleError sets it back so a rebuilt
	 * view after a failed first load tries again.
	 */
	private boolean isVirgin=true;
	
	
	/**
	 * loadMainInfo must run before the view is built, since onCreateView shows fragmentTitle and
	 * getPageInfo needs _BucketID and isALikePage. The adapter is created here, so rows already
	 * loaded stay in it when onCreateView runs again.
	 */
	public void onCreate(Bundle savedInstanceState) {		
		((MainActivity)getActivity()).DefaultSlideToOpen();
		loadMainInfo();		
		
		adapter = new FollowersListAdapter(getActivity());	
		super.onCreate(savedInstanceState);
		
	}
	
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			 Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.likes_adds_fragment, container, false);
		
		errorLayout=(LinearLayout)v.findViewById(R.id.linearLayout_mainPageErrorPage);	
		// The error page doubles as a retry button; firstTime is still true then, so getPageInfo
		// hides it and shows the full loader.
		errorLayout.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				getPageInfo();						
			}
		});
		
		
		// Cleared on each view creation so that paging can resume if a request finished while
		// there was no view.
		requestIsAlive=false;
		errorImage=(ImageView) v.findViewById(R.id.imageError);
		errorTitle=(CustomTextView) v.findViewById(R.id.errorTitle);
		noUsersFound=(RelativeLayout) v.findViewById(R.id.noUserFound);
		
		adapter.MainUserID = CommonUtilities.GetCurrentUserID();
		title= (CustomTextView) v.findViewById(R.id.UsersList_TextViewAction);
		title.setText(fragmentTitle);
					
		
		BackImage= (RelativeLayout) v.findViewById(R.id.UsersList_BackLayout);
		loader = (ProgressBar) v.findViewById(R.id.progressBar_loader_follow);
		
		// The footer holds both the load-more spinner and the reload icon. It stays disabled until
		// a later-page request fails.
		listViewFooter=View.inflate(getActivity(), R.layout.white_listview_footer, null);
        loadMoreFooter=(ProgressBar)listViewFooter.findViewById(R.id.progressBar_loaddMore);
        addmoreLayout=(FrameLayout)listViewFooter.findViewById(R.id.frameLayout_addmore);
        addmoreLayout.setEnabled(false);
        addmoreLayout.setClickable(false);
        reload=(ImageView)listViewFooter.findViewById(R.id.progressBar_loader);
        
        // Retries the failed page with the unchanged _LastID.
        addmoreLayout.setOnClickListener( new View.OnClickListener() { 
            public void onClick(View v) {    
            	reload.setVisibility(View.INVISIBLE);	
            	getPageInfo();  
            }
        });
		
		BackImage.setOnClickListener(new View.OnClickListener() { 
            public void onClick(View v) {    
            	getActivity().getSupportFragmentManager().popBackStack();
            }
        });
		
		listView =(ListView) v.findViewById(R.id.followings_followers_list_ID);
		listView.addFooterView(listViewFooter);
        // Restores footer state kept in fields, since a rebuilt view starts from the layout
        // defaults.
        if(noMoreposts){
        	addmoreLayout.setVisibility(View.GONE);
        }
        if(reloadIsPressed){
        	reload.setVisibility(View.VISIBLE);	
            addmoreLayout.setEnabled(true);
            addmoreLayout.setClickable(true);
        }
		
		listView.setAdapter(adapter);
		listView.setOnScrollListener(new AbsListView.OnScrollListener() {           
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            	 if(!isScrolled){
        			int last=listView.getLastVisiblePosition();
        			if( last!=listView.getCount()-1){
        				isScrolled=true;
        			}
        		}
            }
            
            public void onScroll(AbsListView view, int firstVisibleItem,
            		int visibleItemCount, int totalItemCount) {
            	// load the next page once the user has scrolled to the footer
            	if(!noMoreposts)
            	{
            		// Example: 20 rows plus the footer give totalItemCount 21, so paging fires
            		// when position 20 (the footer) is the last visible one. It needs a loaded
            		// page, a real scroll, no pending reload and no request in flight.
            		if(listView.getLastVisiblePosition() == totalItemCount-1 && _LastID != -1){
            			
            			if(isScrolled)
            				if(!reloadIsPressed)
            					if(!requestIsAlive)
            					{            						            				            							            		 
									requestIsAlive=true;	
									getPageInfo();		
            					}
            		
            		}
            	}
            }
        });
		if(isVirgin){
			isVirgin=false;
			getPageInfo();	
		}
	    return v;	
		
	}
	
	
	
	@Override
	public void onStart() {
		// Registers once per fragment instance, because intentFilter stays non-null afterwards;
		// onDestroy unregisters it. Of the listed actions, onReceive acts only on FollowAction.
		if (intentFilter == null) {
			intentFilter =new IntentFilter();	     
		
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
	    
			getActivity().registerReceiver(mBroadcastReceiver,intentFilter);	
		}
		super.onStart();
	}
	
	@Override
	public void onDestroy() {		
		try{
			// Unregistering a receiver that is not registered throws IllegalArgumentException, for
			// example when onStart never ran; it is logged instead of crashing.
			getActivity().unregisterReceiver(mBroadcastReceiver);
		}catch(IllegalArgumentException ex){
			Log.e(getActivity().getResources().getString(R.string.broadcast_unregeistered), ex.getMessage());
		}
		super.onDestroy();
	}
			
	
	BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
		
		@Override
		public void onReceive(Context context, Intent intent) {
			// Updates the follow state of the matching row; missing extras default to user 0 and
			// unfollow.
			if(intent.getAction().equals("FollowAction"))
			{
				int userID=intent.getIntExtra("kUserId", 0);
				boolean isFollow=intent.getBooleanExtra("kIsFollow", false);
				adapter.changeFollow(userID, isFollow);
				
			}
		}
	};
	
	/**
	 * Used only when the first page fails. It covers the list with the given message and image,
	 * and re-arms isVirgin so a rebuilt view reloads.
	 */
	public void handleError(String title,int imageRecourse){
		isVirgin=true;
		
		errorImage.setImageResource(imageRecourse);
		errorTitle.setText(title);
		loader.setVisibility(View.GONE);
		
		errorLayout.bringToFront();
		errorLayout.setVisibility(View.VISIBLE);
	}
	
	/**
	 * Sets up the first-page loader or the footer spinner, then dispatches by page type. The
	 * footer is disabled during a later-page request so it cannot be tapped twice.
	 */
	public void getPageInfo(){
		if(firstTime){
			errorLayout.setVisibility(View.GONE);
			loader.setVisibility(View.VISIBLE);
		}else{
			loadMoreFooter.setVisibility(View.VISIBLE);	
			reloadIsPressed=false;
        	addmoreLayout.setEnabled(false);
        	addmoreLayout.setClickable(false);   		
		}
		
		if(isALikePage){
			LoadLikes();
		}else{
			LoadAdds();
		}
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
	}
	
	@Override
	public void onResume() {
		super.onResume();
		((MainActivity)getActivity()).StopSlideToOpen();
		// replay a result that arrived while the view was gone
		if(lastMessage!=null)
		{
			LikesAddsHandler handler=new LikesAddsHandler(this, lastAction);
			handler.sendMessage(lastMessage);
		}
		
		if(isRequesting)
		{
			loader.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * Holds the fragment only weakly, so a pending request does not keep it alive. Each result is
	 * first copied into lastMessage and lastAction. If a view exists the copy is dropped and the
	 * result is applied at once; otherwise it waits for onResume.
	 */
	public static class LikesAddsHandler extends Handler
	{
		public static final int GET_LIST_OF_ADDS = 2;
        public static final int GET_LIST_OF_LIKES = 1;
        private int action;
        private final WeakReference<LikesAddesFragment> fragmantRef; 

        public LikesAddsHandler(LikesAddesFragment _fragment,int _action)
        {
        	fragmantRef = new WeakReference<LikesAddesFragment>(_fragment);
        	action=_action;
        }
		@Override
		public void handleMessage(Message msg) {
			LikesAddesFragment activity =fragmantRef.get();
			if(activity!=null){
				// A copy is needed because the Looper recycles the original message after
				// handleMessage returns.
				activity.lastMessage= Message.obtain(msg);
				activity.lastAction= action;
				activity.isRequesting=false;	
			}
			
			if(activity!=null && activity.getView()!= null)
			{
				activity.lastMessage=null;
						
				switch (action) {
				case LikesAddsHandler.GET_LIST_OF_LIKES:
					// what 0 means a response object came back; any other value is treated as a
					// connection failure. Status 200 is success, 500 shows a generic error, and
					// any other status shows the server's ErrorDescription in a dialog on the
					// first page.
					if(msg.what==0){
						GetListOfUsersResponseObject response =(GetListOfUsersResponseObject)msg.obj;
						if(response.RequestStatus==200){
							// The cursor moves before the rows are added, so the next request
							// continues after the last user received; an empty list leaves it
							// unchanged.
							if(response.ListOfUsers.size()>0)
								activity._LastID=response.ListOfUsers.get(response.ListOfUsers.size()-1).ExtraID;
							
							activity.loadLikesForBucket(response);
						}else if(response.RequestStatus==500){
							if(activity.firstTime){
		            			activity.handleError("Oops, something went wrong. Please try again.", R.drawable.sad_face_bucket);	            			
		            		}else{
		            			// A later-page failure swaps the footer spinner for a clickable
		            			// reload icon; reloadIsPressed keeps onScroll from retrying until
		            			// the user taps it.
		            			activity.loader.setVisibility(View.GONE);	
		            			activity.addmoreLayout.setEnabled(true);
		            			activity.addmoreLayout.setClickable(true);
		            			activity.reloadIsPressed=true;
		            			activity.loadMoreFooter.setVisibility(View.GONE);
		            			activity.reload.setVisibility(View.VISIBLE);	
		            		}
						}else{
							if(activity.firstTime){
		            			activity.loader.setVisibility(View.GONE);
		            			CommonUtilities.showDialog(response.ErrorDescription, activity.getActivity().getSupportFragmentManager());	            			
		            		}else{
		            			activity.addmoreLayout.setEnabled(true);
		            			activity.addmoreLayout.setClickable(true);
		            			activity.reloadIsPressed=true;
		            			activity.loadMoreFooter.setVisibility(View.GONE);
		            			activity.reload.setVisibility(View.VISIBLE);	
		            		
		            		}
	            		}
					}else{
						if(activity.firstTime){
	            			activity.handleError("Error connecting to the server, please check yout internet connection and try again.", R.drawable.sad_face_bucket);	            			
	            		}else{
	            			activity.loader.setVisibility(View.GONE);	
	            			activity.addmoreLayout.setEnabled(true);
	            			activity.addmoreLayout.setClickable(true);
	            			activity.reloadIsPressed=true;
	            			activity.loadMoreFooter.setVisibility(View.GONE);
	            			activity.reload.setVisibility(View.VISIBLE);	
	            		}
					}					
					break;

				case LikesAddsHandler.GET_LIST_OF_ADDS:
					// Only the adds branch hides the shared progress dialog before handling the
					// result.
					ProgressDialogManager.getInstance().hide();
					
					if(msg.what==0){
						GetListOfUsersResponseObject response =(GetListOfUsersResponseObject)msg.obj;
						if(response.RequestStatus==200){
							if(response.ListOfUsers.size()>0)
								activity._LastID=response.ListOfUsers.get(response.ListOfUsers.size()-1).ExtraID;
							
							activity.loadAddsForBucket(response);
						}else if(response.RequestStatus==500){
							if(activity.firstTime){
		            			activity.loader.setVisibility(View.GONE);
			            		activity.handleError("Oops, something went wrong. Please try again.", R.drawable.sad_face_bucket);	            			
		            		
		            		}else{
		            			activity.addmoreLayout.setEnabled(true);
		            			activity.addmoreLayout.setClickable(true);
		            			activity.reloadIsPressed=true;
		            			activity.loadMoreFooter.setVisibility(View.GONE);
		            			activity.reload.setVisibility(View.VISIBLE);	
		            		}
						}else{
							 if(activity.firstTime){
		            			activity.loader.setVisibility(View.GONE);	            			   		            		
			            		CommonUtilities.showDialog(response.ErrorDescription, activity.getActivity().getSupportFragmentManager());
		            		}else{
		            			activity.addmoreLayout.setEnabled(true);
		            			activity.addmoreLayout.setClickable(true);
		            			activity.reloadIsPressed=true;
		            			activity.loadMoreFooter.setVisibility(View.GONE);
		            			activity.reload.setVisibility(View.VISIBLE);	
		            		}
						}
					}else{
						if(activity.firstTime){
	            			activity.handleError("Error connecting to the server, please check yout internet connection and try again.", R.drawable.sad_face_bucket);	            			
	            			
	            		}else{
		            		activity.loader.setVisibility(View.GONE);	
	            			activity.addmoreLayout.setEnabled(true);
	            			activity.addmoreLayout.setClickable(true);
	            			activity.reloadIsPressed=true;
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
	}
	
	/**
	 * Each request gets its own handler tagged with its action, so the result reaches the matching
	 * branch. On the first request _LastID is -1.
	 */
	public void LoadLikes()
	{
		LikesAddsHandler handler=new LikesAddsHandler(this,LikesAddsHandler.GET_LIST_OF_LIKES);
		
		GetListOfLikesForBucketRequestObject getlistOfLikes = new GetListOfLikesForBucketRequestObject();
		getlistOfLikes.BucketID=_BucketID;		
		getlistOfLikes.LastID=_LastID;
		isRequesting=true;
		BucketManager.sharedInstance().GetListOfLikeForBucket(getlistOfLikes, handler);
	}
	
	public void LoadAdds()
	{
		LikesAddsHandler handler=new LikesAddsHandler(this,LikesAddsHandler.GET_LIST_OF_ADDS);

		GetListOfAddsForBucketRequestObject getListOfAdds=new GetListOfAddsForBucketRequestObject();
		getListOfAdds.BucketID=_BucketID;
		isRequesting=true;
		getListOfAdds.LastID=_LastID;
		isRequesting=true;
		BucketManager.sharedInstance().GetListOfAddsForBucket(getListOfAdds, handler);
	}
	
	/**
	 * A non-empty page hides the first-page loader, or on later pages clears requestIsAlive and
	 * shows the footer. It then appends the rows and clears firstTime. An empty first page shows
	 * noUsersFound; an empty later page hides the footer for good. Example: 20 users, then 0,
	 * gives 20 rows with noMoreposts true.
	 */
	public void loadLikesForBucket(GetListOfUsersResponseObject object) {
		
		if(!object.ListOfUsers.isEmpty()){
			
			if(firstTime){					
				loader.setVisibility(View.GONE);
				if(object.ListOfUsers.isEmpty()){
					addmoreLayout.setVisibility(View.GONE);
            		noMoreposts=true;
				}
            	
			}else{
				requestIsAlive=false;
				if(object.ListOfUsers.isEmpty()){
                    addmoreLayout.setVisibility(View.GONE);
					noMoreposts=true;
				}else{
					addmoreLayout.setVisibility(View.VISIBLE);
				}
			}							
							
			for(int i=0;i<object.ListOfUsers.size();i++){
				adapter.add(object.ListOfUsers.get(i));				
			}
			
			adapter.notifyDataSetChanged();
			firstTime=false;			
		}else{
			if(!firstTime){
				addmoreLayout.setVisibility(View.GONE);
				noMoreposts=true;
			}else{
				loader.setVisibility(View.GONE);
        		noUsersFound.bringToFront();
        		noUsersFound.setVisibility(View.VISIBLE);
			}
		
		}		
	}
	
	/**
	 * Same page handling as loadLikesForBucket, applied to the list of users who added the bucket.
	 */
	public void loadAddsForBucket(GetListOfUsersResponseObject object) {
		
		if(!object.ListOfUsers.isEmpty()){
			
			
			if(firstTime){
				loader.setVisibility(View.GONE);
				if(object.ListOfUsers.isEmpty()){
					addmoreLayout.setVisibility(View.GONE);
            		noMoreposts=true;
				}
            	
			}else{
				requestIsAlive=false;
				if(object.ListOfUsers.isEmpty()){
                    addmoreLayout.setVisibility(View.GONE);
					noMoreposts=true;
				}else{
					addmoreLayout.setVisibility(View.VISIBLE);
				}
			}							
							
			for(int i=0;i<object.ListOfUsers.size();i++){
				adapter.add(object.ListOfUsers.get(i));				
			}
			
			adapter.notifyDataSetChanged();
			firstTime=false;
			
		}else{
			if(!firstTime){
				addmoreLayout.setVisibility(View.GONE);
				noMoreposts=true;
			}else{
				loader.setVisibility(View.GONE);
        		noUsersFound.bringToFront();
        		noUsersFound.setVisibility(View.VISIBLE);
			}
		
		}		
	}	
		
	
	
	/**
	 * getArguments must be non-null here. Missing keys give the Bundle defaults: a null title,
	 * bucket 0, count 0 and false, which makes it an adds page.
	 */
	private void loadMainInfo()
	{
		fragmentTitle=getArguments().getString("ikActionText");
		_BucketID=getArguments().getInt("ikBucketID");
		_addsCount=getArguments().getInt("ikCount");
		isALikePage=getArguments().getBoolean("ikBoolean");
		
	}

}
