/*
 * Shows the user's buckets in a drag-and-drop list so they can be reordered, then saves the new
 * order. Before the view is created the caller sets bucketListItems and, optionally, listener.
 * onCreateView copies the items into a SortingBucketListAdapter behind a DragSortListView, and the
 * drop and remove listeners edit that adapter in place. Saving collects the adapter's BucketIDs in
 * display order and sends them through BucketManager. The static SortBucketsResponseHandler then
 * routes the reply to handleSuccess, which notifies the listener and pops the back stack, or to
 * handleFailure, which shows an error dialog. Backing out asks for confirmation first.
 */
package com.fenrelor.bucket.fragments;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenrelor.bucket.MainActivity;
import com.fenrelor.bucket.R;
import com.fenrelor.bucket.base.BaseFragment;
import com.fenrelor.bucket.managers.BucketManager;
import com.fenrelor.bucket.requestmodel.SortBucketsRequestObject;
import com.fenrelor.bucket.responsemodel.BaseResponseObject;
import com.fenrelor.bucket.responsemodel.GetBucketListForUserResponseItem;
import com.fenrelor.bucket.utilities.CommonUtilities;
import com.fenrelor.bucket.utilities.Constants;
import com.fenrelor.bucket.utilities.ProgressDialogManager;
import com.fenrelor.bucket.utilities.RoundedTransformationWithBorder;
import com.fenrelor.bucket.utilities.dialogs.ConfirmationDialog;
import com.mobeta.android.dslv.DragSortListView;
import com.squareup.picasso.Picasso;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class SortBucketListFragment extends BaseFragment{

	private RelativeLayout backLayout;
	/**
	 * Read only once, in onCreateView, where each item is added to the adapter's own list.
	 * Reordering therefore changes the adapter, not this list.
	 */
	public List<GetBucketListForUserResponseItem> bucketListItems;
	public SortBucketListListener listener;
	private int bucketPicSize;
	private RoundedTransformationWithBorder bucketPicTransformation;
	private RelativeLayout saveLayout;

	//Drag&Drop Adapter
	private SortingBucketListAdapter adapter;
	DragSortListView sortingListview;
	
	//Drag&Drop Listeners
	private DragSortListView.DropListener onDrop = new DragSortListView.DropListener()
	{
		@Override
		public void drop(int from, int to)
		{
			// Moves an item by removing it and reinserting it so that to becomes its final index.
			// For example, with A,B,C, drop(0,2) removes A to give B,C, then inserts it to give
			// B,C,A.
			GetBucketListForUserResponseItem item = adapter.getItem(from);
			
			adapter.notifyDataSetChanged();
			adapter.remove(item);
			adapter.insert(item, to);
		}
	};

	private DragSortListView.RemoveListener onRemove = new DragSortListView.RemoveListener()
	{
		@Override
		public void remove(int which) {
			// A removed bucket drops out of the adapter, so its ID is left out of the order sent
			// by applySort.
			adapter.remove(adapter.getItem(which));
		}
	};
	
	private DragSortListView.DragScrollProfile dragScrollProfile = new DragSortListView.DragScrollProfile() {
		@Override
		public float getSpeed(float w, long t) {
			// w is how far the drag has entered the scroll zone. Above 0.8 the speed scales with
			// the item count, for example 20 items gives 20000. Below that it grows linearly, for
			// example w 0.5 gives 5.
			if (w > 0.8f) {
				// Traverse all views in a millisecond
				return ((float) adapter.getCount()) / 0.001f;
			} else {
				return 10.0f * w;
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		
		((MainActivity)getActivity()).StopSlideToOpen();
		// Created in onCreate so it exists before onCreateView and before the listeners that read
		// it. Resource 0 is passed because getView inflates its own layouts.
		adapter = new SortingBucketListAdapter(getActivity(), 0);
		super.onCreate(savedInstanceState);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View fragmentView = inflater.inflate(R.layout.sorting_bucket_list_fragment, container, false);
	
		sortingListview = (DragSortListView)fragmentView.findViewById(R.id.sortingListView);
		backLayout = (RelativeLayout)fragmentView.findViewById(R.id.UsersList_BackLayout);
		saveLayout = (RelativeLayout)fragmentView.findViewById(R.id.save_button);
		
		sortingListview.setDropListener(onDrop);
		sortingListview.setRemoveListener(onRemove);
		sortingListview.setDragScrollProfile(dragScrollProfile);
		
		// 60dp in pixels, used as both width and height when getView builds image URLs.
		bucketPicSize = CommonUtilities.dpToPx(60, getActivity());
		bucketPicTransformation = new RoundedTransformationWithBorder(321, 2, getActivity().getResources().getColor(R.color.bucket_list_gray));
		
		sortingListview.setAdapter(adapter);
		
		// A null list leaves the adapter empty, so saving would send an empty ID list.
		if(bucketListItems != null){
			for(int i = 0; i < bucketListItems.size(); i++){
				adapter.add(bucketListItems.get(i));
			}
		}
		
		setListeners();
		
		return fragmentView;
	}
	
	private void displayConfirmationDialog(){
		ConfirmationDialog cancelConfirm = new ConfirmationDialog(
				getActivity().getResources().getString(R.string.cancel_sort_confirmation),
				getActivity().getResources().getString(R.string.cancel),
				getActivity().getResources().getString(R.string.dialog_YES));
		
		cancelConfirm.setOnActionClickListener(new ConfirmationDialog.OnActionClickListener() {
			
			@Override
			public void onDismiss() {
				// do nothing
			}
			
			@Override
			public void onActionClicked() {
				// Confirming pops the fragment without contacting the server, discarding the new
				// order.
				getActivity().getSupportFragmentManager().popBackStack();	
			}
		});
		
		if(getActivity() != null){
			cancelConfirm.show(getActivity().getSupportFragmentManager(), null);
		}
	}
	
	private void setListeners(){
		backLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				displayConfirmationDialog();	
			}
		});
		
		saveLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				applySort();		
			}
		});
	}
	
	/**
	 * Sort the buckets on the server
	 */
	private void applySort() {
		
		// Offline, a client error dialog is shown, no progress dialog appears, and nothing is
		// sent.
		if(CommonUtilities.isNetworkAvailable(getActivity())){
			ProgressDialogManager.getInstance().show(getActivity());
			
			// IDs follow the current adapter order, top first. For example, rows showing buckets
			// 7, 3 and 9 send Ids [7, 3, 9].
			List<Integer> sortedIds = new ArrayList<Integer>();
			for(int i = 0; i < adapter.getCount(); i++){
				sortedIds.add(adapter.getItem(i).BucketID);
			}
			
			SortBucketsRequestObject request = new SortBucketsRequestObject();
			request.Ids = sortedIds;
			
			BucketManager.sharedInstance().SortBuckets(request, new SortBucketsResponseHandler(this, SortBucketsResponseHandler.SORT_BUCKETS));
		}else{
			CommonUtilities.showDialog(getActivity().getString(R.string.status_client_error), getActivity().getSupportFragmentManager());
		}
	}
	
	/**
	 * The listener is notified even if the fragment is detached; the progress dialog is hidden and
	 * the back stack popped only while an activity is attached.
	 */
	public void handleSuccess(){
		if(listener != null){
			listener.bucketListSorted();
		}
		
		if(getActivity() != null){
			ProgressDialogManager.getInstance().hide();
			getActivity().getSupportFragmentManager().popBackStack();
		}
	}
	
	public void handleFailure(){
		if(getActivity() != null){
			ProgressDialogManager.getInstance().hide();
			CommonUtilities.showDialog(getActivity().getString(R.string.status_server_error), getActivity().getSupportFragmentManager());
		}
	}
	
	public static class SortBucketsResponseHandler extends Handler{
		/**
		 * Held weakly so a pending reply does not keep a closed fragment alive. Replies for a
		 * collected fragment, or one whose view is gone, are ignored.
		 */
		private final WeakReference<SortBucketListFragment> activityRef; 
		private int action;
		
		public static final int SORT_BUCKETS = 1;
		
		public SortBucketsResponseHandler(SortBucketListFragment _fragment, int _action) {
			activityRef = new WeakReference<SortBucketListFragment>(_fragment);
			action = _action;
		}
		
		@Override
		 public void handleMessage(Message msg) {
			final SortBucketListFragment activity = activityRef.get();
			
			if(activity != null && activity.getView() != null){
				switch(action){
				case SORT_BUCKETS: 
					// what 0 means a BaseResponseObject is in msg.obj. Only RequestStatus 200
					// counts as success; 500, any other status and any non-zero what all go to
					// handleFailure.
					if(msg.what == 0){
						BaseResponseObject responseObj = (BaseResponseObject)msg.obj;
						if(responseObj.RequestStatus == 200){
							activity.handleSuccess();
						}else if(responseObj.RequestStatus == 500){
							activity.handleFailure();
						}else{
							activity.handleFailure();
						}
					}else{
						activity.handleFailure();
					}
					break;
				}
			}
		}
	}
	
	public interface SortBucketListListener{
		public void bucketListSorted();
	}
	
	public class SortingBucketListAdapter extends ArrayAdapter<GetBucketListForUserResponseItem>{

		public SortingBucketListAdapter(Context context, int resource) {
			super(context, resource);
		}
		
		@Override
		public GetBucketListForUserResponseItem getItem(int position) {
			return super.getItem(position);
		}
		
		@Override
		public int getItemViewType(int position) {
			GetBucketListForUserResponseItem item = getItem(position);
			// Status 1 with a non-empty ImageUrl gives the done-with-image type, and Status 1
			// without one gives done-without-image. Every other status gives the not-done type.
			if(item.Status == 1){
				return (item.ImageUrl != null && item.ImageUrl.length() > 0) ? Constants.BucketType.BT_DONE_IMAGE.getValue() : Constants.BucketType.BT_DONE_NOIMAGE.getValue();
			}else{
				return Constants.BucketType.BT_NOTDONE.getValue();
			}
		}
		
		@Override
		public int getViewTypeCount() {
			// Matches the three types returned by getItemViewType. ListView only recycles a view
			// into a row with the same type.
			return 3;
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			
			int type = getItemViewType(position);
			final GetBucketListForUserResponseItem item = getItem(position);
			
			// This fresh holder is used only for a new view; a recycled view brings back the
			// holder stored in its tag.
			ViewHoderForBucketList holder = new ViewHoderForBucketList();
			if (convertView == null) {

				// Both done types inflate the done layout, and only not-done rows use the plain
				// sort layout. Recycling by type keeps that layout matched to the row.
				if (type == Constants.BucketType.BT_NOTDONE.getValue()) {
					convertView = LayoutInflater.from(getContext()).inflate(
							R.layout.bucket_list_sort_item, parent, false);
				} else if (type == Constants.BucketType.BT_DONE_IMAGE.getValue()) {
					convertView = LayoutInflater.from(getContext()).inflate(
							R.layout.bucket_list_sort_item_done, parent, false);
				}else {
					convertView = LayoutInflater.from(getContext()).inflate(
							R.layout.bucket_list_sort_item_done, parent, false);
				}
				holder.HolderTitle = (TextView) convertView.findViewById(R.id.text);
				holder.HolderImage = (ImageView) convertView.findViewById(R.id.roundedImageView1);
				
				convertView.setTag(holder);
			} else {
				holder = (ViewHoderForBucketList) convertView.getTag();
			}
			
			// Only rows with an image load one, requested at bucketPicSize square and shown with
			// the placeholder until it arrives. Other rows keep whatever image their layout
			// defines.
			if (type == Constants.BucketType.BT_DONE_IMAGE.getValue()) {

				Picasso.with(getContext())
				.load(CommonUtilities.getExactUrlForImageName(item.ImageUrl, 2, bucketPicSize, bucketPicSize))
				.placeholder(R.drawable.place_holder_bucket)
				.fit()
				.transform(bucketPicTransformation)
				.fit()
				.into(holder.HolderImage);
			}
			
			holder.HolderTitle.setText(item.Title);
			
			return convertView;
		}
	}
	
	/**
	 * Caches the title and image lookups on each row view through its tag, so recycled rows skip
	 * findViewById.
	 */
	class ViewHoderForBucketList {
		TextView HolderTitle;
		ImageView HolderImage;
	}

}
