/*
 * Shows the signed-in user's own profile as a list: a header with name, pictures and follower
 * counts, then a pageable feed of the user's buckets, then a load-more footer. GetAllPageInfo
 * starts two requests at once, one for the profile and one for the first page of the feed. Each
 * reply comes back through a MyProfileHandler tagged with an action code. The profile reply is
 * held on a background thread until feedsRequestArrived is set by any feed outcome, and only then
 * drawn. Later pages are fetched with the lastID and fromDate cursor taken from the last item
 * received. Broadcasts from other screens patch the header and the adapter rows in place, and
 * replies that arrive while no view exists are queued by action in handlerHashMAp and replayed in
 * onResume.
 */
package com.fenrelor.bucket.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Button;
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
import com.fenrelor.bucket.managers.UserManager;
import com.fenrelor.bucket.requestmodel.ImageNameRequestObject;
import com.fenrelor.bucket.requestmodel.UserIDRequestObject;
import com.fenrelor.bucket.requestmodel.UserUpdateRequestObject;
import com.fenrelor.bucket.responsemodel.BaseResponseObject;
import com.fenrelor.bucket.responsemodel.CommunityUpdateResponseItem;
import com.fenrelor.bucket.responsemodel.CommunityUpdateResponseObject;
import com.fenrelor.bucket.responsemodel.GetUserProfileResponseObject;
import com.fenrelor.bucket.responsemodel.UploadImageResponseObject;
import com.fenrelor.bucket.utilities.BadgeView;
import com.fenrelor.bucket.utilities.CommonUtilities;
import com.fenrelor.bucket.utilities.Constants;
import com.fenrelor.bucket.utilities.CustomTextView;
import com.fenrelor.bucket.utilities.ImagePickerActivity;
import com.fenrelor.bucket.utilities.ImageUploader;
import com.fenrelor.bucket.utilities.NewsFeedAdapter;
import com.fenrelor.bucket.utilities.RoundedTransformationWithBorder;
import com.fenrelor.bucket.utilities.dialogs.CustomProgressDialog;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.List;
import java.util.Map;

/**
 * Also listens for the cover-image upload, so ImageUploader callbacks drive the progress dialog
 * and the follow-up request that records the new cover name.
 */
public class MyProfileFragment extends BaseFragment implements ImageUploader.OnImageUploadListener {
	public ListView myProfileList;

	private ProgressBar loader;
	private ProgressBar footerProgressBar;

	private ImageView footerReloadIcon;
	private ImageView profilePicImage;
	private ImageView coverImageView;
	private Button editProfileButton;

	private LinearLayout errorPage;
	private LinearLayout followers;
	private LinearLayout follwing;
	private RelativeLayout mainView;
	private FrameLayout editCover;
	private FrameLayout addmoreLayout;
	private CustomTextView UserfullName;
	private CustomTextView FollowingsNumbers;
	private CustomTextView FollowersNumbers;
	private CustomTextView UserDisplayName;
	private String fullName;
	private String gender;
	private long DOB;
	private String ProfilePicUrl;
	private CustomTextView erroTitle;

	private CommunityUpdateResponseItem loadingItem;
	private CommunityUpdateResponseItem errorItem;

	private NewsFeedAdapter adapter;
	private LinearLayout mainErrorLayout;
	private CustomTextView mainPageErroTitle;
	public View listViewfooter;

	/**
	 * Paging cursor copied from the last item of each feed page; -1 means no page has arrived yet,
	 * and the scroll listener will not request more while it is -1.
	 */
	public int lastID = -1;
	public String fromDate = "";

	private int UserID;
	private int profilePicSizPix;
	private int screenPixelWidth;
	private int PixelProfilePic;

	private FollowersFragment followersFragment;
	public boolean fromNewsFeed;

	private String phoneNumber;
	public boolean isCoverPic = true;

	/**
	 * Set once the server returns an empty page. From then on the footer stays hidden and the
	 * scroll listener stops paging, also after the view is rebuilt.
	 */
	private boolean noMoreposts = false;
	private Drawable defaultProfilePic;

	protected SharedPreferences preferences;

	/**
	 * isScrolled gates paging until the user has scrolled. requestIsAlive blocks duplicate
	 * load-more calls. reloadIconIsVisible survives view recreation so the retry icon can be
	 * restored. firstTime makes sure the loading row is added to the long-lived adapter only once.
	 */
	private boolean isScrolled = false;
	private boolean requestIsAlive;
	private boolean reloadIconIsVisible = false;
	private boolean firstTime = true;

	private RoundedTransformationWithBorder roundedTransformation;
	public boolean coverPicAlreadyExist;
	public boolean profilePicAlreadyExist;

	/**
	 * Volatile because it is written on the main thread and polled by the background thread in
	 * loadInfoWhenFeedsArrive. Nothing here resets it, so after the first feed outcome later
	 * profile replies are shown without waiting.
	 */
	private volatile boolean feedsRequestArrived = false;
	private Handler handler;
	private Runnable runnable;

	/**
	 * True only until the first onCreateView; later view rebuilds reuse the adapter and fields
	 * instead of refetching.
	 */
	private boolean isVirgin = true;

	private IntentFilter intentFilter;
	private TextView notificationBadge;
	public BadgeView badge;
	private View listViewHeader;

	private MainActivity mainActivity;

	private CustomProgressDialog load;

	private static final String kUploadImageURL = "UploadImage";

	/**
	 * Local file of the cover just picked. It is shown directly once the server accepts the
	 * uploaded name, so the new cover is never downloaded again.
	 */
	private Uri temporaryCoverPicUri;

	/**
	 * Registered once in onStart and removed in onDestroy. Each action updates either the header
	 * views or the matching adapter row and then refreshes the list.
	 */
	BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals("changeProfilePic")) {
				String URL = intent.getStringExtra("UriForImage");
				ProfilePicUrl = URL;
				Picasso.with(mainActivity).load(CommonUtilities.getUrlForImageName(URL, 0))
						.placeholder(R.drawable.place_holder_bucket).transform(roundedTransformation).fit()
						.into(profilePicImage);
				// Keeps the rows' author pictures in step with the header picture.
				adapter.changeRawsProfilePic(URL);
				profilePicAlreadyExist = true;
			} else if (intent.getAction().equals("deleteProfilePic")) {
				profilePicImage.setImageResource(R.drawable.empty_profile_add_bucket);
				profilePicAlreadyExist = false;
				adapter.changeRawsProfilePic(null);
			} else if (intent.getAction().equals("ProfileEdited")) {
				fullName = intent.getStringExtra("UserName");
				if (fullName != null && fullName.length() > 0) {
					UserfullName.setText(fullName);
				} else {
					UserfullName.setVisibility(View.GONE);
				}
			} else if (intent.getAction().equals("deleteBucket")) {
				// The id read from the extra is looked up with getItemForBucketID. If no row
				// matches, nothing is removed.
				int position = intent.getIntExtra("temporaryPosition", 0);
				CommunityUpdateResponseItem item = adapter.getItemForBucketID(position);
				if (item != null) {
					adapter.remove(item);
					adapter.notifyDataSetChanged();
				}
			} else if (intent.getAction().equals("deleteComment")) {
				// The extra holds the new total, not a difference; addNumberOfComment overwrites
				// CommentsCount with it.
				int numberOfCommentToAdd = intent.getIntExtra("commentNumberKey", 0);
				int postion = intent.getIntExtra("temporaryPosition", 0);
				addNumberOfComment(postion, numberOfCommentToAdd);
			} else if (intent.getAction().equals("NotificationCount")) {
				int notificationNumber = intent.getIntExtra("notificationNumber", 0);
				// Any non-zero count only bumps the badge by one; see
				// incrementNumberOfNotification.
				incrementNumberOfNotification(notificationNumber);
			} else if (intent.getAction().equals("NotificationReset")) {
				incrementNumberOfNotification(0);
			} else if (intent.getAction().equals("LIKE_ACTION_FEED")) {
				int numberOfLikeToAdd = intent.getIntExtra("klikeNumber", 0);
				int bucketID = intent.getIntExtra("kBucketId", 0);
				boolean isLiked = intent.getBooleanExtra("kIsLiked", false);
				CommunityUpdateResponseItem item = adapter.getItemForBucketID(bucketID);
				if (item != null) {
					// Overwrites the like total and the liked flag with the values from the
					// sender, so repeated broadcasts do not add up.
					item.LikesCount = numberOfLikeToAdd;
					item.IsLiked = isLiked;
					adapter.notifyDataSetChanged();
				}
			} else if (intent.getAction().equals("ChangePrivacy")) {
				int postion = intent.getIntExtra("temporaryPosition", 0);
				// Flips the row's private flag, so a broadcast delivered twice would flip it back.
				changePrivacy(postion);
			} else if (intent.getAction().equals("DisplayNameChanged")) {
				String _tempDisplayName = intent.getStringExtra("ktemporaryDisplayName");
				UserDisplayName.setText(_tempDisplayName);
				adapter.changeRawsDisplayName(_tempDisplayName);
			} else if (intent.getAction().equals("BUCKET_NAME_CHANGED")) {
				// Renames the matching row in the adapter only; the header is not touched.
				int buckeID = intent.getIntExtra("kBucketId", 0);
				String buckeNewTitle = intent.getStringExtra("kBucketNewTitle");
				adapter.changeBucketNAme(buckeID, buckeNewTitle);
			}
		}
	};

	/**
	 * Reads the arguments before super.onCreate. getArguments() is used without a null check, so
	 * the fragment must be created with an arguments bundle. The adapter is built here, not in
	 * onCreateView, so loaded rows outlive a destroyed view.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Get fromNewsFeed from activity Arguemnt
		lodInfoFromActivity();
		adapter = new NewsFeedAdapter(this.getActivity());

		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		viewCreated();
		((MainActivity) this.getActivity()).DefaultSlideToOpen();
		View v = inflater.inflate(R.layout.activity_my_profile_fragment, container, false);

		// A rebuilt view starts with no load-more request in flight.
		requestIsAlive = false;

		preferences = PreferenceManager
				.getDefaultSharedPreferences(BucketApplicationContext.getBucketApplicationContext());
		// Falls back to -1 when no user id is stored, and that value is sent as-is in every
		// request.
		UserID = preferences.getInt("PREFERENCE_KEY_USER_ID", -1);

		if (this.getActivity() instanceof MainActivity) {
			mainActivity = (MainActivity) this.getActivity();
		}

		load = new CustomProgressDialog(getActivity().getResources().getString(R.string.loading), getActivity());

		this.roundedTransformation = new RoundedTransformationWithBorder(
				321, 2, this.mainActivity.getResources().getColor(R.color.darkgray));

		mainErrorLayout = (LinearLayout) v.findViewById(R.id.linearLayout_mainPageErrorPage);
		// Full-page retry: puts a loading row back, hides the header spinner, and repeats both
		// requests through GetAllPageInfo, which shows this page again if there is still no
		// network.
		mainErrorLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				adapter.add(loadingItem);
				loader.setVisibility(View.GONE);
				GetAllPageInfo();

			}
		});

		notificationBadge = (TextView) v.findViewById(R.id.notificationBadge);
		badge = new BadgeView(getActivity(), notificationBadge);

		// The adapter tells these two placeholder rows apart only by isLoading, 0 for loading and
		// 1 for error.
		loadingItem = new CommunityUpdateResponseItem();
		loadingItem.isLoading = 0;

		errorItem = new CommunityUpdateResponseItem();
		errorItem.isLoading = 1;

		this.profilePicSizPix = CommonUtilities.dpToPx(100, mainActivity);
		this.screenPixelWidth = CommonUtilities.getScreenWidth(mainActivity);
		mainPageErroTitle = (CustomTextView) v.findViewById(R.id.errorTitle);
		PixelProfilePic = CommonUtilities.dpToPx(50, mainActivity);
		myProfileList = (ListView) v.findViewById(R.id.listView_myprofile);
		// The header is inflated once and reused on later view rebuilds, so its views keep their
		// content, while the footer is inflated new each time.
		if (listViewHeader == null) {
			listViewHeader = View.inflate(this.getActivity(), R.layout.activity_my_profile_listview_header, null);
		}

		// Inflate header
		UserfullName = (CustomTextView) listViewHeader.findViewById(R.id.textView_fullName);
		erroTitle = (CustomTextView) listViewHeader.findViewById(R.id.errorTitle);
		editCover = (FrameLayout) listViewHeader.findViewById(R.id.frameLayout_editUSer);
		errorPage = (LinearLayout) listViewHeader.findViewById(R.id.linearLayout_errorPage);
		// Header-level retry repeats only the profile request, not the feed.
		errorPage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				errorPage.setVisibility(View.GONE);
				loader.setVisibility(View.VISIBLE);
				GetPageInfo();
			}
		});
		// Opens the picker for a cover with a 2:1 crop. The result comes back to this fragment's
		// onActivityResult under request code 1542.
		editCover.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {

				Intent intent = new Intent(mainActivity, ImagePickerActivity.class)
						.putExtra("keyImageCropAspectX", 2)
						.putExtra("keyImageCropAspectY", 1)
						.putExtra("kImageAlreadyExist", coverPicAlreadyExist)
						.putExtra("ImageCover", isCoverPic)
						.putExtra("ImagePickerTitle",
								getResources().getString(R.string.cover_image_selection_title));
				startActivityForResult(intent, 1542);
			}
		});

		// Inflate footer
		listViewfooter = View.inflate(this.getActivity(), R.layout.newsfeed_listview_footer, null);

		footerProgressBar = (ProgressBar) listViewfooter.findViewById(R.id.progressBar_loaddMore);

		// this is the retry Button
		footerReloadIcon = (ImageView) listViewfooter.findViewById(R.id.progressBar_loader);
		addmoreLayout = (FrameLayout) listViewfooter.findViewById(R.id.frameLayout_addmore);
		// The footer is not clickable until handleServerError turns it into a retry button.
		addmoreLayout.setEnabled(false);
		addmoreLayout.setClickable(false);
		// Retry hides the icon and disables the footer again before asking for the next page, so a
		// double tap sends one request.
		addmoreLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				footerReloadIcon.setVisibility(View.GONE);
				reloadIconIsVisible = false;
				v.setEnabled(false);
				v.setClickable(false);
				GetMoreUserNewsFeed();
			}
		});

		mainView = (RelativeLayout) listViewHeader.findViewById(R.id.RelativeLayout_mainView);
		loader = (ProgressBar) listViewHeader.findViewById(R.id.progressBar_myProfile);
		editProfileButton = (Button) listViewHeader.findViewById(R.id.button_editProfile);
		editProfileButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				EditProfileFragment fragment = newInstanceEditProfile(fullName, phoneNumber, gender, DOB);
				mainActivity.replaceLayout(fragment);
			}
		});

		adapter.setPixelSize(PixelProfilePic, screenPixelWidth);

		// Because the adapter outlives the view, this guard keeps a rebuilt view from adding a
		// second loading row.
		if (firstTime) {
			adapter.add(loadingItem);
			firstTime = false;
		}

		// The error row's tap clears the list, shows a single loading row and refetches the first
		// feed page with the stored fromDate.
		adapter.onErrorListener = new NewsFeedAdapter.OnErrorListener() {

			@Override
			public void onErrorClicked() {
				if (!adapter.isEmpty()) {
					adapter.clear();
				}
				adapter.add(loadingItem);
				adapter.notifyDataSetChanged();
				addmoreLayout.setVisibility(View.VISIBLE);
				GetUptadeForUser();
			}
		};

		followers = (LinearLayout) listViewHeader.findViewById(R.id.linearLayout_followersLayout);
		follwing = (LinearLayout) listViewHeader.findViewById(R.id.linearLayout_followingLayout);
		FollowingsNumbers = (CustomTextView) listViewHeader.findViewById(R.id.RandomUserProfile_NumberOfFollowings);
		FollowersNumbers = (CustomTextView) listViewHeader.findViewById(R.id.textView_numberOfFollowers);
		UserDisplayName = (CustomTextView) listViewHeader.findViewById(R.id.textView_DisplayName);
		follwing.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				followersFragment = FollowersFragment.newInstancefollowersFramgment(Constants.UserListType.Followings, UserID);
				mainActivity.replaceLayout(followersFragment);
			}
		});
		followers.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				followersFragment = FollowersFragment.newInstancefollowersFramgment(Constants.UserListType.Followers, UserID);
				mainActivity.replaceLayout(followersFragment);
			}
		});
		defaultProfilePic = getResources().getDrawable(R.drawable.empty_profile_add_bucket);
		// Header and footer are added before setAdapter; on older Android versions ListView
		// accepts header and footer views only before an adapter is set.
		myProfileList.addHeaderView(listViewHeader);
		myProfileList.addFooterView(listViewfooter);

		// Restores footer state kept in fields from before the view was rebuilt.
		if (noMoreposts)
			addmoreLayout.setVisibility(View.GONE);

		if (reloadIconIsVisible) {
			footerReloadIcon.setVisibility(View.VISIBLE);
			addmoreLayout.setEnabled(true);
			addmoreLayout.setClickable(true);
		}
		myProfileList.setAdapter(adapter);
		myProfileList.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Marks the list as scrolled the first time the last row is not on screen, so a
				// short list that already shows its end never triggers paging.
				if (!isScrolled) {
					int last = myProfileList.getLastVisiblePosition();
					if (last != myProfileList.getCount() - 1) {
						isScrolled = true;
					}
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				// totalItemCount includes header and footer. With a header, 10 rows and the footer
				// it is 12, so paging starts when position 11, the footer, is the last one
				// visible.
				if (!MyProfileFragment.this.noMoreposts
						&& myProfileList.getLastVisiblePosition() == totalItemCount - 1 && lastID != -1 && isScrolled
						&& !reloadIconIsVisible && !requestIsAlive) {
					requestIsAlive = true;
					GetMoreUserNewsFeed();

				}
			}
		});

		profilePicImage = (ImageView) listViewHeader.findViewById(R.id.imageView_ProfilePic);
		profilePicImage.setImageDrawable(defaultProfilePic);
		profilePicImage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				ProfilePictureClicked();
			}
		});

		this.coverImageView = (ImageView) listViewHeader.findViewById(R.id.imageView_coverPic);

		// Only the first view fetches data. Later rebuilds just reload the profile picture from
		// the stored URL, because the header keeps the other values.
		if (isVirgin) {
			isVirgin = false;
			GetAllPageInfo();
		} else {
			if (ProfilePicUrl != null && ProfilePicUrl.length() > 0) {
				Picasso.with(this.mainActivity)
						.load(CommonUtilities.getExactUrlForImageName(ProfilePicUrl, 0, profilePicSizPix,
								profilePicSizPix))
						.placeholder(R.drawable.place_holder_bucket).transform(roundedTransformation).fit()
						.into(profilePicImage);
			}
		}

		return v;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		// 1542 is the code used when the cover picker is launched in the editCover listener.
		case 1542:

			// The picker returns its result under the "output" extra. data and its extras are used
			// without null checks, so a cancelled picker that returns no intent is not handled
			// here.
			Uri uri = (Uri) data.getExtras().get("output");
			if (uri != null) {

				temporaryCoverPicUri = uri;

				// Upload endpoint is built from the server base URL plus the UploadImage path
				// segment.
				String url = String.format("%s/%s", Constants.getServerUrl(true), kUploadImageURL);
				File file = new File(uri.getPath());

				SharedPreferences preferences = PreferenceManager
						.getDefaultSharedPreferences(BucketApplicationContext.getBucketApplicationContext());
				int userId = preferences.getInt("PREFERENCE_KEY_USER_ID", -1);
				String token = preferences.getString("PREFERENCE_KEY_USER_TOKEN", "");

				(new ImageUploader(this, url, file, userId, 1, token, uri)).execute();
			} else {
				// A null uri from the picker means the user chose to remove the cover, so a delete
				// request is sent instead of an upload.
				this.deleteCoverForUser("");
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void onDestroy() {
		// unregisterReceiver throws IllegalArgumentException if the receiver is not registered;
		// that case is caught and only logged.
		try {
			getActivity().unregisterReceiver(mBroadcastReceiver);
		} catch (IllegalArgumentException ex) {
			Log.e(getActivity().getResources().getString(R.string.broadcast_unregeistered), ex.getMessage());
		}

		// Hides the progress dialog so it does not outlive the fragment.
		if (load != null) {
			load.HideDialog();
		}

		super.onDestroy();
	}

	/**
	 * Needs a connection to start; otherwise it shows the full-page error without sending
	 * anything. Both requests run in parallel.
	 */
	public void GetAllPageInfo() {
		if (CommonUtilities.isNetworkAvailable(mainActivity)) {
			mainErrorLayout.setVisibility(View.GONE);
			this.GetPageInfo();
			this.GetUptadeForUser();
		} else {
			handleMainErro("Error connecting to the server, please check yout internet connection and try again.");
		}
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
	}

	public void ProfilePictureClicked() {

		Intent intent = new Intent(mainActivity, ImagePickerActivity.class)
				.putExtra("kImageAlreadyExist", profilePicAlreadyExist)
				.putExtra("ImagePickerTitle",
						getResources().getString(R.string.profile_image_selection_title));
		// Started on the activity, so the result goes to the activity's onActivityResult and not
		// to this fragment's handler for code 1542.
		mainActivity.startActivityForResult(intent, 1542);

	}

	@Override
	public void onPause() {
		// Drops any pending callbacks and any replies that were queued by action while no view
		// existed.
		if (handler != null) {
			handler.removeCallbacks(runnable);
		}

		if (handlerHashMAp != null) {
			handlerHashMAp.clear();
		}
		super.onPause();
	}

	// Waits on a background thread until the feeds have arrived, then shows the profile info
	private void loadInfoWhenFeedsArrive(final GetUserProfileResponseObject response) {

		this.handler = new Handler();
		this.runnable = new Runnable() {

			boolean isRunning = true;

			@Override
			public void run() {
				// Polls feedsRequestArrived until it is set by loadNewsFeed, noPostYet or
				// erroBallouta. The loop also ends when the fragment is detached, and then
				// loadInfo is never posted.
				while (isRunning && getActivity() != null) {
					if (feedsRequestArrived) {

						handler.post(new Runnable() {
							@Override
							public void run() {
								loadInfo(response);
							}
						});

						// The flag makes the post happen once, then the loop exits.
						isRunning = false;
					}

				}
			}
		};

		new Thread(this.runnable).start();
	}

	/**
	 * Full-page error used when there is no network before any request: clears every row and
	 * brings the error layout above the list. A null title keeps the previous text.
	 */
	public void handleMainErro(String title) {
		loader.setVisibility(View.GONE);
		if (!adapter.isEmpty()) {
			adapter.clear();
			adapter.notifyDataSetChanged();
		}
		if (title != null) {
			mainPageErroTitle.setText(title);
		}
		mainErrorLayout.bringToFront();
		mainErrorLayout.setVisibility(View.VISIBLE);
	}

	/**
	 * First-page feed request. LastID -1 asks for the start of the feed, while FromDate carries
	 * the last known cursor date, which is still the initial value on the first load.
	 */
	public void GetUptadeForUser() {
		MyProfileHandler handler = new MyProfileHandler(this, MyProfileHandler.USER_NEWSFEED);

		UserUpdateRequestObject request = new UserUpdateRequestObject();
		request.UserID = UserID;
		request.FromDate = this.fromDate;
		request.LastID = -1;
		UserManager.sharedInstance().GetUserUpdate(request, handler);
	}

	/**
	 * Same request as GetUptadeForUser, except that FromDate is always sent empty instead of using
	 * the stored fromDate.
	 */
	public void upDateFeedsForUser() {
		MyProfileHandler handler = new MyProfileHandler(this, MyProfileHandler.USER_NEWSFEED);

		UserUpdateRequestObject request = new UserUpdateRequestObject();
		request.UserID = this.UserID;
		request.FromDate = "";
		request.LastID = -1;
		UserManager.sharedInstance().GetUserUpdate(request, handler);
	}

	/**
	 * Hides the header content behind the spinner until loadInfo or an error handler shows the
	 * header again.
	 */
	public void GetPageInfo() {
		this.errorPage.setVisibility(View.GONE);
		this.mainView.setVisibility(View.INVISIBLE);
		this.loader.setVisibility(View.VISIBLE);
		MyProfileHandler handler = new MyProfileHandler(this, MyProfileHandler.USER_INFO);

		UserIDRequestObject userIDobject = new UserIDRequestObject();
		userIDobject.UserID = this.UserID;
		UserManager.sharedInstance().GetUserInfo(userIDobject, handler);
	}

	/**
	 * Fills the header from a profile reply and remembers the fields that EditProfileFragment
	 * needs.
	 */
	public void loadInfo(GetUserProfileResponseObject object) {

		this.phoneNumber = object.Phonenumber;
		if (object.FullName != null && object.FullName.length() > 0) {
			this.UserfullName.setText(object.FullName);
		} else {
			this.UserfullName.setVisibility(View.GONE);
		}
		this.gender = object.Gender;
		this.fullName = object.FullName;
		this.errorPage.setVisibility(View.GONE);

		// A null cover URL leaves coverPicAlreadyExist as it was; an empty one marks that there is
		// no cover.
		if (object.CoverPicURL != null) {
			if (object.CoverPicURL.length() > 0) {
				Picasso.with(this.mainActivity).load(CommonUtilities.getUrlForImageName(object.CoverPicURL, 1))
						.into(this.coverImageView);
				coverPicAlreadyExist = true;
			} else {
				coverPicAlreadyExist = false;
			}
		}

		// An empty profile URL changes nothing. Only a null URL resets the picture to the
		// add-photo image.
		if (object.ProfilePicURL != null) {
			if (object.ProfilePicURL.length() > 0) {
				profilePicAlreadyExist = true;
				this.ProfilePicUrl = object.ProfilePicURL;
				Picasso.with(this.mainActivity)
						.load(CommonUtilities.getExactUrlForImageName(object.ProfilePicURL, 0, profilePicSizPix,
								profilePicSizPix))
						.placeholder(R.drawable.place_holder_bucket).transform(roundedTransformation).fit()
						.into(profilePicImage);
			}
		} else {
			profilePicAlreadyExist = false;
			this.profilePicImage.setImageResource(R.drawable.empty_profile_add_bucket);
		}
		this.UserDisplayName.setText(object.DisplayName);
		this.FollowingsNumbers.setText(CommonUtilities.getNumberRepresentation(object.FollowingsCount));
		this.FollowersNumbers.setText(CommonUtilities.getNumberRepresentation(object.FollowersCount));
		this.mainView.setVisibility(View.VISIBLE);
		this.loader.setVisibility(View.GONE);
	}

	/**
	 * Empty first page: counts as a feed outcome so the waiting profile is released, and it also
	 * stops paging and hides the footer.
	 */
	public void noPostYet() {
		feedsRequestArrived = true;
		noMoreposts = true;
		addmoreLayout.setVisibility(View.GONE);
		footerProgressBar.setVisibility(View.INVISIBLE);
		if (!adapter.isEmpty()) {
			adapter.clear();
		}
		adapter.notifyDataSetChanged();
	}

	/**
	 * Uses lastID and fromDate from the last item received, so each call continues right after the
	 * rows already shown.
	 */
	public void GetMoreUserNewsFeed() {
		footerProgressBar.setVisibility(View.VISIBLE);
		MyProfileHandler handler = new MyProfileHandler(this, MyProfileHandler.USER_NEWSFEED_LOAD_MORE);

		UserUpdateRequestObject request = new UserUpdateRequestObject();
		request.UserID = UserID;
		request.FromDate = this.fromDate;
		request.LastID = lastID;
		UserManager.sharedInstance().GetUserUpdate(request, handler);
	}

	/**
	 * An empty load-more page only stops paging; requestIsAlive is not reset, but noMoreposts
	 * already blocks further calls.
	 */
	public void noNewsFeed() {
		this.noMoreposts = true;
		this.addmoreLayout.setVisibility(View.GONE);
	}

	/**
	 * Replaces every row, including the loading row, with the first page, then releases the thread
	 * waiting in loadInfoWhenFeedsArrive.
	 */
	public void loadNewsFeed(List<CommunityUpdateResponseItem> feeds) {
		adapter.clear();
		adapter.notifyDataSetChanged();
		for (int i = 0; i < feeds.size(); i++)
			adapter.add(feeds.get(i));
		feedsRequestArrived = true;
		adapter.notifyDataSetChanged();
		footerProgressBar.setVisibility(View.INVISIBLE);
	}

	/**
	 * Appends a page and clears requestIsAlive so the scroll listener may ask for the next one.
	 */
	public void loadMoreNewsFeed(List<CommunityUpdateResponseItem> feeds) {
		footerProgressBar.setVisibility(View.INVISIBLE);
		requestIsAlive = false;

		for (int i = 0; i < feeds.size(); i++)
			adapter.add(feeds.get(i));

		adapter.notifyDataSetChanged();

	}

	/**
	 * Last step of a cover change: records the uploaded image name on the server. The reply goes
	 * to UPDATE_COVERPIC.
	 */
	public void makeCoverForUser(String imageName) {
		ImageNameRequestObject object = new ImageNameRequestObject();
		object.Name = imageName;
		MyProfileHandler handler = new MyProfileHandler(this, MyProfileHandler.UPDATE_COVERPIC);
		UserManager.sharedInstance().UpdateCoverPicName(object, handler);
	}

	/**
	 * Sends the same update call as makeCoverForUser but tags the reply DELETE_COVERPIC. The
	 * progress dialog stays up until that reply arrives.
	 */
	public void deleteCoverForUser(String imageName) {
		load.ShowDialog();
		ImageNameRequestObject object = new ImageNameRequestObject();
		object.Name = imageName;
		MyProfileHandler handler = new MyProfileHandler(this, MyProfileHandler.DELETE_COVERPIC);
		UserManager.sharedInstance().UpdateCoverPicName(object, handler);

	}

	public void coverDeleted() {
		coverPicAlreadyExist = false;
		this.coverImageView.setImageResource(android.R.color.transparent);
	}

	/**
	 * Feed failure: releases the waiting profile thread and empties the list. Only a transport
	 * failure, isUserError false, adds the tappable error row; a server-side status leaves the
	 * list empty.
	 */
	public void erroBallouta(boolean isUserError) {
		feedsRequestArrived = true;
		addmoreLayout.setVisibility(View.GONE);
		if (!adapter.isEmpty()) {
			adapter.clear();
		}

		if (!isUserError) {
			adapter.add(errorItem);
			adapter.notifyDataSetChanged();
		}
	}

	/**
	 * Header-only error: the feed rows stay, and tapping the header error page retries the profile
	 * request.
	 */
	public void handlingError(String errorText) {
		this.erroTitle.setText(errorText);
		this.loader.setVisibility(View.GONE);
		this.errorPage.bringToFront();
		this.errorPage.setVisibility(View.VISIBLE);
	}

	/**
	 * position is used as a bucket id for the lookup, and the count replaces the stored one.
	 */
	public void addNumberOfComment(int position, int numberOfCommentToAdd) {
		CommunityUpdateResponseItem item = adapter.getItemForBucketID(position);
		if (item != null) {
			item.CommentsCount = numberOfCommentToAdd;
			adapter.notifyDataSetChanged();
		}
	}

	/**
	 * Cover upload failed on the server. A null message picks a fixed text, and internetConnection
	 * true selects the connection text.
	 */
	public void handleCoverPicServerError(String message, boolean internetConnection) {
		load.HideDialog();
		coverPicAlreadyExist = false;
		if (message == null) {
			if (internetConnection) {
				CommonUtilities.showDialog(
						"Error connecting to the server, please check yout internet connection and try again.",
						this.getActivity().getSupportFragmentManager());
			} else {
				CommonUtilities.showDialog("Oops, something went wrong. Please try again.",
						this.getActivity().getSupportFragmentManager());
			}
		} else {
			CommonUtilities.showDialog(message, this.getActivity().getSupportFragmentManager());
		}
	}

	/**
	 * Toggles rather than sets the private flag on the matching row.
	 */
	public void changePrivacy(int position) {
		CommunityUpdateResponseItem item = adapter.getItemForBucketID(position);

		if (item != null) {
			item.IsPrivate = !item.IsPrivate;
			adapter.notifyDataSetChanged();
		}

	}

	/**
	 * Turns the footer into a retry button and sets reloadIconIsVisible, which blocks scroll
	 * paging until the user taps it. The progress bar ends INVISIBLE, because the second call
	 * overrides the first.
	 */
	public void handleServerError(String message) {
		if (message != null) {
			CommonUtilities.showDialog(message, this.getActivity().getSupportFragmentManager());
		}
		addmoreLayout.setEnabled(true);
		addmoreLayout.setClickable(true);
		footerProgressBar.setVisibility(View.GONE);
		footerReloadIcon.setVisibility(View.VISIBLE);
		reloadIconIsVisible = true;
		footerProgressBar.setVisibility(View.INVISIBLE);
	}

	/* Image uploader */
	@Override
	public void onUploadStarted(long maxProgress) {
		// Shown when the upload begins and hidden by onUploadFailed, by handleCoverPicServerError,
		// or by a successful UPDATE_COVERPIC reply.
		load.ShowDialog();
	}

	@Override
	public void onUploadProgress(long progress) {

	}

	@Override
	public void onUploadSuccess(UploadImageResponseObject response) {

	}

	@Override
	public void onUploadFailed(Exception ex) {
		// Only hides the dialog and informs the user; coverPicAlreadyExist and the shown cover are
		// left as they were.
		load.HideDialog();
		CommonUtilities.showDialog(getResources().getString(R.string.failed_to_upload),
				this.getActivity().getSupportFragmentManager());
	}

	@Override
	public void onUploadFinished(String imageName) {
		// A null image name sends no follow-up request.
		if (imageName != null) {
			this.makeCoverForUser(imageName);
		}
	}

	@Override
	public void onStart() {
		// The filter doubles as a flag that the receiver is registered, so repeated onStart calls
		// register it only once per fragment instance.
		if (intentFilter == null) {
			intentFilter = new IntentFilter();
			intentFilter.addAction("deleteBucket");
			intentFilter.addAction("deleteComment");
			intentFilter.addAction("ProfileEdited");
			intentFilter.addAction("changeProfilePic");
			intentFilter.addAction("deleteProfilePic");
			intentFilter.addAction("NotificationCount");
			intentFilter.addAction("NotificationReset");
			intentFilter.addAction("LIKE_ACTION_FEED");
			intentFilter.addAction("ChangePrivacy");
			intentFilter.addAction("DisplayNameChanged");
			intentFilter.addAction("BUCKET_NAME_CHANGED");

			// From Android 13 the receiver is registered as not exported, so apps other than the
			// system cannot deliver these actions to it.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
				mainActivity.registerReceiver(mBroadcastReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
			} else {
				mainActivity.registerReceiver(mBroadcastReceiver, intentFilter);
			}
		}

		super.onStart();
	}

	/**
	 * Packs the profile values into the argument keys that EditProfileFragment reads.
	 */
	private static EditProfileFragment newInstanceEditProfile(String _fullName, String _phoneNumber, String _gender,
			long _DOB) {
		EditProfileFragment myFragment = new EditProfileFragment();

		Bundle args = new Bundle();
		args.putString("fkfullName", _fullName);
		args.putString("fkphoneNumber", _phoneNumber);
		args.putString("fkgender", _gender);
		args.putLong("fkDOB", _DOB);
		myFragment.setArguments(args);

		return myFragment;
	}

	@Override
	public void onResume() {

		super.onResume();
		((MainActivity) getActivity()).FullscreenSlideToOpen();
		// Shows the notification count held by the application, which may have changed while this
		// page was hidden.
		loadNotificationNumber(BucketApplicationContext.getBucketApplicationContext().notificationNumber);

		// Replays replies that were stored while no view existed, each through a fresh handler
		// with its original action, and then clears the map.
		if (handlerHashMAp != null && handlerHashMAp.size() > 0) {
			for (Map.Entry<Integer, Message> entry : handlerHashMAp.entrySet()) {
				Message message = entry.getValue();
				int action = entry.getKey();
				MyProfileHandler handler = new MyProfileHandler(this, action);
				handler.sendMessage(message);
			}
			handlerHashMAp.clear();
		}

	}

	/**
	 * Zero hides the badge, and any other value is shown as its number.
	 */
	public void loadNotificationNumber(int notiNumber) {
		if (notiNumber != 0) {
			badge.setText(String.valueOf(notiNumber));
			badge.show();
		} else {
			badge.hide();
		}

	}

	public void incrementNumberOfNotification(int count) {

		// count only picks the branch. A positive count always adds exactly one: with the badge at
		// 3 and count 5, it shows 4. An empty badge starts at 1.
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

	// Read the fragment arguments
	private void lodInfoFromActivity() {
		// Defaults to false when the arguments have no "fkNoToggle" key.
		this.fromNewsFeed = this.getArguments().getBoolean("fkNoToggle", false);

	}

	/**
	 * Static with a weak reference, so a pending network reply does not keep the fragment alive;
	 * if the fragment has been collected, the reply is dropped.
	 */
	public static class MyProfileHandler extends Handler {
		public static final int USER_INFO = 1;
		public static final int USER_NEWSFEED = 2;
		public static final int UPDATE_COVERPIC = 3;
		public static final int DELETE_COVERPIC = 4;
		public static final int USER_NEWSFEED_LOAD_MORE = 5;
		/**
		 * action picks which branch of handleMessage reads msg.obj, so it must match the request
		 * the handler was passed to.
		 */
		private final WeakReference<MyProfileFragment> fragmentRef;
		private int action;

		public MyProfileHandler(MyProfileFragment _fragment, int _action) {
			fragmentRef = new WeakReference<MyProfileFragment>(_fragment);
			action = _action;
		}

		@Override
		public void handleMessage(Message msg) {

			MyProfileFragment activity = fragmentRef.get();
			// With no view the reply is copied, because the looper recycles the original after
			// dispatch, and stored under its action. A second reply with the same action replaces
			// the first.
			if (activity != null && activity.getView() == null) {
				activity.handlerHashMAp.put(action, Message.obtain(msg));
			}

			if (activity != null && activity.getView() != null) {
				switch (action) {
				case USER_INFO:
					// what 0 means a response object arrived and its RequestStatus is checked; any
					// other value is handled as a connection failure. Within a response, 200 means
					// success, 500 shows a fixed message, and other statuses show the server's
					// ErrorDescription.
					if (msg.what == 0) {
						GetUserProfileResponseObject response = (GetUserProfileResponseObject) msg.obj;

						if (response.RequestStatus == 200) {
							// The profile is not drawn right away but waits for the first feed
							// outcome.
							activity.loadInfoWhenFeedsArrive(response);
						} else if (response.RequestStatus == 500) {
							activity.handlingError("Oops, something went wrong. Please try again.");
						} else {
							activity.loader.setVisibility(View.GONE);
							CommonUtilities.showDialog(response.ErrorDescription,
									activity.getActivity().getSupportFragmentManager());
						}
					} else {
						activity.handlingError(
								"Error connecting to the server, please check yout internet connection and try again.");
					}
					break;
				case USER_NEWSFEED:
					if (msg.what == 0) {
						CommunityUpdateResponseObject response = (CommunityUpdateResponseObject) msg.obj;

						if (response.RequestStatus == 200) {

							if (response.Balloutas.size() > 0) {
								// The last item is the cursor: for items with BucketIDs 40, 37 and
								// 31, lastID becomes 31 and fromDate takes that item's
								// ModificationDate.
								activity.lastID = response.Balloutas.get(response.Balloutas.size() - 1).BucketID;
								activity.fromDate = response.Balloutas.get(response.Balloutas.size() - 1).ModificationDate;
								activity.loadNewsFeed(response.Balloutas);
							} else {
								activity.noPostYet();
							}
						} else {
							// A server status error empties the list without the error row, while
							// the connection failure below shows the tappable error row.
							activity.erroBallouta(true);
						}
					} else {
						activity.erroBallouta(false);
					}
					break;
				case UPDATE_COVERPIC:
					if (msg.what == 0) {
						BaseResponseObject response = (BaseResponseObject) msg.obj;
						if (response.RequestStatus == 200) {
							// Shows the locally picked file instead of downloading the uploaded
							// image.
							activity.coverImageView.setImageURI(activity.temporaryCoverPicUri);

							if (!activity.coverPicAlreadyExist) {
								activity.coverPicAlreadyExist = true;
							}

							activity.load.HideDialog();
						} else if (response.RequestStatus == 500) {
							activity.handleCoverPicServerError(null, false);
						} else {

							activity.handleCoverPicServerError(response.ErrorDescription, false);

						}
					} else {
						activity.handleCoverPicServerError(null, true);
					}

					break;
				case DELETE_COVERPIC:
					if (msg.what == 0) {
						// The dialog is hidden only when a response object arrived. On a
						// connection failure the dialog stays up while the message is shown.
						activity.load.HideDialog();
						BaseResponseObject response = (BaseResponseObject) msg.obj;

						if (response.RequestStatus == 200) {
							activity.coverDeleted();
						} else if (response.RequestStatus == 500) {
							CommonUtilities.showDialog("Oops, something went wrong. Please try again.",
									activity.getActivity().getSupportFragmentManager());
						} else {
							CommonUtilities.showDialog(response.ErrorDescription,
									activity.getActivity().getSupportFragmentManager());
						}
					} else {
						CommonUtilities.showDialog(
								"Error connecting to the server, please check yout internet connection and try again.",
								activity.getActivity().getSupportFragmentManager());
					}
					break;

				case USER_NEWSFEED_LOAD_MORE:
					if (msg.what == 0) {
						CommunityUpdateResponseObject response = (CommunityUpdateResponseObject) msg.obj;

						if (response.RequestStatus == 200) {

							// Same cursor update as the first page, but rows are appended instead
							// of replacing the list.
							if (response.Balloutas.size() > 0) {
								activity.lastID = response.Balloutas.get(response.Balloutas.size() - 1).BucketID;
								activity.fromDate = response.Balloutas.get(response.Balloutas.size() - 1).ModificationDate;
								activity.loadMoreNewsFeed(response.Balloutas);
							} else {
								activity.noNewsFeed();
							}
						} else if (response.RequestStatus == 500) {
							// Failures while paging never clear the list; each one switches the
							// footer to the retry icon.
							activity.handleServerError(null);
						} else {
							activity.handleServerError(response.ErrorDescription);
						}
					} else {
						activity.handleServerError(null);
					}

					break;
				default:
					break;
				}

			}

		}

	}
}
