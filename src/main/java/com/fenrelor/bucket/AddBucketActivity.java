/*
 * Builds the screen that creates a bucket entry, marks an existing one as achieved ("kicked"), or
 * adds a copy of another bucket. loadIntentExtra reads the mode flags first, and onCreate shapes
 * the form from them. When an existing bucket is being marked achieved, its location, privacy and
 * friends are fetched through BucketManager and come back via AddBucketResponseHandler. Every
 * choice the user makes (title, privacy, date, location, friends, uploaded image) is collected in
 * the shared `bucket` request object. AddBucket then sends either a kick request or an add
 * request, and the handler closes the screen or shows the server's error.
 */
package com.fenrelor.bucket;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.Session;
import com.fenrelor.bucket.base.BaseSocialActivity;
import com.fenrelor.bucket.fragments.SearchForFriendsFragment;
import com.fenrelor.bucket.fragments.SearchForLocationFragment;
import com.fenrelor.bucket.managers.BucketManager;
import com.fenrelor.bucket.requestmodel.AddBucketFriend;
import com.fenrelor.bucket.requestmodel.AddBucketRequestObject;
import com.fenrelor.bucket.requestmodel.GetListOfUsersForBucketRequestObject;
import com.fenrelor.bucket.requestmodel.KickBucketRequestObject;
import com.fenrelor.bucket.responsemodel.AddBucketResponseObject;
import com.fenrelor.bucket.responsemodel.BaseResponseObject;
import com.fenrelor.bucket.responsemodel.GetListOfUsersResponseObject;
import com.fenrelor.bucket.responsemodel.UploadImageResponseObject;
import com.fenrelor.bucket.utilities.BucketLocationService;
import com.fenrelor.bucket.utilities.CommonUtilities;
import com.fenrelor.bucket.utilities.Constants;
import com.fenrelor.bucket.utilities.CustomTextView;
import com.fenrelor.bucket.utilities.ImagePickerActivity;
import com.fenrelor.bucket.utilities.ImageUploader;
import com.fenrelor.bucket.utilities.ProgressDialogManager;
import com.fenrelor.bucket.utilities.dialogs.DatePickerDialog;
import com.fenrelor.bucket.utilities.dialogs.DoubleOptionsDialog;
import com.fenrelor.bucket.utilities.dialogs.EditPrivacyDialog;
import com.fenrelor.bucket.utilities.dialogs.ForceRetryDialog;

import java.lang.ref.WeakReference;
import java.util.Calendar;

/**
 * The upload callbacks below change views only inside runOnUiThread, and they toggle the add
 * button so a request cannot be sent while an image upload is running.
 */
public class AddBucketActivity extends BaseSocialActivity implements ImageUploader.OnImageUploadListener{

	private ImageView tempImage;
	private ForceRetryDialog forceRetryDialog;
	/**
	 * Bundle key under which bucket.IsKicked survives recreation; it is the only form value saved
	 * and restored.
	 */
	private static final String STATE_KICKED = "STATE_KICKED";
	private ImageView mainBucketImage;
	public ImageView addFriendIcon;
	private Uri tempImageUri;
	/**
	 * Id of the bucket named by the "ikBucketID" extra, 0 when the extra is absent. It is sent as
	 * BucketID for the info and kick requests and as AddedFromBucketID when adding a copy.
	 */
	private int kickedBucketID;
	/**
	 * With pageIskicked true, isAdded false means marking that bucket achieved and true means
	 * adding a copy of it; with pageIskicked false a new bucket is created.
	 */
	private boolean isAdded;
	private String kickedBucketTite = null;
	private RelativeLayout halfImage;
	private boolean pageIskicked = false;
	/**
	 * Source for bucket.Private; setPrivacy copies it in and switchPrivacy flips it.
	 */
	private boolean isPublic = true;
	public BucketLocationService locationService;
	private String locationName = null;
	private ImageView priavcyImage, dateimage;
	private CustomTextView actionText,privacyText;
	private RelativeLayout bucketImageLayout;
	private LinearLayout bucketDateLayout;
	private DatePickerDialog dateDialog;
	private EditPrivacyDialog bucketPrivacyDialog;
	/**
	 * Last date chosen, handed back to the dialog when it reopens; null means the current-date
	 * option was chosen or nothing was picked.
	 */
	private DatePickerDialog.DateObject pickedDate = null;
	/**
	 * True until a location is known; goForSearch uses it to pick between opening the search and
	 * offering change/remove.
	 */
	public Boolean noLocation = true;
	private RelativeLayout addlayout;
	private ImageView progressImage;
	private CustomTextView titleMain;
	private Button iskickedButton;
	public ImageView locationimage;
	public CustomTextView locationText;
	/**
	 * Set to None, Success or Failure by onCreate, onActivityResult and the upload callbacks.
	 */
	private Constants.UploadStatus imageUploadStatus;


	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_add_bucket);

		// Must run before the mode checks below, because it sets pageIskicked, isAdded and the
		// kicked title.
		loadIntentExtra();

		bucketDateLayout = (LinearLayout) findViewById(R.id.bucketDate);
		
		mainBucketImage = (ImageView) findViewById(R.id.imageView_mainBucketImage);
		bucketImageLayout = (RelativeLayout) findViewById(R.id.relativeLayout_bucketImage);
		progressImage = (ImageView) findViewById(R.id.progressBar_imageView);
		locationText = (CustomTextView) findViewById(R.id.locstion_text);
		bucketPrivacyDialog = new EditPrivacyDialog();
		// isPublic still holds its initial true here, so the privacy dialog always starts as
		// public.
		if(isPublic){
			
			bucketPrivacyDialog.setToPublic();
			
		}else{
			
			bucketPrivacyDialog.setToPrivate();
		}
		
		forceRetryDialog = new ForceRetryDialog(getResources().getString(R.string.cancel), getResources().getString(R.string.try_again));
		halfImage = (RelativeLayout) findViewById(R.id.halfImage_layout);
		addFriendIcon = (ImageView) findViewById(R.id.imageView8);
		actionText = (CustomTextView) findViewById(R.id.CustomTextView_action);
		privacyText = (CustomTextView) findViewById(R.id.privacy_Text);
		priavcyImage = (ImageView) findViewById(R.id.imageView_privacy);
		dateDialog = new DatePickerDialog();
		locationService = new BucketLocationService(this);
		tempImage = (ImageView) findViewById(R.id.tempImage);
		// A fresh request object is created on every onCreate; only IsKicked is restored into it
		// from the saved state below.
		bucket = new AddBucketRequestObject();



		if (savedInstanceState != null){

			bucket.IsKicked = savedInstanceState.getBoolean(STATE_KICKED,false);
		}
		addlayout = (RelativeLayout) findViewById(R.id.AddBucket_AdLayout);
		facebookLayout = (RelativeLayout) findViewById(R.id.fbshare_layout);
		facebookText = (TextView) findViewById(R.id.textView3);
		facebookImage = (ImageView) findViewById(R.id.imageView2);

		twitterlayout = (RelativeLayout) findViewById(R.id.twitter_sharelayout);
		twitterText = (TextView) findViewById(R.id.textView4);
		iskickedButton = (Button) findViewById(R.id.AddBucket_IsKickedButton);


		twitterImage = (ImageView) findViewById(R.id.imageView3);
		titleMain = (CustomTextView) findViewById(R.id.CustomTextView_title);
		locationimage = (ImageView) findViewById(R.id.imageView4);
		dateimage = (ImageView) findViewById(R.id.imageView7);
		addtitleEditText = (EditText) findViewById(R.id.AddBucekt_TitleAddtext);

		imageUploadStatus = Constants.UploadStatus.None;

		// Marks each share layout as off unless the layout already carries a tag.
		if (twitterlayout.getTag()==null) {
			twitterlayout.setTag("SOCIAL_OFF_TAG");
		}
		if (facebookLayout.getTag()==null) {
			facebookLayout.setTag("SOCIAL_OFF_TAG");
		}


		// The title is prefilled and the add button shown explicitly, because the title watcher is
		// attached later in initListeners and does not see this setText.
		if(pageIskicked){

			addtitleEditText.setText(kickedBucketTite);
			addtitleEditText.setSelection(addtitleEditText.length());

			addlayout.setVisibility(View.VISIBLE);
			// Marking achieved: the title is locked by removing its key listener, the achieved
			// toggle is hidden and IsKicked is forced true so the image and date sections apply.
			if(!isAdded){
				bucketImageLayout.setVisibility(View.VISIBLE);
				addtitleEditText.setKeyListener(null);
				iskickedButton.setVisibility(View.INVISIBLE);
				titleMain.setText(getResources().getString(R.string.cross_details));
				actionText.setText(getResources().getString(R.string.cross));
				bucket.IsKicked = true;
			}else{
				titleMain.setText(getResources().getString(R.string.add_this_bucket));
				actionText.setText(getResources().getString(R.string.add));
			}
		}

		// Listeners are attached after the prefill; the info request is started last so that its
		// handler finds every view already bound.
		initListeners();
		createFacebookSession();
		checkIfBucketIsKicked();
	}

	/**
	 * The date row is shown only in the two kicked modes, and the existing bucket's details are
	 * fetched only when marking it achieved.
	 */
	private void checkIfBucketIsKicked(){

		if(pageIskicked){
			
			bucketDateLayout.setVisibility(View.VISIBLE);

			if(!isAdded){

				getKickedBucketInfo();

			}

		}else{

			bucketDateLayout.setVisibility(View.GONE);
		}

	}

	/**
	 * The progress dialog shown here is hidden on every response path, by loadKickedBucketInfo on
	 * success or by the handler on errors. The retry dialog also calls this method again.
	 */
	private void getKickedBucketInfo(){

		ProgressDialogManager.getInstance().show(this);

		GetListOfUsersForBucketRequestObject sentObject = new GetListOfUsersForBucketRequestObject();
		sentObject.LastID= -2;
		sentObject.BucketID = kickedBucketID;

		AddBucketResponseHandler handler = new AddBucketResponseHandler(this, AddBucketResponseHandler.ACTION_GET_KICKED_BUCKET_INFO);

		BucketManager.sharedInstance().GetListOfFriendsForBucket(sentObject, handler);

	}

	@Override
	public void onSaveInstanceState(Bundle savedInstanceState){

		// Stored before calling super so the value is part of the saved bundle.
		savedInstanceState.putBoolean(STATE_KICKED,bucket.IsKicked);
		super.onSaveInstanceState(savedInstanceState);

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		// Request code 1542 is the one addImageCicked uses to start the picker; cancelled results
		// fall straight through to the Facebook forwarding below.
		if (resultCode == Activity.RESULT_OK) {
			Uri uri;

			switch (requestCode) {

			case 1542:
				

				uri = (Uri) data.getExtras().get(MediaStore.EXTRA_OUTPUT);

				// No image URI returned: the image is cleared, the placeholder shown again and the
				// upload status reset.
				if(uri==null){

					bucket.ImageURL = "";
					mainBucketImage.setVisibility(View.GONE);
					tempImage.setVisibility(View.VISIBLE);
					imageUploadStatus = Constants.UploadStatus.None;
					bucket.ImageURL = "";

					break;
				}

				// Kept so the upload callbacks can show this local file as the preview.
				tempImageUri = uri;
				// This activity is passed as the listener, so the onUpload callbacks below track
				// the upload.
				CommonUtilities.uploadPhoto(uri, this);
				break;
			}
		}

		// Every result, of any request code or result code, is also handed to the active Facebook
		// session so its login flow can complete.
		if (Session.getActiveSession() != null) {

			Session.getActiveSession().onActivityResult(this, requestCode, resultCode, data);
		}
	}


	private void initListeners() {
		
		// The achieved form cannot be filled without the fetched info, so dismissing the retry
		// dialog closes the screen and retrying repeats the request.
		forceRetryDialog.setOnActionClickListener(new ForceRetryDialog.OnActionClickListener() {

			@Override
			public void onDismiss() {

				AddBucketActivity.this.finish();
			}

			@Override
			public void onActionClicked() {

				getKickedBucketInfo();
			}
		});

		addtitleEditText.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

				addlayout.setVisibility(View.VISIBLE);

				// The add button shows only while the trimmed title is non-empty; a title of "   "
				// hides it.
				if (s.toString().trim().length()==0) {

					addlayout.setVisibility(View.INVISIBLE);
				} 
			}
			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		
		// Each option click in the privacy dialog flips between public and only me.
		bucketPrivacyDialog.onOptionClickedListener = new EditPrivacyDialog.OnOptionClickedListener() {
			
			@Override
			public void onClick() {

				switchPrivacy();
				
			}
		};
	}

	/**
	 * Missing extras default to null title, id 0 and both flags false, which yields the plain
	 * create mode.
	 */
	public void loadIntentExtra() {

		Intent intent = getIntent();
		kickedBucketTite = intent.getStringExtra("ikBucketTitle");
		kickedBucketID = intent.getIntExtra("ikBucketID", 0);
		isAdded = intent.getBooleanExtra("ikAddedBucket", false);
		pageIskicked = intent.getBooleanExtra("ikpageIsKiked", false);

	}

	public void startLocationServices() {

		locationService.connectLocationService();
	}

	public void stopLocationServices() {

		locationService.disconnectLocationServie();
	}

	public void replaceFragment(Fragment fr){

		FragmentTransaction FT = getSupportFragmentManager().beginTransaction();
		// Added to the back stack so Back returns to the form instead of leaving the activity.
		FT.replace(R.id.relativeLayouttoReplace , fr).addToBackStack(null);

		FT.commit();
	}

	public void goForSearch(View v) {

		// With no location the search opens empty; otherwise the user chooses between changing and
		// removing it.
		if(noLocation){

			CommonUtilities.hideKeyboard(this, addtitleEditText);
			replaceFragment(SearchForLocationFragment.newInstanceSearchForLocationFragment(null));
			
		}else{
			
			displayRemoveLocationDialog();

		}
	}
	
	private void displayRemoveLocationDialog(){
		
		DoubleOptionsDialog removeLocationDialog = new DoubleOptionsDialog(getResources().getString(R.string.change_location), getResources().getString(R.string.remove_location));
		removeLocationDialog.onOptionsClicked = new DoubleOptionsDialog.OnOptionsClickedListener() {
			
			@Override
			public void onOptionTwoClicked() {
				
				// Removing clears the coordinates to 0.0 and the name to null, and resets
				// noLocation so the next tap opens the search directly.
				bucket.Location.Latitude = 0.0;
				bucket.Location.Longitude = 0.0;
				bucket.Location.Name = null;
				locationName = null;
				noLocation = true;
				locationText.setText(getResources().getString(R.string.add_location));
				locationimage.setImageResource(R.drawable.location_gray_bucket);
				
			}
			
			@Override
			public void onOptionOneClicked() {
				
				// Changing reopens the search seeded with the current location name.
				replaceFragment(SearchForLocationFragment.newInstanceSearchForLocationFragment(locationName));
				
			}
		};
		
		removeLocationDialog.show(getSupportFragmentManager(), null);
	}

	public void IsKickedAction(View v) {

		// Toggles the achieved state; updateKickedLayout shows the image and date sections only
		// while it is true.
		bucket.IsKicked = !bucket.IsKicked;
		updateKickedLayout();
	}

	public void updateKickedLayout(){

		if (bucket.IsKicked) {

			iskickedButton.setBackgroundResource(R.drawable.followingfollower_background_user_blue);
			iskickedButton.setTextColor(getResources().getColor(R.color.white));
			iskickedButton.setText(getResources().getString(R.string.achieved));
			bucketImageLayout.setVisibility(View.VISIBLE);
			bucketDateLayout.setVisibility(View.VISIBLE);

		} else {

			iskickedButton.setBackgroundResource(R.drawable.followingfollower_background_user);
			iskickedButton.setTextColor(getResources().getColor(R.color.theblue));
			iskickedButton.setText(getResources().getString(R.string.not_achieved));
			bucketImageLayout.setVisibility(View.GONE);
			bucketDateLayout.setVisibility(View.GONE);


		}
	}

	public void addfriends(View v) { 

		SearchForFriendsFragment fr = new SearchForFriendsFragment();

		// Already selected friends are passed to the fragment so the selection is kept when it is
		// reopened.
		if ( bucket.Friends != null && bucket.Friends.size() != 0) {

			fr.addToList(bucket.Friends);
		}

		FragmentTransaction FT = getSupportFragmentManager().beginTransaction();
		FT.replace(R.id.relativeLayouttoReplace , fr).addToBackStack(null);

		FT.commit();

	}

	/**
	 * Keeps the label, icon and bucket.Private in step with isPublic.
	 */
	private void setPrivacy(){
		
		if(isPublic){
			
			privacyText.setText(getResources().getString(R.string.publi_c));
			priavcyImage.setImageResource(R.drawable.edit_privacy_public_bucket);
			bucket.Private = false;
			
		}else{
			
			privacyText.setText(getResources().getString(R.string.only_me));
			priavcyImage.setImageResource(R.drawable.gray_lock_bucket);
			bucket.Private = true;
		}
	}
	
	private void switchPrivacy(){
		
		isPublic = !isPublic;
		setPrivacy();

	}
	public void changePrivacy(View v){
		
		bucketPrivacyDialog.show(getSupportFragmentManager(), "");

	}

	public void CancelBack(View v) {

		finish();

	}

	public void setdate(View v) {

		// The isVisible check stops a second tap from showing the dialog twice; the listener is
		// reassigned on each opening.
		if(!dateDialog.isVisible()){

			dateDialog.setDate(pickedDate);
			dateDialog.show(getSupportFragmentManager(), null);
			dateDialog.onDAtePickeListener = new DatePickerDialog.OnDAtePickeListener() {

				@Override
				public void onOkClicked(final DatePickerDialog.DateObject object) {

					// Calendar.set treats the month as zero-based, and the hour, minute and second
					// stay those of the current moment, so only the day part of DateKicked comes
					// from the picker.
					Calendar c = Calendar.getInstance();
					pickedDate = object;
					c.set(object.getYear(), object.getMonth(), object.getDay());
					bucket.DateKicked = c.getTime();
					dateimage.setImageResource(R.drawable.calendar_blue_bucket);

				}

				@Override
				public void onCurrentDateClicked() {

					// Choosing the current date clears DateKicked, and AddBucket then sends 0.
					bucket.DateKicked = null;
					pickedDate = null;
					dateimage.setImageResource(R.drawable.calendar_gray_bucket);

				}
			};
		}
	}

	public void addImageCicked(View v) {

		boolean imageExist;
		
		// A null or empty ImageURL counts as no image; the picker is told which case applies
		// through the "kImageAlreadyExist" extra.
		if(bucket.ImageURL == null|| bucket.ImageURL.length() == 0){
			
			imageExist = false;
			
		} else {

			imageExist = true;
		}
		
		
		Intent intent = new Intent(this, ImagePickerActivity.class).putExtra("kImageAlreadyExist", imageExist);
		startActivityForResult(intent , 1542);

	}

	public void AddBucket(View v) {
		
		CommonUtilities.hideKeyboard(this, addtitleEditText);

		// Nothing is sent offline; the progress dialog shown next is hidden by
		// AddBucketResponseHandler.
		if (CommonUtilities.isNetworkAvailable(this)) {
			
			ProgressDialogManager.getInstance().show(this);

			if(pageIskicked){

				if(!isAdded){

					// Marking achieved sends only the bucket id and the extra details; the title
					// is not part of this request.
					KickBucketRequestObject sentobject = new KickBucketRequestObject();

					sentobject.BucketID = kickedBucketID;
					sentobject.Friends = bucket.Friends;
					sentobject.Location = bucket.Location;
					sentobject.ImageURL = bucket.ImageURL;
					sentobject.Private = bucket.Private;
					// The date is sent as epoch milliseconds, or 0 when none was picked.
					sentobject.DateKicked = bucket.DateKicked == null ? 0 : bucket.DateKicked.getTime();
					
					AddBucketResponseHandler handler = new AddBucketResponseHandler(this,
							AddBucketResponseHandler.ACTION_KICKBUCKET);

					BucketManager.sharedInstance().KICKBucket(sentobject, handler);

				}else{

					AddBucketResponseHandler handler = new AddBucketResponseHandler(this,
							AddBucketResponseHandler.ACTION_ADDBUCKET);

					// Collapses runs of newlines to one and runs of two or more spaces or tabs to
					// two spaces, then trims. For example "Go\n\n\nto   Rome  " becomes "Go\nto
					// Rome".
					bucket.Title = addtitleEditText.getText().toString()
							.replaceAll("\\n+", "\n").replaceAll("[ \t]{2,}", "  ")
							.trim();

					// A copy records the bucket it came from.
					bucket.AddedFromBucketID = kickedBucketID;

					BucketManager.sharedInstance().AddBucket(bucket, handler);
				}
				
			}else{

				AddBucketResponseHandler handler = new AddBucketResponseHandler(this,
						AddBucketResponseHandler.ACTION_ADDBUCKET);

				bucket.Title = addtitleEditText.getText().toString()
						.replaceAll("\\n+", "\n").replaceAll("[ \t]{2,}", "  ")
						.trim();

				// -1 marks a bucket that was not copied from another.
				bucket.AddedFromBucketID = -1;

				BucketManager.sharedInstance().AddBucket(bucket, handler);
			}


		} else {

			CommonUtilities.Toast(this, "No internet connection");
		}
	}

	/**
	 * Static and holding only a weak reference, so a pending server reply does not keep a closed
	 * activity alive. Each instance serves one action, fixed when it is created.
	 */
	public static class AddBucketResponseHandler extends Handler {

		public static final int ACTION_ADDBUCKET = 1;
		// not used in this activity
		public static final int ACTION_UPLOADIMAGE = 2;
		public static final int ACTION_KICKBUCKET = 3;
		public static final int ACTION_GET_KICKED_BUCKET_INFO = 4;
		private final WeakReference<AddBucketActivity> activityRef;

		private int action;

		public AddBucketResponseHandler(AddBucketActivity _activity, int _action) {

			this.activityRef = new WeakReference<AddBucketActivity>(_activity);
			this.action = _action;
		}

		public AddBucketResponseHandler( AddBucketActivity _activity, int _action, EditText _ET) {

			this.activityRef = new WeakReference<AddBucketActivity>(_activity);
			this.action = _action;
		}

		@Override
		public void handleMessage(Message msg) {

			// if the activity still exists, otherwise do nothing
			AddBucketActivity activity = this.activityRef.get();
			// Replies that arrive after the activity is gone are dropped.
			if (activity == null || activity.findViewById(android.R.id.content).getRootView() == null)
				return;

			switch (this.action) {

			case ACTION_ADDBUCKET:

				ProgressDialogManager.getInstance().hide();

				// msg.what 0 means a server reply arrived, and msg.obj is cast to the response
				// type of this handler's action.
				if (msg.what == 0) {

					AddBucketResponseObject response = (AddBucketResponseObject) msg.obj;
					if (response.RequestStatus == 200) {

						// On success the optional social share runs with the new bucket id before
						// the screen closes.
						activity.socialShareIfneededThenFinish(response.BucketID);

					} else if (response.RequestStatus == 500) {

						CommonUtilities.showDialog("Oops, something went wrong. Please try again.",activity.getSupportFragmentManager());

					} else {

						CommonUtilities.showDialog(response.ErrorDescription, activity.getSupportFragmentManager());
					}

				} else {

					CommonUtilities.showDialog("Error connecting to the server, please check yout internet connection and try again.",activity.getSupportFragmentManager());

				}
				break;

			case ACTION_KICKBUCKET:

				ProgressDialogManager.getInstance().hide();

				if (msg.what == 0) {

					BaseResponseObject response = (BaseResponseObject) msg.obj;
					if (response.RequestStatus == 200) {

						// On success the screen is closed through finishActivity.
						activity.finishActivity();

					} else if (response.RequestStatus == 500) {

						CommonUtilities.showDialog("Oops, something went wrong. Please try again.",activity.getSupportFragmentManager());

					} else {

						CommonUtilities.showDialog(response.ErrorDescription,activity.getSupportFragmentManager());

					}
				} else {

					CommonUtilities.showDialog("Error connecting to the server, please check yout internet connection and try again.",activity.getSupportFragmentManager());
				}

				break;
				
				
			// The progress dialog stays up on success because loadKickedBucketInfo hides it after
			// filling the form; errors go to the retry dialog.
			case ACTION_GET_KICKED_BUCKET_INFO:
				

				if (msg.what == 0) {

					GetListOfUsersResponseObject response = (GetListOfUsersResponseObject) msg.obj;
					if (response.RequestStatus == 200) {

						activity.loadKickedBucketInfo(response);

					} else if (response.RequestStatus == 500) {
						
						ProgressDialogManager.getInstance().hide();
						activity.handleKickedBucketInfo("Oops, something went wrong. Please try again.");

					} else {

						ProgressDialogManager.getInstance().hide();
						activity.handleKickedBucketInfo(response.ErrorDescription);

					}
				} else {

					ProgressDialogManager.getInstance().hide();
					activity.handleKickedBucketInfo("Error connecting to the server, please check yout internet connection and try again.");
				}

				
			default:
				break;
			}
		}
	}

	/**
	 * Builds a SearchForFriendsFragment whose arguments carry the given string under
	 * "fkHashTagString".
	 */
	public static SearchForFriendsFragment newInstanceHashTagsFragment(
			String TagString) {

		SearchForFriendsFragment myFragment = new SearchForFriendsFragment();

		Bundle args = new Bundle();
		args.putString("fkHashTagString", TagString);
		myFragment.setArguments(args);

		return myFragment;
	}

	private void loadKickedBucketInfo(GetListOfUsersResponseObject response){
		
		// The response's ExtraString carries the location name; when it is present the location
		// counts as set.
		if(response.ExtraString!=null && response.ExtraString.length()>0){

			locationimage.setImageResource(R.drawable.location_blue_bucket);
			locationName = response.ExtraString;
			bucket.Location.Name = response.ExtraString;
			noLocation = false;
		}
		
		// ErrorTitle "1" means the bucket is private; any other value, null included, means
		// public.
		if(response.ErrorTitle!=null && response.ErrorTitle.equals("1")){
			
			isPublic = false;
			
		}else{
			
			isPublic = true;
			
		}
		
		setPrivacy();
		
		
		
		// Each returned user is appended to bucket.Friends as an id and name pair, and the friend
		// icon turns blue.
		if(response.ListOfUsers.size()>0){
			
			addFriendIcon.setImageResource(R.drawable.blue_filled_user_bucket);
			
			for(int i = 0;i<response.ListOfUsers.size();i++){
				
				AddBucketFriend item = new AddBucketFriend();
				item.ID = response.ListOfUsers.get(i).UserID;
				item.Name = response.ListOfUsers.get(i).DisplayName;
				bucket.Friends.add(item);
				
			}
			
		}
		
		ProgressDialogManager.getInstance().hide();
	}

	private void handleKickedBucketInfo(String errorMessage){

		forceRetryDialog.setDialogErrorMessage(errorMessage);
		forceRetryDialog.show(getSupportFragmentManager(), null);
		
	}
	
	/**
	 * The add button is disabled and greyed for the whole upload, so the bucket cannot be sent
	 * before ImageURL is set. The local file is shown in the half-image overlay meanwhile.
	 */
	@Override
	public void onUploadStarted(long maxProgress) {
		
		AddBucketActivity.this.runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				
				actionText.setTextColor(getResources().getColor(R.color.gray));
				addlayout.setClickable(false);
				addlayout.setEnabled(false);
				progressImage.setImageResource(android.R.color.transparent);
				mainBucketImage.setImageResource(android.R.color.transparent);
				tempImage.setVisibility(View.GONE);
				halfImage.bringToFront();
				progressImage.setImageURI(tempImageUri);
				halfImage.setVisibility(View.VISIBLE);		
				
			}
		});	
	}

	@Override
	public void onUploadProgress(long progress) {
		
		AddBucketActivity.this.runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				
				// The image area stays unclickable while progress is reported.
				bucketImageLayout.setClickable(false);

			}
		});	

		
	}

	@Override
	public void onUploadSuccess(UploadImageResponseObject response) {
		
		// Status 200 keeps the local file as the main image and stores the server's image name in
		// bucket.ImageURL, which AddBucket sends.
		if(response.RequestStatus == 200){
			
			AddBucketActivity.this.runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
					
					actionText.setTextColor(getResources().getColor(R.color.white));
					addlayout.setClickable(true);
					addlayout.setEnabled(true);
					halfImage.setVisibility(View.GONE);
					progressImage.setImageResource(android.R.color.transparent);
					mainBucketImage.setImageURI(tempImageUri);
					mainBucketImage.setVisibility(View.VISIBLE);
					
					
				}
			});	
			
			bucket.ImageURL = response.ImageName;
			imageUploadStatus = Constants.UploadStatus.Success;
			
			
		}else{
			
			// Any other status restores the placeholder, shows the server's error and clears
			// ImageURL so no image is sent.
			AddBucketActivity.this.runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
					
					actionText.setTextColor(getResources().getColor(R.color.white));
					addlayout.setClickable(true);
					addlayout.setEnabled(true);
					halfImage.setVisibility(View.GONE);
					mainBucketImage.setVisibility(View.GONE);
					tempImage.bringToFront();
					tempImage.setVisibility(View.VISIBLE);
					bucketImageLayout.setClickable(true);
				}
			});
			
			imageUploadStatus = Constants.UploadStatus.Failure;
			CommonUtilities.showErrorMessageForResponse(this, getSupportFragmentManager(), response);
			bucket.ImageURL="";
			
			
		}
		
		
	}

	/**
	 * A failed upload resets the image section like a rejected one and clears ImageURL.
	 */
	@Override
	public void onUploadFailed(Exception ex) {
		
		AddBucketActivity.this.runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				
				actionText.setTextColor(getResources().getColor(R.color.white));
				addlayout.setClickable(true);
				addlayout.setEnabled(true);
				halfImage.setVisibility(View.GONE);
				progressImage.setImageResource(android.R.color.transparent);
				mainBucketImage.setImageResource(android.R.color.transparent);
				mainBucketImage.setVisibility(View.GONE);
				tempImage.bringToFront();
				tempImage.setVisibility(View.VISIBLE);
				CommonUtilities.Toast(AddBucketActivity.this, getResources().getString(R.string.failed_to_upload));
				bucketImageLayout.setClickable(true);
				
				
			}
		});
		
		imageUploadStatus = Constants.UploadStatus.Failure;
		bucket.ImageURL = "";
		
		
	}

	@Override
	public void onUploadFinished(String imageName) {
		
		// Re-enables the add button and, on the UI thread, the image area after the upload ends.
		actionText.setTextColor(getResources().getColor(R.color.white));
		addlayout.setClickable(true);
		addlayout.setEnabled(true);
		
		AddBucketActivity.this.runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				
				bucketImageLayout.setClickable(true);
				
			}
		});
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// Swallows the menu key; every other key gets the default handling.
		if (keyCode == KeyEvent.KEYCODE_MENU) {
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}


}
