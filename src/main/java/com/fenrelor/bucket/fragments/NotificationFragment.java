package com.fenrelor.bucket.fragments;

import android.app.NotificationManager;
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
import com.fenrelor.bucket.managers.UserManager;
import com.fenrelor.bucket.requestmodel.BaseRequestObject;
import com.fenrelor.bucket.responsemodel.GetListNotificationsResponseObject;
import com.fenrelor.bucket.utilities.CommonUtilities;
import com.fenrelor.bucket.utilities.CustomTextView;
import com.fenrelor.bucket.utilities.NotificationAdpater;

import java.lang.ref.WeakReference;

public class NotificationFragment extends BaseFragment {

	private RelativeLayout backLayout, noActivitiesLAyout;

	private ProgressBar loader, headerLoad, loadMoerFooter;
	private View Listviewfooter, listViewHeader;
	private ListView notificationListView;
	private LinearLayout errorLayout, footer;
	private ImageView errorImage;
	private CustomTextView errorText;

	private FrameLayout newactivitiesLAyout;
	private String notificationString;
	private CustomTextView notificationText;
	
	
	private boolean newActivitiesLayoutIsVisible = false;
	private boolean shouldRefresh = false;
	private boolean requestIsAlive = false;
	private boolean loadOldActivitiesIsVisible = false;
	
	private MainActivity main;
	private boolean isFromTaskbar;

	private IntentFilter intentFilter;
	private boolean shouldRetryOnFailure = true;
	private NotificationManager mNotificationManager;
	private NotificationAdpater adapter;

	BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (action.equals("NotificationCount")) {
				int notificationNumber = intent.getIntExtra("notificationNumber", 0);

				if (!requestIsAlive && adapter.getCount() != 0) {
					handleNotificationsNew(notificationNumber);
				}
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		adapter = new NotificationAdpater(getActivity(), getActivity().getSupportFragmentManager());

		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		viewCreated();
		View v = inflater.inflate(R.layout.notification_fragment, container, false);

		if (getActivity() instanceof MainActivity) {
			main = (MainActivity) getActivity();
		}

		lodInfoFromActivity();

		listViewHeader = View.inflate(getActivity(), R.layout.notification_list_header, null);
		headerLoad = (ProgressBar) listViewHeader.findViewById(R.id.progressBar_header);

		Listviewfooter = View.inflate(getActivity(), R.layout.notification_footer, null);
		loadMoerFooter = (ProgressBar) Listviewfooter.findViewById(R.id.progressBar_loaddMore);

		newactivitiesLAyout = (FrameLayout) v.findViewById(R.id.new_activites);

		newactivitiesLAyout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				newactivitiesLAyout.setVisibility(View.GONE);
				headerLoad.setVisibility(View.VISIBLE);
				newActivitiesLayoutIsVisible = false;
				shouldRefresh = false;
				smoothScrollToTop();
				refreshListView();
			}
		});

		noActivitiesLAyout = (RelativeLayout) v.findViewById(R.id.noactivity_layout);
		notificationText = (CustomTextView) v.findViewById(R.id.new_notification_text);

		loader = (ProgressBar) v.findViewById(R.id.progressBar_loader_follow);
		notificationListView = (ListView) v.findViewById(R.id.followings_followers_list_ID);
		notificationListView.addFooterView(Listviewfooter);
		notificationListView.addHeaderView(listViewHeader);

		notificationListView.setAdapter(adapter);
		notificationListView.setOnScrollListener(new AbsListView.OnScrollListener() {
			
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}
			
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				
				if (firstVisibleItem == 1) {
					if (shouldRefresh) {
						newactivitiesLAyout.setVisibility(View.GONE);
						headerLoad.setVisibility(View.VISIBLE);
						smoothScrollToTop();
						refreshListView();
						shouldRefresh = false;
					}
				}
				
				
			}
		});

		backLayout = (RelativeLayout) v.findViewById(R.id.UsersList_BackLayout);
		backLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (isFromTaskbar) {
					((MainActivity) getActivity()).displayNewsFeedFragment();
				} else {
					getActivity().getSupportFragmentManager().popBackStack();
				}
			}
		});

		errorLayout = (LinearLayout) v.findViewById(R.id.linearLayout_mainPageErrorPage);
		errorLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				errorLayout.setVisibility(View.GONE);
				getPageInfo();
			}
		});
		errorImage = (ImageView) v.findViewById(R.id.imageError);
		errorText = (CustomTextView) v.findViewById(R.id.errorTitle);

		footer = (LinearLayout) Listviewfooter.findViewById(R.id.LinearLayout_footerVisibility);
		footer.setVisibility(View.GONE);

		footer.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (CommonUtilities.isNetworkAvailable(getActivity())) {
					loadOldActivitiesIsVisible = false;
					getOldActivities();
				} else {
					CommonUtilities.Toast(getActivity(), "No internet connection");
				}

			}
		});

		if ((adapter == null || adapter.isEmpty())) {
			getPageInfo();
		} else {
			if (loadOldActivitiesIsVisible) {
				footer.setVisibility(View.VISIBLE);
			}
		}

		if (newActivitiesLayoutIsVisible) {
			
						notificationText.setText(notificationString);
						newactivitiesLAyout.setVisibility(View.VISIBLE);
						newactivitiesLAyout.bringToFront();
		}
		return v;
	}

	@Override
	public void onResume() {
		super.onResume();
		removeNotifiacationToolBar();
		if (main != null) {
			main.StopSlideToOpen();
		}
	}
	
	@Override
	public void onStart() {
		// We register the receiver here
		if (intentFilter == null) {
			intentFilter = new IntentFilter();
			intentFilter.addAction("NotificationCount");
			getActivity().registerReceiver(mBroadcastReceiver, intentFilter);
		}
		super.onStart();

	}

	private void handleNotificationsNew(final int numberOfNotification) {

		if (numberOfNotification == 1) {

			notificationString = "1 new activity";

		} else if (numberOfNotification > 1 && numberOfNotification < 100) {
			
			notificationString = String.valueOf(numberOfNotification) + " new activites";
			
		} else {
			notificationString = "99+ new activites";
		}
		
		notificationText.setText(notificationString);
		newActivitiesLayoutIsVisible = true;
		newactivitiesLAyout.setVisibility(View.VISIBLE);
		newactivitiesLAyout.bringToFront();
		shouldRefresh = true;
	}
	
	private void refreshListView(){
		requestIsAlive = true;
		BaseRequestObject sentObject = new BaseRequestObject();
		NotificationResponseHandler handler = new NotificationResponseHandler(this, NotificationResponseHandler.UNSEEN_NOTIFICATIONS, true);
		UserManager.sharedInstance().GEtUnseenNootifications(sentObject, handler);
	}

	@Override
	public void onDestroy() {
		try {
			getActivity().unregisterReceiver(mBroadcastReceiver);
		} catch (IllegalArgumentException ex) {
			Log.e(getActivity().getResources().getString(R.string.broadcast_unregeistered), ex.getMessage());
		}
		super.onDestroy();
	}

	public void getPageInfo() {
		loader.setVisibility(View.VISIBLE);
		if (CommonUtilities.isNetworkAvailable(getActivity())) {
			getUnseenNotifications();
		} else {
			handleError("Error connecting to the server, please check yout internet connection and try again.",
					R.drawable.internet_connection_erro);
		}
	}

	public void handleError(String errorTitle, int imageName) {
		errorImage.setImageResource(imageName);
		errorText.setText(errorTitle);
		loader.setVisibility(View.GONE);
		errorLayout.bringToFront();
		errorLayout.setVisibility(View.VISIBLE);
	}

	public void getUnseenNotifications() {
		requestIsAlive = true;
		BaseRequestObject sentObject = new BaseRequestObject();
		NotificationResponseHandler handler = new NotificationResponseHandler(this, NotificationResponseHandler.UNSEEN_NOTIFICATIONS, false);
		UserManager.sharedInstance().GEtUnseenNootifications(sentObject, handler);
	}

	public void getOldActivities() {
		requestIsAlive = true;
		footer.setVisibility(View.INVISIBLE);
		loadMoerFooter.bringToFront();
		loadMoerFooter.setVisibility(View.VISIBLE);
		BaseRequestObject sentObject = new BaseRequestObject();
		NotificationResponseHandler handler = new NotificationResponseHandler(this, NotificationResponseHandler.OLD_NOTIFICATIONS, false);
		UserManager.sharedInstance().GEtOldNootifications(sentObject, handler);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {

		super.onActivityCreated(savedInstanceState);
	}

	private void handleRefrech(GetListNotificationsResponseObject response) {

		if (!response.ListOfNotifications.isEmpty()) {
			if (adapter.isEmpty()) {
				for (int i = 0; i < response.ListOfNotifications.size(); i++) {
					adapter.add(response.ListOfNotifications.get(i));
				}
			} else {
				// New items go on top of the existing list
				for (int i = 0; i < response.ListOfNotifications.size(); i++) {
					adapter.insert(response.ListOfNotifications.get(i), i);
				}
			}
			headerLoad.setVisibility(View.GONE);
		}

	}

	public void startNotificationBroadcast() {
		Intent broadcastIntent = new Intent();
		broadcastIntent.setAction("NotificationReset");

		if (getActivity() != null) {
			getActivity().sendBroadcast(broadcastIntent);
		}
	}

	private void lodInfoFromActivity() {
		isFromTaskbar = getArguments().getBoolean("fkNotificationFromTaskBar");
	}

	private void removeNotifiacationToolBar() {
		mNotificationManager = (NotificationManager) getActivity().getSystemService(Context.NOTIFICATION_SERVICE);
		mNotificationManager.cancel(10057);
	}
	
	private void smoothScrollToTop(){
		notificationListView.smoothScrollToPosition(0);
	}

	public static class NotificationResponseHandler extends Handler {
		public static final int UNSEEN_NOTIFICATIONS = 1;
		public static final int OLD_NOTIFICATIONS = 2;
		private final WeakReference<NotificationFragment> activityRef;
		private int action;
		private boolean refresh;

		public NotificationResponseHandler(NotificationFragment _fragment, int _action, boolean refresh) {
			activityRef = new WeakReference<NotificationFragment>(_fragment);
			this.action = _action;
			this.refresh = refresh;
		}

		@Override
		public void handleMessage(Message msg) {
			NotificationFragment activity = activityRef.get();
			if (activity == null || activity.getView() == null) {
				return;
			}

			switch (action) {
			case UNSEEN_NOTIFICATIONS:
				activity.loader.setVisibility(View.GONE);
				activity.headerLoad.setVisibility(View.GONE);
				
				activity.footer.setVisibility(View.VISIBLE);
				
				activity.loadOldActivitiesIsVisible = true;
				activity.requestIsAlive = false;
				if (msg.what == 0) {
					GetListNotificationsResponseObject response = (GetListNotificationsResponseObject) msg.obj;
					if (response.RequestStatus == 200) {
						activity.main.setNotificationNumber(0);
						activity.startNotificationBroadcast();
						if (response.ListOfNotifications == null || response.ListOfNotifications.isEmpty()) {
							if (!refresh)
								activity.noActivitiesLAyout.setVisibility(View.VISIBLE);
						} else {
							if (!refresh) {
								for (int i = 0; i < response.ListOfNotifications.size(); i++) {
									activity.adapter.add(response.ListOfNotifications.get(i));
								}
							} else {
								activity.handleRefrech(response);
							}
						}
					} else if (response.RequestStatus == 500) {
						if (!refresh) {
							// Retry once before showing the error page
							if (activity.shouldRetryOnFailure) {
								activity.shouldRetryOnFailure = false;
								
								activity.footer.setVisibility(View.GONE);
								activity.loadOldActivitiesIsVisible = false;
								
								activity.getPageInfo();
							} else {
								activity.handleError("Oops, something went wrong. Please try again.",
										R.drawable.sad_face_bucket);
							}

						}
					} else {
						if (!refresh) {
							if (activity.shouldRetryOnFailure) {
								activity.shouldRetryOnFailure = false;
								
								activity.footer.setVisibility(View.GONE);
								activity.loadOldActivitiesIsVisible = false;
								
								activity.getPageInfo();
							} else {
								CommonUtilities.showDialog(response.ErrorDescription, activity.getActivity()
										.getSupportFragmentManager());
							}
						}
					}
				} else {
					if (!refresh) {
						if (activity.shouldRetryOnFailure) {
							activity.footer.setVisibility(View.GONE);
							activity.loadOldActivitiesIsVisible = false;
							activity.shouldRetryOnFailure = false;
							activity.getPageInfo();
						} else {
							activity.handleError("Error connecting to the server, please check yout internet connection and try again.",
									R.drawable.sad_face_bucket);
						}
					}
				}
				break;
			case OLD_NOTIFICATIONS:
				activity.loadMoerFooter.setVisibility(View.GONE);
				activity.footer.setVisibility(View.GONE);
				
				activity.requestIsAlive = false;
				if (msg.what == 0) {
					GetListNotificationsResponseObject response = (GetListNotificationsResponseObject) msg.obj;
					if (response.RequestStatus == 200) {
						activity.noActivitiesLAyout.setVisibility(View.GONE);
						if (response.ListOfNotifications.isEmpty()) {
							if (response.ExtraString != null && response.ExtraString.length() > 0) {
								CommonUtilities.Toast(activity.getActivity(), response.ExtraString);
							}
						} else {
							activity.adapter.clear();
							for (int i = 0; i < response.ListOfNotifications.size(); i++) {
								activity.adapter.add(response.ListOfNotifications.get(i));
							}
						}
					} else if (response.RequestStatus == 500) {
						activity.footer.setVisibility(View.VISIBLE);
						CommonUtilities.showDialog("Oops, something went wrong. Please try again.",
								activity.getActivity().getSupportFragmentManager());
					} else {
						activity.footer.setVisibility(View.VISIBLE);
						CommonUtilities.showDialog(response.ErrorDescription, activity.getActivity().getSupportFragmentManager());
					}
				} else {
					activity.footer.setVisibility(View.VISIBLE);
					CommonUtilities.showDialog("Error connecting to the server, please check yout internet connection and try again.",
							activity.getActivity().getSupportFragmentManager());
				}
				break;
			}

		}
	}

}
