/*
 * A screen where the user types feedback and sends it through AccountManager. Done sends only when
 * the text is non-empty, no request is in flight and a network is available. The requestIsAlive
 * flag and a loading dialog cover the request until feedbackNameHandler gets the reply. A 200
 * reply shows a toast with the server's text and closes the screen; other outcomes show a dialog.
 * onResume and onPause switch MainActivity's slide-to-open behaviour.
 */
package com.fenrelor.bucket.fragments;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.fenrelor.bucket.MainActivity;
import com.fenrelor.bucket.R;
import com.fenrelor.bucket.base.BaseFragment;
import com.fenrelor.bucket.managers.AccountManager;
import com.fenrelor.bucket.requestmodel.EmailSupportRequestObject;
import com.fenrelor.bucket.responsemodel.BaseResponseObject;
import com.fenrelor.bucket.utilities.CommonUtilities;
import com.fenrelor.bucket.utilities.CustomEditText;
import com.fenrelor.bucket.utilities.dialogs.CustomProgressDialog;

import java.lang.ref.WeakReference;

public class SendFeeBcakFragment extends BaseFragment{
	
	private RelativeLayout backLayout;
	private CustomEditText feedback;
	private RelativeLayout doneLayout;
	/**
	 * Set when a request is sent and cleared when its reply is handled, so repeated taps on Done
	 * cannot send duplicates.
	 */
	private Boolean requestIsAlive = false ;
	private CustomProgressDialog loadingDialog;
	
	@Override
	public View onCreateView(final LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		viewCreated();
		View v = inflater.inflate(R.layout.send_feedback_fragment, container, false);
		CommonUtilities.showKeyBoard(getActivity());
		// A new dialog is built for each view; onDestroy hides it.
		loadingDialog = new CustomProgressDialog(getActivity().getResources().getString(R.string.loading), getActivity());
		backLayout = (RelativeLayout) v.findViewById(R.id.UsersList_BackLayout);
		backLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				CommonUtilities.hideKeyboard(getActivity(), feedback);
				getActivity().getSupportFragmentManager().popBackStack();
			}
		});
		
		feedback = (CustomEditText) v.findViewById(R.id.customEditText_feedback); 
		doneLayout = (RelativeLayout) v.findViewById(R.id.URElativeLayout_done);
		doneLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Empty feedback or an in-flight request makes the tap do nothing.
				if(!requestIsAlive && feedback.getText().toString().length() > 0){
					CommonUtilities.hideKeyboard(getActivity(), feedback);
					if(CommonUtilities.isNetworkAvailable(getActivity())){
						sendFeedback();
					}else{
						CommonUtilities.Toast(getActivity(), "No internet connection");
					}
				}
				
			}
		});
		return v ;
	}
	
	@Override
    public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}
	@Override
	public void onDestroy() {
		if(loadingDialog != null){
			loadingDialog.HideDialog();
		}
		super.onDestroy();
	}

    /**
     * The flag and dialog are set before dispatch, so a reply can never arrive before them.
     */
    private void sendFeedback(){
		requestIsAlive = true;
		loadingDialog.ShowDialog();
    	feedbackNameHandler handler = new feedbackNameHandler(this, feedbackNameHandler.SEND_FEED_BACK);
    	EmailSupportRequestObject request = new EmailSupportRequestObject();
    	request.Message = feedback.getText().toString();
    	AccountManager.sharedInstance().sendfeedback(request, handler);
    }
    
    /**
     * Keeps a weak reference to the fragment and handles replies only while the fragment and its
     * view still exist.
     */
    public static class feedbackNameHandler extends Handler {
    	
    	public static final int SEND_FEED_BACK = 1;
    	private final WeakReference<SendFeeBcakFragment> fragmantRef; 
    	private int action;
    	  
    	public feedbackNameHandler(SendFeeBcakFragment _fragment, int _action) { 
    		fragmantRef = new WeakReference<SendFeeBcakFragment>(_fragment);
    		action = _action;
    	}
    	@Override
    	public void handleMessage(Message msg) {
    		final SendFeeBcakFragment activity = fragmantRef.get();
    		if ((activity != null) && (activity.getView() != null)) {
    	        switch (action) {	
    	        case(SEND_FEED_BACK):
    	        	// The flag and dialog are reset before the outcome is checked, so every
    	        	// handled reply, whether success or failure, enables Done again.
    	        	activity.requestIsAlive = false ;
    	        	activity.loadingDialog.HideDialog();
    	        	if(msg.what == 0){

						BaseResponseObject response = (BaseResponseObject) msg.obj;
    	    			if(response.RequestStatus == 200){
    	    				CommonUtilities.Toast(activity.getActivity(), response.ExtraString);
    	    				// On success, the server's ExtraString is shown and the screen is
    	    				// popped off the back stack.
    	    				activity.getActivity().getSupportFragmentManager().popBackStack();
    	    			}else if(response.RequestStatus == 500){
    	    				CommonUtilities.showDialog("Oops, something went wrong. Please try again.", activity.getActivity().getSupportFragmentManager());
    	    			}else{
    	    				CommonUtilities.showDialog(response.ErrorDescription, activity.getActivity().getSupportFragmentManager());
    	    			}
    	    		}else { // Error message
    	    			CommonUtilities.showDialog("Error connecting to the server, please check yout internet connection and try again.", activity.getActivity().getSupportFragmentManager());   	    		}
    				break;
    	 	}
    		}
    	}	
    }
    
    
    @Override
    public void onResume() {
    	super.onResume();
		((MainActivity) getActivity()).StopSlideToOpen();
    }
    
    /**
     * Hides the keyboard and restores the default slide-to-open that onResume stopped.
     */
    @Override
    public void onPause() {
     	CommonUtilities.hideKeyboard(getActivity(), feedback);

		((MainActivity) getActivity()).DefaultSlideToOpen();
    	super.onPause();
    }
}
