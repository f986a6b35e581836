/*
 * Edits the user's display name. The field is prefilled from CommonUtilities.GetUserDispayName and
 * checked locally against an allowed character set. A valid name is sent through AccountManager
 * with a DisplayNameHandler, which receives the reply. requestIsAlive blocks a second send until
 * the handler clears it. The handler records each reply in lastMessage, lastAction and
 * requestDisplayName, and clears them only when the fragment's view exists, so a reply that
 * arrives with no view is replayed by onResume. On success the name is saved to preferences and
 * broadcast with the action DisplayNameChanged, then the screen leaves the back stack; that step
 * waits for onResume when the fragment is paused.
 */
package com.fenrelor.bucket.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenrelor.bucket.MainActivity;
import com.fenrelor.bucket.R;
import com.fenrelor.bucket.base.BaseFragment;
import com.fenrelor.bucket.managers.AccountManager;
import com.fenrelor.bucket.requestmodel.StringTestRequestObject;
import com.fenrelor.bucket.responsemodel.BaseResponseObject;
import com.fenrelor.bucket.utilities.CommonUtilities;
import com.fenrelor.bucket.utilities.CustomEditText;
import com.fenrelor.bucket.utilities.dialogs.CustomProgressDialog;

import java.lang.ref.WeakReference;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ChangeDisplayNameFragment extends BaseFragment {
	private CustomEditText displayNameField;
	private RelativeLayout backLayout;
	private ImageView displayNameIcon;
	private String displayName;
	/**
	 * Set true by changeDisplayName and false by the handler's UPDATE_DIPLAY_NAME branch; both the
	 * keyboard action and the done button skip sending while it is true.
	 */
	private Boolean requestIsAlive = false;
	/**
	 * Name tied to a reply held for replay; onResume replays only when both this and lastMessage
	 * are non-null.
	 */
	private String requestDisplayName;
	private RelativeLayout doneLayout;
	/**
	 * Set by DisplayNameChanged when a success arrives while paused, so the back stack pop runs in
	 * onResume instead.
	 */
	private boolean shouldPopBackstackAfterResume = false;
	/**
	 * True from onPause until the next onResume; DisplayNameChanged reads it to decide whether to
	 * pop now or later.
	 */
	private boolean isPaused = false;
	private CustomProgressDialog loadingDialog;

	@Override
	public void onDestroy() {
		// The dialog is created in onCreateView, so it is null if the view was never built.
		if (loadingDialog != null) {
			loadingDialog.HideDialog();
		}
		super.onDestroy();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		viewCreated();
		View v = inflater.inflate(R.layout.change_displayname_fragment,
				container, false);
		CommonUtilities.showKeyBoard(getActivity());
		loadingDialog = new CustomProgressDialog(getActivity().getResources()
				.getString(R.string.loading), getActivity());
		backLayout = (RelativeLayout) v
				.findViewById(R.id.UsersList_BackLayout);
		backLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				CommonUtilities
						.hideKeyboard(getActivity(), displayNameField);
				getActivity().getSupportFragmentManager().popBackStack();

			}
		});
		
		displayNameIcon = (ImageView) v.findViewById(R.id.imageView_passIcon);
		
		displayName = CommonUtilities.GetUserDispayName();

		displayNameField = (CustomEditText) v
				.findViewById(R.id.customEditText_oldPass);
		displayNameField.setText(displayName);
		// Puts the cursor after the prefilled name rather than at the start.
		displayNameField.setSelection(displayNameField.length());
		displayNameField.setOnEditorActionListener(new TextView.OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {

				// Same sequence as the done button: skip while a request is in flight, then
				// validate, then require a network before sending.
				if (!requestIsAlive) {

					if (checkBeforeSending(displayNameField.getText()
							.toString())) {

						if (CommonUtilities.isNetworkAvailable(getActivity())) {
							changeDisplayName();
						} else {
							CommonUtilities.Toast(
									getActivity(),
									"No internet connection");
						}

					}
				}

				// Returning true consumes every editor action, including ones ignored because a
				// request is running or the input failed validation.
				return true;
			}

		});
		doneLayout = (RelativeLayout) v
				.findViewById(R.id.URElativeLayout_done);
		doneLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (!requestIsAlive) {
					CommonUtilities.hideKeyboard(getActivity(),
							displayNameField);

					if (checkBeforeSending(displayNameField.getText()
							.toString())) {

						if (CommonUtilities.isNetworkAvailable(getActivity())) {
							changeDisplayName();
						} else {
							CommonUtilities.Toast(
									getActivity(),
									"No internet connection");
						}

					}

				}
			}
		});

		return v;

	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}
	
	
	/**
	 * Both callers run checkBeforeSending first, so the text is non-empty here and TestedText is
	 * set on these paths. The handler is given the same text so the success branch stores the name
	 * that was sent, not whatever the field holds by then.
	 */
	public void changeDisplayName() {
		requestIsAlive =true;
		loadingDialog.ShowDialog();
		StringTestRequestObject sentString = new StringTestRequestObject();
		if (displayNameField.getText().toString().length() >0){
			sentString.TestedText = displayNameField.getText().toString();
		}
		
			
			DisplayNameHandler handler = new DisplayNameHandler(this,DisplayNameHandler.UPDATE_DIPLAY_NAME,displayNameField.getText().toString());
		
			(AccountManager.sharedInstance()).UpdateDispayName(sentString, handler);
		
		
	}
	
	public void DisplayNameChanged(String newDisplayName,String toast){
		displayNameIcon.setImageResource(R.drawable.medium_gray_user_bucket);
		// The name is stored in preferences and also carried in the extra ktemporaryDisplayName
		// for receivers of the DisplayNameChanged broadcast.
		CommonUtilities.PreferencesChangeDisplayName(getActivity(), newDisplayName);
		CommonUtilities.Toast(getActivity(), toast);
		Intent broadcastIntent = new Intent().putExtra("ktemporaryDisplayName",  newDisplayName);
		broadcastIntent.setAction("DisplayNameChanged");
		if (getActivity() != null )
			getActivity().sendBroadcast(broadcastIntent);
		CommonUtilities
		.hideKeyboard(getActivity(), displayNameField);
		// Popping while paused is postponed; onResume performs it once
		// shouldPopBackstackAfterResume is set.
		if (isPaused){
			shouldPopBackstackAfterResume = true;
		}else{
			getActivity().getSupportFragmentManager().popBackStack();
		}
		
	}
	public void DisplayNameAlreadyExist(){
		// The red icon marks the name as rejected; only a later success in DisplayNameChanged sets
		// it back to gray.
		displayNameIcon.setImageResource(R.drawable.red_filled_user_bucket);
	}

	/**
	 * Rejects empty input and any character outside letters, digits, underscore and period, with a
	 * toast for each case. The pattern matches one disallowed character, so find() succeeds on the
	 * first one anywhere: john.doe_7 passes, while john doe fails at the space.
	 */
	private boolean checkBeforeSending(String newDisplayNAme) {
		boolean shouldSend;
		Pattern p = Pattern
				.compile("[^a-zA-Z0-9_.]");
		Matcher m = p.matcher(newDisplayNAme);
		if (newDisplayNAme.length() != 0) {

			if (m.find()) {
				shouldSend = false;
				CommonUtilities
						.Toast(getActivity(),
								"Display name can only use letters, numbers, underscores and periods.");
			} else {
				shouldSend = true;
			}
		} else {
			shouldSend = false;
			CommonUtilities.Toast(getActivity(),
					"Field shoult not be empty.");
		}

		return shouldSend;

	}

	@Override
	public void onResume() {
		super.onResume();
		isPaused = false;
		((MainActivity) getActivity()).StopSlideToOpen();
		// Replay a response that arrived while the view was gone
		if (lastMessage != null && requestDisplayName != null) {
			// The replay builds a fresh handler from the saved action and name; the message is
			// handled after onResume returns, so the view exists, the saved state is cleared and
			// the normal switch runs.
			DisplayNameHandler handler = new DisplayNameHandler(
					this, this.lastAction, requestDisplayName);
			handler.sendMessage(lastMessage);
		}
		// The handler clears isRequesting; while it is still set, the loading dialog is shown
		// again on return.
		if (isRequesting){
			loadingDialog.ShowDialog();
		}
		if (shouldPopBackstackAfterResume){
			shouldPopBackstackAfterResume = false;
			getActivity().getSupportFragmentManager().popBackStack();
		}
	}

	@Override
	public void onPause() {
		CommonUtilities
				.hideKeyboard(getActivity(), displayNameField);
		((MainActivity) getActivity()).DefaultSlideToOpen();
		isPaused = true;
		super.onPause();
	}

	/**
	 * Holds the fragment weakly so a pending reply does not keep it alive; each instance carries
	 * the action and the name that was requested.
	 */
	public static class DisplayNameHandler extends Handler {
		public final static int UPDATE_DIPLAY_NAME = 1;
		private final WeakReference<ChangeDisplayNameFragment> fragmantRef;
		private int action;
		private String changedDisplayName;

		public DisplayNameHandler(
				ChangeDisplayNameFragment _fragment, int _action, String _changedDisplayName) {
			fragmantRef = new WeakReference<ChangeDisplayNameFragment>(
					_fragment);
			this.action = _action;
			changedDisplayName = _changedDisplayName;
		}

		public void handleMessage(Message msg) {
			ChangeDisplayNameFragment activity = fragmantRef.get();
			
			// Keep the response so it can be replayed in onResume if the view is not there yet
			if (activity != null) {
				// A copy is kept because the Looper recycles the delivered message once
				// handleMessage returns.
				activity.lastMessage = Message.obtain(msg);
				activity.lastAction = this.action;
				activity.isRequesting = false;
				activity.requestDisplayName = this.changedDisplayName;
				
			
			}
			// With a view present the saved replay state is cleared and the reply handled; without
			// one it stays saved for onResume.
			if (activity != null) {
				if(activity.getView()!= null){
					activity.lastMessage = null;
					activity.requestDisplayName = null;
				switch (action) {

				case UPDATE_DIPLAY_NAME:
					activity.requestIsAlive = false;
					activity.loadingDialog.HideDialog();
						if (msg.what == 0) {

							BaseResponseObject response = (BaseResponseObject) msg.obj;
							// 200 means success, and 500 shows a generic message. Any other status
							// marks the name as rejected and shows the server's ErrorDescription.
							if (response.RequestStatus == 200) {
								activity.DisplayNameChanged(changedDisplayName, response.ExtraString);
							} else if (response.RequestStatus == 500) {

								CommonUtilities
										.showDialog("Oops, something went wrong. Please try again.",
												activity.getActivity()
														.getSupportFragmentManager());

							} else {
								activity.DisplayNameAlreadyExist();
								CommonUtilities.showDialog(response.ErrorDescription,
										activity.getActivity().getSupportFragmentManager());
							}

						} else {
								// A non-zero what carries no response object, so msg.obj is not
								// read and only the connection error dialog appears.
								CommonUtilities
										.showDialog("Error connecting to the server, please check yout internet connection and try again.",
												activity.getActivity()
														.getSupportFragmentManager());
						
					}

					break;

				}
				}
			}
		}
	}
}
