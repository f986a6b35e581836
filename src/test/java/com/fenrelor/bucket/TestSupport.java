package com.fenrelor.bucket;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fenrelor.bucket.managers.AccountManager;
import com.fenrelor.bucket.requestmodel.RegisterUserRequestObject;
import com.fenrelor.bucket.requestmodel.UserIDRequestObject;
import com.fenrelor.bucket.responsemodel.LoginResponseObject;
import com.fenrelor.bucket.utilities.CommonUtilities;
import com.fenrelor.bucket.utilities.Constants;

import java.util.List;

import org.robolectric.shadows.ShadowDialog;

import bucket.server.BucketServer;

/** Test helpers: the replacement server on loopback, waiting for a manager's answer, signing in. */
public class TestSupport {

	public interface Call {
		void run(Handler handler);
	}

	public static BucketServer startServer() throws Exception {
		BucketServer server = new BucketServer();
		// start(0) takes any free port. The URL it returns is put under
		// Constants.kServerUrlSetting for the app to read.
		System.setProperty(Constants.kServerUrlSetting, server.start(0));
		return server;
	}

	/** Lets the main looper run until the condition holds (bounded). */
	public static void idleUntil(java.util.concurrent.Callable<Boolean> condition) throws Exception {
		// Ten seconds of wall time, not looper time, because the answers come from the server and
		// manager threads.
		long end = System.currentTimeMillis() + 10000;
		while (!condition.call()) {
			if (System.currentTimeMillis() > end)
				throw new AssertionError("timed out");
			shadowOf(Looper.getMainLooper()).idle();
			// Gives those threads a moment before the looper is drained again.
			Thread.sleep(5);
		}
		// One more idle, so whatever the last step posted also runs before returning.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Waits (bounded) for the condition while the clock runs, so that screens lay out again as on a device. */
	public static void until(java.util.concurrent.Callable<Boolean> condition) throws Exception {
		idleUntil(() -> {
			// Each poll moves the looper clock on by 20 ms, so delayed posts such as layout and
			// animations come due. idleUntil alone only runs what is due now.
			idleFor(20);
			return condition.call();
		});
	}

	/** Runs a manager call and returns the message its thread posts to the handler. */
	public static Message call(Call call) throws Exception {
		// A one-element array, because the anonymous handler can't assign a local.
		final Message[] result = new Message[1];
		Handler handler = new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				// Copied, because the looper recycles msg once handleMessage returns.
				result[0] = Message.obtain(msg);
			}
		};
		call.run(handler);
		idleUntil(() -> result[0] != null);
		return result[0];
	}

	@SuppressWarnings("unchecked")
	public static <T> T body(Call call) throws Exception {
		Message msg = call(call);
		// A what of 0 is success; anything else fails the test and shows msg.obj.
		if (msg.what != 0)
			throw new AssertionError("call failed: " + msg.obj);
		assertNotNull(msg.obj);
		return (T) msg.obj;
	}

	/** Runs the main looper (and the menu's and dialogs' short animations) for the given time. */
	public static void idleFor(long millis) {
		shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(millis));
	}

	/** The signed-in user's main screen, started the way the login screen starts it. */
	public static MainActivity startMain() throws Exception {
		MainActivity main = org.robolectric.Robolectric.buildActivity(MainActivity.class).setup().get();
		// Half a second of clock, so posts delayed up to 500 ms after setup have run.
		idleFor(500);
		return main;
	}

	/** The fragment now shown in MainActivity's content container. */
	public static android.support.v4.app.Fragment shown(android.support.v4.app.FragmentActivity activity, int containerId) {
		return activity.getSupportFragmentManager().findFragmentById(containerId);
	}

	/** Registers a user through AccountManager and keeps the answer in the preferences, as the login screen does. */
	public static LoginResponseObject register(String displayName, String email, String password) throws Exception {
		final RegisterUserRequestObject request = new RegisterUserRequestObject();
		request.DisplayName = displayName;
		request.Email = email;
		request.Password = password;
		LoginResponseObject response = body(h -> AccountManager.sharedInstance().RegiterUser(request, h));
		signIn(response);
		return response;
	}

	/** Keeps a login answer in the preferences, as the login screen does. */
	public static void signIn(LoginResponseObject user) {
		CommonUtilities.SaveAuthenticationToPreferences(BucketApplicationContext.getBucketApplicationContext(), user.NewToken,
				user.ProfilePicture, user.DisplayName, user.UserID, user.FacebookToken);
	}

	public static UserIDRequestObject userID(int id) {
		UserIDRequestObject request = new UserIDRequestObject();
		request.UserID = id;
		return request;
	}

	/** The visible view whose text is exactly the given one. */
	public static View findText(View view, String text) {
		// A hidden view and everything under it never match.
		if (view.getVisibility() != View.VISIBLE)
			return null;
		if (view instanceof TextView && text.equals(((TextView) view).getText().toString()))
			return view;
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				View found = findText(((ViewGroup) view).getChildAt(i), text);
				if (found != null)
					return found;
			}
		return null;
	}

	/** The newest showing dialog that holds the view. */
	public static Dialog shownDialog(int viewId) {
		List<Dialog> dialogs = ShadowDialog.getShownDialogs();
		// Searches newest first and skips dialogs that were dismissed.
		for (int i = dialogs.size() - 1; i >= 0; i--)
			if (dialogs.get(i).isShowing() && dialogs.get(i).findViewById(viewId) != null)
				return dialogs.get(i);
		return null;
	}
}
