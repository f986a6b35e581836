// Stand-in for the Facebook Android SDK 3.x (com.facebook.widget.FacebookDialog): only the result callback types;
// the stand-in never opens a Facebook dialog, so no callback is ever made.
package com.facebook.widget;

import android.os.Bundle;

public class FacebookDialog {

	public interface Callback {
		void onError(PendingCall pendingCall, Exception error, Bundle data);

		void onComplete(PendingCall pendingCall, Bundle data);
	}

	public static class PendingCall {
	}
}
