// Stand-in for the Facebook Android SDK 3.x (com.facebook.Request): Graph requests answered from the stand-in's state.
// "me" (GET) answers the stand-in user; a POST (e.g. "me/feed") is recorded in Session.getStandInPosts().
// Both need an open session; the callback comes on the main thread.
package com.facebook;

import android.os.Bundle;

import com.facebook.model.GraphUser;

public class Request {

	public interface Callback {
		void onCompleted(Response response);
	}

	public interface GraphUserCallback {
		void onCompleted(GraphUser user, Response response);
	}

	private final Session session;
	private final String graphPath;
	private final Bundle parameters;
	private final HttpMethod httpMethod;
	private final Callback callback;
	private GraphUserCallback userCallback;

	public Request(Session session, String graphPath, Bundle parameters, HttpMethod httpMethod, Callback callback) {
		this.session = session;
		this.graphPath = graphPath;
		this.parameters = parameters;
		this.httpMethod = httpMethod;
		this.callback = callback;
	}

	public static Request newMeRequest(Session session, GraphUserCallback callback) {
		Request request = new Request(session, "me", null, HttpMethod.GET, null);
		request.userCallback = callback;
		return request;
	}

	public void executeAsync() {
		GraphUser user = null;
		String error = null;
		if (session == null || !session.isOpened()) {
			error = "Session is not open";
		} else if (httpMethod == HttpMethod.POST) {
			Session.getStandInPosts().add(new Bundle(parameters));
		} else if ("me".equals(graphPath)) {
			user = Session.standInGraphUser();
			if (user == null) {
				error = Session.NOT_AVAILABLE;
			}
		} else {
			error = "Unknown path " + graphPath;
		}
		final GraphUser answer = user;
		final Response response = new Response(error == null ? null : new FacebookRequestError(error));
		Session.post(new Runnable() {
			public void run() {
				if (userCallback != null) {
					userCallback.onCompleted(answer, response);
				} else if (callback != null) {
					callback.onCompleted(response);
				}
			}
		});
	}
}
