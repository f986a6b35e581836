// Stand-in for the Facebook Android SDK 3.x (com.facebook.RequestAsyncTask): runs a stand-in Request, callback on the main thread.
package com.facebook;

public class RequestAsyncTask {

	private final Request request;

	public RequestAsyncTask(Request request) {
		this.request = request;
	}

	public RequestAsyncTask execute() {
		request.executeAsync();
		return this;
	}
}
