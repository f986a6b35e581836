/*
 * Shows the current user's bucket list as a paged, swipeable list. getPageInfo checks the network
 * and asks BucketManager for the first page, and tapping the footer asks for the next page after
 * _LastID. Replies reach GetMyBucketResponseHandler, which holds the fragment weakly and keeps a
 * reply in lastMessage while the view is gone so onResume can replay it. Otherwise it sends status
 * 200 to loadData or loadMoreData and other outcomes to the error views. A receiver registered in
 * onStart updates the notification badge and removes or renames rows by bucket ID.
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
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenrelor.bucket.BucketApplicationContext;
import com.fenrelor.bucket.MainActivity;
import com.fenrelor.bucket.R;
import com.fenrelor.bucket.base.BaseFragment;
import com.fenrelor.bucket.managers.BucketManager;
import com.fenrelor.bucket.requestmodel.UserIDWithExtraRequestObject;
import com.fenrelor.bucket.responsemodel.GetBucketListForUserResponseItem;
import com.fenrelor.bucket.responsemodel.GetSimpleBucketListResponseObject;
import com.fenrelor.bucket.utilities.BadgeView;
import com.fenrelor.bucket.utilities.CommonUtilities;
import com.fenrelor.bucket.utilities.Constants;
import com.fenrelor.bucket.utilities.CustomTextView;
import com.fenrelor.bucket.utilities.RoundedTransformationWithBorder;
import com.fenrelor.bucket.utilities.SwipeAdapter;
import com.squareup.picasso.Picasso;

import java.lang.ref.WeakReference;

/**
 * Implements SwipeItemCallback so the SwipeAdapter wrapped around the list can ask whether a swipe
 * may start and can report swipes and clicks on rows.
 */
public class BucketlistFragment extends BaseFragment implements
		SwipeAdapter.SwipeItemCallback {

	private ImageView reload;
	private ProgressBar loadMoreFooter;

	private TextView notificationBadge;
	private BadgeView badge;
	private RoundedTransformationWithBorder bucketPicTransformation;
	private int bucketPicSize;
	private CustomTextView errorText;
	private ImageView errorImage;
	private LinearLayout errorLayout;
	private CustomTextView menuTile;
	private ImageView sortingIcon;
	private RelativeLayout sortingLayout;

	public ProgressBar load;

	public ListView listview;

	private FrameLayout addmoreLayout;
	private LinearLayout noBuckets;

	public BucketAdapter adapter;
	public GetSimpleBucketListResponseObject bucketListItems;

	private View listViewFooter;
	/**
	 * BucketID of the last row received, sent as LastID when asking for the next page; it starts
	 * at -1 and is first set by loadData.
	 */
	private int _LastID = -1;

	/**
	 * Set when a page comes back empty; onCreateView reads it so a rebuilt view keeps the footer
	 * hidden.
	 */
	private Boolean noMoreposts = false;
	/**
	 * True after a failed load-more, so a rebuilt view shows the reload icon again and lets the
	 * footer be tapped.
	 */
	private boolean reloadIsPressed = false;
	/**
	 * Must match the number of distinct values getItemViewType can return, which is three
	 * BucketType values.
	 */
	public static final int typeCount = 3;
	/**
	 * True from a touch-scroll until the list is idle again; clickItem and shouldSwipe both refuse
	 * to act while it is set.
	 */
	private boolean listHasScrolled = false;
	/**
	 * True until the first page is requested; a failed first load sets it back so the next
	 * onCreateView retries.
	 */
	private boolean isVirgin = true;
	/**
	 * Set when the first page is empty so a rebuilt view shows the no-buckets layout again.
	 */
	private boolean isEmpty = false;
	/**
	 * Set by the sort callback; the next onCreateView disables the sort button until loadData
	 * re-enables it, then clears the flag.
	 */
	private boolean listSoerted = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		((MainActivity) getActivity()).StopSlideToOpen();
		// Created once here rather than in onCreateView, so loaded rows stay in the same adapter
		// when the view is rebuilt and each new SwipeAdapter wraps it.
		adapter = new BucketAdapter(getActivity());
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.bucket_list_fragment, container,
				false);
		viewCreated();

		((MainActivity) getActivity()).StopSlideToOpen();

		View header = View.inflate(getActivity(), R.layout.spaceheader, null);
		sortingLayout = (RelativeLayout) v
				.findViewById(R.id.search_rearrange_icon);
		// Hands the loaded Buckets to the sort screen, so bucketListItems must be set; that is why
		// the button stays disabled until loadData runs. After a sort the callback empties the
		// list and reloads the first page.
		sortingLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				SortBucketListFragment f = new SortBucketListFragment();
				f.bucketListItems = bucketListItems.Buckets;
				f.listener = new SortBucketListFragment.SortBucketListListener() {

					@Override
					public void bucketListSorted() {
						adapter.clear();
						loadMoreFooter.setVisibility(View.GONE);
						listSoerted = true;
						getPageInfo();

					}
				};
				((MainActivity) getActivity()).replaceLayout(f);
			}

		});
		// Covers two cases: nothing loaded yet, or a view rebuilt after sorting while the reload
		// is pending; the flag is cleared so only one rebuild is affected.
		if (listSoerted || bucketListItems == null) {
			sortingLayout.setEnabled(false);
			sortingLayout.setClickable(false);
			listSoerted = false;
		}
		sortingIcon = (ImageView) v.findViewById(R.id.imageView1);
		sortingIcon.setImageResource(R.drawable.arrange);
		bucketPicSize = CommonUtilities.dpToPx(60, getActivity());
		bucketPicTransformation = new RoundedTransformationWithBorder(
				321, 2, getActivity()
						.getResources().getColor(R.color.bucket_list_gray));

		menuTile = (CustomTextView) v.findViewById(R.id.mainMenu_title);
		menuTile.setText("Bucket list");
		listViewFooter = View.inflate(getActivity(),
				R.layout.white_listview_footer, null);
		loadMoreFooter = (ProgressBar) listViewFooter
				.findViewById(R.id.progressBar_loaddMore);
		addmoreLayout = (FrameLayout) listViewFooter
				.findViewById(R.id.frameLayout_addmore);
		// The footer starts disabled and is enabled only after a page has loaded or a load-more
		// has failed.
		addmoreLayout.setEnabled(false);
		addmoreLayout.setClickable(false);
		reload = (ImageView) listViewFooter
				.findViewById(R.id.progressBar_loader);
		// Disables itself before requesting so a second tap cannot start a second request while
		// one is pending.
		addmoreLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				reload.setVisibility(View.INVISIBLE);
				loadMoreFooter.setVisibility(View.VISIBLE);
				reloadIsPressed = false;
				addmoreLayout.setEnabled(false);
				addmoreLayout.setClickable(false);
				GetMyBucketListMore();
			}
		});

		notificationBadge = (TextView) v.findViewById(R.id.notificationBadge);
		badge = new BadgeView(getActivity(), notificationBadge);

		errorImage = (ImageView) v.findViewById(R.id.imageError);
		errorText = (CustomTextView) v.findViewById(R.id.errorTitle);
		errorLayout = (LinearLayout) v
				.findViewById(R.id.linearLayout_mainPageErrorPage);
		// Tapping the error page hides it and retries the first page.
		errorLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				errorLayout.setVisibility(View.GONE);
				getPageInfo();
			}
		});
		listview = (ListView) v.findViewById(R.id.quikbucketlist);
		listview.addHeaderView(header);
		load = (ProgressBar) v.findViewById(R.id.progressBar_loadBucekt);
		noBuckets = (LinearLayout) v.findViewById(R.id.linearLayout_nobucketList);
		SwipeAdapter swipeAdapter = new SwipeAdapter(adapter);
		swipeAdapter.setSwipeItemCallback(this);
		swipeAdapter.setAbsListView(listview, false);

		// The list, footer and flags outlive the view, so footer state is restored from the fields
		// here.
		if (noMoreposts) {
			addmoreLayout.setVisibility(View.GONE);
		}
		if (reloadIsPressed) {
			reload.setVisibility(View.VISIBLE);
			addmoreLayout.setEnabled(true);
			addmoreLayout.setClickable(true);

		}

		listview.setAdapter(swipeAdapter);
		listview.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL) {
					listHasScrolled = true;
				} else if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
					listHasScrolled = false;
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {

			}
		});
		// Only the first creation, or one after a failed first load, fetches; otherwise the rows
		// already in the adapter are shown.
		if (isVirgin) {
			isVirgin = false;
			getPageInfo();
		}
		if (isEmpty) {
			noBuckets.bringToFront();
			noBuckets.setVisibility(View.VISIBLE);
		}

		return v;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Refreshes the badge from the application-wide count, since broadcasts may have been
		// missed while the fragment was not running.
		loadNotificationNumber(BucketApplicationContext
				.getBucketApplicationContext().notificationNumber);
		// A reply that arrived while the view was gone is replayed through a new handler with its
		// saved action, so it is applied now that the view exists.
		if (lastMessage != null) {
			load.setVisibility(View.VISIBLE);
			GetMyBucketResponseHandler handler = new GetMyBucketResponseHandler(
					this, lastAction);
			handler.sendMessage(lastMessage);
		}
		// A request is still in flight, so the spinner stays visible until its reply comes.
		if (isRequesting) {
			load.setVisibility(View.VISIBLE);
		}
	}

	public void getPageInfo() {
		load.setVisibility(View.VISIBLE);
		isRequesting = true;
		if (CommonUtilities.isNetworkAvailable(getActivity())) {
			GetMyBucketList();
		} else {
			// Without a network no request is made; isVirgin is reset so the next onCreateView
			// tries again.
			isVirgin = true;
			isRequesting = false;
			hendleError("Error connecting to the server, please check yout internet connection and try again.",
					R.drawable.internet_connection_erro);
		}
	}

	/**
	 * Shows the full-page error with the given text and image over the list and hides the spinner.
	 */
	public void hendleError(String errorTitle, int imageName) {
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

	// BroadCastReciver
	private IntentFilter intentFilter;
	/**
	 * Each action is checked on its own; the deleteBucket extra named temporaryPosition is matched
	 * against BucketID, not a list position.
	 */
	BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals("NotificationCount")) {
				int notificationNumber = intent.getIntExtra(
						"notificationNumber", 0);
				incrementNumberOfNotification(notificationNumber);
			}

			if (intent.getAction().equals("deleteBucket")) {
				int bucketID = intent.getIntExtra("temporaryPosition", 0);
				GetBucketListForUserResponseItem item = getItemForBucktID(bucketID);
				if (item != null) {
					adapter.remove(item);
					adapter.notifyDataSetChanged();
				}
			}
			if (intent.getAction().equals("NotificationReset")) {
				incrementNumberOfNotification(0);
			}
			if (intent.getAction().equals("BUCKET_NAME_CHANGED")) {
				int buckeID = intent.getIntExtra("kBucketId", 0);
				String buckeNewTitle = intent
						.getStringExtra("kBucketNewTitle");
				GetBucketListForUserResponseItem item = getItemForBucktID(buckeID);
				if (item != null) {
					item.Title = buckeNewTitle;
					adapter.notifyDataSetChanged();
				}
			}
		}
	};

	@Override
	public void onStart() {
		// Registers only once; intentFilter stays non-null afterwards so later onStart calls do
		// not register twice. The receiver is unregistered only in onDestroy, so it keeps running
		// while the fragment is stopped.
		if (intentFilter == null) {
			intentFilter = new IntentFilter();
			intentFilter.addAction("NotificationCount");
			intentFilter.addAction("deleteBucket");
			intentFilter.addAction("NotificationReset");
			intentFilter.addAction("BUCKET_NAME_CHANGED");
			getActivity().registerReceiver(mBroadcastReceiver, intentFilter);
		}
		super.onStart();
	}

	@Override
	public void onDestroy() {
		// Unregistering a receiver that is not registered throws IllegalArgumentException; it is
		// logged rather than rethrown.
		try {
			getActivity().unregisterReceiver(mBroadcastReceiver);
		} catch (IllegalArgumentException ex) {
			Log.e(getActivity().getResources().getString(
					R.string.broadcast_unregeistered), ex.getMessage());
		}
		super.onDestroy();
	}

	// Load UI
	public void loadData(GetSimpleBucketListResponseObject object) {
		// Replaces every row with the first page and re-enables sorting now that bucketListItems
		// is set.
		sortingLayout.setEnabled(true);
		sortingLayout.setClickable(true);
		bucketListItems = object;
		if (!adapter.isEmpty()) {
			adapter.clear();
			adapter.notifyDataSetChanged();

		}

		// For buckets with IDs 12, 9, 7 the rows are added in that order and _LastID becomes 7; an
		// empty page marks the list as empty and finished.
		if (!object.Buckets.isEmpty()) {
			_LastID = object.Buckets.get((object.Buckets.size() - 1)).BucketID;
			load.setVisibility(View.GONE);
			for (int i = 0; i < object.Buckets.size(); i++) {
				adapter.add(object.Buckets
						.get(i));
			}
			adapter.notifyDataSetChanged();
		} else {
			noMoreposts = true;
			isEmpty = true;
			noBuckets.bringToFront();
			noBuckets.setVisibility(View.VISIBLE);

		}

	}

	/**
	 * Linear scan over the adapter; returns the first row with the ID, or null when none matches.
	 */
	public GetBucketListForUserResponseItem getItemForBucktID(int ID) {
		GetBucketListForUserResponseItem ReItem = null;
		for (int i = 0; i < adapter.getCount(); i++) {
			GetBucketListForUserResponseItem item = adapter
					.getItem(i);
			if (item.BucketID == ID) {
				ReItem = item;
				break;
			}

		}
		return ReItem;
	}

	/*****************
	 * Adapter Loop
	 * 
	 *****************************/

	public class BucketAdapter extends
			ArrayAdapter<GetBucketListForUserResponseItem> {
		public BucketAdapter(Context context) {
			// The resource ID is 0 because getView inflates its own layouts.
			super(context, 0);

		}

		@Override
		public int getItemViewType(int position) {
			int type;
			GetBucketListForUserResponseItem item = getItem(position);
			if (item.Status == 1) {
				type = (item.ImageUrl != null && item.ImageUrl.length() > 0) ? Constants.BucketType.BT_DONE_IMAGE
						.getValue() : Constants.BucketType.BT_DONE_NOIMAGE.getValue();
			} else {
				type = Constants.BucketType.BT_NOTDONE.getValue();
			}

			return type;
		}

		@Override
		public int getViewTypeCount() {
			return typeCount;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			int type = getItemViewType(position);
			GetBucketListForUserResponseItem item = getItem(position);
			ViewHoder holder = new ViewHoder();
			// ListView only hands back a recycled view of the same type, so an existing
			// convertView already has the right layout and a holder in its tag.
			if (convertView == null) {
				if (type == Constants.BucketType.BT_NOTDONE.getValue()) {
					convertView = LayoutInflater.from(getContext()).inflate(
							R.layout.bucket_list_row_not_done, parent, false);
				} else {
					convertView = LayoutInflater.from(getContext()).inflate(
							R.layout.bucket_list_row, parent, false);
				}

				holder.HolderTitle = (TextView) convertView
						.findViewById(R.id.title_bucketlist_ID);
				holder.HolderPicture = (ImageView) convertView
						.findViewById(R.id.roundedImageView1);
				holder.mainView = (RelativeLayout) convertView
						.findViewById(R.id.relative_buckitlist_layout);
				convertView.setTag(holder);
			} else {
				holder = (ViewHoder) convertView.getTag();
			}

			// Asks for the image at bucketPicSize on each side, 60dp in pixels, showing the
			// placeholder until it loads.
			if (type == Constants.BucketType.BT_DONE_IMAGE.getValue()) {
				// Only completed buckets with an image load a picture
				Picasso.with(getContext())
						.load(CommonUtilities.getExactUrlForImageName(
								item.ImageUrl,
								2,
								bucketPicSize, bucketPicSize))
						.placeholder(R.drawable.place_holder_bucket).fit()
						.transform(bucketPicTransformation).fit()
						.into(holder.HolderPicture);
			}
			if (type == Constants.BucketType.BT_NOTDONE.getValue()) {
				holder.mainView.setTag(R.string.swipeable_tag, 1);
			} else {
				holder.mainView.setTag(R.string.swipeable_tag, 2);
			}

			holder.HolderTitle.setText(item.Title);
			return convertView;
		}
	}

	/**
	 * Caches the views looked up once per inflated row so recycled rows skip findViewById.
	 */
	class ViewHoder {
		RelativeLayout mainView;
		ImageView HolderPicture;
		TextView HolderTitle;
	}

	/******************
	 * Server Calls
	 ***************************/

	public void GetMyBucketList() {
		// Sorting stays off while the first page loads, since the sort screen reads
		// bucketListItems.
		sortingLayout.setEnabled(false);
		sortingLayout.setClickable(false);
		GetMyBucketResponseHandler handler = new GetMyBucketResponseHandler(
				this, GetMyBucketResponseHandler.GETBUCKET);
		UserIDWithExtraRequestObject request = new UserIDWithExtraRequestObject();
		request.UserID = CommonUtilities.GetCurrentUserID();
		// First-page requests always send LastID -2, while GetMyBucketListMore sends _LastID.
		request.LastID = -2;
		BucketManager.sharedInstance().GetMyBucketList(request, handler);
	}

	public void GetMyBucketListMore() {
		loadMoreFooter.setVisibility(View.VISIBLE);
		GetMyBucketResponseHandler handler = new GetMyBucketResponseHandler(
				this, GetMyBucketResponseHandler.GET_MORE_FEEDS);
		UserIDWithExtraRequestObject request = new UserIDWithExtraRequestObject();
		request.UserID = CommonUtilities.GetCurrentUserID();
		request.LastID = _LastID;

		BucketManager.sharedInstance().GetMyBucketList(request, handler);
	}

	/**
	 * Appends a page below the existing rows; an empty page hides the footer and marks the list
	 * finished.
	 */
	private void loadMoreData(GetSimpleBucketListResponseObject object) {
		if (!object.Buckets.isEmpty()) {
			_LastID = object.Buckets.get((object.Buckets.size() - 1)).BucketID;
			addmoreLayout.setVisibility(View.VISIBLE);
			loadMoreFooter.setVisibility(View.GONE);
			addmoreLayout.setEnabled(true);
			addmoreLayout.setClickable(true);
			for (int i = 0; i < object.Buckets.size(); i++) {
				adapter.add(object.Buckets
						.get(i));
			}
			adapter.notifyDataSetChanged();
		} else {
			addmoreLayout.setVisibility(View.GONE);
			noMoreposts = true;
		}
	}

	public void userError(GetSimpleBucketListResponseObject response,
			boolean loadMore) {
		// A failed load-more restores the footer's retry state as handleServerError does; both
		// cases show the reply's ErrorDescription in a dialog.
		if (loadMore) {
			addmoreLayout.setEnabled(true);
			addmoreLayout.setClickable(true);
			reloadIsPressed = true;
			loadMoreFooter.setVisibility(View.GONE);
			reload.setVisibility(View.VISIBLE);

			CommonUtilities.showDialog(response.ErrorDescription,
					getActivity().getSupportFragmentManager());
		} else {
			load.setVisibility(View.GONE);
			CommonUtilities.showDialog(response.ErrorDescription,
					getActivity().getSupportFragmentManager());

		}
	}

	/**
	 * Used for load-more failures only; existing rows stay, and the footer shows the reload icon
	 * and can be tapped again.
	 */
	public void handleServerError() {
		addmoreLayout.setEnabled(true);
		addmoreLayout.setClickable(true);
		reloadIsPressed = true;
		loadMoreFooter.setVisibility(View.GONE);
		reload.setVisibility(View.VISIBLE);
	}

	/**
	 * Static with a WeakReference so a pending request does not keep a closed fragment alive.
	 */
	public static class GetMyBucketResponseHandler extends Handler {
		private final WeakReference<BucketlistFragment> activityRef;
		private int action;
		public static final int GETBUCKET = 1;
		public static final int GET_MORE_FEEDS = 2;

		public GetMyBucketResponseHandler(BucketlistFragment _fragment,
				int _action) {
			activityRef = new WeakReference<BucketlistFragment>(_fragment);
			action = _action;
		}

		@Override
		public void handleMessage(Message msg) {
			BucketlistFragment activity = activityRef.get();
			// save last message

			if (activity != null) {
				// Message.obtain(msg) copies the message because the looper recycles the original
				// once handleMessage returns.
				activity.lastMessage = Message.obtain(msg);
				activity.lastAction = action;
				activity.isRequesting = false;
			}

			// With a live view the saved copy is dropped and the reply is applied at once.
			if (null != activity && activity.getView() != null) {
				activity.lastMessage = null;
				GetSimpleBucketListResponseObject response;
				switch (action) {
				case GETBUCKET:
					activity.load.setVisibility(View.GONE);
					// what 0 carries a reply object; any other value is a connection failure.
					// Status 500 and failures reset isVirgin so the next view creation retries.
					if (msg.what == 0) {
						response = (GetSimpleBucketListResponseObject) msg.obj;
						if (response.RequestStatus == 200) {
							activity.loadData(response);
						} else if (response.RequestStatus == 500) {
							activity.isVirgin = true;
							activity.hendleError("Oops, something went wrong. Please try again.",
									R.drawable.sad_face_bucket);
						} else {
							activity.userError(response, false);
						}
					} else {
						activity.isVirgin = true;
						activity.hendleError("Error connecting to the server, please check yout internet connection and try again.",
								R.drawable.sad_face_bucket);
					}
					break;

				case GET_MORE_FEEDS:
					activity.load.setVisibility(View.GONE);
					if (msg.what == 0) {
						response = (GetSimpleBucketListResponseObject) msg.obj;
						if (response.RequestStatus == 200) {
							activity.loadMoreData(response);
						} else if (response.RequestStatus == 500) {
							activity.handleServerError();
						} else {
							activity.userError(response, true);
						}
					} else {
						activity.handleServerError();
					}
					break;
				}

			}

		}
	}

	@Override
	public void swipeItem(Object item, int position) {
		GetBucketListForUserResponseItem bucketItem = (GetBucketListForUserResponseItem) item;
		((MainActivity) getActivity()).KickbucketActivty(bucketItem.BucketID,
				false, bucketItem.Title);

	}

	@Override
	public void clickItem(Object item, int position) {
		// A tap that ends a scroll gesture is ignored; position is passed on to the details
		// screen.
		if (!listHasScrolled) {
			GetBucketListForUserResponseItem bucket = (GetBucketListForUserResponseItem) item;
			BucketDetailsFragment fragment = BucketDetailsFragment
					.newInstanceTwo(bucket.BucketID, position);
			((MainActivity) getActivity()).replaceLayout(fragment);
		}

	}

	/*****************
	 * Notification
	 * 
	 * 
	 * @param notiNumber
	 **********************/

	public void loadNotificationNumber(int notiNumber) {

		// Zero hides the badge; any other value is shown as its number.
		if (notiNumber != 0) {
			badge.setText(String.valueOf(notiNumber));
			badge.show();
		} else {
			badge.hide();
		}

	}

	public void incrementNumberOfNotification(int count) {
		// Any non-zero count adds exactly one: with the badge at "3" and a count of 5 it shows
		// "4", and an empty badge becomes "1". Zero resets it to "0" and hides it.
		if (count != 0) {
			if (badge != null) {
				if (badge.getText().toString().length() == 0) {
					badge.setText("1");
					badge.show();
				} else {
					badge.increment(1);

					badge.show();
				}
			}
		} else {
			badge.setText("0");
			badge.hide();
		}
	}

	/**
	 * Swipes are refused while the list is being scrolled by touch.
	 */
	@Override
	public boolean shouldSwipe() {
		return !listHasScrolled;
	}
}
