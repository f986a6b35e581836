/*
 * Shows the signed-in user's profile as an editable form, loads it from the server when the view
 * is created, and sends edits back. onCreateView wires the views and the two dialogs, then calls
 * getUSerInfo. The reply reaches an EditProfileHandler, which either fills the form through
 * handleLoadingInfo and loadLocalInfo or shows the error layout. Dialog callbacks record chosenDOB
 * and chosenGender, and saveInfo sends those in place of the loaded values. On a successful save,
 * startBrodacast announces the new name and the fragment pops itself off the back stack.
 */
package com.fenrelor.bucket.fragments;

import android.content.Intent;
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
import android.widget.RelativeLayout;

import com.fenrelor.bucket.MainActivity;
import com.fenrelor.bucket.R;
import com.fenrelor.bucket.managers.UserManager;
import com.fenrelor.bucket.requestmodel.UpdateProfileRequestObject;
import com.fenrelor.bucket.requestmodel.UserIDRequestObject;
import com.fenrelor.bucket.responsemodel.BaseResponseObject;
import com.fenrelor.bucket.responsemodel.GetUserProfileResponseObject;
import com.fenrelor.bucket.utilities.CommonUtilities;
import com.fenrelor.bucket.utilities.CustomEditText;
import com.fenrelor.bucket.utilities.CustomTextView;
import com.fenrelor.bucket.utilities.ProgressDialogManager;
import com.fenrelor.bucket.utilities.dialogs.ChangeGenderDialog;
import com.fenrelor.bucket.utilities.dialogs.DateOfBirthDialog;

import java.lang.ref.WeakReference;

public class EditProfileFragment extends Fragment {

	/**
	 * loadedDOB holds the date from the server; chosenDOB stays null until the date dialog's done
	 * callback fires, and saveInfo checks that null to decide which one to send.
	 */
	private String loadedDOB,chosenDOB;
	public enum genderTypeEnum {Male,Female,notSpecified};
	public String phoneNumber = null ;
	public String fullName = null ;
	/**
	 * Null means the gender dialog was never used, so saveInfo falls back to parsing loadedGender.
	 */
	public genderTypeEnum chosenGender = null;
	/**
	 * Server text shown as-is in genderText; saveInfo maps only "Male" and "Female" exactly, so
	 * any other value, null included, is sent as code 2.
	 */
	public String loadedGender ;

	private RelativeLayout backLayout;
	private CustomEditText fullNameText;
	private ImageView phoneNemberIcon ,fullNameIcon;
	private CustomTextView DOBtext,genderText;
	private DateOfBirthDialog DOBdialog;
	private ChangeGenderDialog gengerDialog;
	private CustomEditText phoneNumberText;
	private LinearLayout errorLayout, dateOfBirthLayout, genderLayout;
	private ImageView errorImage;
	private CustomTextView errorText;
	private FrameLayout loadLayout;
	private RelativeLayout doneEditing ;

	@Override 
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) 
	{
		View v =inflater.inflate(R.layout.edit_profile_fragment, container, false);

		backLayout = (RelativeLayout) v.findViewById(R.id.editProfile_BackLayout);
		backLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Hides the keyboard before popping so it does not stay open over the previous
				// screen.
				CommonUtilities.hideKeyboard(getActivity(), fullNameText);
				getActivity().getSupportFragmentManager().popBackStack();
			}
		});

		fullNameText = (CustomEditText) v.findViewById(R.id.customEditText_displayname);
		phoneNemberIcon = (ImageView) v.findViewById(R.id.username_phone);
		fullNameIcon = (ImageView) v.findViewById(R.id.displayname_icon);
		fullNameText.setOnFocusChangeListener( new View.OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					fullNameIcon.setImageResource(R.drawable.blue_user_bucket);
				} else {
					fullNameIcon.setImageResource(R.drawable.gray_user_bucket);	
				}
			}
		});

		DOBtext = (CustomTextView) v.findViewById(R.id.customEditText_dateOfBirth);
		DOBdialog = new DateOfBirthDialog();
		// The date string from the dialog is shown and stored unchanged; saveInfo sends it exactly
		// as received.
		DOBdialog.onDateChangeListener = new DateOfBirthDialog.OnDateChangeListener() {

			@Override
			public void onDoneClicked(String _DOB) {
				DOBtext.setText(_DOB);
				chosenDOB = _DOB ;
			}
		};

		phoneNumberText = (CustomEditText) v.findViewById(R.id.customEditText_phone);
		phoneNumberText.setOnFocusChangeListener( new View.OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					phoneNemberIcon.setImageResource(R.drawable.phone_blue_bucket);
				} else {
					phoneNemberIcon.setImageResource(R.drawable.phone_gray_bucket);	
				}
			}
		});
		genderText = (CustomTextView) v.findViewById(R.id.CustomTextView_genderty);

		errorLayout = (LinearLayout) v.findViewById(R.id.linearLayout_mainPageErrorPage);
		dateOfBirthLayout = (LinearLayout) v.findViewById(R.id.linearLayout_dateOfBirth);
		dateOfBirthLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				DOBdialog.show(getActivity().getSupportFragmentManager(), "");
			}
		});

		// Tapping the error layout hides it and retries the load, which shows the loading layout
		// again.
		errorLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				errorLayout.setVisibility(View.GONE);
				getUSerInfo();
			}
		});

		errorImage = (ImageView)v.findViewById(R.id.imageError);
		errorText = (CustomTextView)v.findViewById(R.id.errorTitle);

		loadLayout = (FrameLayout)v.findViewById(R.id.loadLayout);
		// Acts as the save button; handleLoadingInfo makes it visible after a successful load.
		doneEditing = (RelativeLayout) v.findViewById(R.id.editProfile_xbackLayout);
		doneEditing.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				saveInfo();
			}
		});

		gengerDialog = new ChangeGenderDialog();
		// Each choice sets both the label and the enum; notSpecified is shown as "-".
		gengerDialog.onGenderClickListener = new ChangeGenderDialog.OnGenderClickListener() {

			@Override
			public void onNullClicked() {
				genderText.setText("-");
				chosenGender = genderTypeEnum.notSpecified ;
			}

			@Override
			public void onMaleClicked() {
				genderText.setText(getActivity().getResources().getString(R.string.male));
				chosenGender = genderTypeEnum.Male ;
			}

			@Override
			public void onFemaleClicked() {
                genderText.setText(getActivity().getResources().getString(R.string.female));
				chosenGender = genderTypeEnum.Female ;
			}
		};
		genderLayout = (LinearLayout) v.findViewById(R.id.linearLayout_gender);
		genderLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				gengerDialog.show(getActivity().getSupportFragmentManager(), null);
			}
		});

		// The profile is fetched every time the view is created.
		getUSerInfo();

		return v;
	}

	/**
	 * Builds the request from what the form holds now; when offline nothing is sent and a toast is
	 * shown. Example: if the gender dialog was never opened and the server sent "Female", Gender
	 * is sent as 1.
	 */
	public void saveInfo() {

		if (CommonUtilities.isNetworkAvailable(getActivity())) {

			ProgressDialogManager.getInstance().show(getActivity());

			UpdateProfileRequestObject sentObject = new UpdateProfileRequestObject();

			// An empty field sends "" rather than null.
			if(fullNameText.getText().toString().length()>0){
				sentObject.FullName = fullNameText.getText().toString() ;
			}else{
				sentObject.FullName = "" ;
			}
			// Falls back to the server's date, which may itself be null if the server returned
			// none.
			if (chosenDOB != null) {
				sentObject.DOB = chosenDOB;
			} else {
				sentObject.DOB = loadedDOB ;
			}
			// Gender codes sent to the server: 0 = male, 1 = female, 2 = not specified
			if (chosenGender != null) {
				if (chosenGender ==  genderTypeEnum.Male) {
					sentObject.Gender = 0;
				} else if (chosenGender ==  genderTypeEnum.Female) {
					sentObject.Gender = 1 ;
				} else {
					sentObject.Gender = 2;
				}
			} else {
				if ("Male".equals(loadedGender)) {
					sentObject.Gender = 0 ;
				} else if ("Female".equals(loadedGender)){
					sentObject.Gender = 1;
				} else {
					sentObject.Gender = 2;
				}
			}
			if(phoneNumberText.getText().toString().length()>0){
				sentObject.Phonenumber = phoneNumberText.getText().toString() ;
			}else{
				sentObject.Phonenumber = "" ;
			}


			// DONE_EDITING makes the handler treat the reply as a save result and hide the
			// progress dialog shown above.
			EditProfileHandler handler = new EditProfileHandler(EditProfileFragment.this, EditProfileHandler.DONE_EDITING);

			UserManager.sharedInstance().UpdateUserInfo(sentObject, handler);
		} else {
			CommonUtilities.Toast(getActivity(), "Error connecting to the server, please check yout internet connection and try again.");
		}
	}

	/**
	 * Used for load failures; bringToFront puts the error layout over the still-visible loading
	 * layout.
	 */
	public void handleError(String errorTitle , int imageName) {

		this.errorImage.setImageResource(imageName);
		this.errorText.setText(errorTitle);
		errorLayout.bringToFront();

		errorLayout.setVisibility(View.VISIBLE);
	}

	private void getUSerInfo() {

		// The loading layout covers the form until loadLocalInfo hides it after a successful load.
		loadLayout.bringToFront();
		loadLayout.setVisibility(View.VISIBLE);


		EditProfileHandler handler = new EditProfileHandler(EditProfileFragment.this,EditProfileHandler.GET_INFO);

		UserIDRequestObject userIDobject = new UserIDRequestObject();
		userIDobject.UserID = CommonUtilities.GetCurrentUserID() ;
		UserManager.sharedInstance().GetUserInfo(userIDobject,handler);
	}

	/**
	 * Missing values appear as "-": the date as text, but name and phone only as hints, so those
	 * fields stay empty and saveInfo sends "" for them. A null gender leaves the label unchanged.
	 */
	public void loadLocalInfo() {
		if(loadedDOB !=null && !loadedDOB.isEmpty()){
			DOBtext.setText(loadedDOB);
		}else{
			DOBtext.setText("-");
		}
		if(phoneNumber != null && phoneNumber.length()>0){
			phoneNumberText.setText(phoneNumber);
		}else{
			phoneNumberText.setHint("-");
		}
		if(fullName != null && fullName.length()>0){
			fullNameText.setText(fullName);
		}else{
			fullNameText.setHint("-");
		}
		if (loadedGender != null) {
			genderText.setText(loadedGender);
		}
		loadLayout.setVisibility(View.GONE);
	}
	
	/**
	 * Reads the name from the field, not from the fullName member, which this local shadows; it
	 * sends action "ProfileEdited" with extra "UserName" and skips the send when the fragment is
	 * detached.
	 */
	public void startBrodacast(){
		String fullName ;
		if(fullNameText.getText().toString().length()>0){
			fullName = fullNameText.getText().toString() ;
		}else{
			fullName = "" ;
		}
		Intent broadcastIntent = new Intent();
		broadcastIntent.setAction("ProfileEdited").putExtra("UserName", fullName);
		if(getActivity() != null){
			getActivity().sendBroadcast(broadcastIntent);
		}
	}
	
	/**
	 * Called only on the GET_INFO success path; it stores the server values so saveInfo can fall
	 * back to them.
	 */
	private void handleLoadingInfo(GetUserProfileResponseObject object) {
		doneEditing.setVisibility(View.VISIBLE);

		fullName = object.FullName ;
		loadedGender = object.Gender ;
		phoneNumber = object.Phonenumber ;
		loadedDOB = object.DOB ;
		loadLocalInfo();
	}

	/**
	 * The slide-to-open gesture stays off while this fragment is resumed; onPause turns it back on
	 * before the superclass call.
	 */
	@Override
	public void onResume() {
		super.onResume();
		((MainActivity)getActivity()).StopSlideToOpen();
	}

	@Override
	public void onPause() {
		((MainActivity)getActivity()).DefaultSlideToOpen();
		super.onPause();
	}

	/**
	 * One handler is created per request, with its action fixed at construction. msg.what 0 means
	 * a response object is in msg.obj; any other value is treated as a connection failure.
	 */
	public static class EditProfileHandler extends Handler {

		/**
		 * A weak reference lets a pending request finish without keeping the fragment alive.
		 */
		private final WeakReference<EditProfileFragment> fragmentRef;
		private int action;

		public static final int DONE_EDITING = 1;
		public static final int GET_INFO = 2;

		public EditProfileHandler(EditProfileFragment _fragment , int _action) {
			fragmentRef = new WeakReference<EditProfileFragment>(_fragment);
			this.action = _action;
		}

		@Override
		public void handleMessage(Message msg) {

			EditProfileFragment activity = fragmentRef.get();
			// Replies that arrive after the fragment is gone or has lost its view are dropped.
			if (activity == null || activity.getView() == null) {
				return;
			}

			switch (action) {
			case DONE_EDITING:
				// The progress dialog is hidden before any branch, so it closes on failure too.
				ProgressDialogManager.getInstance().hide();

				if (msg.what == 0) {

					BaseResponseObject response = (BaseResponseObject)msg.obj ;

					// Status 200 broadcasts and then leaves the screen. Status 500 shows a fixed
					// message, and any other status shows the server's ErrorDescription.
					if (response.RequestStatus == 200) {
						activity.startBrodacast();
						activity.getActivity().getSupportFragmentManager().popBackStack();
					} else if (response.RequestStatus == 500) {
						CommonUtilities.showDialog("Oops, something went wrong. Please try again.", activity.getActivity().getSupportFragmentManager());
					} else {
						CommonUtilities.showDialog(response.ErrorDescription, activity.getActivity().getSupportFragmentManager());
					}

				} else {
					CommonUtilities.showDialog("Error connecting to the server, please check yout internet connection and try again.", activity.getActivity().getSupportFragmentManager());
				}
				break;

			case GET_INFO:
				if (msg.what == 0) {

					GetUserProfileResponseObject response = (GetUserProfileResponseObject) msg.obj;

					// On load failure the form stays covered and doneEditing is not made visible
					// by this path.
					if (response.RequestStatus == 200) {
						activity.handleLoadingInfo(response);
					} else if (response.RequestStatus == 500) {
						activity.handleError("Oops, something went wrong. Please try again.",R.drawable.sad_face_bucket);
					} else {
						activity.handleError(response.ErrorDescription,R.drawable.sad_face_bucket);
					}
				} else {
					activity.handleError("Error connecting to the server, please check yout internet connection and try again.",R.drawable.sad_face_bucket);
				}
				break;

			default:
				break;
			}
		}
	};

}
