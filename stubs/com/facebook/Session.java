// Stand-in for the Facebook Android SDK 3.x (com.facebook.Session): a sign-in session with no Facebook behind it.
// Nobody is signed in unless a test calls setStandInUser(..); opening then succeeds with that user's token,
// otherwise it fails with "Facebook is not available". Status callbacks reach the app on the main thread.
package com.facebook;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.facebook.model.GraphUser;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Session {

	public interface StatusCallback {
		void call(Session session, SessionState state, Exception exception);
	}

	public static class NewPermissionsRequest {
		final List<String> permissions;

		public NewPermissionsRequest(Activity activity, String... permissions) {
			this(activity, Arrays.asList(permissions));
		}

		public NewPermissionsRequest(Activity activity, List<String> permissions) {
			this.permissions = permissions;
		}
	}

	static final String NOT_AVAILABLE = "Facebook is not available";

	private static Map<String, String> standInUser;
	private static final List<Bundle> standInPosts = new ArrayList<Bundle>();
	private static Session activeSession;
	static final List<StatusCallback> lifecycleCallbacks = new ArrayList<StatusCallback>();

	private SessionState state = SessionState.CREATED;
	private final List<String> permissions = new ArrayList<String>();
	private String accessToken;
	private final List<StatusCallback> callbacks = new ArrayList<StatusCallback>();

	public Session(Context context) {
	}

	/** Test hook: the Facebook user signed in on this device (id null: nobody, and the stand-in's state is reset). */
	public static void setStandInUser(String id, String name, String email, String gender, String accessToken) {
		if (id == null) {
			standInUser = null;
			activeSession = null;
			lifecycleCallbacks.clear();
			standInPosts.clear();
			return;
		}
		standInUser = new HashMap<String, String>();
		standInUser.put("id", id);
		standInUser.put("name", name);
		standInUser.put("email", email);
		standInUser.put("gender", gender);
		standInUser.put("token", accessToken);
	}

	/** Test hook: the parameters of every feed post made through a stand-in Request, oldest first. */
	public static List<Bundle> getStandInPosts() {
		return standInPosts;
	}

	static GraphUser standInGraphUser() {
		if (standInUser == null) {
			return null;
		}
		final Map<String, String> user = new HashMap<String, String>(standInUser);
		return new GraphUser() {
			public String getId() {
				return user.get("id");
			}

			public String getName() {
				return user.get("name");
			}

			public Object getProperty(String propertyName) {
				return user.get(propertyName);
			}
		};
	}

	static void post(Runnable runnable) {
		new Handler(Looper.getMainLooper()).post(runnable);
	}

	public static Session getActiveSession() {
		return activeSession;
	}

	public static void setActiveSession(Session session) {
		activeSession = session;
	}

	public static Session openActiveSession(Activity activity, boolean allowLoginUI, StatusCallback callback) {
		return openActiveSession(activity, allowLoginUI, Collections.<String> emptyList(), callback);
	}

	public static Session openActiveSession(Context context, boolean allowLoginUI, List<String> permissions,
			StatusCallback callback) {
		Session session = new Session(context);
		setActiveSession(session);
		if (callback != null) {
			session.callbacks.add(callback);
		}
		if (standInUser != null) {
			session.permissions.addAll(permissions);
			session.accessToken = standInUser.get("token");
			session.change(SessionState.OPENED, null);
		} else {
			session.change(SessionState.CLOSED_LOGIN_FAILED, new FacebookException(NOT_AVAILABLE));
		}
		return session;
	}

	public SessionState getState() {
		return state;
	}

	public boolean isOpened() {
		return state.isOpened();
	}

	public boolean isClosed() {
		return state.isClosed();
	}

	public List<String> getPermissions() {
		return new ArrayList<String>(permissions);
	}

	public String getAccessToken() {
		return accessToken;
	}

	public void closeAndClearTokenInformation() {
		permissions.clear();
		accessToken = null;
		change(SessionState.CLOSED, null);
	}

	public void requestNewReadPermissions(NewPermissionsRequest request) {
		grant(request);
	}

	public void requestNewPublishPermissions(NewPermissionsRequest request) {
		grant(request);
	}

	private void grant(NewPermissionsRequest request) {
		if (isOpened() && standInUser != null) {
			permissions.addAll(request.permissions);
			change(SessionState.OPENED_TOKEN_UPDATED, null);
		} else {
			change(state, new FacebookException(NOT_AVAILABLE));
		}
	}

	/** The stand-in starts no login activity, so there is never a result of its own to take. */
	public boolean onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
		return false;
	}

	private void change(final SessionState newState, final Exception exception) {
		state = newState;
		final List<StatusCallback> targets = new ArrayList<StatusCallback>(callbacks);
		if (this == activeSession) {
			targets.addAll(lifecycleCallbacks);
		}
		post(new Runnable() {
			public void run() {
				for (StatusCallback callback : targets) {
					callback.call(Session.this, newState, exception);
				}
			}
		});
	}
}
