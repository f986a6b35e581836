// Stand-in for the Facebook Android SDK 3.x (com.facebook.Response): the answer of a stand-in Graph request.
package com.facebook;

public class Response {

	private final FacebookRequestError error;

	Response(FacebookRequestError error) {
		this.error = error;
	}

	public FacebookRequestError getError() {
		return error;
	}
}
