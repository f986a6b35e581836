// Stand-in for the Facebook Android SDK 3.x (com.facebook.widget.LoginButton): a Button whose click opens the active
// Session with the read permissions asked and then reports the stand-in user (UserInfoChangedCallback), or, when nobody
// is signed in (see Session.setStandInUser), reports a FacebookException to the OnErrorListener. Main thread callbacks.
package com.facebook.widget;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;

import com.facebook.FacebookException;
import com.facebook.Request;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.model.GraphUser;

import java.util.ArrayList;
import java.util.List;

public class LoginButton extends Button {

	public interface UserInfoChangedCallback {
		void onUserInfoFetched(GraphUser user);
	}

	public interface OnErrorListener {
		void onError(FacebookException error);
	}

	private List<String> readPermissions = new ArrayList<String>();
	private UserInfoChangedCallback userInfoChangedCallback;
	private OnErrorListener onErrorListener;

	public LoginButton(Context context) {
		this(context, null);
	}

	public LoginButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		// In this stub every click logs in again, even when a session is already open. The SDK's
		// LoginButton instead logs out when its session is open, after a confirmation by default.
		setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				logIn();
			}
		});
	}

	public void setReadPermissions(List<String> permissions) {
		readPermissions = permissions;
	}

	public void setUserInfoChangedCallback(UserInfoChangedCallback callback) {
		userInfoChangedCallback = callback;
	}

	public void setOnErrorListener(OnErrorListener listener) {
		onErrorListener = listener;
	}

	private void logIn() {
		Session session = Session.openActiveSession(getContext(), true, readPermissions, null);
		if (!session.isOpened()) {
			reportError(new FacebookException("Facebook is not available"));
			return;
		}
		Request.newMeRequest(session, new Request.GraphUserCallback() {
			@Override
			public void onCompleted(GraphUser user, Response response) {
				if (response.getError() != null) {
					reportError(new FacebookException(response.getError().getErrorMessage()));
				} else if (userInfoChangedCallback != null) {
					userInfoChangedCallback.onUserInfoFetched(user);
				}
			}
		}).executeAsync();
	}

	private void reportError(final FacebookException error) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (onErrorListener != null) {
					onErrorListener.onError(error);
				}
			}
		});
	}
}
