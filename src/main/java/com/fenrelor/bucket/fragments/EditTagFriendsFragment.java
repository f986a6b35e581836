/*
 * Lets the user choose which of their followers are tagged on a bucket, then saves that choice.
 * When the view is created it requests the current user's followers through UserManager, and a
 * searchForuUerHandler passes the reply to loadInfo, which fills the list and a horizontal row of
 * name chips for friends already in temporaryList. Tapping a row flips its checked flag, and
 * SelectItem adds or removes both the chip (tagged with the user ID) and the temporaryList entry,
 * keeping the three in step. The add button sends temporaryList with _bucketID to BucketManager,
 * and on success the fragment broadcasts the tag count and pops itself. addToLis has to run before
 * the follower reply arrives, or loadInfo builds no chips for pre-tagged friends.
 */
package com.fenrelor.bucket.fragments;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenrelor.bucket.R;
import com.fenrelor.bucket.managers.BucketManager;
import com.fenrelor.bucket.managers.UserManager;
import com.fenrelor.bucket.requestmodel.AddBucketFriend;
import com.fenrelor.bucket.requestmodel.UpdateUsersForBucketRequestObject;
import com.fenrelor.bucket.requestmodel.UserIDWithExtraRequestObject;
import com.fenrelor.bucket.responsemodel.BaseResponseObject;
import com.fenrelor.bucket.responsemodel.GetListOfUsersResponseItem;
import com.fenrelor.bucket.responsemodel.GetListOfUsersResponseObject;
import com.fenrelor.bucket.utilities.CommonUtilities;
import com.fenrelor.bucket.utilities.CustomSearchEditText;
import com.fenrelor.bucket.utilities.CustomTextView;
import com.fenrelor.bucket.utilities.FriendsSearchListAdapter;
import com.fenrelor.bucket.utilities.dialogs.CustomProgressDialog;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class EditTagFriendsFragment extends Fragment {
	

	public int sentPostion;
	public CustomSearchEditText searchForfriends;
	public LinearLayout placeslayout;
	public HorizontalScrollView scroll;
	public ListView friendslistview;
	public LinearLayout doesNotExistLayout;
	public TextView middletex;
	/**
	 * Result of the most recent adapter.filter call; it decides whether the not-found layout is
	 * shown.
	 */
	public Boolean friendFound;
	/**
	 * Bucket whose tags are edited; it goes into both the update request and the broadcast.
	 */
	public int _bucketID;
	
	public int TagedUserID;
	
	private RelativeLayout addLayout;
	
	public FriendsSearchListAdapter adapter;
	private LayoutInflater iflater;
	private RelativeLayout backLayout ;
	private LinearLayout errorLayout;
	private ProgressBar load;
	/**
	 * Gates search filtering: loadInfo sets it to true and noUserToTag sets it back to false.
	 */
	private boolean hasUsersToTag = false;
	private boolean listOfUSerNotEMpty = false;
	/**
	 * The current selection. Its entries, its chips in placeslayout and the checked list rows are
	 * updated together, and the whole list is sent when the user confirms.
	 */
	public ArrayList<AddBucketFriend> temporaryList = new ArrayList<AddBucketFriend>();
	private ImageView doneImage;
	private CustomTextView errorTitle;
	private RelativeLayout noresultFoundLayout ;
	private CustomProgressDialog loader;
	private ImageView errorImage;


	
	/**
	 * Fragments need a public no-argument constructor so the framework can recreate them.
	 */
	public EditTagFriendsFragment(){}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		final View v = inflater.inflate(R.layout.edit_tag_fragment, container, false);

		errorLayout = (LinearLayout) v.findViewById(R.id.linearLayout_mainPageErrorPage);
		// Tapping the error page hides it and retries the whole load.
		errorLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				v.setVisibility(View.GONE);
				getPageInfo();
			}
		});
		errorImage = (ImageView) v.findViewById(R.id.imageError);
		errorTitle = (CustomTextView) v.findViewById(R.id.errorTitle);

		
		// Modal progress shown only while the tag update is being saved.
		loader = new CustomProgressDialog(getActivity().getResources().getString(R.string.loading), getActivity());
      doneImage = (ImageView) v.findViewById(R.id.UsersList_done);
      noresultFoundLayout = (RelativeLayout) v.findViewById(R.id.noresultlayout);
		backLayout = (RelativeLayout) v.findViewById(R.id.relativeLayout_back);
		backLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				getActivity().getSupportFragmentManager().popBackStack();
			}
		});
		addLayout = (RelativeLayout) v.findViewById(R.id.relativeLayout_add);
		addLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The full current selection is sent, and the NEW_TAGS handler deals with the
				// reply.
				loader.ShowDialog();
				UpdateUsersForBucketRequestObject users = new UpdateUsersForBucketRequestObject();
				users.Friends = temporaryList;
				users.BucketID = _bucketID;
				searchForuUerHandler handler = new searchForuUerHandler(EditTagFriendsFragment.this, searchForuUerHandler.NEW_TAGS);
				BucketManager.sharedInstance().editBucketTags(users, handler);
				
			}
		});
		searchForfriends = (CustomSearchEditText) v.findViewById(R.id.searchforfriends);
		searchForfriends.requestFocus();
		load = (ProgressBar) v.findViewById(R.id.progressBar_loader_follow);
		placeslayout =  (LinearLayout) v.findViewById(R.id.placeslayout);
		scroll = (HorizontalScrollView) v.findViewById(R.id.scrollview);
		friendslistview = (ListView) v.findViewById(R.id.followinglistview);
		doesNotExistLayout = (LinearLayout) v.findViewById(R.id.doesnotexistlayout);
		middletex = (TextView) v.findViewById(R.id.middletext);
		iflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		searchForfriends.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Both flags are false until loadInfo runs, and adapter is still null before then,
				// so typing early does nothing.
				if(hasUsersToTag) {
					String param = s.toString();
					if(listOfUSerNotEMpty ) {
					friendFound = adapter.filter(param);
					// middletex echoes the query for the not-found message.
					middletex.setText(param);
					if (friendFound){
						doesNotExistLayout.setVisibility(View.GONE);
					}
					else
					{
						doesNotExistLayout.bringToFront();
						doesNotExistLayout.setVisibility(View.VISIBLE);
					}
					}
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start,
					int count, int after) {
				
			}

			@Override
			public void afterTextChanged(Editable s) {
				
			}
		});
		
		friendslistview.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, final View clickedView, final int position,
					long id) {
				GetListOfUsersResponseItem clickItem = adapter.getItem(position);
				if (clickItem != null) {
					// The flag is flipped before SelectItem, so SelectItem receives the state from
					// before the tap. For example, an unchecked row becomes checked, false is
					// passed, and a chip is added.
					clickItem.isChecked = !clickItem.isChecked;
					adapter.notifyDataSetChanged();
					SelectItem(clickItem.DisplayName,  !clickItem.isChecked, clickItem.UserID);
				}
			}
		});
		
		getPageInfo();

		return v;
	}
	/**
	 * Disables the add button and greys its icon until a non-empty follower list arrives. With no
	 * network it shows the error page and sends no request.
	 */
	public void getPageInfo() {
		addLayout.setEnabled(false);
		addLayout.setClickable(false);
		doneImage.setImageResource(R.drawable.done_gray_bucket);
		load.setVisibility(View.VISIBLE);
		if(CommonUtilities.isNetworkAvailable(getActivity())) {
			loadUserList();
		} else {
			handleError("Error connecting to the server, please check yout internet connection and try again.", R.drawable.internet_connection_erro);
		}
	}
	public void handleError(String title, int imageRecourse) {
		load.setVisibility(View.GONE);
		errorImage.setImageResource(imageRecourse);
		errorTitle.setText(title);
		errorLayout.bringToFront();
		errorLayout.setVisibility(View.VISIBLE);
	}
	
	/**
	 * Replaces the whole selection with the given friends.
	 */
	public void addToLis(List<AddBucketFriend> Friends)
	{
		if(!temporaryList.isEmpty())
		{
			temporaryList.clear();
		}
		temporaryList.addAll(Friends);
	}
	/**
	 * Pairs each tagged friend with a row in adapter.arraylist, checking the matching row and
	 * adding a chip. If the scan reaches the last row with no match, it still adds a chip.
	 * Example: temporaryList holds ID 7 and the rows are 3, 7, 9, so i=1 matches and isAdded stops
	 * another chip at i=2. With rows 3 and 9, the chip is added at i=1.
	 */
	public void loadInfo(GetListOfUsersResponseObject responsObject) {

		 adapter = new FriendsSearchListAdapter(getActivity(), responsObject.ListOfUsers);
		friendslistview.setAdapter(adapter);
		// Clears existing chips so a reload after an error does not duplicate them.
		placeslayout.removeAllViewsInLayout();
		boolean isAdded = false;
				for(int j= 0; j < temporaryList.size(); j++) {
					isAdded = false;
					for(int i= 0; i < adapter.arraylist.size(); i++) {
						RelativeLayout itemBucket  = (RelativeLayout) iflater.inflate(R.layout.addfriendsraw, new RelativeLayout(getActivity()), false);
						CustomTextView friendName = (CustomTextView) itemBucket.findViewById(R.id.friend_name);
						if(temporaryList.get(j).ID == adapter.arraylist.get(i).UserID)
						{
							isAdded = true;
							adapter.arraylist.get(i).isChecked = true;
							adapter.notifyDataSetChanged();
							friendName.setText(temporaryList.get(j).Name);
							RelativeLayout.LayoutParams bucketParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
							itemBucket.setTag(temporaryList.get(j).ID);
							placeslayout.addView(itemBucket, bucketParams);
						} else if( (i+1) == adapter.arraylist.size() && !isAdded) {
							// Tagged friend not in the loaded list: still show its chip
							isAdded = true;
							friendName.setText(temporaryList.get(j).Name);
							RelativeLayout.LayoutParams bucketParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
							itemBucket.setTag(temporaryList.get(j).ID);
							placeslayout.addView(itemBucket, bucketParams);
						}
					}
				}
				// From here on, typed text filters the list.
				hasUsersToTag = true;
				listOfUSerNotEMpty = true;
		
	
	}

	public void loadUserList() {
		searchForuUerHandler handler = new searchForuUerHandler(this, searchForuUerHandler.GETFOLLOWERS);
		UserIDWithExtraRequestObject object = new UserIDWithExtraRequestObject();
		object.UserID = CommonUtilities.GetCurrentUserID();
		object.LastID = -2;
		UserManager.sharedInstance().GetFollowers(object, handler);
	}
	/**
	 * isCLicked is the row's checked state before the tap. When false, an entry and a chip tagged
	 * with UserID are appended. When true, the chip and entry with that ID are removed.
	 */
	public void SelectItem(String title,  Boolean isCLicked, int UserID) {
		if(!isCLicked)
		{
			AddBucketFriend item = new AddBucketFriend();
			item.ID = UserID;
			item.Name = title;
			temporaryList.add(item);
			RelativeLayout itemBucket  = (RelativeLayout) iflater.inflate(R.layout.addfriendsraw, new RelativeLayout(getActivity()), false);
			CustomTextView friendName = (CustomTextView) itemBucket.findViewById(R.id.friend_name);
			friendName.setText(title);
			RelativeLayout.LayoutParams bucketParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			itemBucket.setTag(UserID);
			
			placeslayout.addView(itemBucket, bucketParams);
			
			// The scroll is delayed 100 ms so it runs after the new chip at the right end has been
			// laid out.
			Handler handler = new Handler();
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					scroll.fullScroll(HorizontalScrollView.FOCUS_RIGHT);
				}
			}, 100);
			
			
			
		}
		else
		{
			// Every chip's tag is an Integer user ID, set by loadInfo or by the add branch, which
			// makes the cast below valid.
			for(int i=0; i< placeslayout.getChildCount(); i++) {
				RelativeLayout child  = (RelativeLayout) placeslayout.getChildAt(i);
				int taggedUserID = (Integer) child.getTag();
				if(taggedUserID == UserID)
				{
					placeslayout.removeViewAt(i);
					
					// Only the first temporaryList entry with that ID is removed.
					for(int d = 0; d < temporaryList.size(); d++)
					{
						if(temporaryList.get(d).ID == taggedUserID)
						{
							temporaryList.remove(d);
							break;
						}
					}
				}
					
			}
		}  
		
	}
	
	/**
	 * Shows the empty-result layout and turns off filtering. The add button stays disabled because
	 * it is only enabled for a non-empty list.
	 */
	private void noUserToTag() {
		noresultFoundLayout.bringToFront();
		noresultFoundLayout.setVisibility(View.VISIBLE);
		hasUsersToTag = false;
	}
	
	
/**
 * Delivers results from a manager call to the fragment. action, fixed at construction, decides
 * which response type msg.obj holds. msg.what 0 means a response arrived, and any other value is
 * treated as a connection failure. The weak reference lets the fragment be collected while a
 * request is pending.
 */
public static class searchForuUerHandler extends Handler {
		
		public static final int GETFOLLOWERS = 1;
		public static final int NEW_TAGS = 2;
		private final WeakReference<EditTagFriendsFragment> fragmantRef;
		
		private int action;
		public searchForuUerHandler(EditTagFriendsFragment _fragment, int _action) {
			fragmantRef = new WeakReference<EditTagFriendsFragment>(_fragment);
			action = _action;
		}
		
		@Override
		public void handleMessage(Message msg) {
			EditTagFriendsFragment activity = fragmantRef.get();
			// Drops the reply if the fragment is gone or its view has been destroyed, since every
			// branch below touches views.
			if(activity == null || activity.getView() == null) {
	        	return;
	        }
			switch (action) {
	        case GETFOLLOWERS:
	        	if(msg.what == 0) {
	        		GetListOfUsersResponseObject response =  (GetListOfUsersResponseObject) msg.obj;
	        		activity.load.setVisibility(View.GONE);
	        		// 200 with users enables saving and builds the list, 200 with no users shows
	        		// the empty layout, 500 shows the error page, and any other status shows the
	        		// server's ErrorDescription in a dialog.
	        		if(response.RequestStatus ==  200) {
	        			if(!response.ListOfUsers.isEmpty()) {
	        				activity.addLayout.setEnabled(true);
	        				activity.addLayout.setClickable(true);
	        				activity.doneImage.setImageResource(R.drawable.done_white_bucket);
	        				activity.loadInfo(response);
	        			} else {
	        				activity.noUserToTag();
	        			}
	        		} else if(response.RequestStatus == 500) {
	        			activity.handleError("Oops, something went wrong. Please try again.", R.drawable.sad_face_bucket);
	        		} else {
	        			activity.load.setVisibility(View.GONE);
    					CommonUtilities.showDialog(response.ErrorDescription, activity.getActivity().getSupportFragmentManager());
				}
			} else {
					activity.handleError("Error connecting to the server, please check yout internet connection and try again." , R.drawable.sad_face_bucket);
	        	}
        		break;
	        case NEW_TAGS:
	        	if(msg.what == 0) {
					BaseResponseObject response =  (BaseResponseObject) msg.obj;
	        		activity.loader.HideDialog();
					if(response.RequestStatus ==  200) {
						// The broadcast is sent before popping, while the fragment is still
						// attached to its activity.
						activity.startBroadcast();
						activity.getActivity().getSupportFragmentManager().popBackStack();
					} else if(response.RequestStatus == 500) {
    					CommonUtilities.showDialog("Oops, something went wrong. Please try again.", activity.getActivity().getSupportFragmentManager());
					} else {
	        			activity.load.setVisibility(View.GONE);
    					CommonUtilities.showDialog(response.ErrorDescription, activity.getActivity().getSupportFragmentManager());
					}
				} else  {
					activity.loader.HideDialog();
					CommonUtilities.showDialog("Error connecting to the server, please check yout internet connection and try again.", activity.getActivity().getSupportFragmentManager());
				}
	        	break;
			}
		}
	}

	/**
	 * Announces a completed save with the "NewTags" action, carrying the selection size and the
	 * bucket ID. Nothing is sent once the fragment is detached.
	 */
	public void startBroadcast() {
		
		 Intent broadcastIntent = new Intent();
		 broadcastIntent.setAction("NewTags")
				     .putExtra("kNumberOfTags", temporaryList.size())
				     .putExtra("kBucketId", _bucketID);
		 if(getActivity() != null) {
			    getActivity().sendBroadcast(broadcastIntent);
		 }
		    
	}
	@Override
	public void onDestroy() {
		// Dismisses the save dialog so it does not stay on screen if the fragment is destroyed
		// during a save.
		if (loader != null)
			loader.HideDialog();
		super.onDestroy();
	}
}
