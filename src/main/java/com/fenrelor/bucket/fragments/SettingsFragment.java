/*
 * Builds the settings screen: most rows open another fragment through MainActivity.replaceLayout,
 * one row toggles notifications, and a badge shows the unread notification count. The toggle state
 * lives in _notificationFlag. loadNotification reads it from shared preferences when the view is
 * created, and each tap flips it between 0 and 1, stores it in preferences and sends it to the
 * server through UserManager. onResume sets the badge from the application-wide count. After that,
 * a receiver registered in onStart for "NotificationCount" and "NotificationReset" broadcasts
 * keeps the badge current, and onDestroy unregisters it.
 */
package com.fenrelor.bucket.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenrelor.bucket.BucketApplicationContext;
import com.fenrelor.bucket.MainActivity;
import com.fenrelor.bucket.R;
import com.fenrelor.bucket.base.BaseFragment;
import com.fenrelor.bucket.managers.UserManager;
import com.fenrelor.bucket.requestmodel.UserSettingsRequestObject;
import com.fenrelor.bucket.utilities.BadgeView;
import com.fenrelor.bucket.utilities.CommonUtilities;

public class SettingsFragment extends BaseFragment {
	
	private RelativeLayout back, termOfService, privacyPolicyLayout, sendfeedback, aboutUsLayout, blockList,
			changeDispNameLayout, deactivateAccountLayout, editProfileLayout,
			changePasswordLayout, notificationButon;
	
	private TextView notificationBadge;
	private BadgeView badge;
	private MainActivity main;
	private ImageView notificationImage;
	/**
	 * 1 means notifications on and 0 means off. loadNotification can also set 2, which shows
	 * neither icon, and the tap listener only acts on 0 or 1.
	 */
	private int _notificationFlag = 1;
	
	/**
	 * Also marks whether the receiver is registered: onStart builds it and registers only while it
	 * is null, so repeated onStart calls register the receiver once.
	 */
	private IntentFilter intentFilter;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.viewCreated();
		((MainActivity) getActivity()).DefaultSlideToOpen();
		View v = inflater.inflate(R.layout.settings_fragment, container, false);
		
		//Get Main Activity
		if (getActivity() instanceof MainActivity) {
			main = (MainActivity) getActivity();
		}

		aboutUsLayout = (RelativeLayout) v
				.findViewById(R.id.RelativeLayout_about);

		aboutUsLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				aboutUsFragment fragment = new aboutUsFragment();
				((MainActivity) getActivity()).replaceLayout(fragment);
			}

		});

		termOfService = (RelativeLayout) v
				.findViewById(R.id.RelativeLayout_terms_0f_service);

		termOfService.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				WebViewFragment fragment = WebViewFragment
						.newInstanceWebFragment(
								getActivity().getResources().getString(
										R.string.terms_service),
								"http://www.sample-site.example/tos.html");

				((MainActivity) getActivity()).replaceLayout(fragment);

			}

		});

		privacyPolicyLayout = (RelativeLayout) v
				.findViewById(R.id.RelativeLayout_privacy_policy);

		privacyPolicyLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				WebViewFragment fragment = WebViewFragment
						.newInstanceWebFragment(
								getActivity().getResources().getString(
										R.string.privacy_policy),
								"http://www.sample-site.example/pp/privacy.html");
				((MainActivity) getActivity()).replaceLayout(fragment);
			}

		});

		sendfeedback = (RelativeLayout) v
				.findViewById(R.id.RelativeLayout_feedback);

		sendfeedback.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				SendFeeBcakFragment fragment = new SendFeeBcakFragment();

				((MainActivity) getActivity()).replaceLayout(fragment);
			}

		});

		blockList = (RelativeLayout) v
				.findViewById(R.id.RelativeLayout_block);

		blockList.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				BlockListFragment fragment = new BlockListFragment();

				((MainActivity) getActivity()).replaceLayout(fragment);
			}

		});	
		
		//Notification Badge
		notificationBadge = (TextView)v.findViewById(R.id.notificationBadge);
		// The badge wraps the notificationBadge TextView and must exist before onResume calls
		// loadNotificationNumber and before any broadcast reaches incrementNumberOfNotification.
		badge = new BadgeView(getActivity(), notificationBadge);
		

		// ////////Link to User Setting Fragments

		// Relative Layout of Settings
		changeDispNameLayout = (RelativeLayout) v
				.findViewById(R.id.RelativeLayout_diplayname);
		deactivateAccountLayout = (RelativeLayout) v
				.findViewById(R.id.RelativeLayout_deactivateAccount);
		editProfileLayout = (RelativeLayout) v
				.findViewById(R.id.RelativeLayout_profile);
		editProfileLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				EditProfileFragment fragment = new EditProfileFragment();

				((MainActivity) getActivity()).replaceLayout(fragment);
			}

		});
		
		// Must be looked up before loadNotification runs below, because loadNotification sets this
		// image's drawable.
		notificationImage = (ImageView)v.findViewById(R.id.imageView_notification);
		deactivateAccountLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				DeactivateAccountFragment fragment = new DeactivateAccountFragment();
				// Uses the main field rather than casting getActivity(); main stays null when the
				// host is not a MainActivity.
				main.replaceLayout(fragment);

			}
		});

		changeDispNameLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ChangeDisplayNameFragment fragment = new ChangeDisplayNameFragment();
				main.replaceLayout(fragment);

			}
		});

		changePasswordLayout = (RelativeLayout) v
				.findViewById(R.id.RelativeLayout_password);
		notificationButon = (RelativeLayout) v
				.findViewById(R.id.notitfication_button);
		notificationButon.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// Each tap flips the state and keeps the icon, preference and server in step. For
				// example, flag 1 becomes off icon, flag 0, preference 0 and server false.
				if (_notificationFlag == 0) {
					notificationImage
							.setImageResource(R.drawable.notification_is_on);
					_notificationFlag = 1;
					CommonUtilities.saveNotificationToPref(1, getActivity());
					saveNotificationFlag(true);
				}

				else if (_notificationFlag == 1) {

					notificationImage
							.setImageResource(R.drawable.notification_is_off);
					_notificationFlag = 0;
					CommonUtilities.saveNotificationToPref(0, getActivity());
					saveNotificationFlag(false);
				}

			}
		});

		changePasswordLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				ChangePasswordFragment fragment = new ChangePasswordFragment();
				main.replaceLayout(fragment);
			}
		});
		// Runs after notificationImage is assigned, so the icon shows the stored preference before
		// the view is returned.
		loadNotification();

		back = (RelativeLayout) v.findViewById(R.id.backLayout);
		back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// Leaves the settings screen by popping the top back stack entry instead of
				// replacing the layout.
				getActivity().getSupportFragmentManager().popBackStack();

			}
		});
		return v;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

	}
	
	public void loadNotification() {
		// Only 0, 1 and 2 are copied into _notificationFlag. Any other stored value leaves the
		// field unchanged, which is 1 on a fresh fragment.
		int notificationFlag = CommonUtilities.getNotificationSharedPref();

		switch (notificationFlag) {
		case 0:
			_notificationFlag = 0;
			break;
		case 1:
			_notificationFlag = 1;
			break;
		case 2:
			_notificationFlag = 2;
			break;
		}

		// The value 2 matches neither branch, so the icon keeps the drawable from the layout.
		if (_notificationFlag == 1) {
			notificationImage.setImageResource(R.drawable.notification_is_on);
		} else if (_notificationFlag == 0) {
			notificationImage.setImageResource(R.drawable.notification_is_off);
		}
	}
	
	@Override
	public void onResume() {
		super.onResume();
		if (main != null) {
			main.StopSlideToOpen();
		}
		// Sets the badge to the absolute count held in the application context. For example, 3
		// shows "3" and 0 hides the badge.
		loadNotificationNumber(BucketApplicationContext.getBucketApplicationContext().notificationNumber);
	}
	
	@Override
	public void onStart() {
		
		if (intentFilter == null) {
			intentFilter = new IntentFilter();
			intentFilter.addAction("NotificationCount");
			intentFilter.addAction("NotificationReset");
			// The receiver stays registered from here until onDestroy, not just while the fragment
			// is resumed.
			getActivity().registerReceiver(mBroadcastReceiver, intentFilter);
		}
		
		super.onStart();
	}
	
	//Dynamic Notification Broadcast Receivers.
	BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {

			// A count broadcast with a non-zero extra raises the badge by exactly one, whatever
			// the number sent. A missing extra defaults to 0 and acts like a reset.
			if (intent.getAction().equals("NotificationCount")) {
				int notificationNumber = intent.getIntExtra("notificationNumber", 0);
				incrementNumberOfNotification(notificationNumber);
			} else if (intent.getAction().equals("NotificationReset")) {
				incrementNumberOfNotification(0);
			}
		}
	};
	
	@Override
	public void onDestroy() {

		try {
			// unregisterReceiver throws IllegalArgumentException for a receiver that was never
			// registered, for example when onStart did not run. The exception is logged and
			// destruction continues.
			getActivity().unregisterReceiver(mBroadcastReceiver);
		} catch (IllegalArgumentException e) {
			Log.e("Broadcast unregister", e.getMessage());
		}

		super.onDestroy();
	}
	
	//Increment New Notification Number in the Notification View.
	public void incrementNumberOfNotification(int count){
		//Increment the number of the notification.
		if(count != 0){
			// An empty badge starts at "1"; otherwise BadgeView adds one to the text it already
			// shows.
			if(badge != null){
				if(badge.getText().toString().length() == 0){
					badge.setText("1");
					badge.show();
				}else{
					badge.increment(1);
					badge.show();
				}
			}
			
		}else if(count == 0){
			// A reset sets the text to "0" as well as hiding the badge, so the next increment
			// works from the reset value rather than an old count.
			badge.setText("0");
			badge.hide();
		}
	}
	
	public void loadNotificationNumber(int notiNumber){
		if(notiNumber != 0){
			badge.setText(String.valueOf(notiNumber));
			badge.show();
		}else{
			badge.hide();
		}
	}
	
	//Save Notification press to the server.
	private void saveNotificationFlag(boolean NotificationValue){
		// The request carries only the boolean, and no handler is passed, so the save's outcome is
		// not observed here.
		UserSettingsRequestObject object = new UserSettingsRequestObject();
		object.NotificationValue = NotificationValue;
				
		UserManager.sharedInstance().saveNotificationFlag(object);
	}

}
