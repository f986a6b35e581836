/*
 * Shows one bucket-list entry fetched from the server by the BucketID in the fragment arguments,
 * and lets the user like it, open its comments, likes, adds, tags or owner profile, and, as owner,
 * edit its title, change its privacy or delete it. Each server call goes through
 * BucketManager.sharedInstance() with a fresh BucketDetailsHandler whose action code routes the
 * reply back into one fragment method. The last response is kept in bucketDetails and mirrored
 * into fields such as bucketTitle, bucketPrivacy, _likesCount, shouldLike and mainUser, which the
 * click listeners read. Changes are announced to other screens by broadcast intents, and a
 * receiver registered in onStart applies comment, tag and like changes made elsewhere. onCreate
 * must build the dialogs before onCreateView wires their listeners, and onCreateView reads the
 * arguments before any request uses BucketID.
 */
package com.fenrelor.bucket.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.format.DateFormat;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenrelor.bucket.MainActivity;
import com.fenrelor.bucket.R;
import com.fenrelor.bucket.base.BaseFragment;
import com.fenrelor.bucket.managers.BucketManager;
import com.fenrelor.bucket.requestmodel.BucketIDRequestObject;
import com.fenrelor.bucket.requestmodel.GetBucketDetailsRequestObject;
import com.fenrelor.bucket.requestmodel.LikeBucketRequestObject;
import com.fenrelor.bucket.requestmodel.UpdateBucketPrivacyRequestObject;
import com.fenrelor.bucket.requestmodel.UpdateBucketTitleRequestObject;
import com.fenrelor.bucket.requestmodel.UserBucketIDRequestObject;
import com.fenrelor.bucket.responsemodel.BaseResponseObject;
import com.fenrelor.bucket.responsemodel.BoolResponseObject;
import com.fenrelor.bucket.responsemodel.CommunityUpdateResponseItem;
import com.fenrelor.bucket.responsemodel.GetBucketDetailsResponseObject;
import com.fenrelor.bucket.utilities.CommonUtilities;
import com.fenrelor.bucket.utilities.CustomTextView;
import com.fenrelor.bucket.utilities.HashTagsTextView;
import com.fenrelor.bucket.utilities.RoundedTransformationWithBorder;
import com.fenrelor.bucket.utilities.dialogs.BucketEditedTitleDialog;
import com.fenrelor.bucket.utilities.dialogs.ConfirmationDialog;
import com.fenrelor.bucket.utilities.dialogs.CustomProgressDialog;
import com.fenrelor.bucket.utilities.dialogs.EditBucketDialog;
import com.fenrelor.bucket.utilities.dialogs.EditPrivacyDialog;
import com.fenrelor.bucket.utilities.dialogs.EditTextDialog;
import com.fenrelor.bucket.utilities.dialogs.EnterTextDialog;
import com.fenrelor.bucket.utilities.dialogs.OneOptionsDialog;
import com.squareup.picasso.Picasso;

import java.lang.ref.WeakReference;
import java.util.Date;

public class BucketDetailsFragment extends BaseFragment
{
	private LinearLayout likeCountLayout;
	private RelativeLayout mainLayout, LikeLayout, EditBucketLayout;
	public RelativeLayout FriendsLayout;
	private ProgressBar Load;
	private ImageView profilePic, likeImage, errorImage, privacyBucket, bucektImage,
			editBucket;
	private CustomTextView displayName, likeCount, addCounts, commentsCount, withLabel,
			bucektLocationl, bucketActionText, bucketStatus, tagsText, date, errorTitle;
	private HashTagsTextView bucketText;
	private MainActivity main;
	private LinearLayout locationLayout, addKickLayout, errorLayout,
			commentsLayout, addsCountsLayout;
	public TextView userName;
	private IntentFilter intentFilter;
	/**
	 * True while the bucket is shown as liked; switchLikeUnlike picks its direction from this
	 * flag, and loadInfo and setLike keep it in step with IsLiked.
	 */
	private boolean shouldLike;
	private String picUrl,bucketTitle;
	private CustomProgressDialog loader;
	private CustomProgressDialog loadDeleting, changingPricacyLoader, loadRemoving;
	private EditTextDialog editBucketTextDialog;
	/**
	 * _likesCount is the like count that is changed locally on each like click and sent in the
	 * like broadcast and to the likes list; bucketUserID is the owner id handed to the comments
	 * screen and the owner profile.
	 */
	private int _likesCount, bucketUserID;
	/**
	 * True when the bucket owner is the current user; it chooses the full edit dialog over the
	 * view-original option, controls how the tag text shows when there are no tags, and picks the
	 * profile screen.
	 */
	private boolean mainUser;
	private RoundedTransformationWithBorder roundedTransform;
	/**
	 * PixelProfilePic is 60dp in pixels and is the square size requested for the profile picture;
	 * screenPixelWidth is the square size requested for the bucket picture.
	 */
	private int PixelProfilePic, screenPixelWidth;
	private int mainUserID;
	private EditBucketDialog dialog;
	private BucketEditedTitleDialog editedTitleDialog;
	private OneOptionsDialog showEditedTitle;
	/**
	 * Current privacy of the bucket; changePrivacy asks the server for its negation, and only
	 * switchPrivacy flips it, after a 200 reply.
	 */
	private boolean bucketPrivacy;
	private int commentCount;
	/**
	 * 0 means no bucket was given; requestInfo sends nothing while it is 0.
	 */
	public int BucketID = 0;
	public int _addsCount;
	private ConfirmationDialog delteBucketConfirm;
	private EnterTextDialog editTitleDialog;
	private EditPrivacyDialog editPrivacyDialog;
	public RelativeLayout back;
	/**
	 * Position value carried through from the arguments into the comments and tag-list fragments.
	 */
	public int sentPsotion;
	public boolean viewedFromTage = false;
	/**
	 * Set true only for the owner's bucket that is not yet crossed; the add/kick click passes its
	 * negation to KickbucketActivty.
	 */
	private boolean textIsKicked = false;
	/**
	 * True until a response has been loaded; onCreateView uses it to choose between a network
	 * fetch and reloadView from the kept bucketDetails.
	 */
	private boolean isEmpty = true;
	private boolean isBucketEdited;
	/**
	 * Last details response; like, privacy, title and receiver updates write into it so a later
	 * reloadView shows the latest state.
	 */
	private GetBucketDetailsResponseObject bucketDetails;

	/**
	 * Builds the fragment from a bucket id and position; the sliding-menu toggle flag is always
	 * stored as true here.
	 */
	public static BucketDetailsFragment newInstanceTwo(int _BucketID, int sentPsotion)
	{
		BucketDetailsFragment myFragment = new BucketDetailsFragment();
		Bundle args = new Bundle();
		args.putInt("fkBucketID", _BucketID);
		args.putInt("fksentPsotion", sentPsotion);
		args.putBoolean("fkSlidingMenuToggle", true);

		myFragment.setArguments(args);

		return myFragment;
	}

	/**
	 * Builds the fragment from a feed item's BucketID; the flag is stored inverted, so
	 * shouldToggle true stores false and false stores true, and a null shouldToggle throws
	 * NullPointerException when unboxed.
	 */
	public static BucketDetailsFragment newInstanceTwo(
			CommunityUpdateResponseItem item, int sentPsotion, Boolean shouldToggle)
	{
		BucketDetailsFragment myFragment = new BucketDetailsFragment();
		Bundle args = new Bundle();
		args.putInt("fkBucketID", item.BucketID);
		args.putInt("fksentPsotion", sentPsotion);
		if (shouldToggle)
			args.putBoolean("fkSlidingMenuToggle", false);
		else
			args.putBoolean("fkSlidingMenuToggle", true);

		myFragment.setArguments(args);

		return myFragment;
	}

	/**
	 * These dialogs are created once per fragment instance, so they outlive a rebuilt view and
	 * onCreateView only re-registers their listeners.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		dialog = new EditBucketDialog();
		editedTitleDialog = new BucketEditedTitleDialog();
		editBucketTextDialog = new EditTextDialog("Edit Title", "Cancel", "Ok", "");
		super.onCreate(savedInstanceState);
	}

	public View onCreateView(LayoutInflater inflater,
			ViewGroup container, Bundle savedInstanceState)
	{
		View v = inflater.inflate(R.layout.bucket_details, container, false);
		// Must run first, because every listener and request below reads BucketID and sentPsotion.
		lodInfoFromActivity();

		showEditedTitle = new OneOptionsDialog("View original");

		// Used for non-owners: the edit layout only becomes visible to them when the bucket was
		// edited, and this single option opens the original-title dialog.
		showEditedTitle.onTwoOptionsDListener = new OneOptionsDialog.OnTwoOptionsDListener() {

			@Override
			public void onOptionOneClicked()
			{
				editedTitleDialog.show(getActivity().getSupportFragmentManager(), "");

			}
		};

		editBucketTextDialog
				.setOnEditTextDialogClickListener(new EditTextDialog.OnEditTextDialogListener() {

					@Override
					public boolean onDismiss()
					{
						return false;
					}

					// Shows the shared loader and sends the new title; the handler keeps the text
					// so it can be applied to the view and bucketDetails on a 200 reply.
					@Override
					public boolean onActionClicked(String editTextString)
					{
						loader.ShowDialog();
						UpdateBucketTitleRequestObject newtext = new UpdateBucketTitleRequestObject();
						newtext.Title = editTextString;
						newtext.BucketID = BucketID;
						BucketDetailsHandler handler = new BucketDetailsHandler(
								BucketDetailsFragment.this,
								BucketDetailsHandler.EDIT_BUKCET_TITLE, editTextString);
						BucketManager.sharedInstance().editBucketTitle(newtext, handler);

						return true;
					}
				});

		tagsText = (CustomTextView) v.findViewById(R.id.friends_tags);

		withLabel = (CustomTextView) v.findViewById(R.id.with_label);

		// Shared by both title-editing paths; the EDIT_BUKCET_TITLE branches and onDestroy hide
		// it.
		loader = new CustomProgressDialog(
				getActivity().getResources().getString(R.string.loading), getActivity());

		editTitleDialog = new EnterTextDialog(getActivity().getResources().getString(
				R.string.edit_bucket_title));
		editPrivacyDialog = new EditPrivacyDialog();
		changingPricacyLoader = new CustomProgressDialog(getActivity().getResources()
				.getString(R.string.changing_bucket_privacy), getActivity());

		// The privacy loader is hidden by switchPrivacy on success or by the UPDATE_BUCKET_PRIVACY
		// error branches.
		editPrivacyDialog.onOptionClickedListener = new EditPrivacyDialog.OnOptionClickedListener() {

			@Override
			public void onClick()
			{
				changingPricacyLoader.ShowDialog();
				changePrivacy();

			}
		};

		// Second route to the same title request as editBucketTextDialog, with the same handler
		// action.
		editTitleDialog.onChangeNameClickListener = new EnterTextDialog.OnChangeNewDiplayNameClickListener() {

			@Override
			public void onAddDisplayNameClicked(String newTitle)
			{
				loader.ShowDialog();
				UpdateBucketTitleRequestObject newtext = new UpdateBucketTitleRequestObject();
				newtext.Title = newTitle;
				newtext.BucketID = BucketID;
				BucketDetailsHandler handler = new BucketDetailsHandler(
						BucketDetailsFragment.this, BucketDetailsHandler.EDIT_BUKCET_TITLE,
						newTitle);
				BucketManager.sharedInstance().editBucketTitle(newtext, handler);

			}
		};

		delteBucketConfirm = new ConfirmationDialog(getActivity().getResources()
				.getString(R.string.delete_bucekt_confirmation),
				getActivity().getResources().getString(R.string.cancel),
				getActivity().getResources().getString(R.string.delete));

		delteBucketConfirm
				.setOnActionClickListener(new ConfirmationDialog.OnActionClickListener() {

					@Override
					public void onDismiss()
					{

					}

					@Override
					public void onActionClicked()
					{
						loadDeleting.ShowDialog();
						BucketIDRequestObject sentObject = new BucketIDRequestObject();
						sentObject.BucketID = BucketID;
						BucketDetailsHandler handler = new BucketDetailsHandler(
								BucketDetailsFragment.this,
								BucketDetailsHandler.DELETE_BUCKET, null);
						BucketManager.sharedInstance().DeleteBucket(sentObject, handler);

					}
				});
		locationLayout = (LinearLayout) v.findViewById(R.id.location_layout);

		privacyBucket = (ImageView) v.findViewById(R.id.imageView_privacy);

		bucketStatus = (CustomTextView) v.findViewById(R.id.CustomTextView_status);

		errorLayout = (LinearLayout) v
				.findViewById(R.id.linearLayout_mainPageErrorPage);

		// Tapping the error page retries the whole fetch, including the network check.
		errorLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v)
			{
				getPageInfo();
			}
		});

		errorImage = (ImageView) v.findViewById(R.id.imageError);

		errorTitle = (CustomTextView) v.findViewById(R.id.errorTitle);

		mainUserID = CommonUtilities.GetCurrentUserID();

		// main stays null under any other host activity, while the loaders, Picasso calls,
		// replaceLayout calls and onResume all use it, so this fragment depends on a MainActivity
		// host.
		if (getActivity() instanceof MainActivity)
		{
			main = (MainActivity) getActivity();
		}
		loadRemoving = new CustomProgressDialog(getActivity().getResources().getString(
				R.string.removin), main);

		bucketActionText = (CustomTextView) v.findViewById(R.id.customTextView_add);
		loadDeleting = new CustomProgressDialog(getActivity().getResources().getString(
				R.string.deleting_bucket), main);
		EditBucketLayout = (RelativeLayout) v.findViewById(R.id.relativeLayout_editbucekt);

		EditBucketLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v)
			{

				// Owners get the full edit menu; everyone else only gets the view-original option.
				if (mainUser) dialog.show(getActivity().getSupportFragmentManager(), null);
				else
					showEditedTitle.show(getActivity().getSupportFragmentManager(), null);

			}
		});

		screenPixelWidth = CommonUtilities.getScreenWidth(main);

		addKickLayout = (LinearLayout) v.findViewById(R.id.addKick_layout);

		addKickLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v)
			{
				// Traced: for the owner's uncrossed bucket textIsKicked is true, so false is
				// passed; for anyone else's bucket true is passed unless textIsKicked was set on
				// an earlier load.
				main.KickbucketActivty(BucketID, !textIsKicked, bucketTitle);

			}
		});

		editBucket = (ImageView) v.findViewById(R.id.imageVie_editbucket);

		PixelProfilePic = CommonUtilities.dpToPx(60, getActivity());

		roundedTransform = new RoundedTransformationWithBorder(321, 2,
				getResources().getColor(R.color.black));

		addsCountsLayout = (LinearLayout) v
				.findViewById(R.id.BucketDetails_AddsLayout);

		addsCountsLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v)
			{
				// The adds list gets _addsCount with false as the likes flag, while the likes list
				// below gets _likesCount with true.
				LikesAddesFragment fr = BucketDetailsFragment
						.newInstanceLikesAddesFragment(getActivity().getResources()
								.getString(R.string.adds), BucketID, _addsCount, false);
				main.replaceLayout(fr);

			}
		});

		likeCountLayout = (LinearLayout) v
				.findViewById(R.id.BucketDetails_LikesLayout);

		likeCountLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v)
			{
				LikesAddesFragment fr = BucketDetailsFragment
						.newInstanceLikesAddesFragment(getActivity().getResources()
								.getString(R.string.likes), BucketID, _likesCount, true);
				main.replaceLayout(fr);

			}
		});

		mainLayout = (RelativeLayout) v.findViewById(R.id.relativeLayout_main);
		Load = (ProgressBar) v.findViewById(R.id.progressBar_loadPage);
		displayName = (CustomTextView) v
				.findViewById(R.id.customTextView_displayName);
		displayName.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v)
			{
				// Both the name and the picture open a profile; goToProfilefragment picks own or
				// other by mainUser.
				goToProfilefragment();

			}
		});

		commentsLayout = (LinearLayout) v
				.findViewById(R.id.BucketDetails_CommentsLayout);
		bucektLocationl = (CustomTextView) v
				.findViewById(R.id.CustomTextView_location);
		bucketText = (HashTagsTextView) v.findViewById(R.id.BucketDetails_BucketTitle);

		bucketText
				.setOnTagClickListener(new HashTagsTextView.OnTagClickListener() {

					@Override
					public void onTagClicked(String tag)
					{
						// A tapped hashtag in the title opens the list for that tag.
						HashTagsFragment fragment = newInstanceHashTagsFragment(tag);
						main.replaceLayout(fragment);
					}
				});

		back = (RelativeLayout) v.findViewById(R.id.BucketDetail_BackLayout);

		profilePic = (ImageView) v.findViewById(R.id.imageView_profilePic);

		profilePic.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v)
			{
				goToProfilefragment();
			}
		});

		LikeLayout = (RelativeLayout) v.findViewById(R.id.relativeLayout_like);
		likeCount = (CustomTextView) v.findViewById(R.id.BucketDetails_LikesCount);
		likeImage = (ImageView) v.findViewById(R.id.imageView_like);
		date = (CustomTextView) v.findViewById(R.id.CustomTextView_dateCreated);
		addCounts = (CustomTextView) v.findViewById(R.id.BucketDetails_AddsCount);
		commentsCount = (CustomTextView) v
				.findViewById(R.id.BucketDetails_CommentsCount);
		bucektImage = (ImageView) v.findViewById(R.id.BucketDetails_BucketPicture);

		commentsLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v)
			{
				// Passes the current title, profile picture URL, id, position, comment count and
				// owner id, all taken from the last load.
				CommentsFragment fr = BucketDetailsFragment.newInstance(bucketTitle, picUrl,
						BucketID, sentPsotion, commentCount, bucketUserID);
				main.replaceLayout(fr);
			}
		});

		LikeLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v)
			{
				// The like state and count change on screen before the request; the LIKE_UNLIKE
				// handler calls switchLikeUnlike again on any failure, which undoes it.
				switchLikeUnlike();
				LikeBucketRequestObject object = new LikeBucketRequestObject();
				object.BucketID = BucketID;
				BucketDetailsHandler handler = new BucketDetailsHandler(
						BucketDetailsFragment.this, BucketDetailsHandler.LIKE_UNLIKE, null);
				BucketManager.sharedInstance().LikeBucket(object, handler);
			}
		});

		back.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v)
			{
				// Returns to the previous screen on the back stack.
				getActivity().getSupportFragmentManager().popBackStack();
			}
		});

		editBucket.setVisibility(View.VISIBLE);

		dialog.setOnEditBucketListener(new EditBucketDialog.OnEditBucketListener() {

			@Override
			public void onEditPrivacyCliked()
			{
				editPrivacyDialog.show(getActivity().getSupportFragmentManager(), "");
			}

			@Override
			public void onDeleteBucketClicked()
			{
				delteBucketConfirm.show(getActivity().getSupportFragmentManager(), null);

			}

			@Override
			public void onAddNotes()
			{
				BucketNoteFragment fragment = newInstanceAddnoteF(BucketID);
				main.replaceLayout(fragment);
			}

			@Override
			public void onShare()
			{
			}

			@Override
			public void onViewOriginal()
			{
				editedTitleDialog.show(getActivity().getSupportFragmentManager(), "");

			}

			@Override
			public void onEditTitle()
			{
				// Pre-fills the edit box with the current title, which a successful edit keeps up
				// to date.
				editBucketTextDialog.setDialogEditText(bucketTitle);
				editBucketTextDialog.show(main.getSupportFragmentManager(), "");

			}
		});

		// After a load isEmpty is false, so when this instance comes back from the back stack its
		// view is rebuilt from bucketDetails without a network call.
		if (isEmpty) getPageInfo();
		else
			reloadView();

		return v;
	}

	private void changePrivacy()
	{
		// Asks for the opposite of the current privacy; local state stays as is until the 200
		// reply reaches switchPrivacy.
		UpdateBucketPrivacyRequestObject sentObject = new UpdateBucketPrivacyRequestObject();
		sentObject.BucketID = BucketID;
		sentObject.IsPrivate = !bucketPrivacy;
		BucketDetailsHandler handler = new BucketDetailsHandler(this,
				BucketDetailsHandler.UPDATE_BUCKET_PRIVACY, null);
		BucketManager.sharedInstance().UpdateBucketPrivacy(sentObject, handler);

	}

	/**
	 * Tells other screens the new like state and count; it reads bucketDetails, so it needs a
	 * loaded response. This fragment also listens for this action, so it receives its own
	 * broadcast.
	 */
	public void startLikeBroadcast()
	{
		Intent broadcastIntent = new Intent();
		broadcastIntent.setAction("LIKE_ACTION_FEED")
				.putExtra("klikeNumber", _likesCount)
				.putExtra("kBucketId", BucketID)
				.putExtra("kIsLiked", bucketDetails.IsLiked == 1);

		if (getActivity() != null) getActivity().sendBroadcast(broadcastIntent);
	}
	
	/**
	 * Announces a renamed bucket; this fragment's own filter does not include this action.
	 */
	public void startBucketEditNameBroadcast(String newTitle)
	{
		Intent broadcastIntent = new Intent();
		broadcastIntent.setAction("BUCKET_NAME_CHANGED")
		.putExtra("kBucketId", BucketID)
		.putExtra("kBucketNewTitle", newTitle);

if (getActivity() != null) getActivity().sendBroadcast(broadcastIntent);
	}

	/**
	 * Sent after the current user is removed from the bucket's tags, with BucketID under the
	 * temporaryPosition key.
	 */
	public void startTagBrodcadt()
	{
		Intent broadcastIntent = new Intent();
		broadcastIntent.setAction("removeTag").putExtra(
				"temporaryPosition", BucketID);
		if (getActivity() != null) getActivity().sendBroadcast(broadcastIntent);

	}

	public void onActivityCreated(Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);
	}

	/**
	 * Hides the error page and brings the spinner forward; without a network the error page is
	 * shown and no request is made.
	 */
	public void getPageInfo()
	{
		errorLayout.setVisibility(View.GONE);
		Load.bringToFront();
		Load.setVisibility(View.VISIBLE);
		if (CommonUtilities.isNetworkAvailable(getActivity())) requestInfo();
		else
			handleError(
					"Error connecting to the server, please check yout internet connection and try again.",
					R.drawable.internet_connection_erro);
	}

	/**
	 * Hides the add/kick and edit layouts so no action can start from a failed page, then brings
	 * the error page above the spinner.
	 */
	public void handleError(String title, int imageRecourse)
	{
		addKickLayout.setVisibility(View.GONE);
		EditBucketLayout.setVisibility(View.GONE);
		errorImage.setImageResource(imageRecourse);
		errorTitle.setText(title);
		errorLayout.bringToFront();
		errorLayout.setVisibility(View.VISIBLE);
	}

	public void requestInfo()
	{
		// With BucketID 0 nothing is sent; otherwise the main layout is hidden until loadInfo
		// shows it again.
		if(BucketID!= 0){
		mainLayout.setVisibility(View.GONE);

		GetBucketDetailsRequestObject object = new GetBucketDetailsRequestObject();
		object.BucketID = BucketID;
		BucketDetailsHandler handler = new BucketDetailsHandler(this,
				BucketDetailsHandler.GET_BUCKET_DETAILS, null);
		BucketManager.sharedInstance().GetBucketDetails(object, handler);
		}
	}

	/**
	 * One handler per request, its action fixed at construction; the weak reference lets the
	 * fragment be collected while a call is pending.
	 */
	public static class BucketDetailsHandler extends Handler
	{

		private final WeakReference<BucketDetailsFragment> fragmentRef;
		private int action;
		/**
		 * Only used by the EDIT_BUKCET_TITLE branch, which applies it to the view on success.
		 */
		private String NewNAme;
		public static final int GET_BUCKET_DETAILS = 1;
		public static final int GET_BUCKET_LIST_OF_FRIENDS = 2;
		public static final int DELETE_BUCKET = 3;
		public static final int UPDATE_BUCKET_PRIVACY = 4;
		public static final int REMOVE_MYSELF = 5;
		public static final int EDIT_BUKCET_TITLE = 6;
		public static final int LIKE_UNLIKE = 7;

		public BucketDetailsHandler(BucketDetailsFragment _fragment, int _action,
				String newName)
		{
			this.fragmentRef = new WeakReference<BucketDetailsFragment>(_fragment);
			action = _action;
			NewNAme = newName;
		}

		/**
		 * Replies are dropped when the fragment is gone or its view destroyed. A what of 0 carries
		 * a response in obj whose RequestStatus picks the branch: 200 success, 500 a generic
		 * message, any other code the server's ErrorDescription; any other what is treated as a
		 * failed call.
		 */
		public void handleMessage(Message msg)
		{
			BucketDetailsFragment activity = fragmentRef.get();
			if (activity != null && activity.getView() != null)
			{
				switch (action)
				{
					case GET_BUCKET_DETAILS:
						if (msg.what == 0)
						{
							GetBucketDetailsResponseObject response = (GetBucketDetailsResponseObject) msg.obj;
							if (response.RequestStatus == 200)
								activity.loadInfo(response);
							else if (response.RequestStatus == 500)
								activity.handleError(
										"Oops, something went wrong. Please try again.",
										R.drawable.sad_face_bucket);
							else
							{
								// For other codes only the spinner is hidden and a dialog shows
								// the server text; the main layout stays hidden from requestInfo.
								activity.Load.setVisibility(View.GONE);
								CommonUtilities.showDialog(response.ErrorDescription,
										activity.getActivity().getSupportFragmentManager());

							}

						}
						else activity.handleError(
								"Oops, something went wrong. Please try again.",
								R.drawable.sad_face_bucket);
						break;
					case DELETE_BUCKET:
						if (msg.what == 0)
						{
							BaseResponseObject response = (BaseResponseObject) msg.obj;
							if (response.RequestStatus == 200) activity.BucketDeleted();
							else if (response.RequestStatus == 500)
								activity.BucketNotDeleted(null, false);
							else activity.BucketNotDeleted(response.ErrorDescription,
									false);

						}
						else activity.BucketNotDeleted(null, true);
						break;

					case UPDATE_BUCKET_PRIVACY:

						if (msg.what == 0)
						{
							BaseResponseObject response = (BaseResponseObject) msg.obj;

							if (response.RequestStatus == 200) activity.switchPrivacy();
							else if (response.RequestStatus == 500)
							{
								// The loader is hidden here for errors, while the success path
								// hides it inside switchPrivacy.
								activity.changingPricacyLoader.HideDialog();
								activity.handlePrivacyserverError(null, false);
							}

							else
							{
								activity.changingPricacyLoader.HideDialog();
								activity.handlePrivacyserverError(response.ErrorDescription,
										false);
							}

						}
						else
						{
							activity.changingPricacyLoader.HideDialog();
							activity.handlePrivacyserverError(null, true);
						}
						break;

					case REMOVE_MYSELF:
						if (msg.what == 0)
						{
							BaseResponseObject response = (BaseResponseObject) msg.obj;
							if (response.RequestStatus == 200)
							{
								// The removeTag broadcast lets other screens drop the tag before
								// the loader is hidden; every failure path hides it in
								// handleRemoveMyselfserverError.
								activity.startTagBrodcadt();
								activity.loadRemoving.HideDialog();
							}
							else if (response.RequestStatus == 500)
								activity.handleRemoveMyselfserverError(null);
							else activity
									.handleRemoveMyselfserverError(response.ErrorDescription);
						}
						else activity.handleRemoveMyselfserverError(null);

						break;

					case EDIT_BUKCET_TITLE:

						if (msg.what == 0)
						{
							// Hidden first so the loader goes away whatever the status.
							activity.loader.HideDialog();
							BaseResponseObject response = (BaseResponseObject) msg.obj;
							if (response.RequestStatus == 200)
							{
								// On success the new title goes to other screens, the title view,
								// bucketTitle for later edits and comments, and bucketDetails for
								// reloadView.
								activity.startBucketEditNameBroadcast(NewNAme);
								activity.bucketText.setText(NewNAme);
								activity.bucketTitle = NewNAme;
								activity.bucketDetails.Title = NewNAme;
							}
							else if (response.RequestStatus != 500) CommonUtilities
									.showDialog(response.ErrorDescription, activity
											.getActivity().getSupportFragmentManager());
							else CommonUtilities.showDialog(
									"Oops, something went wrong. Please try again.",
									activity.getActivity().getSupportFragmentManager());

						}
						else
						{
							activity.loader.HideDialog();
							CommonUtilities
									.showDialog(
											"Error connecting to the server, please check yout internet connection and try again.",
											activity.getActivity().getSupportFragmentManager());
						}

						break;
					case LIKE_UNLIKE:

						// on failure the like state toggled before the request is reverted
						if (msg.what == 0)
						{

							BoolResponseObject response = (BoolResponseObject) msg.obj;
							// Success only broadcasts, because the icon and count were already
							// changed by the click.
							if (response.RequestStatus == 200) activity.handleLikeUnlike();
							else if (response.RequestStatus == 500) activity
									.switchLikeUnlike();
							else activity.switchLikeUnlike();

						}
						else activity.switchLikeUnlike();

						break;

				}
			}
		}
	}

	@Override
	public void onResume()
	{

		super.onResume();

		// Called on every resume.
		main.StopSlideToOpen();
	}

	/**
	 * Removes the given user from this bucket; the REMOVE_MYSELF branch reports the result.
	 */
	public void removeMyself(int ID)
	{
		loadRemoving.ShowDialog();
		UserBucketIDRequestObject sentObject = new UserBucketIDRequestObject();
		sentObject.UserID = ID;
		sentObject.BucketID = BucketID;
		BucketDetailsHandler handler = new BucketDetailsHandler(this,
				BucketDetailsHandler.REMOVE_MYSELF, null);
		BucketManager.sharedInstance().RemoveMyslef(sentObject, handler);
	}

	public void startBrodacast()
	{
		Intent broadcastIntent = new Intent();

		// Sent before leaving the page so lists elsewhere can drop the deleted bucket, identified
		// by BucketID under temporaryPosition.
		broadcastIntent.setAction("deleteBucket").putExtra(
				"temporaryPosition", BucketID);
		if (getActivity() != null) getActivity().sendBroadcast(broadcastIntent);
	}

	/**
	 * formats the date that lies the given number of seconds before now
	 */
	private String getDate(double Dtime)
	{
		// The value is an age in seconds, not a timestamp: the cast drops the fraction, so 90.9
		// becomes 90 and 90 * 1000 = 90000 ms are subtracted from the current time.
		long time = (long) Dtime;

		Date date = new Date(System.currentTimeMillis() - time * 1000L);

		// The pattern gives a short weekday, full month name, day of month and four-digit year.
		return DateFormat.format("E, MMMM d, yyyy", date).toString();
	}

	/**
	 * Rebuilds the view from the kept bucketDetails when the fragment instance survives; mainUser,
	 * isBucketEdited, _addsCount and shouldLike keep the values from the earlier load rather than
	 * being set again here.
	 */
	private void reloadView()
	{
		// Runs with the mainUser from the earlier load, which decides how zero tags are shown.
		setClickableTextForTags(bucketDetails.UsersCount);
		isEmpty = false;
		if (bucketDetails.Privacy)
		{
			privacyBucket.setVisibility(View.VISIBLE);
			editPrivacyDialog.setToPrivate();
		}

		else
		{
			privacyBucket.setVisibility(View.GONE);
			editPrivacyDialog.setToPublic();
		}

		// Owners and edited buckets keep the edit layout; it is brought forward above the other
		// views.
		if (mainUser || isBucketEdited)
		{
			EditBucketLayout.bringToFront();
			EditBucketLayout.setVisibility(View.VISIBLE);
		}

		// Status 0 shows the added text with DateCreated, 1 shows the crossed text with
		// DateKicked; any other value leaves both views unchanged.
		if (bucketDetails.Status == 0)
		{
			bucketStatus.setText(getActivity().getResources().getString(
					R.string.added_to_his_bucket_list));
			date.setText(getDate(bucketDetails.DateCreated));
		}
		else if (bucketDetails.Status == 1)
		{
			bucketStatus.setText(getActivity().getResources().getString(
					R.string.crossed_his_bucket_list));
			date.setText(getDate(bucketDetails.DateKicked));
		}

		bucketTitle = bucketDetails.Title;
		picUrl = bucketDetails.ProfilePicURL;

		dialog.isPrivate = bucketDetails.Privacy;
		bucketPrivacy = bucketDetails.Privacy;

		if (bucketDetails.LocationName == null
				|| bucketDetails.LocationName.length() == 0) locationLayout
				.setVisibility(View.GONE);
		else
		{
			bucektLocationl.setText(bucketDetails.LocationName);
			locationLayout.setVisibility(View.VISIBLE);
		}

		// The owner's crossed bucket hides add/kick, the owner's open bucket offers cross and sets
		// textIsKicked, and another user's bucket offers add to list, leaving textIsKicked as it
		// was.
		if (bucketDetails.UserID == mainUserID)
		{
			if (bucketDetails.Status == 1) addKickLayout.setVisibility(View.GONE);
			else
			{
				addKickLayout.setVisibility(View.VISIBLE);
				textIsKicked = true;
				bucketActionText.setText(getActivity().getResources().getString(
						R.string.cross));
			}
		}
		else
		{
			addKickLayout.setVisibility(View.VISIBLE);
			bucketActionText.setText(getActivity().getResources().getString(
					R.string.add_to_bl));

		}

		mainLayout.setVisibility(View.VISIBLE);
		Load.setVisibility(View.GONE);

		displayName.setText(bucketDetails.DisplayName);

		bucketText.setText(bucketDetails.Title);

		likeCount.setText(String.valueOf(bucketDetails.LikesCount));
		addCounts.setText(String.valueOf(bucketDetails.AddsCount));

		commentCount = bucketDetails.CommentsCount;
		commentsCount.setText(String.valueOf(bucketDetails.CommentsCount));

		// A non-empty picture name is passed with a 60dp square size to getExactUrlForImageName;
		// otherwise the empty-profile image is shown.
		if (bucketDetails.ProfilePicURL != null
				&& bucketDetails.ProfilePicURL.length() != 0)
		{
			Picasso
					.with(main)
					.load(CommonUtilities.getExactUrlForImageName(
							bucketDetails.ProfilePicURL,
							0, PixelProfilePic,
							PixelProfilePic))
					.placeholder(R.drawable.place_holder_bucket).fit()
					.transform(roundedTransform).fit().into(profilePic);
		}
		else
			profilePic.setImageResource(R.drawable.empty_profile_left_menu_bucket);

		// The bucket picture is requested square at the screen width; without a URL the image view
		// is hidden.
		if (bucketDetails.ImageURL != null && bucketDetails.ImageURL.length() != 0)
		{
			Picasso
					.with(main)
					.load(CommonUtilities.getExactUrlForImageName(
							bucketDetails.ImageURL,
							2, screenPixelWidth,
							screenPixelWidth))
					.placeholder(R.drawable.loadimage_border).into(bucektImage);
		}
		else bucektImage.setVisibility(View.GONE);

		// Only 1 and 0 set the icon; any other value leaves the current image.
		switch (bucketDetails.IsLiked)
		{
			case 1:

				likeImage.setImageResource(R.drawable.ballouta_like_blue_bucket);

				break;

			case 0:

				likeImage.setImageResource(R.drawable.ballouta_like_gray_bucket);
				break;

		}

		editTitleDialog.setEntryHint(bucketTitle);

	}


	/**
	 * Called by the receiver to adopt a like state from a broadcast; before a response has arrived
	 * it does nothing.
	 */
	private void setLike(int count, boolean isLiked)
	{
		if (bucketDetails != null)
		{
			bucketDetails.IsLiked = (isLiked) ? 1 : 0;
			bucketDetails.LikesCount = count;
			shouldLike = isLiked;
			_likesCount = count;
		}
	}

	/**
	 * Flips in the direction given by shouldLike, adjusting both the displayed number, parsed back
	 * from the text view, and _likesCount by one. Example: showing 4 and not liked gives 5,
	 * IsLiked 1, shouldLike true; a second call restores 4, which is how a failed request is
	 * undone.
	 */
	private void switchLikeUnlike()
	{
		if (!shouldLike)
		{
			likeImage.setImageResource(R.drawable.ballouta_like_blue_bucket);
			_likesCount++;
			int i = Integer.parseInt((String) likeCount.getText());
			String text = Integer.toString(i + 1);
			likeCount.setText(text);
			bucketDetails.IsLiked = 1;
			shouldLike = true;
		}
		else
		{
			likeImage.setImageResource(R.drawable.ballouta_like_gray_bucket);
			int j = Integer.parseInt((String) likeCount.getText());
			String text2 = Integer.toString(j - 1);
			likeCount.setText(text2);
			_likesCount--;
			shouldLike = false;
			bucketDetails.IsLiked = 0;
		}
		// Keeps the stored response in step so reloadView shows the changed count.
		bucketDetails.LikesCount = _likesCount;
	}

	/**
	 * Applies a fresh response: stores it, sets every mirrored field and fills all views. mainUser
	 * is set before setClickableTextForTags because that method reads it.
	 */
	public void loadInfo(GetBucketDetailsResponseObject object)
	{

		bucketDetails = object;
		dialog.isEdited = object.IsEdited;
		// Edited buckets show the edit layout to everyone, and the original-title dialog gets the
		// old title and the age of the edit formatted as a date.
		if (object.IsEdited)
		{
			EditBucketLayout.setVisibility(View.VISIBLE);
			editedTitleDialog.setInfo(object.OriginalTitle, getDate(object.EditedDate));
		}
		isBucketEdited = object.IsEdited;
		isEmpty = false;
		if (object.Privacy)
		{
			privacyBucket.setVisibility(View.VISIBLE);
			editPrivacyDialog.setToPrivate();
		}

		else
		{
			privacyBucket.setVisibility(View.GONE);
			editPrivacyDialog.setToPublic();
		}

		bucketUserID = object.UserID;
		// Compares with a fresh read of the current user id, while the add/kick choice below uses
		// mainUserID read in onCreateView.
		if (object.UserID == CommonUtilities.GetCurrentUserID())
		{
			EditBucketLayout.setVisibility(View.VISIBLE);
			mainUser = true;
		}
		else mainUser = false;

		if (object.Status == 0)
		{
			bucketStatus.setText(getActivity().getResources().getString(
					R.string.added_to_his_bucket_list));
			date.setText(getDate(object.DateCreated));
		}
		else if (object.Status == 1)
		{
			bucketStatus.setText(getActivity().getResources().getString(
					R.string.crossed_his_bucket_list));
			date.setText(getDate(object.DateKicked));
		}

		setClickableTextForTags(object.UsersCount);

		bucketTitle = object.Title;
		picUrl = object.ProfilePicURL;

		dialog.isPrivate = object.Privacy;
		bucketPrivacy = object.Privacy;

		if (object.LocationName == null || object.LocationName.length() == 0) locationLayout
				.setVisibility(View.GONE);
		else
		{
			bucektLocationl.setText(object.LocationName);
			locationLayout.setVisibility(View.VISIBLE);
		}

		if (bucketDetails.UserID == mainUserID)
		{
			if (object.Status == 1) addKickLayout.setVisibility(View.GONE);
			else
			{
				addKickLayout.setVisibility(View.VISIBLE);
				textIsKicked = true;
				bucketActionText.setText(getActivity().getResources().getString(
						R.string.cross));
			}
		}
		else
		{
			addKickLayout.setVisibility(View.VISIBLE);
			bucketActionText.setText(getActivity().getResources().getString(
					R.string.add_to_bl));

		}

		mainLayout.setVisibility(View.VISIBLE);
		Load.setVisibility(View.GONE);

		displayName.setText(object.DisplayName);

		// These counts are what the likes and adds list screens receive, and _likesCount is the
		// base for local like changes.
		_likesCount = object.LikesCount;
		_addsCount = object.AddsCount;

		bucketText.setText(object.Title);

		likeCount.setText(String.valueOf(object.LikesCount));
		addCounts.setText(String.valueOf(object.AddsCount));

		commentCount = object.CommentsCount;
		commentsCount.setText(String.valueOf(object.CommentsCount));

		if (object.ProfilePicURL != null && object.ProfilePicURL.length() != 0)
		{
			Picasso
					.with(main)
					.load(CommonUtilities.getExactUrlForImageName(object.ProfilePicURL,
							0, PixelProfilePic,
							PixelProfilePic)).placeholder(R.drawable.place_holder_bucket)
					.fit().transform(roundedTransform).fit().into(profilePic);
		}
		else
			profilePic.setImageResource(R.drawable.empty_profile_left_menu_bucket);

		if (object.ImageURL != null && object.ImageURL.length() != 0)
		{
			Picasso
					.with(main)
					.load(CommonUtilities.getExactUrlForImageName(object.ImageURL,
							2, screenPixelWidth,
							screenPixelWidth)).placeholder(R.drawable.loadimage_border)
					.into(bucektImage);
		}
		else bucektImage.setVisibility(View.GONE);

		// shouldLike is set only here and in the like paths, so switchLikeUnlike starts from the
		// server's state.
		switch (object.IsLiked)
		{
			case 1:

				likeImage.setImageResource(R.drawable.ballouta_like_blue_bucket);
				shouldLike = true;
				break;

			case 0:

				likeImage.setImageResource(R.drawable.ballouta_like_gray_bucket);
				shouldLike = false;
				break;

		}

		editTitleDialog.setEntryHint(bucketTitle);

	}

	/**
	 * Broadcasts before popping so other screens learn of the deletion, then hides the loader.
	 */
	public void BucketDeleted()
	{
		startBrodacast();
		getActivity().getSupportFragmentManager().popBackStack();
		loadDeleting.HideDialog();
	}

	/**
	 * Zero tags shows the add-friends text to the owner only, without the with label; non-owners
	 * get both views hidden and no listener. One tag shows the one-friend text, and more tags
	 * prefix the count to the many-friends text, so 3 gives "3" followed by that string.
	 */
	private void setClickableTextForTags(final int numberOfTags)
	{
		String text = "";
		String addFD = getActivity().getResources().getString(R.string.add_fd);
		String oneFriend = getActivity().getResources()
				.getString(R.string.one_friend);
		String manyFriends = getActivity().getResources().getString(
				R.string.many_friend);

		if (numberOfTags == 0)
		{
			text = addFD;
			if (!mainUser)
			{
				tagsText.setVisibility(View.GONE);
				withLabel.setVisibility(View.GONE);
				return;
			}
			tagsText.setVisibility(View.VISIBLE);
			withLabel.setVisibility(View.GONE);
		}
		else if (numberOfTags == 1)
		{
			text = oneFriend;
			tagsText.setVisibility(View.VISIBLE);
			withLabel.setVisibility(View.VISIBLE);
		}
		else
		{
			text = numberOfTags + manyFriends;
			tagsText.setVisibility(View.VISIBLE);
			withLabel.setVisibility(View.VISIBLE);
		}

		tagsText.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v)
			{
				// numberOfTags is captured when the listener is set, so the receiver calls this
				// method again on NewTags to refresh it; zero opens the tag editor, otherwise the
				// tag list.
				if (numberOfTags == 0)
				{

					EditTagFriendsFragment fragments = new EditTagFriendsFragment();
					fragments._bucketID = BucketID;
					main.replaceLayout(fragments, false);
				}
				else
				{

					ListOfUsersTagsFragment fragment = newInstanceTagsFragment(BucketID,
							mainUser, sentPsotion);
					main.replaceLayout(fragment);
				}
			}
		});

		tagsText.setText(text);
		// LinkMovementMethod makes link spans in the text respond to taps.
		tagsText.setMovementMethod(LinkMovementMethod.getInstance());

	}

	public void BucketNotDeleted(String message, boolean internetConnection)
	{
		// A null message means no server text: the flag chooses the connection message over the
		// generic one; in every case the loader is hidden afterwards.
		if (message == null)
		{
			if (internetConnection) CommonUtilities
					.showDialog(
							"Error connecting to the server, please check yout internet connection and try again.",
							getActivity().getSupportFragmentManager());
			else CommonUtilities.showDialog("Oops, something went wrong. Please try again.",
					getActivity().getSupportFragmentManager());
		}
		else CommonUtilities.showDialog(message, getActivity().getSupportFragmentManager());
		loadDeleting.HideDialog();
	}

	public void switchPrivacy()
	{
		// Flips both the stored response and the mirrored field; example: bucketPrivacy false
		// shows the lock icon and becomes true, which the edit dialog also receives.
		bucketDetails.Privacy = !bucketDetails.Privacy;
		if (!bucketPrivacy) privacyBucket.setVisibility(View.VISIBLE);
		else
			privacyBucket.setVisibility(View.GONE);
		bucketPrivacy = !bucketPrivacy;
		dialog.isPrivate = bucketPrivacy;
		changingPricacyLoader.HideDialog();

		// Tells other screens, by BucketID under temporaryPosition, that the privacy changed.
		startPrivacyBroadcast();
	}

	private void startPrivacyBroadcast()
	{
		Intent broadcastIntent = new Intent();
		broadcastIntent.setAction("ChangePrivacy").putExtra(
				"temporaryPosition", BucketID);
		if (getActivity() != null) getActivity().sendBroadcast(broadcastIntent);

	}

	private void handlePrivacyserverError(String message, boolean internetConnection)
	{
		if (message == null)
		{
			if (internetConnection) CommonUtilities
					.showDialog(
							"Error connecting to the server, please check yout internet connection and try again.",
							getActivity().getSupportFragmentManager());
			else CommonUtilities.showDialog("Oops, something went wrong. Please try again.",
					getActivity().getSupportFragmentManager());
		}
		else CommonUtilities.showDialog(message, getActivity().getSupportFragmentManager());

		// The bucket's privacy fields were left unchanged, and switchPrivacySwitch is called on
		// the dialog.
		editPrivacyDialog.switchPrivacySwitch();
	}


	private void handleRemoveMyselfserverError(String message)
	{
		// Connection failures also arrive here with null, so they get the generic message too.
		if (message == null) CommonUtilities.showDialog(
				"Oops, something went wrong. Please try again.",
				getActivity().getSupportFragmentManager());
		else CommonUtilities.showDialog(message, getActivity().getSupportFragmentManager());
		loadRemoving.HideDialog();
	}

	private void handleLikeUnlike()
	{
	// Only broadcasts; the screen already shows the new like state.
	startLikeBroadcast();

	}

	/**
	 * to get the information that was sent from another fragment
	 */
	private void lodInfoFromActivity()
	{
		BucketID = getArguments().getInt("fkBucketID", 0);
		sentPsotion = getArguments().getInt("fksentPsotion", 0);
	}

	/**
	 * @param 1- UserID to get his info
	 * @return RandomUserProfileFragment
	 */
	public static RandomUserProfileFragment newInstanceThree(int UserID, String Name)
	{
		RandomUserProfileFragment myFragment = new RandomUserProfileFragment();

		Bundle args = new Bundle();
		args.putInt("fkUSERID", UserID);
		args.putString("fkRandomUserName", Name);
		myFragment.setArguments(args);

		return myFragment;
	}

	/**
	 * @param 1-
	 *            BucketTitle, 2- URL for bucket profile pic, 3- _BucketID, 4-
	 *            postion of the bucket in the arraylist, 5- number of comment
	 *            to be sent
	 * @return CommentsFragment
	 */
	public static CommentsFragment newInstance(String bucketTitle, String profileURL,
			int _BucketID, int _sentPsotion, int _commentCount, int _bucketUserID)
	{
		CommentsFragment myFragment = new CommentsFragment();

		Bundle args = new Bundle();
		args.putString("BucketTitle", bucketTitle);
		args.putString("UserProfilePicUrl", profileURL);
		args.putInt("Comment_BucketID", _BucketID);
		args.putInt("temporaryPostion", _sentPsotion);
		args.putInt("knumberOfComment", _commentCount);
		args.putInt("kbucketUserID", _bucketUserID);
		// The comments screen always gets false as its sliding-menu toggle flag.
		args.putBoolean("fkSlidingMenuToggle", false);
		myFragment.setArguments(args);

		return myFragment;
	}

	/**
	 * @param 1- bucketID to be edited
	 * @return BucketNoteFragment
	 */
	public static BucketNoteFragment newInstanceAddnoteF(int _bucketID)
	{
		BucketNoteFragment myFragment = new BucketNoteFragment();

		Bundle args = new Bundle();
		args.putInt("ikBucketID", _bucketID);
		myFragment.setArguments(args);

		return myFragment;
	}

	/**
	 * @param 1- tag string
	 * @return HashTagsFragment
	 */
	public static HashTagsFragment newInstanceHashTagsFragment(String TagString)
	{
		HashTagsFragment myFragment = new HashTagsFragment();

		Bundle args = new Bundle();
		args.putString("fkHashTagString", TagString);
		myFragment.setArguments(args);

		return myFragment;
	}

	public void onStart()
	{
		// The filter is built only once, so repeated onStart calls register the receiver a single
		// time; it is unregistered only in onDestroy and keeps listening while the fragment is
		// stopped.
		if (intentFilter == null)
		{
			intentFilter = new IntentFilter();
			intentFilter.addAction("deleteComment");
			intentFilter.addAction("NewTags");
			intentFilter.addAction("removeMyself");
			intentFilter.addAction("LIKE_ACTION_FEED");
			getActivity().registerReceiver(mBroadcastReceiver, intentFilter);
		}
		super.onStart();
	}

	/**
	 * Each branch applies only to this bucket, matched by an id extra; the like branch also
	 * receives this fragment's own broadcasts.
	 */
	BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver()
	{

		@Override
		public void onReceive(Context context, Intent intent)
		{
			// A deleted comment elsewhere updates the stored count and the shown count; both are
			// checked for null since this can arrive before a load or after the view is gone.
			if (intent.getAction().equals("deleteComment")
					&& intent.getIntExtra("temporaryPosition", 0) == BucketID)
			{
				int numberOfComments = intent.getIntExtra("commentNumberKey", 0);
				if (bucketDetails != null)
				{
					bucketDetails.CommentsCount = numberOfComments;
				}
				if (commentsCount != null) commentsCount.setText(String
						.valueOf(numberOfComments));
			}
			else if (intent.getAction().equals("NewTags")
					&& intent.getIntExtra("kBucketId", 0) == BucketID)
			{
				int newTagsCountNumber = intent.getIntExtra("kNumberOfTags", 0);

				// Reads bucketDetails without a null check, so a NewTags broadcast for this id is
				// expected only after a load.
				bucketDetails.UsersCount = newTagsCountNumber;

				setClickableTextForTags(bucketDetails.UsersCount);
			}
			else if (intent.getAction().equals("removeMyself")
					&& intent.getIntExtra("fksentPsotion", 0) == BucketID)
			{
				// Only the stored tag count is lowered here; the tag text is not refreshed.
				bucketDetails.UsersCount--;

			}
			else if (intent.getAction().equals("LIKE_ACTION_FEED"))
			{
				int bucketID = intent.getIntExtra("kBucketId", 0);
				// Accepted before any load or when the id matches; setLike itself ignores the case
				// with no response yet.
				if (bucketDetails == null || bucketDetails.BucketID == bucketID)
				{

					int numberOfLikes = intent.getIntExtra("klikeNumber", 0);
					boolean isLiked = intent.getBooleanExtra("kIsLiked", false);
					setLike(numberOfLikes,isLiked);
				}
			}
		}
	};

	public void onDestroy()
	{
		// unregisterReceiver throws IllegalArgumentException when the receiver was never
		// registered, for example if onStart never ran; that case is only logged.
		try
		{
			getActivity().unregisterReceiver(mBroadcastReceiver);
		}
		catch (IllegalArgumentException e)
		{
			Log.e("Broadcast unregister", e.getMessage());
		}

		// Hides any loader still showing, since a pending reply is dropped once the view is gone
		// and would never hide it.
		if (changingPricacyLoader != null) changingPricacyLoader.HideDialog();
		if (loadDeleting != null) loadDeleting.HideDialog();
		if (loadRemoving != null) loadRemoving.HideDialog();
		if (loader != null) loader.HideDialog();

		super.onDestroy();
	}

	/**
	 * @param 1- title to show for the fragment, 2- bucketID, 3- total count,
	 *            4- boolean if required fragment is of likes
	 * @return LikesAddesFragment
	 */
	public static LikesAddesFragment newInstanceLikesAddesFragment(String actionText,
			int _bucketID, int _count, boolean isAlikePage)
	{
		// Title text, bucket id, count and the likes flag travel to the list screen in its
		// arguments.
		LikesAddesFragment myFragment = new LikesAddesFragment();

		Bundle args = new Bundle();
		args.putString("ikActionText", actionText);
		args.putInt("ikBucketID", _bucketID);
		args.putInt("ikCount", _count);
		args.putBoolean("ikBoolean", isAlikePage);

		myFragment.setArguments(args);

		return myFragment;
	}

	/**
	 * @param 1- bbucketID to check the tags for, 2- check if main user or not,
	 *            3- postion of the bucket in the arrayllist
	 * @return ListOfUsersTagsFragment
	 */
	public static ListOfUsersTagsFragment newInstanceTagsFragment(int _bucketID,
			boolean mainUser, int sentPsotion)
	{
		// The tag list gets the bucket id, position and whether the viewer owns the bucket.
		ListOfUsersTagsFragment myFragment = new ListOfUsersTagsFragment();

		Bundle args = new Bundle();
		args.putInt("ikBucketID", _bucketID);
		args.putInt("fksentPsotion", sentPsotion);
		args.putBoolean("ikBoolean", mainUser);
		myFragment.setArguments(args);

		return myFragment;
	}

	private void goToProfilefragment()
	{
		// Other users' profiles open by bucketUserID with an empty name; the owner goes to their
		// own profile screen with a back button.
		if (!mainUser)
		{
			RandomUserProfileFragment ft = RandomUserProfileFragment.newInstanceThree(
					bucketUserID, "");
			main.replaceLayout(ft);
		}
		else
		{
			MyProfileWithBackButtonFragment ft = new MyProfileWithBackButtonFragment();
			main.replaceLayout(ft);
		}

	}

}
