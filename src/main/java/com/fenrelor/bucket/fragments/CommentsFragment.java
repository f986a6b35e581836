/*
 * Shows the comment thread of one bucket and lets the user page through it, post comments, retry
 * failed posts and delete comments. onCreateView wires the views and fetches the first page
 * through getPageInfo and GetListOfComments. Each BucketManager request gets its own
 * CommentHandlerHandler, which carries an action code and a row position. Its handleMessage sends
 * the reply back to LoadComments, commentAdded, commentNotAdded, handleErro, commentDeleted or
 * loadRefreshList. lastID and fromDate form a paging cursor shared by every list request,
 * failedComment links the retry dialog to its row, and each confirmed add or delete updates
 * numberOfComment and broadcasts the new count.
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
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.fenrelor.bucket.MainActivity;
import com.fenrelor.bucket.R;
import com.fenrelor.bucket.managers.BucketManager;
import com.fenrelor.bucket.requestmodel.CommentABucketRequestObject;
import com.fenrelor.bucket.requestmodel.GetListOfCommentsRequestObject;
import com.fenrelor.bucket.requestmodel.RemoveCommentRequestObject;
import com.fenrelor.bucket.responsemodel.BaseResponseObject;
import com.fenrelor.bucket.responsemodel.GetListOfCommentsResponseItem;
import com.fenrelor.bucket.responsemodel.GetListOfCommentsResponseObject;
import com.fenrelor.bucket.responsemodel.IntegerResponseObject;
import com.fenrelor.bucket.utilities.CommentsListAdapter;
import com.fenrelor.bucket.utilities.CommentsListAdapter.OnErroButtonListener;
import com.fenrelor.bucket.utilities.CommentsListAdapter.OnUserClickedListener;
import com.fenrelor.bucket.utilities.CommonUtilities;
import com.fenrelor.bucket.utilities.CustomTextView;
import com.fenrelor.bucket.utilities.RoundedTransformationWithBorder;
import com.fenrelor.bucket.utilities.dialogs.CommentErrorDialog;
import com.fenrelor.bucket.utilities.dialogs.CommentErrorDialog.OnDeleteClickListener;
import com.fenrelor.bucket.utilities.dialogs.DoubleOptionsDialog;
import com.fenrelor.bucket.utilities.dialogs.DoubleOptionsDialog.OnOptionsClickedListener;
import com.squareup.picasso.Picasso;

import java.lang.ref.WeakReference;

public class CommentsFragment extends Fragment {

	private MainActivity main;
	private String BucketTitle;
	private String PicUrl;
	private String userDisplayName;
	private CommentErrorDialog dialog;
	/**
	 * Adapter index of the pending row created by the last online post; commentNotAdded reads it
	 * to mark that row failed.
	 */
	private int postedCommentPosition;
	/**
	 * Paging cursor sent with every list request; it starts at -1 and "", and each non-empty 200
	 * list response replaces it with the CommentID and Date of its last item.
	 */
	public int lastID = -1;
	public String fromDate = "";
	private String localImageComment;
	private int mainUserID;
	private LinearLayout loadMore;
	private ImageView reloadComment;
	private RoundedTransformationWithBorder roundedTransformation;
	public ProgressBar loadComment;
	public int profilePicSize;
	private RelativeLayout backLayout;
	private LinearLayout errorLayout;
	private ListView CommentsList;
	private ImageView userPic;
	private CustomTextView errorTitle;
	private ImageView errorImage;
	private EditText addComment;
	private RelativeLayout addCommentLayout;
	public int Comment_BucketID;
	public int numberOfComment;
	private CommentsListAdapter adapter;
	public int bucketUserID;
	/**
	 * Set by the row error button; failedComment also supplies the text for retryCommenting and is
	 * the row replaced by commentAdded(-1, id).
	 */
	private int failedCommentPosition;
	private GetListOfCommentsResponseItem failedComment;
	/**
	 * -1 means unknown, 0 means show load-more, 1 means hide it; the field outlives the view, so
	 * onCreateView can restore the header state.
	 */
	private int footerShouldBeVisible = -1;
	/**
	 * Limits the automatic first-page fetch to the first onCreateView; later views reuse the rows
	 * already held by the adapter.
	 */
	private boolean isVirgin = true;
	/**
	 * True until LoadComments first runs; it decides whether a failed list fetch shows the full
	 * error page or only the header reload icon.
	 */
	private boolean firstTime = true;
	private CustomTextView bucketTitle;
	private DoubleOptionsDialog commentDialog;
	/**
	 * Also acts as the flag that the receiver is already registered.
	 */
	private IntentFilter intentFilter;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The adapter is built here rather than in onCreateView, so loaded comments survive when
		// the view is destroyed and recreated while the fragment lives on.
		adapter = new CommentsListAdapter(getActivity());
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		View v = inflater.inflate(R.layout.comments_fragmant, container, false);
		CommonUtilities.showKeyBoard(getActivity());
		// main is used below for resources, pixel sizes and in onResume, so this code expects a
		// MainActivity host.
		if (getActivity() instanceof MainActivity)
			main = (MainActivity) getActivity();

		roundedTransformation = new RoundedTransformationWithBorder(321, 1, main.getResources().getColor(R.color.gray));
		// 40dp in pixels, used as the requested width and height of the bucket owner's picture.
		profilePicSize = CommonUtilities.dpToPx(40, main);

		userPic = (ImageView) v.findViewById(R.id.user_image);

		bucketTitle = (CustomTextView) v.findViewById(R.id.bucket_title);
		// Must run after userPic, bucketTitle, roundedTransformation and profilePicSize are set,
		// because it uses all of them; it also fills Comment_BucketID, numberOfComment and
		// bucketUserID from the arguments.
		lodInfoFromActivity();
		errorLayout = (LinearLayout) v.findViewById(R.id.linearLayout_mainPageErrorPage);
		// The current user's picture URL sized to 50dp; locally created rows use it as their
		// ProfilePic.
		localImageComment = CommonUtilities.getExactUrlForImageName(CommonUtilities.GetUserProfilePicURL(), 0,
				CommonUtilities.dpToPx(50, getActivity()), CommonUtilities.dpToPx(50, getActivity()));
		errorLayout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Tapping the full-page error retries the whole first-page load.
				getPageInfo();
			}
		});
		adapter.onUserClickedListener = new OnUserClickedListener() {

			@Override
			public void onUserCliked() {
				CommonUtilities.hideKeyboard(getActivity(), addComment);
			}
		};
		errorImage = (ImageView) v.findViewById(R.id.imageError);
		errorTitle = (CustomTextView) v.findViewById(R.id.errorTitle);
		userDisplayName = CommonUtilities.GetUserDispayName();
		mainUserID = CommonUtilities.GetCurrentUserID();
		dialog = new CommentErrorDialog();
		dialog.onDeleteClickListener = new OnDeleteClickListener() {

			@Override
			public void onTryAgainClicked() {
				// The failed row is set back to pending before the request is resent, so its error
				// button hides while the retry runs.
				failedComment.errorOnLoading = false;
				failedComment.requestIsAlive = true;
				adapter.notifyDataSetChanged();
				retryCommenting();
			}

			@Override
			public void onDeleteClicked() {
				// Removes the failed row locally only; no request is sent.
				GetListOfCommentsResponseItem deleted = adapter.getItem(failedCommentPosition);
				adapter.remove(deleted);
				adapter.notifyDataSetChanged();
			}
		};
		backLayout = (RelativeLayout) v.findViewById(R.id.commentsFragment_backlayout);
		backLayout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				CommonUtilities.hideKeyboard(getActivity(), addComment);
				// The keyboard is hidden before leaving so it does not stay open over the previous
				// screen.
				getActivity().getSupportFragmentManager().popBackStack();
			}
		});
		commentDialog = new DoubleOptionsDialog(getActivity().getResources().getString(R.string.delete_comment), getActivity()
				.getResources().getString(R.string.cancel));
		// The header sits at ListView position 0 above all comments and holds the load-more row,
		// the progress bar and the reload icon.
		View header = View.inflate(getActivity(), R.layout.comment_list_header, null);
		reloadComment = (ImageView) header.findViewById(R.id.refresh_comment);
		reloadComment.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The reload icon only appears after a later page fetch failed; the request is
				// repeated with the unchanged cursor.
				v.setVisibility(View.GONE);
				loadComment.setVisibility(View.VISIBLE);
				getMoreComments();
			}
		});
		loadMore = (LinearLayout) header.findViewById(R.id.LinearLayout_LoadMore);
		loadMore.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				getMoreComments();
			}
		});
		// Restores the load-more state of a previous view; -1 leaves the layout default.
		if (footerShouldBeVisible == 0) {
			loadMore.setVisibility(View.VISIBLE);
		} else if (footerShouldBeVisible == 1) {
			loadMore.setVisibility(View.GONE);
		}

		loadComment = (ProgressBar) header.findViewById(R.id.progressBar_loadcomment);
		addComment = (EditText) v.findViewById(R.id.commentsFragment_addcomentTextfield);

		InputFilter[] FilterArray = new InputFilter[1];
		// Typed comments are capped at 499 characters.
		FilterArray[0] = new InputFilter.LengthFilter(500 - 1);
		addComment.setFilters(FilterArray);
		CommentsList = (ListView) v.findViewById(R.id.commentsFragment_listView);
		adapter.onErroButtonListener = new OnErroButtonListener() {

			@Override
			public void onErroButtonClicked(int postion, String text) {
				// Overwrites the row's Title with the text the adapter passes, so retryCommenting
				// sends that text.
				failedCommentPosition = postion;
				failedComment = adapter.getItem(postion);
				failedComment.Title = text;
				dialog.show(getActivity().getSupportFragmentManager(), "");
			}
		};
		// The header is added before setAdapter, so ListView positions run one ahead of adapter
		// indexes.
		CommentsList.addHeaderView(header);
		CommentsList.setAdapter(adapter);
		CommentsList.setLongClickable(true);
		CommentsList.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int pos, long id) {
				// Long-pressing the header returns no item (the header was added without data), so
				// the null check below skips it.
				final GetListOfCommentsResponseItem deletedItem = (GetListOfCommentsResponseItem) CommentsList
						.getItemAtPosition(pos);
				final int postion = pos;
				// Only the bucket owner or the comment's author may delete, and rows whose request
				// is still pending are skipped.
				if (deletedItem != null && (bucketUserID == mainUserID || deletedItem.UserID == mainUserID)) {
					if (deletedItem.requestIsAlive == false) {
						commentDialog.show(getChildFragmentManager(), null);
						// The listener is set after show() but is only read when an option is
						// tapped.
						commentDialog.onOptionsClicked = new OnOptionsClickedListener() {

							@Override
							public void onOptionTwoClicked() {

							}

							@Override
							public void onOptionOneClicked() {
								// The row is removed before the request is sent; it is not
								// restored if the server rejects the delete.
								adapter.remove(deletedItem);
								adapter.notifyDataSetChanged();
								if (CommonUtilities.isNetworkAvailable(getActivity()))
									deleteComment(Comment_BucketID, deletedItem.CommentID, postion);
								else {
									// Offline, the row goes back at pos - 1, which converts the
									// ListView position to an adapter index: position 3 becomes
									// index 2.
									adapter.insert(deletedItem, postion - 1);
									adapter.notifyDataSetChanged();
									CommonUtilities.Toast(getActivity(), "No internet connection");
								}
							}
						};
					}
				}
				// Returning true consumes the long press so no ordinary click follows.
				return true;
			}
		});
		addComment.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// The send button shows only while the text holds non-whitespace; addCommentLayout
				// is assigned below, before any text can change.
				if (s.toString().trim().length() > 0)
					addCommentLayout.setVisibility(View.VISIBLE);
				else
					addCommentLayout.setVisibility(View.GONE);
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});
		addCommentLayout = (RelativeLayout) v.findViewById(R.id.commentsFragment_addcomment);
		// Sending stays disabled until the first GET_COMMENTS reply arrives; the handler enables
		// it whatever the outcome.
		addCommentLayout.setClickable(false);
		addCommentLayout.setEnabled(false);
		addCommentLayout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				postComment();
			}
		});
		if (isVirgin)
			getPageInfo();
		isVirgin = false;
		return v;
	}

	/**
	 * Hides load-more and the error page and shows the spinner; with no network it goes straight
	 * to the error page without a request.
	 */
	public void getPageInfo() {
		loadMore.setVisibility(View.INVISIBLE);
		loadComment.bringToFront();
		loadComment.setVisibility(View.VISIBLE);
		errorLayout.setVisibility(View.GONE);
		if (CommonUtilities.isNetworkAvailable(getActivity()))
			GetListOfComments();
		else
			handleError("No internet connection", R.drawable.internet_connection_erro);
	}

	/**
	 * Fills in and raises the full-page error; tapping it calls getPageInfo again.
	 */
	public void handleError(String title, int imageRecourse) {
		errorTitle.setText(title);
		errorImage.setImageResource(imageRecourse);
		errorLayout.bringToFront();
		errorLayout.setVisibility(View.VISIBLE);
	}

	/**
	 * On success commentDeleted lowers the count and broadcasts it; on failure only a dialog is
	 * shown.
	 */
	public void deleteComment(int bucket_id, int comment_id, int deletedPostion) {
		Handler handler = new CommentHandlerHandler(this, CommentHandlerHandler.DELETE_A_COMMENT,
				deletedPostion);
		RemoveCommentRequestObject object = new RemoveCommentRequestObject();
		object.BucketID = bucket_id;
		object.CommentID = comment_id;
		BucketManager.sharedInstance().deleteComment(object, handler);

	}

	/**
	 * Position -1 tells commentAdded to replace failedComment instead of updating a row by index.
	 */
	public void retryCommenting() {
		Handler handler = new CommentHandlerHandler(this,
				CommentHandlerHandler.RETRY_COMMENTING_A_BUCKET, -1);
		CommentABucketRequestObject TextObject = new CommentABucketRequestObject();
		TextObject.CommentText = failedComment.Title;
		TextObject.BucketID = Comment_BucketID;
		BucketManager.sharedInstance().CommentABucket(TextObject, handler);
	}

	/**
	 * Same request as the first load, made from the header; the cursor left by the previous page
	 * selects the next one.
	 */
	public void getMoreComments() {
		loadMore.setVisibility(View.INVISIBLE);
		loadComment.bringToFront();
		loadComment.setVisibility(View.VISIBLE);
		GetListOfComments();
	}

	public void GetListOfComments() {
		Handler handler = new CommentHandlerHandler(this,
				CommentHandlerHandler.GET_COMMENTS, -1);
		GetListOfCommentsRequestObject object = new GetListOfCommentsRequestObject();
		object.BucketID = Comment_BucketID;
		object.LastID = lastID;
		object.FromDate = fromDate;
		BucketManager.sharedInstance().GetCommentForBucket(object, handler);
	}

	/**
	 * Refreshes only when a "CommentBroadcast" names this bucket; a missing extra reads as 0.
	 */
	BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (action.equals("CommentBroadcast")) {
				int bucketID = intent.getIntExtra("CommentedBucketID", 0);
				if (bucketID == Comment_BucketID)
					refrechCommentList();
			}
		}

	};

	@Override
	public void onStart() {
		// onStart runs every time the fragment becomes visible, but the receiver is registered
		// only once per instance.
		if (intentFilter == null) {
			intentFilter = new IntentFilter();
			intentFilter.addAction("CommentBroadcast");
			getActivity().registerReceiver(mBroadcastReceiver, intentFilter);
		}
		super.onStart();
	}

	@Override
	public void onDestroy() {
		try {
			// unregisterReceiver throws IllegalArgumentException if the receiver was never
			// registered; that case is only logged.
			getActivity().unregisterReceiver(mBroadcastReceiver);
		} catch (IllegalArgumentException e) {
			Log.e("Broadcast unregister", e.getMessage());
		}
		super.onDestroy();
	}

	/**
	 * Uses the same cursor as paging, but its reply is routed to loadRefreshList through
	 * REFRESH_COMMENT.
	 */
	private void refrechCommentList() {
		Handler handler = new CommentHandlerHandler(this,
				CommentHandlerHandler.REFRESH_COMMENT, -1);
		GetListOfCommentsRequestObject object = new GetListOfCommentsRequestObject();
		object.BucketID = Comment_BucketID;
		object.LastID = lastID;
		object.FromDate = fromDate;
		BucketManager.sharedInstance().GetCommentForBucket(object, handler);
	}

	private void loadRefreshList(GetListOfCommentsResponseObject object) {
		// Each item goes to index 0, so a response [A, B, C] ends up as C, B, A above the existing
		// rows.
		for (int i = 0; i < object.ListOfComments.size(); i++) {
			adapter.insert(object.ListOfComments.get(i), 0);
		}
		adapter.notifyDataSetChanged();
		scrollMyListViewToBottom();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Called on every resume so the host's slide-to-open stays stopped while comments are
		// shown.
		this.main.StopSlideToOpen();
	}

	public void commentNotAdded() {
		// Uses postedCommentPosition rather than the handler's position, so it marks the row of
		// the most recent post.
		GetListOfCommentsResponseItem it = adapter.getItem(postedCommentPosition);
		it.requestIsAlive = false;
		it.errorOnLoading = true;
		adapter.notifyDataSetChanged();
		scrollMyListViewToBottom();
		CommonUtilities.Toast(getActivity(), "No internet connection");
	}

	public void handleErro() {
		// The retried comment returns to the failed state, so its error button shows again.
		failedComment.errorOnLoading = true;
		failedComment.requestIsAlive = false;
		adapter.notifyDataSetChanged();

	}

	public void startBrodacast() {
		Intent broadcastIntent = new Intent();
		// Sent after both adds and deletes, carrying the new count and the bucket id under
		// "temporaryPosition"; skipped when detached.
		broadcastIntent.setAction("deleteComment").putExtra("commentNumberKey", numberOfComment)
				.putExtra("temporaryPosition", Comment_BucketID);
		if (getActivity() != null)
			getActivity().sendBroadcast(broadcastIntent);
	}

	public void LoadComments(GetListOfCommentsResponseObject object) {
		if (!object.ListOfComments.isEmpty()) {
			for (int i = 0; i < object.ListOfComments.size(); i++) {
				// Each item is inserted at index 0, so [A, B, C] becomes C, B, A at the top, above
				// rows loaded earlier.
				adapter.insert(object.ListOfComments.get(i), 0);
			}
			adapter.notifyDataSetChanged();
			// A full page means more may exist: with NumberPerPage 10, 10 items show load-more and
			// 7 hide it; the choice is kept in footerShouldBeVisible.
			if (object.ListOfComments.size() >= object.NumberPerPage && object.ListOfComments.size() != 0) {
				loadMore.setVisibility(View.VISIBLE);
				footerShouldBeVisible = 0;
			} else {
				loadMore.setVisibility(View.GONE);
				footerShouldBeVisible = 1;
			}
		} else {
			loadMore.setVisibility(View.GONE);
		}
		firstTime = false;
	}

	public void commentDeleted() {
		numberOfComment--;
		startBrodacast();
	}

	private void postComment() {
		if (CommonUtilities.isNetworkAvailable(getActivity())) {
			// getCount() is read before the add, so it equals the new row's index: with 5 rows the
			// row lands at index 5.
			Handler commentBucketHandler = new CommentHandlerHandler(this, CommentHandlerHandler.COMMENT_A_BUCKET,
					adapter.getCount());
			CommentABucketRequestObject TextObject = new CommentABucketRequestObject();
			// Runs of newlines collapse to one and the ends are trimmed, so "hi\n\n\nthere " is
			// sent as "hi\nthere".
			TextObject.CommentText = addComment.getText().toString().replaceAll("\\n+", "\n").trim();
			TextObject.BucketID = Comment_BucketID;
			GetListOfCommentsResponseItem newComment = new GetListOfCommentsResponseItem();
			newComment.DisplayName = userDisplayName;
			newComment.Title = addComment.getText().toString().replaceAll("\\n+", "\n").trim();
			newComment.ProfilePic = localImageComment;
			newComment.UserID = mainUserID;
			newComment.requestIsAlive = true;
			newComment.DateString = "Just now";
			// The row shows at once as pending (requestIsAlive) until the handler confirms or
			// fails it.
			adapter.add(newComment);
			adapter.notifyDataSetChanged();
			addComment.setText("");
			scrollMyListViewToBottom();
			postedCommentPosition = adapter.getCount() - 1;
			BucketManager.sharedInstance().CommentABucket(TextObject, commentBucketHandler);
		} else {
			// Offline, the row is added already failed and no request is made; its error button
			// leads to the retry dialog.
			GetListOfCommentsResponseItem newComment = new GetListOfCommentsResponseItem();
			newComment.DisplayName = userDisplayName;
			newComment.Title = addComment.getText().toString().replaceAll("\\n+", "\n").trim();
			newComment.ProfilePic = localImageComment;
			newComment.DateString = "Just now";
			newComment.requestIsAlive = false;
			newComment.errorOnLoading = true;
			adapter.add(newComment);
			addComment.setText("");
			adapter.notifyDataSetChanged();
			scrollMyListViewToBottom();
		}
	}

	public void commentAdded(int position, int commentNewID) {
		// -1 comes from a retry: failedComment is removed and a confirmed copy with the server's
		// id is appended at the end.
		if (position == -1) {
			adapter.remove(failedComment);
			GetListOfCommentsResponseItem commentIsAdded = new GetListOfCommentsResponseItem();
			commentIsAdded.DisplayName = userDisplayName;
			commentIsAdded.Title = failedComment.Title;
			commentIsAdded.ProfilePic = localImageComment;
			commentIsAdded.UserID = mainUserID;
			commentIsAdded.requestIsAlive = false;
			commentIsAdded.DateString = "Just now";
			commentIsAdded.CommentID = commentNewID;
			adapter.add(commentIsAdded);
			addComment.setText("");
			scrollMyListViewToBottom();
		} else {
			// A direct post: the pending row at its recorded index gets the server id and is
			// marked done.
			GetListOfCommentsResponseItem it = adapter.getItem(position);
			it.CommentID = commentNewID;
			it.requestIsAlive = false;
		}
		adapter.notifyDataSetChanged();
		numberOfComment++;
		startBrodacast();
	}

	private void scrollMyListViewToBottom() {
		CommentsList.post(new Runnable() {
			@Override
			public void run() {
				// Posting waits until the list has laid out; because of the header, adapter count
				// N is the ListView position of the last row.
				CommentsList.setSelection(adapter.getCount());
			}
		});
	}

	private void lodInfoFromActivity() {
		// Missing integer arguments default to 0.
		BucketTitle = getArguments().getString("BucketTitle");
		PicUrl = getArguments().getString("UserProfilePicUrl");
		Comment_BucketID = getArguments().getInt("Comment_BucketID", 0);
		numberOfComment = getArguments().getInt("knumberOfComment", 0);
		bucketUserID = getArguments().getInt("kbucketUserID", 0);
		bucketTitle.setText(BucketTitle);
		// The owner's picture loads only for a non-empty URL; the placeholder shows while loading
		// and on error.
		if (PicUrl != null && PicUrl.length() > 0)
			Picasso
					.with(main)
					.load(CommonUtilities.getExactUrlForImageName(PicUrl, 0, profilePicSize, profilePicSize))
					.error(R.drawable.place_holder_bucket).placeholder(R.drawable.place_holder_bucket).fit()
					.transform(roundedTransformation).fit().into(userPic);
	}

	/**
	 * One instance per request; the action chosen at construction decides how the reply is read.
	 * what == 0 means msg.obj holds a response, any other value counts as a connection failure.
	 * The fragment is held weakly, so a pending request does not keep it alive.
	 */
	public static class CommentHandlerHandler extends Handler {
		public static final int COMMENT_A_BUCKET = 1;
		public static final int GET_COMMENTS = 2;
		public static final int RETRY_COMMENTING_A_BUCKET = 3;
		public static final int DELETE_A_COMMENT = 4;
		public static final int REFRESH_COMMENT = 5;
		private int action;
		private final WeakReference<CommentsFragment> fragmantRef;
		/**
		 * Adapter index of the pending row for COMMENT_A_BUCKET, otherwise -1.
		 */
		private int commentPosition;

		public CommentHandlerHandler(CommentsFragment _fragment, int _action, int position) {
			fragmantRef = new WeakReference<CommentsFragment>(_fragment);
			action = _action;
			commentPosition = position;
		}

		@Override
		public void handleMessage(Message msg) {
			CommentsFragment activity = fragmantRef.get();
			// Replies are dropped once the fragment is gone or its view destroyed, so no UI is
			// touched then.
			if (activity != null && activity.getView() != null) {
				switch (action) {
				case COMMENT_A_BUCKET:
					if (msg.what == 0) {
						IntegerResponseObject response = (IntegerResponseObject) msg.obj;
						if (response.RequestStatus == 200) {
							activity.commentAdded(commentPosition, response.IntValue);
						} else {
							activity.commentNotAdded();
						}
					} else {
						activity.commentNotAdded();
					}
					break;
				case GET_COMMENTS:
					// Sending is enabled whatever the first list reply was.
					activity.addCommentLayout.setClickable(true);
					activity.addCommentLayout.setEnabled(true);
					if (msg.what == 0) {
						activity.loadComment.setVisibility(View.GONE);
						GetListOfCommentsResponseObject response = (GetListOfCommentsResponseObject) msg.obj;
						if (response.RequestStatus == 200) {
							if (response.ListOfComments.size() > 0) {
								// The cursor moves to the last item before the rows are inserted.
								activity.lastID = response.ListOfComments.get(response.ListOfComments.size() - 1).CommentID;
								activity.fromDate = response.ListOfComments.get(response.ListOfComments.size() - 1).Date;
								activity.LoadComments(response);
							} else
								activity.loadMore.setVisibility(View.GONE);

						} else if (response.RequestStatus == 500) {
							// The first load failing shows the full error page; later page
							// failures only show the header reload icon.
							if (activity.firstTime) {
								activity.handleError("Oops, something went wrong. Please try again.",
										R.drawable.sad_face_bucket);
							} else {
								activity.loadComment.setVisibility(View.GONE);
								activity.reloadComment.setVisibility(View.VISIBLE);
							}
						} else {
							if (activity.firstTime) {
								activity.loadComment.setVisibility(View.GONE);
								// Other statuses show the server's ErrorDescription in a dialog.
								CommonUtilities.showDialog(response.ErrorDescription, activity.getActivity()
										.getSupportFragmentManager());
							} else {
								activity.loadComment.setVisibility(View.GONE);
								activity.reloadComment.setVisibility(View.VISIBLE);
							}
						}
					} else {
						if (activity.firstTime)
							activity.handleError(
									"Error connecting to the server, please check yout internet connection and try again.",
									R.drawable.sad_face_bucket);
						else {
							activity.loadComment.setVisibility(View.GONE);
							activity.reloadComment.setVisibility(View.VISIBLE);
						}
					}
					break;
				case RETRY_COMMENTING_A_BUCKET:
					if (msg.what == 0) {
						IntegerResponseObject response = (IntegerResponseObject) msg.obj;
						if (response.RequestStatus == 200) {
							// commentPosition is -1 here, so commentAdded takes the replace path.
							activity.commentAdded(commentPosition, response.IntValue);
						} else if (response.RequestStatus == 500) {
							CommonUtilities.showDialog("Oops, something went wrong. Please try again.", activity
									.getActivity().getSupportFragmentManager());
							activity.handleErro();
						} else {
							CommonUtilities.showDialog(response.ErrorDescription, activity.getActivity()
									.getSupportFragmentManager());
							activity.handleErro();
						}
					} else {
						CommonUtilities
								.showDialog(
										"Error connecting to the server, please check yout internet connection and try again.",
										activity.getActivity().getSupportFragmentManager());
						activity.handleErro();
					}
					break;
				case DELETE_A_COMMENT:
					if (msg.what == 0) {
						BaseResponseObject response = (BaseResponseObject) msg.obj;
						if (response.RequestStatus == 200) {
							activity.commentDeleted();
						} else if (response.RequestStatus == 500) {
							CommonUtilities.showDialog("Oops, something went wrong. Please try again.", activity
									.getActivity().getSupportFragmentManager());
						} else {
							CommonUtilities.showDialog(response.ErrorDescription, activity.getActivity()
									.getSupportFragmentManager());
						}
					} else {
						CommonUtilities
								.showDialog(
										"Error connecting to the server, please check yout internet connection and try again.",
										activity.getActivity().getSupportFragmentManager());
					}
					break;
				case REFRESH_COMMENT:
					// Beyond hiding the spinner, non-200 or failed refreshes change nothing.
					if (msg.what == 0) {
						activity.loadComment.setVisibility(View.GONE);
						GetListOfCommentsResponseObject response = (GetListOfCommentsResponseObject) msg.obj;
						if (response.RequestStatus == 200) {
							if (response.ListOfComments.size() > 0) {
								activity.lastID = response.ListOfComments.get(response.ListOfComments.size() - 1).CommentID;
								activity.fromDate = response.ListOfComments.get(response.ListOfComments.size() - 1).Date;
								activity.loadRefreshList(response);
							}
						}
					}
					break;
				default:
					break;
				}
			}
		}
	}
}
