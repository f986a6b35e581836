/*
 * Hosts the app's main screen: it swaps fragments into the R.id.layout container, drives the
 * sliding menu, lazily builds an image fetcher and reacts to results from AddBucketActivity and
 * from the profile image crop. A successful AddBucketActivity result only records its request code
 * in resumeState, and onPostResume later acts on it by refreshing the news feed. Profile picture
 * changes run through ImageUploader callbacks, then setImageName, then a
 * MainActivityResponseHandler reply, and end in a broadcast. Server replies come back through
 * MainActivityResponseHandler, which holds the activity weakly and branches on the action fixed
 * when it was built. The progress dialog in load is shared by the upload and delete paths.
 */
package com.fenrelor.bucket;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.fenrelor.bucket.base.BaseNotificationActivity;
import com.fenrelor.bucket.fragments.DiscoverWorldWideFragment;
import com.fenrelor.bucket.fragments.NewsFeedFragment;
import com.fenrelor.bucket.fragments.NotificationFragment;
import com.fenrelor.bucket.fragments.SearchFragment;
import com.fenrelor.bucket.managers.AccountManager;
import com.fenrelor.bucket.managers.UserManager;
import com.fenrelor.bucket.map.MapActivity;
import com.fenrelor.bucket.requestmodel.BaseRequestObject;
import com.fenrelor.bucket.requestmodel.ImageNameRequestObject;
import com.fenrelor.bucket.responsemodel.BaseResponseObject;
import com.fenrelor.bucket.responsemodel.IntegerResponseObject;
import com.fenrelor.bucket.responsemodel.UploadImageResponseObject;
import com.fenrelor.bucket.utilities.CommonUtilities;
import com.fenrelor.bucket.utilities.Constants;
import com.fenrelor.bucket.utilities.ImageUploader;
import com.fenrelor.bucket.utilities.bitmapfun.ImageCache;
import com.fenrelor.bucket.utilities.bitmapfun.ImageFetcher;
import com.fenrelor.bucket.utilities.dialogs.CustomProgressDialog;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;

import java.io.File;
import java.lang.ref.WeakReference;

public class MainActivity extends BaseNotificationActivity implements
		ImageUploader.OnImageUploadListener {
	/**
	 * Intent extra key; when it is true, onCreate opens the notification fragment instead of the
	 * feed.
	 */
	public static final String EXTRA_NOTIFICATION_MESSAGE = "EXTRA_NOTIFICATION_MESSAGE";

	/**
	 * Created in onCreate, shown while a profile picture upload or delete is in flight, and hidden
	 * again in onDestroy.
	 */
	private CustomProgressDialog load;

	private SlidingMenu sm = null;

	public ImageView BukcetImage;
	final Context context = this;
	/**
	 * Holds the request code of the last successful AddBucketActivity result (1590 or 1610), or -1
	 * when nothing is pending; onPostResume reads it and resets it.
	 */
	private int resumeState = -1;

	/**
	 * Path segment appended to the server URL, giving "<server>/UploadImage".
	 */
	private static final String kUploadImageURL = "UploadImage";

	/**
	 * Stays null until loadImage first needs it, then initImageFetcher creates it.
	 */
	public ImageFetcher imageFetcher;
	public ImageFetcher diskimageFetcher;
	public TextView NotificationBadge;

	@Override
	protected void onDestroy() {
		if (load != null) {
			load.HideDialog();
		}
		super.onDestroy();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Runs on every resume, so the stored notification count is refreshed whenever the screen
		// returns.
		getNotificationNumber();
	}

	private void getNotificationNumber() {
		BaseRequestObject sentObject = new BaseRequestObject();
		// Tagged GET_NOFICATION_NUMBER so handleMessage writes the returned count into the
		// application context.
		MainActivityResponseHandler handler = new MainActivityResponseHandler(
				this, MainActivityResponseHandler.GET_NOFICATION_NUMBER);
		AccountManager.sharedInstance().getNotificationNumber(sentObject,
				handler);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main_activity);

		// A stored value of 2 is rewritten as 1 before the first fragment is chosen.
		if (CommonUtilities.getNotificationSharedPref() == 2) {
			CommonUtilities.saveNotificationToPref(1, MainActivity.this);
		}

		// Picks the first fragment in this order: the notification extra, then
		// "EXTRA_IS_REGISTER", then the news feed. None is added to the back stack, so it acts as
		// the base screen.
		boolean isNotification = getIntent().getBooleanExtra(
				EXTRA_NOTIFICATION_MESSAGE, false);
		if (isNotification) {
			replaceMainFragment(
					MainActivity.newInstanceNotificationFragment(true), false);
		} else {
			boolean isRegister = this.getIntent().getBooleanExtra(
					"EXTRA_IS_REGISTER", false);
			if (isRegister) {
				replaceMainFragment(new DiscoverWorldWideFragment(), false);
			} else {
				replaceMainFragment(new NewsFeedFragment(), false);
			}
		}

		load = new CustomProgressDialog(getResources().getString(
				R.string.please_wait), this);

		sm = getSlidingMenu();
		BukcetImage = (ImageView) findViewById(R.id.BucketLogo);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Results that are not RESULT_OK are dropped entirely and never reach
		// super.onActivityResult.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {

			// Only the code is recorded here. Fragment transactions wait for onPostResume because
			// committing them before the activity has resumed can throw once state has been saved.
			case 1590:
				resumeState = 1590;
				break;

			case 1610:
				resumeState = 1610;
				break;

			// This is the crop result, and its "output" extra carries the image Uri. A null Uri is
			// treated as a request to clear the picture.
			case 1542:
				Bundle extras = data.getExtras();
				Uri imageUri = (Uri) extras.get("output");

				if (imageUri == null) {
					// No cropped image: clear the profile picture
					load.ShowDialog();
					ImageNameRequestObject sentObject = new ImageNameRequestObject();
					sentObject.Name = "";
					// The empty name is carried into the handler, and on success it is written to
					// preferences as the new profile picture name.
					MainActivityResponseHandler msgHandler = new MainActivityResponseHandler(
							this,
							MainActivityResponseHandler.DELETE_PROFILE_IMAGE,
							"");
					UserManager.sharedInstance().UpdateProfilePicName(
							sentObject, msgHandler);

				} else {
					// Builds the upload URL. The user id (default -1) and token (default "") are
					// read from the default shared preferences.
					String kServerUrl = String.format("%s/%s",
							Constants.getServerUrl(true), kUploadImageURL);
					BucketApplicationContext MainApp = BucketApplicationContext
							.getBucketApplicationContext();
					File localImage = new File(imageUri.getPath());

					SharedPreferences preferences = PreferenceManager
							.getDefaultSharedPreferences(MainApp);
					int bucketUserID = preferences.getInt(
							"PREFERENCE_KEY_USER_ID", -1);
					String sBucketUserToken = preferences
							.getString(
									"PREFERENCE_KEY_USER_TOKEN",
									"");

					// Progress is reported back through this activity's OnImageUploadListener
					// methods, with onUploadStarted showing the dialog.
					new ImageUploader(this, kServerUrl, localImage,
							bucketUserID, 0, sBucketUserToken, imageUri).execute();
				}

				break;

			default:
				super.onActivityResult(requestCode, resultCode, data);
				break;
			}

		}

	}

	/**
	 * Uses a cache named "bucketcache" whose memory cache takes 25 percent of the available
	 * memory. The target size is half the longer screen side, so a 1080x1920 display gives 960.
	 */
	private void initImageFetcher() {

		ImageCache.ImageCacheParams cacheParams = new ImageCache.ImageCacheParams(
				this, "bucketcache");
		cacheParams.setMemCacheSizePercent(0.25f);

		DisplayMetrics displayMetrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
		int height = displayMetrics.heightPixels;
		int width = displayMetrics.widthPixels;
		int largest = Math.max(height, width) / 2;

		imageFetcher = new ImageFetcher(this, largest);
		imageFetcher.addImageCache(getSupportFragmentManager(), cacheParams);
		imageFetcher.setImageFadeIn(false);

	}

	public void addbucket(View v) {
		Intent AddBucketPage = new Intent(this, AddBucketActivity.class);
		// Request code 1590 makes onPostResume show a fresh news feed.
		startActivityForResult(AddBucketPage, 1590);
	}

	/**
	 * Shows and raises the optional progress bar before loading. A placeholder of 0 leaves the
	 * fetcher's previous loading image in place, because that setting lives on the shared fetcher.
	 */
	public void loadImage(String imageUrl, ImageView icon_image,
			int placeHolderResID, ProgressBar pg, Boolean RoundedImage) {

		if (imageFetcher == null) {
			initImageFetcher();
		}

		if (pg != null) {
			pg.setVisibility(View.VISIBLE);
			pg.bringToFront();
		}

		if (placeHolderResID != 0) {
			imageFetcher.setLoadingImage(placeHolderResID);
		}

		imageFetcher.loadImage(imageUrl, icon_image, pg, RoundedImage);

	}

	public void OpenLeftMenu(View v) {
		// The menu comes from getSlidingMenu in onCreate, so these handlers need onCreate to have
		// run.
		sm.toggle();
	}

	public void OpenRightMenu(View v) {
		sm.showSecondaryMenu();

	}

	public void replaceLayout(Fragment newContent) {
		replaceLayout(newContent, false);
	}

	/**
	 * With add set, the new fragment is layered over the current one instead of replacing it.
	 * Either way the transaction goes on the back stack, so Back undoes it.
	 */
	public void replaceLayout(Fragment newContent, boolean add) {
		FragmentManager fragmentManager = getSupportFragmentManager();
		FragmentTransaction FT = fragmentManager.beginTransaction();

		if (add) {
			FT.add(R.id.layout, newContent).addToBackStack(null);
		} else {
			FT.replace(R.id.layout, newContent).addToBackStack(null);
		}
		FT.commit();
	}

	/**
	 * Unlike replaceLayout, back stack entry is optional here. onCreate passes false so the first
	 * screen has nothing to pop back to.
	 */
	public void replaceMainFragment(Fragment newContent,
			boolean addTobackStack) {
		FragmentManager fragmentManager = getSupportFragmentManager();
		FragmentTransaction FT = fragmentManager.beginTransaction();
		FT.replace(R.id.layout, newContent);

		if (addTobackStack) {
			FT.addToBackStack(null);
		}

		FT.commit();
	}

	public void ReplaceSearch(Fragment newContent) {
		FragmentManager fragmentManager = getSupportFragmentManager();
		FragmentTransaction FT = fragmentManager.beginTransaction();
		FT.replace(R.id.layout, newContent).addToBackStack(null);
		FT.commit();

	}

	/**
	 * Opens AddBucketActivity in kick mode for the given bucket. Request code 1610 makes
	 * onPostResume pop one back stack entry before showing the feed.
	 */
	public void KickbucketActivty(int bucketID, boolean bucketAdded,
			String bucketTitle) {
		Intent KickBucketPage = new Intent(this, AddBucketActivity.class);
		KickBucketPage.putExtra("ikBucketTitle", bucketTitle);
		KickBucketPage.putExtra("ikBucketID", bucketID);
		KickBucketPage.putExtra("ikpageIsKiked", true);
		KickBucketPage.putExtra("ikAddedBucket", bucketAdded);
		startActivityForResult(KickBucketPage,
				1610);
	}

	/**
	 * Only Map is handled. The map gets -1 as its random user id, and one second later the sliding
	 * menu is closed if it is still open.
	 */
	public void gotoActivity(Constants.ActivityID activityID) {
		switch (activityID) {
		case Map:
			Intent intent = new Intent(this, MapActivity.class);
			intent.putExtra("ikRandomUserID", -1);
			this.startActivity(intent);
			// Close the sliding menu shortly after the map opens
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					if (sm.isMenuShowing()) {
						sm.showContent(true);
					}
				}
			}, 1000);
			break;

		default:
			break;
		}
	}

	public void GoToSearchActivity(View view) {
		ReplaceSearch(new SearchFragment());
	}

	@Override
	public void onUploadStarted(long totalSize) {

		 // Shown when the upload starts and hidden by onUploadFailed or by the handler once the
		 // name update replies.
		 load.ShowDialog();

	}

	@Override
	public void onUploadProgress(long uploadedBytes) {

	}

	@Override
	public void onUploadSuccess(UploadImageResponseObject result) {

	}

	@Override
	public void onUploadFailed(Exception exception) {

		load.HideDialog();
		CommonUtilities.showDialog(getResources().getString(R.string.failed_to_upload), getSupportFragmentManager());
	}

	@Override
	public void onUploadFinished(String imageName) {

		// A non-null name starts the second step, recording the uploaded name on the server.
		if (imageName != null) {
			setImageName(imageName);
		}

	}

	/**
	 * Sends a "deleteProfilePic" broadcast with no extras so receivers can clear the shown
	 * picture.
	 */
	public void imageDeleted() {

		Intent intent = new Intent();
        intent.setAction("deleteProfilePic");
        sendBroadcast(intent);
	}

	/**
	 * The handler keeps ImageURL so that, on a 200 reply, it can save it to preferences and
	 * broadcast it.
	 */
	public void setImageName(String ImageURL) {

		MainActivityResponseHandler msgHandler = new MainActivityResponseHandler(
				this, MainActivityResponseHandler.ACTION_UPLOAD_PROFILE_IMAGE,
				ImageURL);
		ImageNameRequestObject sentObject = new ImageNameRequestObject();
		sentObject.Name = ImageURL;
		UserManager.sharedInstance()
				.UpdateProfilePicName(sentObject, msgHandler);

	}

	public void imageUploaded(String profileImageName, String ExtraString) {
		// Receivers of "changeProfilePic" find the new picture name under "UriForImage".
		Intent response = new Intent().putExtra("UriForImage",
				profileImageName);
		response.setAction("changeProfilePic");
		sendBroadcast(response);

	}

	/**
	 * Each request gets its own handler, and the action passed to the constructor selects the
	 * reply branch. A what of 0 means msg.obj holds a response object; in the delete branch any
	 * other what means msg.obj holds an Exception.
	 */
	public static class MainActivityResponseHandler extends Handler {
		public static final int ACTION_UPLOAD_PROFILE_IMAGE = 1;
		public static final int DELETE_PROFILE_IMAGE = 2;
		public static final int GET_NOFICATION_NUMBER = 3;

		private int action;
		private String imageName;

		private final WeakReference<MainActivity> activityRef;

		public MainActivityResponseHandler(MainActivity _activity, int _action) {
			activityRef = new WeakReference<MainActivity>(_activity);
			action = _action;
		}

		public MainActivityResponseHandler(MainActivity _activity, int _action,
				String _imageName) {
			activityRef = new WeakReference<MainActivity>(_activity);
			action = _action;
			imageName = _imageName;
		}

		@Override
		public void handleMessage(Message msg) {
			// The weak reference lets a finished activity be collected while a request is pending.
			// Replies arriving after that are dropped.
			MainActivity activity = activityRef.get();
			if (activity == null
					|| activity.findViewById(android.R.id.content).getRootView() == null) {
				return;
			}

			switch (action) {

			case GET_NOFICATION_NUMBER: {

				if (msg.what == 0) {
					IntegerResponseObject response = (IntegerResponseObject) msg.obj;

					// Only status 200 updates the count; any other reply leaves the previous
					// number.
					if (response.RequestStatus == 200) {
						activity.setNotificationNumber(response.IntValue);
					}

				}

			}
				break;

			case ACTION_UPLOAD_PROFILE_IMAGE: {

				if (msg.what == 0) {
					activity.load.HideDialog();
					BaseResponseObject response = (BaseResponseObject) msg.obj;

					// On 200 the new name is saved to preferences before the broadcast, so
					// receivers can already read it.
					if (response.RequestStatus == 200) {

						CommonUtilities.PreferencesChangeProfilePic(activity,
								imageName);
						activity.imageUploaded(imageName,
								response.ExtraString);
					}

				} else {
					activity.load.HideDialog();
				}

			}
				break;

			case DELETE_PROFILE_IMAGE: {

				if (msg.what == 0) {

					BaseResponseObject response = (BaseResponseObject) msg.obj;

					// On success the stored picture name becomes "", then "deleteProfilePic" is
					// broadcast; other statuses show the server's error.
					if (response.RequestStatus == 200) {

						CommonUtilities.PreferencesChangeProfilePic(activity,
								"");
						activity.load.HideDialog();
						activity.imageDeleted();

					} else {

						activity.load.HideDialog();
						CommonUtilities.showErrorMessageForResponse(activity,
								activity.getSupportFragmentManager(), response);

					}

				} else {

					activity.load.HideDialog();
					CommonUtilities.handleClientServiceFailure(activity,
							activity.getSupportFragmentManager(),
							(Exception) msg.obj);

				}

			}
				break;

			default:
				break;
			}

		}

	}

	public void setNotificationNumber(int count) {
		// The count is stored on the application context, not on this activity.
		BucketApplicationContext.getBucketApplicationContext().notificationNumber = count;
	}

	@Override
	protected void onPostResume() {
		super.onPostResume();

		// For 1610 the top back stack entry is popped first, then execution falls through to the
		// 1590 branch. resumeState is reset before the feed is shown, so a later resume does not
		// repeat the refresh.
		switch (resumeState) {
		case 1610:
			getSupportFragmentManager().popBackStack();
			// falls through
		case 1590:
			resumeState = -1;
			displayNewsFeedFragment();
			break;

		default:
			break;
		}

	}

	/**
	 * Replaces the container without a back stack entry, so the feed becomes the base screen
	 * again.
	 */
	public void displayNewsFeedFragment() {
		NewsFeedFragment fr = new NewsFeedFragment();
		FragmentManager fm = getSupportFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();
		ft.replace(R.id.layout, fr);
		ft.commit();
	}

	public void NotificationAction(View v) {
		replaceLayout(MainActivity.newInstanceNotificationFragment(false));
	}

	/**
	 * The flag is stored under "fkNotificationFromTaskBar": onCreate passes true for the
	 * notification intent, and NotificationAction passes false.
	 */
	public static NotificationFragment newInstanceNotificationFragment(
			boolean isFromTaskBar) {

		NotificationFragment myFragment = new NotificationFragment();
		Bundle args = new Bundle();
		args.putBoolean("fkNotificationFromTaskBar", isFromTaskBar);
		myFragment.setArguments(args);

		return myFragment;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Consumes the menu key so it does nothing here; other keys get the default handling.
		if (keyCode == KeyEvent.KEYCODE_MENU) {
			return true;
		} else
			return super.onKeyDown(keyCode, event);
	}

}
