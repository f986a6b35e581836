/*
 * Shows the notes of one bucket in a list, and lets the user add a note through a text dialog or
 * delete one through a two-option dialog. The bucket id comes from the fragment arguments, and
 * getPageInfo asks BucketManager for the list. Each request gets a fresh bucketNotesHandler, and
 * that handler's action sends the reply to handleNotes, handleAddedNotes, handleDeletedNote or an
 * error display. The note picked for deletion is kept in fields that the click callback writes and
 * the delete confirm and reply read later. onCreateView must bind every view before the first
 * request, because the handler touches loader and lv.
 */
package com.fenrelor.bucket.fragments;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenrelor.bucket.MainActivity;
import com.fenrelor.bucket.R;
import com.fenrelor.bucket.managers.BucketManager;
import com.fenrelor.bucket.requestmodel.AddNotetRequestObject;
import com.fenrelor.bucket.requestmodel.GetListOfNotesRequestObject;
import com.fenrelor.bucket.requestmodel.RemoveNoteRequestObject;
import com.fenrelor.bucket.responsemodel.BaseResponseObject;
import com.fenrelor.bucket.responsemodel.GetListOfNotesResponseItem;
import com.fenrelor.bucket.responsemodel.GetListOfNotesResponseObject;
import com.fenrelor.bucket.utilities.BucketNoteAdapter;
import com.fenrelor.bucket.utilities.CommonUtilities;
import com.fenrelor.bucket.utilities.Constants;
import com.fenrelor.bucket.utilities.CustomTextView;
import com.fenrelor.bucket.utilities.HashTagsTextView;
import com.fenrelor.bucket.utilities.dialogs.CustomProgressDialog;
import com.fenrelor.bucket.utilities.dialogs.DoubleOptionsDialog;
import com.fenrelor.bucket.utilities.dialogs.EnterTextDialog;

import java.lang.ref.WeakReference;

public class BucketNoteFragment extends Fragment implements
		HashTagsTextView.OnTagClickListener {

	/**
	 * loading is shown while a note is added and loadingDelete while one is deleted; onDestroy
	 * hides both so neither dialog outlives the fragment.
	 */
	private CustomProgressDialog loading, loadingDelete;
	private EnterTextDialog addNotDialog;
	private DoubleOptionsDialog deleteNoteDialog;

	/**
	 * loadMainInfo reads this from the argument key "ikBucketID" and uses 0 when the key is
	 * absent; every list, add and delete request sends it.
	 */
	public int _BucketID;
	
	/**
	 * The action is fixed when the handler is built, so one instance serves exactly one request
	 * kind; addedNote is read only in the ADD_NOTE branch.
	 */
	public static class bucketNotesHandler extends Handler {

		public static final int GET_LIST_OF_NOTES = 1;
		public static final int ADD_NOTE = 2;
		public static final int DELETE_NOTE = 3;

		private int action;
		private String addedNote;

		public bucketNotesHandler(BucketNoteFragment _fragment, int _action,
				String _addedNote) {
			fragmantRef = new WeakReference<BucketNoteFragment>(_fragment);
			action = _action;
			addedNote = _addedNote;
		}

		/**
		 * The weak reference lets the fragment be collected while a request is pending;
		 * handleMessage then finds null and drops the reply.
		 */
		private final WeakReference<BucketNoteFragment> fragmantRef;

		@Override
		public void handleMessage(Message msg) {
			BucketNoteFragment activity = fragmantRef.get();
			// The view check also drops replies that arrive after the view is gone, when loader
			// and lv would no longer be on screen.
			if (activity == null || activity.getView() == null) {
				return;
			}
			// The loader is hidden and the list shown for every action and outcome before
			// branching, so a failed add or delete still leaves the list visible.
			activity.loader.setVisibility(View.GONE);
			activity.lv.setVisibility(View.VISIBLE);
			switch (action) {
			case GET_LIST_OF_NOTES:

				// A what of 0 is taken as a reply whose obj holds the response; any other value is
				// shown as a failure to reach the server.
				if (msg.what == 0) {
					GetListOfNotesResponseObject response = ((GetListOfNotesResponseObject) msg.obj);

					// A status of 200 fills the list and 500 shows the tappable error page; any
					// other status shows the server's ErrorDescription in a dialog and shows no
					// error page.
					if (response.RequestStatus == 200) {
						activity.handleNotes(response);

					} else if (response.RequestStatus == 500) {
						activity.handleError(
								"Oops, something went wrong. Please try again.",
								R.drawable.sad_face_bucket);
					} else {
						CommonUtilities.showDialog(
								response.ErrorDescription, activity
										.getActivity()
										.getSupportFragmentManager());
					}
				} else {
					activity.handleError(
							"Error connecting to the server, please check yout internet connection and try again.",
							R.drawable.sad_face_bucket);
				}
				break;

			case ADD_NOTE:
				if (msg.what == 0) {
					activity.loading.HideDialog();
					BaseResponseObject response = ((BaseResponseObject) msg.obj);

					if (response.RequestStatus == 200) {
						// The text captured when the request was built is appended straight away,
						// and handleAddedNotes then reloads the list from the server.
						activity.handleAddedNotes(addedNote);
						

					} else if (response.RequestStatus == 500) {
						CommonUtilities
								.showDialog(
										"Oops, something went wrong. Please try again.",
										activity.getActivity()
												.getSupportFragmentManager());
					} else {
						CommonUtilities.showDialog(
								response.ErrorDescription, activity
										.getActivity()
										.getSupportFragmentManager());
					}
				} else {
					activity.loading.HideDialog();
					CommonUtilities
							.showDialog(
									"Error connecting to the server, please check yout internet connection and try again.",
									activity.getActivity()
											.getSupportFragmentManager());
				}
				break;
			case DELETE_NOTE:
				if (msg.what == 0) {
					activity.loadingDelete.HideDialog();

					BaseResponseObject response = ((BaseResponseObject) msg.obj);

					if (response.RequestStatus == 200) {
						// The position used here is the one stored when the note was clicked, so
						// it must still refer to the same adapter row.
						activity.handleDeletedNote();

					} else if (response.RequestStatus == 500) {
						CommonUtilities
								.showDialog(
										"Oops, something went wrong. Please try again.",
										activity.getActivity()
												.getSupportFragmentManager());
					} else {
						CommonUtilities.showDialog(
								response.ErrorDescription, activity
										.getActivity()
										.getSupportFragmentManager());
					}
				} else {
					activity.loadingDelete.HideDialog();
					CommonUtilities
							.showDialog(
									"Error connecting to the server, please check yout internet connection and try again.",
									activity.getActivity()
											.getSupportFragmentManager());
				}
				break;
			}

		}
	}

	private BucketNoteAdapter adapter;
	public TextView ActionText;
	public RelativeLayout BackImage;
	private ListView lv;

	private View listFooterSpace;
	private View listViewheader;
	private ProgressBar loader;
	private CustomTextView errorText;
	private ImageView errorImage;
	private LinearLayout errorLayout,noNotesLayout;

	private FrameLayout addNoteButton;

	/**
	 * The adapter's click callback sets this and deletedNotPosition; the delete confirm sends the
	 * id, and handleDeletedNote removes the row at the position.
	 */
	private int deletedNotID;

	private int deletedNotPosition;
	public Constants.UserListType listType;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View v = inflater.inflate(R.layout.bucket_note_fragment, container,
				false);

		// This runs first so that _BucketID is set before any request object is built.
		loadMainInfo();

		adapter = new BucketNoteAdapter(getActivity());

		adapter.onNoteClikedListener = new BucketNoteAdapter.OnNoteClikedListener() {

			@Override
			public void onNoteCliked(int notID, int postion) {

				deletedNotID = notID;
				deletedNotPosition = postion;
				// The dialog only confirms the deletion; nothing is sent until option one is
				// chosen.
				deleteNoteDialog.show(getChildFragmentManager(), "");

			}
		};
		
		
		loadingDelete = new CustomProgressDialog(getActivity().getResources()
				.getString(R.string.deleting_note), getActivity());

		addNotDialog = new EnterTextDialog(getActivity().getResources()
				.getString(R.string.add_note_hint));

		addNoteButton = (FrameLayout) v.findViewById(R.id.Addnote_button);

		addNoteButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				addNotDialog.show(getChildFragmentManager(), "");
			}
		});

		
		

		deleteNoteDialog = new DoubleOptionsDialog(getActivity()
				.getResources().getString(R.string.delete_note),
				getActivity().getResources().getString(R.string.cancel));

		deleteNoteDialog.onOptionsClicked = new DoubleOptionsDialog.OnOptionsClickedListener() {

			// Option two carries the cancel label and does nothing here, so the stored id and
			// position stay as they were.
			@Override
			public void onOptionTwoClicked() {

			}

			@Override
			public void onOptionOneClicked() {

				// Unlike getPageInfo, this sends the delete without checking the network first; a
				// failure comes back through the handler's non-zero branch.
				loadingDelete.ShowDialog();

				RemoveNoteRequestObject item = new RemoveNoteRequestObject();

				item.BucketID = _BucketID;
				item.NoteID = deletedNotID;

				bucketNotesHandler handler = new bucketNotesHandler(
						BucketNoteFragment.this, bucketNotesHandler.DELETE_NOTE,
						null);

				BucketManager.sharedInstance().RemoveANote(item, handler);

			}
		};
		
		loading = new CustomProgressDialog(getActivity().getResources()
				.getString(R.string.adding_note), getActivity());

		addNotDialog.onChangeNameClickListener = new EnterTextDialog.OnChangeNewDiplayNameClickListener() {

			@Override
			public void onAddDisplayNameClicked(String noteText) {
				// The note text is passed to the handler as well as in the request, because the
				// reply carries only a status and the text is needed to show the new row.
				loading.ShowDialog();

				AddNotetRequestObject note = new AddNotetRequestObject();
				note.NoteText = noteText;
				note.BucketID = _BucketID;

				bucketNotesHandler handler = new bucketNotesHandler(
						BucketNoteFragment.this, bucketNotesHandler.ADD_NOTE,
						noteText);

				BucketManager.sharedInstance().AddANote(note, handler);
			}
		};

		// The footer is inflated from newsfeed_header and the header from discover_header; both
		// are only spacing or decoration views attached to the list.
		listFooterSpace = View.inflate(getActivity(),
				R.layout.newsfeed_header, null);
		noNotesLayout = (LinearLayout) v.findViewById(R.id.linearLayout_noNotes);
		listViewheader = View.inflate(getActivity(), R.layout.discover_header,
				null);
		lv = (ListView) v.findViewById(R.id.followings_followers_list_ID);
		lv.setVisibility(View.GONE);
		errorLayout = (LinearLayout) v
				.findViewById(R.id.linearLayout_mainPageErrorPage);
		errorImage = (ImageView) v.findViewById(R.id.imageError);
		errorText = (CustomTextView) v.findViewById(R.id.errorTitle);
		// Tapping the error page hides it and retries the whole list load.
		errorLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				errorLayout.setVisibility(View.GONE);
				getPageInfo();
			}
		});

		BackImage = (RelativeLayout) v
				.findViewById(R.id.UsersList_BackLayout);
		loader = (ProgressBar) v
				.findViewById(R.id.progressBar_loader_follow);
		BackImage.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				getActivity().getSupportFragmentManager().popBackStack();

			}

		});

		ActionText = (TextView) v
				.findViewById(R.id.UsersList_TextViewAction);

		// The header and footer are added before setAdapter, which older ListView versions
		// require.
		lv.addHeaderView(listViewheader);
		lv.addFooterView(listFooterSpace);

		
		lv.setAdapter(adapter);
		lv.setLongClickable(true);

		

		// The first load is started last, once loader, lv and the error views are all bound.
		getPageInfo();

		return v;
	}

	/**
	 * This is called on create, on an error-page tap and after each successful add; the loader is
	 * shown first and is hidden again by the handler or handleError.
	 */
	public void getPageInfo() {
		loader.setVisibility(View.VISIBLE);
		if (CommonUtilities.isNetworkAvailable(getActivity())) {

			GetListOfNotesRequestObject sentItem = new GetListOfNotesRequestObject();
			sentItem.BucketID = _BucketID;

			bucketNotesHandler handler = new bucketNotesHandler(
					BucketNoteFragment.this,
					bucketNotesHandler.GET_LIST_OF_NOTES, null);

			BucketManager.sharedInstance().GetListOfNotes(sentItem, handler);

		} else {
			// With no network, no request is made and the error page uses the connection image
			// instead of the sad face.
			handleError(
					"Error connecting to the server, please check yout internet connection and try again.",
					R.drawable.internet_connection_erro);
		}
	}

	public void handleError(String errorTitle, int imageName) {
		errorImage.setImageResource(imageName);
		errorText.setText(errorTitle);
		loader.setVisibility(View.GONE);
		// bringToFront makes the error layout draw above the list and loader that share its
		// parent.
		errorLayout.bringToFront();
		errorLayout.setVisibility(View.VISIBLE);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

	}

	@Override
	public void onResume() {
		// The host is cast to MainActivity, so this fragment only works inside that activity;
		// slide-to-open is stopped each time the fragment resumes.
		super.onResume();
		
		((MainActivity) getActivity()).StopSlideToOpen();

	}

	@Override
	public void onTagClicked(final String tag) {
	};

	/**
	 * For example, adding "buy milk" appends an item with only NoteText set and scrolls to it. The
	 * reload then clears the adapter and refills it from the server, so the local item lasts only
	 * until that reply.
	 */
	private void handleAddedNotes(String text) {

		
		noNotesLayout.setVisibility(View.GONE);

		GetListOfNotesResponseItem addedNote = new GetListOfNotesResponseItem();
		addedNote.NoteText = text;
		adapter.add(addedNote);

		scrollMyListViewToBottom();
		getPageInfo();

	}
	
	/**
	 * Clearing before adding keeps repeated reloads from duplicating rows; the add button becomes
	 * visible only after a successful load.
	 */
	private void handleNotes(GetListOfNotesResponseObject response) {

		addNoteButton.setVisibility(View.VISIBLE);
		adapter.clear();
		if(response.ListOfNotes.isEmpty()){
			noNotesLayout.setVisibility(View.VISIBLE);
		}else{
			noNotesLayout.setVisibility(View.GONE);
			for (int i = 0; i < response.ListOfNotes.size(); i++) {
				adapter.add(response.ListOfNotes.get(i));
			}
		}
	}

	
	/**
	 * The item is looked up by its stored adapter position rather than by id, then removed, and
	 * the list is refreshed without a reload.
	 */
	private void handleDeletedNote(){
		
		GetListOfNotesResponseItem deletedItem = adapter.getItem(deletedNotPosition);
		adapter.remove(deletedItem);
		adapter.notifyDataSetChanged();
	}

	public void loadMainInfo() {
		_BucketID = getArguments().getInt("ikBucketID", 0);
	}
	
	
	  private void scrollMyListViewToBottom() {
			// post defers the selection until the list has taken in the adapter change; with 5
			// items it calls setSelection(4).
			lv.post(new Runnable() {
					@Override
					public void run() {
					
						lv.setSelection(adapter.getCount() - 1);
			}
			});
		}
	  
		@Override
		public void onDestroy() {
			// The null checks cover an onDestroy that runs before onCreateView has created the
			// dialogs.
			if (loading != null) {
				loading.HideDialog();
			}
			if (loadingDelete != null) {
				loadingDelete.HideDialog();
			}
			super.onDestroy();
		}
	
}
