/*
 * Runs a Facebook publish flow for an Activity. setupFacebookAccess reuses or opens the active
 * session, and fbCallback and the permission check then either tell the listener
 * connectedToFacebook or ask for publish permission. getFacebookFeedObject builds the parameter
 * Bundle for a feed post, and performPublish posts such a Bundle in a background task, reporting
 * success or error to the same listener. No outcome reaches anyone unless setCallback was called
 * first, because every listener call is skipped while the listener is null.
 */
package com.fenrelor.bucket.managers;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;

import com.facebook.FacebookRequestError;
import com.facebook.HttpMethod;
import com.facebook.Request;
import com.facebook.RequestAsyncTask;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.SessionState;

public class SocialManager{
	
	/**
	 * Of these methods, this class calls only connectedToFacebook, didShareOnFacebook and
	 * facebookShareError, and it ignores the boolean returned by connectedToFacebook.
	 */
	public interface SocialInterfaceListener{
		public boolean connectedToFacebook();
		public void didShareOnFacebook();
		public void facebookShareError();
		
		public void didShareOnTwitter();
		public void twitterShareError();
	}
	
	private static final String FACEBOOK_PUBLISH_PERMISSION = "publish_actions";
	private SocialInterfaceListener socialCallback;
	private Activity activity;
	
	/**
	 * Passed to openActiveSession, so the login result comes back here and is handed to
	 * onSessionStateChange.
	 */
	private Session.StatusCallback fbCallback = new Session.StatusCallback() {
        @Override
        public void call(Session session, SessionState state,Exception exception) {
            onSessionStateChange(session, state, exception);
        }
    };
    
    /**
     * Set only by setupFacebookAccess and never cleared, so session changes before that first call
     * are ignored.
     */
    private boolean facebookShareInitiated = false;
	public void setCallback(SocialInterfaceListener cb){
		this.socialCallback = cb;
	}
	
	public SocialManager(Activity act){
		this.activity = act;
	}
	
	/**
	 * Login UI is allowed (the true argument); a fresh session reports back through fbCallback
	 * instead of proceeding directly.
	 */
	public void setupFacebookAccess(){
		facebookShareInitiated = true;
		Session session = Session.getActiveSession();
		if(session != null && session.isOpened()){
			checkPublishPermissionAndProceed(session);
		}else{
			Session.openActiveSession(activity,true, fbCallback);
		}
	}
	
	/**
	 * When publish_actions is already held, the listener is told; otherwise a permission request
	 * is started, and any resulting open-state change that reaches fbCallback comes back here.
	 */
	private void checkPublishPermissionAndProceed(Session session){
		if(hasPublishPermission()){
			if (socialCallback != null){
				socialCallback.connectedToFacebook();
			}
		}else{
			session.requestNewPublishPermissions(
	                new Session.NewPermissionsRequest(activity, FACEBOOK_PUBLISH_PERMISSION));
		}
	}
	
	/**
	 * Closed or failed states and the exception are dropped, so a refused login produces no
	 * listener call.
	 */
	private void onSessionStateChange(Session session, SessionState state, Exception exception) {
        if (facebookShareInitiated && session != null) {
            if (state == SessionState.OPENED || state == SessionState.OPENED_TOKEN_UPDATED) {
            	checkPublishPermissionAndProceed(session);
            }
        }
    }
	
	/**
	 * Reads the global active session, not a parameter; with no session it answers false.
	 */
	private boolean hasPublishPermission() {
	    Session session = Session.getActiveSession();
	    return session != null && session.getPermissions().contains("publish_actions");
	}
	
	public void shareOnFacebook() {
    }

    /**
     * shared takes precedence over created: shared gives "Shared a Bucket", created alone "Kicked
     * a Bucket", neither "Added a Bucket". User "Ann" gives message "Ann's Bucket List"; an empty
     * or null user leaves it empty. description is msg as passed, even null.
     */
    public static Bundle getFacebookFeedObject(boolean created, boolean shared, String user, String msg ,String location, String imageUrl)
    {
    	String name = "";
    	if(shared)
		{
			name = name + "Shared ";
		}
		else if(created)
		{
			name = name + "Kicked ";
		}
    	else{
    		name = name + "Added ";
    	}
		
		name = name + "a Bucket";
		
		String caption = "";
		String description = "";
		String link = "";
		
		description = msg;
		
		String mess = "";
		
		if(user != null && user.length() > 0)
		{
			mess = user + "'s Bucket List";
		}
        
        if(location != null && location.length() > 0)
        {
        	caption = "@ " +location;
        }
        // The link is the same constant for every post, whatever the arguments.
        link = "www.google.com";
        
        Bundle params = new Bundle();
        params.putString("name", name);
        params.putString("caption", caption);
        params.putString("description", description);
        params.putString("message", mess);
        // The picture key is present only for a non-empty imageUrl.
        if(imageUrl != null && imageUrl.length() > 0)
        {
        	params.putString("picture", imageUrl);
        }
        
        params.putString("link", link);
        return params;
    }
    
    /**
     * With no session, or a closed one, nothing is sent and the listener hears nothing.
     */
    public void performPublish(Bundle params) {
        Session session = Session.getActiveSession();
        if (session != null && !session.isClosed()){
            Request.Callback fbRequestListener = new Request.Callback() {
                public void onCompleted(Response response) {
                    FacebookRequestError error = response.getError();
                    // A failed post is logged and reported as facebookShareError; otherwise
                    // didShareOnFacebook is called.
                    if (error != null) {
                    	Log.e("FFFFF",error.getErrorMessage());
                        if(socialCallback != null){
                    		socialCallback.facebookShareError();
                    	}
                    }else if(socialCallback != null){
                		socialCallback.didShareOnFacebook();
                	}
                }
            };
            
            Request request = new Request(session, "me/feed", params, HttpMethod.POST, fbRequestListener);
            
            RequestAsyncTask task = new RequestAsyncTask(request);
            task.execute();
        }
    }
}
