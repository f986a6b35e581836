/*
 * Shows the users tagged on one bucket, reached with a bucket ID and a boolean flag in the
 * fragment arguments. Each time the view is created, getPageInfo clears the lists and loadTags
 * asks BucketManager for the tagged users. The reply comes back through TagsHandler, which calls
 * loadTaggedUsers or the error paths. loadTaggedUsers fills both the adapter and the friends list
 * that is handed to EditTagFriendsFragment. The remove button sends a RemoveMyslef request; on
 * success handleRemoveMyself drops the current user's row and broadcasts "removeMyself" with the
 * bucket ID.
 */
package com.fenrelor.bucket.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.fenrelor.bucket.MainActivity;
import com.fenrelor.bucket.R;
import com.fenrelor.bucket.managers.BucketManager;
import com.fenrelor.bucket.requestmodel.AddBucketFriend;
import com.fenrelor.bucket.requestmodel.GetListOfUsersForBucketRequestObject;
import com.fenrelor.bucket.requestmodel.UserBucketIDRequestObject;
import com.fenrelor.bucket.responsemodel.BaseResponseObject;
import com.fenrelor.bucket.responsemodel.GetListOfUsersResponseItem;
import com.fenrelor.bucket.responsemodel.GetListOfUsersResponseObject;
import com.fenrelor.bucket.utilities.CommonUtilities;
import com.fenrelor.bucket.utilities.CustomTextView;
import com.fenrelor.bucket.utilities.FollowersListAdapter;
import com.fenrelor.bucket.utilities.dialogs.CustomProgressDialog;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class ListOfUsersTagsFragment extends Fragment {

	/**
	 * Sent unchanged as LastID in every tag-list request; nothing in this fragment changes it.
	 */
	public int _LastID=-2;
	public int _BucketID;
	private FollowersListAdapter adapter;
	private RelativeLayout noUsersFound;
	private ImageView errorImage ;
	private CustomTextView errorTitle ;
	private LinearLayout errorLayout;
	private boolean _noUserFound=false;
	/**
	 * Read from the "ikBoolean" argument; when true the edit-tags row is shown and the
	 * remove-myself button stays hidden.
	 */
	private boolean mainUser;
	private ListView listView;
	public  int AddsCount ;
	public  int likesCount ;
	private Button removeTagButotn;
	public RelativeLayout BackImage;
	private  ProgressBar loader;
	private int mainUserID;
	/**
	 * Rebuilt from each successful tag-list reply (UserID to ID, DisplayName to Name) and passed
	 * to the edit screen.
	 */
	private ArrayList<AddBucketFriend> friends=new ArrayList<AddBucketFriend>();
	 private RelativeLayout TagsLayout;

    public int _addsCount;
	private ImageView tagImage;
    private CustomProgressDialog loadRemoving;
	 
	private IntentFilter intentFilter; 
	private int rwoDeletedPostion=-1;
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
    	 ((MainActivity)getActivity()).DefaultSlideToOpen();
    	 // getArguments() must be non-null with both keys set, since loadMainInfo reads them with
    	 // no null check.
    	 loadMainInfo();
    	 // The adapter is created here, before any view exists, because onCreateView hands it to
    	 // the ListView and sets its MainUserID.
    	 adapter = new FollowersListAdapter(getActivity());
    	
        super.onCreate(savedInstanceState);
    }

    private void startTagBrodcadt()
    {
		Intent broadcastIntent = new Intent();
		// The extra named "fksentPsotion" carries the bucket ID, not a row position.
		broadcastIntent.setAction("removeMyself").putExtra("fksentPsotion", _BucketID);
		// Skipped when the fragment is detached, so a late reply never sends the broadcast.
		if(getActivity()!=null)
		getActivity().sendBroadcast(broadcastIntent);	
    }
    
    BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
	    
	 public void onReceive(Context context, Intent intent) {  
	    // Only "FollowAction" is acted on; the other actions registered in onStart reach this
	    // receiver and are ignored.
	    if (intent.getAction().equals("FollowAction")) {    
	    	// A missing "kUserId" extra falls back to 0.
	    	int ID = intent.getIntExtra("kUserId", 0);
	    	boolean follow = intent.getBooleanExtra("kIsFollow", false);
	    	// Only unfollow events update the adapter; a follow event leaves the rows as they are.
	    	if(!follow)
	    	{
	    		adapter.changeFollow(ID, follow);
	    	}
	    }
	 }
	};
     @Override
 	public void onStart() {
 		
    	 // The filter is built only once, so the receiver is registered just on the first onStart
    	 // of this instance, however often the fragment restarts.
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
     public void onDestroy() 
     {
         // Unregistering a receiver that was never registered throws IllegalArgumentException; it
         // is caught and only logged.
         try
         {
        	 getActivity().unregisterReceiver(mBroadcastReceiver);
          }
         catch(IllegalArgumentException ex)
         {
          	Log.e(getActivity().getResources().getString(R.string.broadcast_unregeistered), ex.getMessage());
      	 }
         // loadRemoving is created in onCreateView, so it can still be null if the view was never
         // built.
         if(loadRemoving!=null)
        	 loadRemoving.HideDialog();
     	super.onDestroy();
     }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        
    	View v = inflater.inflate(R.layout.tags_fragment, container, false);
       	tagImage=(ImageView)v.findViewById(R.id.image_tag);
    	removeTagButotn=(Button)v.findViewById(R.id.remove_Myself_button);
    	mainUserID =CommonUtilities.GetCurrentUserID();
    	removeTagButotn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				removeMyself(mainUserID);
				
			}
		});
    	TagsLayout = (RelativeLayout)v.findViewById(R.id.Edit_tags);
    	loadRemoving = new CustomProgressDialog(getActivity().getResources().getString(R.string.removin),getActivity()); 
    	errorLayout = (LinearLayout)v.findViewById(R.id.linearLayout_mainPageErrorPage);
        errorLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				getPageInfo();
					
			}
		});
        
		// The friends list is passed as it stands when clicked, so the row is kept disabled until
		// a successful reply has filled it.
		TagsLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				EditTagFriendsFragment fragment = new EditTagFriendsFragment();
				fragment._bucketID=_BucketID;
				fragment.addToLis(friends);
				((MainActivity)getActivity()).replaceLayout(fragment);
			}
		});
    	if(mainUser)
    	{
    		TagsLayout.setVisibility(View.VISIBLE);
    	} 
    	else 
    	{
    		TagsLayout.setVisibility(View.GONE);
    	} 
        errorImage =  (ImageView)v.findViewById(R.id.imageError);
    	errorTitle  = (CustomTextView)v.findViewById(R.id.errorTitle);
    	noUsersFound =(RelativeLayout)v.findViewById(R.id.noUserFound);
		// The adapter uses this ID, among other things, for mainUserExist and getItemforUserID.
		adapter.MainUserID=CommonUtilities.GetCurrentUserID();
		BackImage = (RelativeLayout)v.findViewById(R.id.UsersList_BackLayout);
		loader = (ProgressBar)v.findViewById(R.id.progressBar_loader_follow);
		listView=(ListView)v.findViewById(R.id.followings_followers_list_ID);
		BackImage.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				getActivity().getSupportFragmentManager().popBackStack();
			}
		});
		
		listView.setAdapter(adapter);	
		// The list reloads whenever the view is rebuilt, for example on return from the edit
		// screen.
		getPageInfo();  
        // _noUserFound starts false and is set by loadTaggedUsers or handleRemoveMyself.
        if(_noUserFound)
        {
        	noUsersFound.bringToFront();
        	noUsersFound.setVisibility(View.VISIBLE);
        }
        else
        {
        	noUsersFound.setVisibility(View.GONE);
        }
        return v;
    }


    /**
     * Swaps the white and gray icons and switches both clickable and enabled, so a disabled row
     * ignores taps.
     */
    private void setTagLayoutIfClickable(boolean isClickable) {
		if (isClickable) {
			tagImage.setImageResource(R.drawable.tag_icon_white_bucket);
			TagsLayout.setClickable(true);
			TagsLayout.setEnabled(true);
		} else {
			tagImage.setImageResource(R.drawable.tag_icon_gray_bucket);
			TagsLayout.setClickable(false);
			TagsLayout.setEnabled(false);
		}
		

	}
    
    
    /**
     * The ID becomes the request's UserID; the progress dialog stays up until handleRemoveMyself
     * or handleRemoveMyselfserverError hides it.
     */
    public void removeMyself(int ID)
      {
          loadRemoving.ShowDialog();
          UserBucketIDRequestObject sentObject = new UserBucketIDRequestObject();
          sentObject.UserID=ID;
          sentObject.BucketID=_BucketID;
          final TagsHandler handler = new TagsHandler(ListOfUsersTagsFragment.this,TagsHandler.REMOVE_MYSELF);
          BucketManager.sharedInstance().RemoveMyslef(sentObject, handler);  
      }
  	
	  /**
	   * Hides the loader and shows the tappable error layout, whose click listener retries through
	   * getPageInfo.
	   */
	  public void handleError(String title,int imageRecourse)
	  {
		  errorImage.setImageResource(imageRecourse);
		  errorTitle.setText(title);
	      loader.setVisibility(View.GONE);
	      errorLayout.bringToFront();
	      errorLayout.setVisibility(View.VISIBLE);
	  }
	  
	  /**
	   * Empties both lists and disables the edit-tags row before the request, so no stale rows or
	   * partial friends list survive a reload.
	   */
	  public void getPageInfo()
	  {
		  
		  if(!friends.isEmpty())
			  friends.clear();
		  
		  if(adapter!=null)
		  adapter.clear();
		  adapter.notifyDataSetChanged();
		  loader.setVisibility(View.VISIBLE);
		  
		  setTagLayoutIfClickable(false);
		  
		  errorLayout.setVisibility(View.GONE);
	      loader.setVisibility(View.VISIBLE);
		  loadTags();
	  }

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {

		super.onActivityCreated(savedInstanceState);
	}



	  
		@Override
		public void onResume() {
			super.onResume();
			((MainActivity)getActivity()).StopSlideToOpen();
		}

	public void loadTags() {
		GetListOfUsersForBucketRequestObject sentObject = new GetListOfUsersForBucketRequestObject();
		sentObject.LastID = _LastID;
		sentObject.BucketID = _BucketID;
		final TagsHandler handler = new TagsHandler(
				ListOfUsersTagsFragment.this, TagsHandler.GET_LIST_OF_TAGS);
		// The reply arrives later on the handler; this method returns before any row is shown.
		BucketManager.sharedInstance().GetListOfFriendsForBucket(sentObject,
				handler);
	}

	/**
	 * Does not clear the adapter itself and depends on getPageInfo having done so; otherwise the
	 * rows would be appended twice.
	 */
	public void loadTaggedUsers(GetListOfUsersResponseObject object) {

		setTagLayoutIfClickable(true);

		if(!friends.isEmpty())
			friends.clear();

		AddBucketFriend friend;

		// friends is filled even when the list is empty, leaving it empty for the edit screen.
		for (int i = 0; i < object.ListOfUsers.size(); i++) {
			friend = new AddBucketFriend();
			friend.ID = object.ListOfUsers.get(i).UserID;
			friend.Name = object.ListOfUsers.get(i).DisplayName;
			friends.add(friend);
		}

		if (!object.ListOfUsers.isEmpty()) {
			_noUserFound = false;
			noUsersFound.setVisibility(View.GONE);
			for (int i = 0; i < object.ListOfUsers.size(); i++) {
				adapter.add(object.ListOfUsers.get(i));
			}
			adapter.notifyDataSetChanged();
		} else {
			loader.setVisibility(View.GONE);
			_noUserFound = true;
			noUsersFound.bringToFront();
			noUsersFound.setVisibility(View.VISIBLE);
		}

		// When the flag is false, the button appears only if the current user's ID is among the
		// returned rows. For example, with current user 7 and rows for users 3, 7 and 9, it
		// becomes visible. If the user is absent, the button keeps whatever visibility it already
		// had.
		if (mainUser) {
			removeTagButotn.setVisibility(View.GONE);
		} else {
			if (adapter.mainUserExist(mainUserID)) {
				removeTagButotn.setVisibility(View.VISIBLE);
			}
		}

		loader.setVisibility(View.GONE);
	}
   
	public void loadAddsForBucket(GetListOfUsersResponseObject object)
	{
		
		if(object.ListOfUsers.isEmpty())
		{
			loader.setVisibility(View.GONE);
			noUsersFound.setVisibility(View.VISIBLE);
		}
		else
			loader.setVisibility(View.GONE);
			
		for(int i=0;i<object.ListOfUsers.size();i++)
		{
			adapter.add(object.ListOfUsers.get(i));
		}
		adapter.notifyDataSetChanged();
	}






	/**
	 * Called only after a 200 reply to the remove request, so the broadcast and the row removal
	 * reflect a removal the server accepted.
	 */
	private void handleRemoveMyself()
	  {
		 startTagBrodcadt();
		 
		 if(rwoDeletedPostion!=-1)
		 {
			 GetListOfUsersResponseItem item = adapter.getItem(rwoDeletedPostion);
			 if(item!=null)
			 {
				 adapter.remove(item);
				 adapter.notifyDataSetChanged();
			 }
		 }
		 else
		 {
			 // Looks up the current user's own row; if it is not in the adapter, nothing is
			 // removed and the button stays as it was.
			 GetListOfUsersResponseItem item = adapter.getItemforUserID(mainUserID);
			 if(item!=null)
			 {
				 adapter.remove(item);
				 adapter.notifyDataSetChanged();
				 removeTagButotn.setVisibility(View.GONE);
			 }

		 }
		 // Removing the last row switches to the no-users view, the same state an empty reply
		 // produces.
		 if(adapter.getCount()==0)
		 {
			 loader.setVisibility(View.GONE);
			 _noUserFound = true;
			 noUsersFound.bringToFront();
			 noUsersFound.setVisibility(View.VISIBLE);
		 }
		 loadRemoving.HideDialog();
		 
	  }
	  
	  /**
	   * A null message picks a fixed text from the flag: true for a connection failure, false for
	   * a server-side 500.
	   */
	  private void handleRemoveMyselfserverError(String message,boolean internetConnection)
	  {
		  if(message==null)
		  {
			  if(internetConnection)
			  { 
				  CommonUtilities.showDialog("Error connecting to the server, please check yout internet connection and try again.", getActivity().getSupportFragmentManager()); 
              }
			  else
	  		  {
	  			   CommonUtilities.showDialog("Oops, something went wrong. Please try again.", getActivity().getSupportFragmentManager());
	  		  }
		  }
		  else
			  CommonUtilities.showDialog(message, getActivity().getSupportFragmentManager()); 
		  loadRemoving.HideDialog();

	  }
	  
	  private void loadMainInfo()
	  {
		  _BucketID=getArguments().getInt("ikBucketID");
		  mainUser = getArguments().getBoolean("ikBoolean");	    		

	  }

	  /**
	   * Holds the fragment only through a WeakReference, so a pending reply does not keep a closed
	   * fragment in memory. The no-argument Handler constructor binds it to the looper of the
	   * thread that creates it. Each instance serves one request kind, fixed by the action passed
	   * in.
	   */
	  public static class TagsHandler extends Handler {
		  public static final int GET_LIST_OF_TAGS = 1;
		  public static final int REMOVE_MYSELF = 2;
		  private final WeakReference<ListOfUsersTagsFragment> fragmantRef;
		  private int action;

		  public TagsHandler(ListOfUsersTagsFragment _fragment,int _action)
		  {
			  fragmantRef=new WeakReference<ListOfUsersTagsFragment>(_fragment);
			  action = _action;
		  }

		  @Override
		  public void handleMessage(Message msg) {
			  ListOfUsersTagsFragment activity = fragmantRef.get();
			  if (activity != null) {
				  // Replies arriving after the view is destroyed are dropped, since every branch
				  // touches views.
				  if (activity.getView() != null) {
					  switch (action) {
						  case GET_LIST_OF_TAGS: {
							  // what 0 means a response object arrived; any other value is handled
							  // as a connection failure.
							  if (msg.what == 0) {
								  GetListOfUsersResponseObject response = (GetListOfUsersResponseObject) msg.obj;
								  if (response.RequestStatus == 200) {
									  activity.setTagLayoutIfClickable(true);
									  activity.loadTaggedUsers(response);
								  } else if (response.RequestStatus == 500) {
									  activity.handleError("Oops, something went wrong. Please try again.", R.drawable.sad_face_bucket);
								  } else {
									  activity.loader.setVisibility(View.GONE);
									  CommonUtilities.showDialog(response.ErrorDescription, activity.getActivity().getSupportFragmentManager());
								  }
							  } else {
								  activity.handleError("Error connecting to the server, please check yout internet connection and try again.", R.drawable.sad_face_bucket);
							  }
							  break;
						  }
						  case REMOVE_MYSELF: {
							  if (msg.what == 0) {
								  BaseResponseObject response = (BaseResponseObject) msg.obj;
								  if (response.RequestStatus == 200) {

									  activity.handleRemoveMyself();

								  } else if (response.RequestStatus == 500) {
									  activity.handleRemoveMyselfserverError(null, false);
								  } else {
									  activity.handleRemoveMyselfserverError(response.ErrorDescription, false);
								  }
							  } else {
								  activity.handleRemoveMyselfserverError(null, true);
							  }
							  break;
						  }
						  default:
							  break;
					  }
				  }
			  }
		  }


	  }
}
