/*
 * Changes the password from three fields (old, new and confirmation) and can also start a password
 * reset through a dialog. Text watchers keep flags for which fields are empty and whether new and
 * confirmation match. Focus listeners recolor the lock icons when the new field is left too short
 * or the confirmation differs. changePass reads those flags and, if every check passes,
 * changePassSendRequest sends the new and old passwords through AccountManager. Both that request
 * and the reset request answer through passwordUpdateHandler, which acts only while the fragment
 * and its view exist and branches on the action it was built with.
 */
package com.fenrelor.bucket.fragments;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.fenrelor.bucket.MainActivity;
import com.fenrelor.bucket.R;
import com.fenrelor.bucket.base.BaseFragment;
import com.fenrelor.bucket.managers.AccountManager;
import com.fenrelor.bucket.requestmodel.StringTestRequestObject;
import com.fenrelor.bucket.requestmodel.UpdatePasswordRequestObject;
import com.fenrelor.bucket.responsemodel.BaseResponseObject;
import com.fenrelor.bucket.utilities.CommonUtilities;
import com.fenrelor.bucket.utilities.CustomEditText;
import com.fenrelor.bucket.utilities.CustomTextView;
import com.fenrelor.bucket.utilities.ProgressDialogManager;
import com.fenrelor.bucket.utilities.dialogs.ChangePassDialog;
import com.fenrelor.bucket.utilities.dialogs.CustomProgressDialog;

import java.lang.ref.WeakReference;

public class ChangePasswordFragment extends BaseFragment {
	private CustomTextView forgotPass;
	private CustomProgressDialog loadingDialog;
	private CustomEditText oldPasswordText;
	private CustomEditText newPasswordText;
	private CustomEditText confPasswordText;
	private ImageView passIconOld;
	private ImageView passIconNew;
	private ImageView passIconConf;
	private RelativeLayout BackLayout;
	private RelativeLayout doneLayout;
	/**
	 * These three flags are kept by the afterTextChanged watchers and stay true until the matching
	 * field holds text.
	 */
	private boolean oldPassIsEmpty = true;
	private boolean newPassIsEmpty = true;
	private boolean confPassIsEmpty = true;
	/**
	 * Updated only when the new field loses focus: true below 6 characters. Starting true keeps
	 * the confirmation focus check quiet until the new field has been left once with a long enough
	 * value.
	 */
	private boolean passIsShort = true;
	/**
	 * Updated by both the new and the confirmation watchers, so editing either side compares them
	 * again: new secret1 and confirm secret1 give true, then typing 2 after new gives false.
	 */
	private boolean passMatch = false;
	/**
	 * Set when a password update is sent and cleared by the handler's UPDATE_PASSWORD branch; a
	 * second send is skipped while it is true.
	 */
	public boolean requestIsAlive = false;
	private ChangePassDialog enterDispDialog;
	/**
	 * Set by the handler when the server rejects the update with a status other than 200 or 500.
	 * Any edit of the old password clears it, and changePass refuses to send while it is set.
	 */
	private boolean wrongPass = false;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		viewCreated();
		View v = inflater.inflate(R.layout.change_password_fragment, container,
				false);
		CommonUtilities.showKeyBoard(getActivity());

		doneLayout = (RelativeLayout) v
				.findViewById(R.id.URElativeLayout_done);
		doneLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// All validation and sending for the done button goes through changePass.
				changePass();
				
			}
		});

		forgotPass = (CustomTextView) v.findViewById(R.id.forgetPass);
		forgotPass.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// enterDispDialog is assigned further down in this method, and this click can only
				// fire after onCreateView has finished.
				enterDispDialog.show(getActivity()
						.getSupportFragmentManager(), "");

			}
		});

		enterDispDialog = new ChangePassDialog();
		
		// The text entered in the dialog is sent as TestedText to ForgetPass. Progress for this
		// request uses the shared ProgressDialogManager rather than loadingDialog, and
		// requestIsAlive is not touched.
		enterDispDialog.onOkayCliked = new ChangePassDialog.OnOkayClikedListener() {
			
			@Override
			public void onOkayCliked(String displayNAme) {
				ProgressDialogManager.getInstance().show(getActivity());
				StringTestRequestObject text = new StringTestRequestObject();
				text.TestedText = displayNAme;
				passwordUpdateHandler handler = new passwordUpdateHandler(ChangePasswordFragment.this,passwordUpdateHandler.FORGOTPASS_PASSWORD);
				AccountManager.sharedInstance().ForgetPass(text, handler);
				
			}
		};

		loadingDialog = new CustomProgressDialog(getActivity().getResources()
				.getString(R.string.loading), getActivity());

		passIconOld = (ImageView) v.findViewById(R.id.imageView_passIcon);
		passIconNew = (ImageView) v.findViewById(R.id.imageView_passIcon_newPass);
		passIconConf = (ImageView) v.findViewById(R.id.imageView_passIcon_ConfirmPass);
		oldPasswordText = (CustomEditText) v
				.findViewById(R.id.customEditText_oldPass);
		newPasswordText = (CustomEditText) v
				.findViewById(R.id.customEditText_NewPAss);
		confPasswordText = (CustomEditText) v
				.findViewById(R.id.customEditText_ConfirmPAss);
		newPasswordText.setOnFocusChangeListener(
			    new View.OnFocusChangeListener() {
			        public void onFocusChange(View v, boolean hasFocus) {
			            if(!hasFocus)
			            {
			            	// When focus leaves the new field, fewer than 6 characters turns its
			            	// icon red, sets passIsShort and shows the length rule; otherwise the
			            	// icon turns gray and passIsShort is cleared.
			            	if (newPasswordText.getText().toString().length() < 6){
			            		passIconNew.setImageResource(R.drawable.red_lock);
			            		passIsShort = true;
			            		CommonUtilities
						                   .Toast(getActivity(),
						                           getActivity().getResources()
						                                   .getString(R.string.password_characters_number_condiditon));
			            	}else{
			            		passIconNew.setImageResource(R.drawable.gray_lock_bucket);
			            		passIsShort = false;
			            	}
			            }
			        }
			    });
		confPasswordText.setOnFocusChangeListener(
			    new View.OnFocusChangeListener() {
			        public void onFocusChange(View v, boolean hasFocus) {
			            // No match check runs while passIsShort is true, which covers a short new
			            // password and a new field that was never left.
			            if(!hasFocus && !passIsShort)
			            {
			            	if (!confPasswordText .getText().toString().equals(newPasswordText.getText().toString())){
			            		
			            		passIconConf.setImageResource(R.drawable.red_lock);
			            		 CommonUtilities.Toast(getActivity(),
			                             getActivity().getResources()
			                                     .getString(R.string.password_does_not_match));
			            		
			            	}else{
			            		passIconConf.setImageResource(R.drawable.gray_lock_bucket);
			            	}
			            }
			        }
			    });
		
		confPasswordText .addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// A match turns the confirmation icon gray, while a mismatch only clears passMatch
				// and leaves the icon unchanged.
				if(s.toString().equals(newPasswordText.getText().toString())){
					passIconConf.setImageResource(R.drawable.gray_lock_bucket);
					passMatch = true;
				}else{
					passMatch = false;
				}
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				if(s.toString().length() == 0){
					confPassIsEmpty = true;
				}else{
					confPassIsEmpty =false;
				}
				
			}
		});
		newPasswordText.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Reaching 6 characters turns the icon gray at once, but passIsShort changes only
				// on focus loss.
				if(s.toString().length() >= 6){
					passIconNew.setImageResource(R.drawable.gray_lock_bucket);
				}
				passMatch = s.toString().equals(confPasswordText.getText().toString());
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				if(s.toString().length() == 0){
					newPassIsEmpty = true;
				}else{
					newPassIsEmpty =false;
				}
				
			}
		});
		
		oldPasswordText.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// wrongPass ends false after every edit and the icon returns to gray, so a
				// rejected old password must be edited before changePass will send again.
				wrongPass = true;
				passIconOld.setImageResource(R.drawable.gray_lock_bucket);
				wrongPass = false;
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				if(s.toString().length() > 0){
					oldPassIsEmpty = false;
				}else{
					oldPassIsEmpty = true;
				}
				
				
			}
		});
		
		BackLayout = (RelativeLayout) v
				.findViewById(R.id.UsersList_BackLayout);
		BackLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				CommonUtilities
						.hideKeyboard(getActivity(), oldPasswordText);
				getActivity().getSupportFragmentManager().popBackStack();

			}
		});

		return v;

	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}
	
	
	public void changePassSendRequest() {
		// The network is checked before the in-flight guard, so the no connection toast appears
		// even while a request is running.
		if (CommonUtilities.isNetworkAvailable(getActivity())){
			if(!requestIsAlive){
				requestIsAlive = true;
				loadingDialog.ShowDialog();
				UpdatePasswordRequestObject sentObject = new UpdatePasswordRequestObject();
				sentObject.NewPass = newPasswordText.getText().toString();
				passwordUpdateHandler handler = new passwordUpdateHandler(this, passwordUpdateHandler.UPDATE_PASSWORD);
				// The new password goes in the request object, while the old password is passed as
				// a separate argument.
				AccountManager.sharedInstance().UpdateUserPassword(sentObject, oldPasswordText.getText().toString(), handler);
			}
		}else{
			CommonUtilities.Toast(getActivity(), "No internet connection");
		}
	}
	
	@Override
    public void onDestroy() {
        if (loadingDialog != null) {
            loadingDialog.HideDialog();
        }
        super.onDestroy();
    }

	/**
	 * Holds the fragment weakly; the action given at construction picks which branch handles the
	 * reply.
	 */
	public static class passwordUpdateHandler extends Handler {
		public final static int UPDATE_PASSWORD = 1;
		public final static int FORGOTPASS_PASSWORD = 2;
		private final WeakReference<ChangePasswordFragment> fragmantRef;
		private int action;
		
		public passwordUpdateHandler(
				ChangePasswordFragment _fragment,int _action) {
			fragmantRef = new WeakReference<ChangePasswordFragment>(
					_fragment);
			this.action = _action;
		}

		public void handleMessage(Message msg) {
			ChangePasswordFragment activity = fragmantRef.get();
			if (activity != null) {

				// Replies that arrive while the fragment is gone or has no view are dropped
				// without changing requestIsAlive or any dialog.
				if (activity.getView() != null) {
					switch (action) {

					case UPDATE_PASSWORD:
						activity.requestIsAlive = false;
						activity.loadingDialog.HideDialog();
						if (msg.what == 0) {
							
							BaseResponseObject response = (BaseResponseObject) msg.obj;
							// A 200 reply pops this screen. popBackStack is asynchronous, so the
							// fragment is still attached for the icon and toast that follow.
							if (response.RequestStatus == 200) {
								
								activity.getActivity()
								.getSupportFragmentManager().popBackStack();
								activity.passIconOld
						          .setImageResource(R.drawable.gray_lock_bucket);
								CommonUtilities.Toast(activity.getActivity(), "Password changed.");
								
							} else if (response.RequestStatus == 500) {
								// On failure the keyboard is shown again so the fields can be
								// corrected.
								CommonUtilities.showKeyBoard(activity.getActivity());
								CommonUtilities
								.showDialog("Oops, something went wrong. Please try again.",
										activity.getActivity()
												.getSupportFragmentManager());
								
							}else {
								// Any other status is treated as a wrong old password. wrongPass
								// blocks resending until that field is edited, and the server's
								// ErrorDescription is shown.
								CommonUtilities.showKeyBoard(activity.getActivity());
								activity.wrongPass = true;
								 activity.passIconOld
						          .setImageResource(R.drawable.red_lock);
								 CommonUtilities.showDialog(response.ErrorDescription,
									activity.getActivity().getSupportFragmentManager());
							}

							} else {
								CommonUtilities.showKeyBoard(activity.getActivity());
								CommonUtilities
								.showDialog("Error connecting to the server, please check yout internet connection and try again.",
										activity.getActivity().getSupportFragmentManager());

						}

						break;
					case FORGOTPASS_PASSWORD:
						// The reset reply is shown as a dialog: ExtraString on 200, a generic
						// message on 500, and ErrorDescription otherwise.
						if (msg.what == 0) {
							// ProgressDialogManager is hidden on both branches before the response
							// is read.
							ProgressDialogManager.getInstance().hide();
							BaseResponseObject response = (BaseResponseObject) msg.obj;
							if (response.RequestStatus == 200) {
								CommonUtilities.showDialog(response.ExtraString,activity.getActivity().getSupportFragmentManager());
							}else if (response.RequestStatus == 500) {
								CommonUtilities
								.showDialog("Oops, something went wrong. Please try again.",
										activity.getActivity()
												.getSupportFragmentManager());
								
							}else{
								CommonUtilities.showDialog(response.ErrorDescription,activity.getActivity().getSupportFragmentManager());
							}
						}else{
							ProgressDialogManager.getInstance().hide();
							CommonUtilities
							.showDialog("Error connecting to the server, please check yout internet connection and try again.",
									activity.getActivity().getSupportFragmentManager());
						}
					// The reset branch has no break and continues here, where default only breaks.
					default:
						break;
					}
				}

			}

		}

	}



	/**
	 * Runs four checks in order, stopping at the first failure with a toast: all three fields
	 * non-empty, new password at least 6 characters, passMatch, then wrongPass. For example, old
	 * abc with new and confirm both 12345 passes the empty check and stops at the length rule. New
	 * 123456 with confirm 123457 stops at the match rule and turns the confirmation icon red.
	 */
	public void changePass() {
		CommonUtilities
		.hideKeyboard(getActivity(), oldPasswordText);
		if(!oldPassIsEmpty && !newPassIsEmpty && !confPassIsEmpty){
			
			// Length is read from the field here rather than from passIsShort, which is only
			// refreshed when the new field loses focus.
			if(newPasswordText.getText().toString().length() >= 6){
				if(passMatch){
					if(!wrongPass){
						changePassSendRequest();
					}else{
						CommonUtilities.Toast(getActivity(), "Wrong Password");
					}
				}else{
					passIconConf.setImageResource(R.drawable.red_lock);
					CommonUtilities.Toast(getActivity(),
							getActivity().getResources()
							.getString(R.string.password_does_not_match));
				}
				
			}else{
				CommonUtilities
				.Toast(getActivity(),
						getActivity().getResources()
						.getString(R.string.password_characters_number_condiditon));
			}
			
		}else{
			CommonUtilities
			.Toast(getActivity(),
					getActivity().getResources()
					.getString(R.string.field_should_not_be_empty));
		}
	}

	@Override
	public void onResume() {
		// Paired with DefaultSlideToOpen in onPause, so the StopSlideToOpen state holds only while
		// this fragment is resumed.
		super.onResume();
		((MainActivity) getActivity()).StopSlideToOpen();
	}

	@Override
	public void onPause() {
		((MainActivity) getActivity()).DefaultSlideToOpen();
		CommonUtilities
				.hideKeyboard(getActivity(), oldPasswordText);
		super.onPause();
	}
	
}
