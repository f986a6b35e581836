/*
 * Static helpers shared across screens: the signed-in session kept in the default
 * SharedPreferences, server image URLs and uploads, error dialogs chosen from a response or a
 * failure, the soft keyboard, and number and size formatting. The getters pass no context, so they
 * read through the application context and need nothing from the caller.
 */
package com.fenrelor.bucket.utilities;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.support.v4.app.FragmentManager;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.fenrelor.bucket.BucketApplicationContext;
import com.fenrelor.bucket.responsemodel.BaseResponseObject;
import com.fenrelor.bucket.utilities.dialogs.InfoDialog;

import java.io.File;
import java.net.URLEncoder;

public class CommonUtilities {

	public static final String PREFERENCE_KEY_USER_ID = "PREFERENCE_KEY_USER_ID";
	public static final String PREFERENCE_KEY_USER_TOKEN = "PREFERENCE_KEY_USER_TOKEN";
	public static final String PREFERENCE_KEY_DISPLAY_NAME = "PREFERENCE_KEY_DISPLAY_NAME";
	public static final String PREFERENCE_KEY_PROFILE_PIC = "PREFERENCE_KEY_PROFILE_PIC";
	public static final String PREFERENCE_KEY_FACEBOOK_TOKEN = "PREFERENCE_KEY_FACEBOOK_TOKEN";
	public static final String PREFERENCE_KEY_NOTIFICATION = "PREFERENCE_KEY_NOTIFICATION";

	private static final String kGenericError = "Oops, something went wrong. Please try again.";
	private static final String kConnectionError = "Error connecting to the server, please check yout internet connection and try again.";
	private static final String kGetImage = "GetImage";
	private static final String kUploadImage = "UploadImage";

	/**
	 * A null context falls back to the application context; either way the same default
	 * preferences file is used.
	 */
	private static SharedPreferences getPreferences(Context context) {
		return PreferenceManager.getDefaultSharedPreferences(context == null ? BucketApplicationContext.getBucketApplicationContext() : context);
	}

	// preferences

	public static int GetCurrentUserID() {
		// Returns -1 when nothing is stored, and ResetAuthenticationToPreferences writes -1 too,
		// so -1 means no signed-in user.
		return getPreferences(null).getInt(PREFERENCE_KEY_USER_ID, -1);
	}

	public static String GetUserToken() {
		return getPreferences(null).getString(PREFERENCE_KEY_USER_TOKEN, "");
	}

	public static String GetUserDispayName() {
		return getPreferences(null).getString(PREFERENCE_KEY_DISPLAY_NAME, "");
	}

	public static String GetUserProfilePicURL() {
		return getPreferences(null).getString(PREFERENCE_KEY_PROFILE_PIC, "");
	}

	/**
	 * Null strings are stored as "", so the getters give "" rather than null. commit writes
	 * synchronously before returning.
	 */
	public static void SaveAuthenticationToPreferences(Context context, String token, String profilePic, String displayName, int userID, String facebookToken) {
		getPreferences(context).edit()
				.putString(PREFERENCE_KEY_USER_TOKEN, token == null ? "" : token)
				.putString(PREFERENCE_KEY_PROFILE_PIC, profilePic == null ? "" : profilePic)
				.putString(PREFERENCE_KEY_DISPLAY_NAME, displayName == null ? "" : displayName)
				.putInt(PREFERENCE_KEY_USER_ID, userID)
				.putString(PREFERENCE_KEY_FACEBOOK_TOKEN, facebookToken == null ? "" : facebookToken)
				.commit();
	}

	public static void ResetAuthenticationToPreferences(Context context) {
		// Overwrites every session key instead of removing it, leaving the same values the getters
		// return when nothing was ever stored.
		SaveAuthenticationToPreferences(context, "", "", "", -1, "");
	}

	public static void saveDisplayNametoPref(Context context, String displayName) {
		getPreferences(context).edit().putString(PREFERENCE_KEY_DISPLAY_NAME, displayName).commit();
	}

	public static void PreferencesChangeDisplayName(Context context, String displayName) {
		saveDisplayNametoPref(context, displayName);
	}

	public static void PreferencesChangeProfilePic(Context context, String imageName) {
		getPreferences(context).edit().putString(PREFERENCE_KEY_PROFILE_PIC, imageName).commit();
	}

	// 0 off, 1 on, 2 never set
	public static void saveNotificationToPref(int value, Context context) {
		getPreferences(context).edit().putInt(PREFERENCE_KEY_NOTIFICATION, value).commit();
	}

	public static int getNotificationSharedPref() {
		return getPreferences(null).getInt(PREFERENCE_KEY_NOTIFICATION, 2);
	}

	// images: type 0 profile picture, 1 cover, 2 bucket image

	public static String getUrlForImageName(String name, int type) {
		try {
			// For example, name "my pic.jpg" with type 2 gives
			// <server>/GetImage?Name=my+pic.jpg&Type=2, since URLEncoder turns spaces into '+'. A
			// null name is sent as empty, and an encoding failure yields "".
			return String.format("%s/%s?Name=%s&Type=%d", Constants.getServerUrl(true), kGetImage, URLEncoder.encode(name == null ? "" : name, "UTF-8"), type);
		} catch (Exception e) {
			return "";
		}
	}

	public static String getExactUrlForImageName(String name, int type, int width, int height) {
		// Appends the size as extra query parameters, for example ...&Type=0&Width=200&Height=200.
		return String.format("%s&Width=%d&Height=%d", getUrlForImageName(name, type), width, height);
	}

	public static void uploadPhoto(Uri uri, ImageUploader.OnImageUploadListener listener) {
		// The uploader gets the file at the Uri's path plus the stored user ID and token;
		// execute() starts it, and the listener is handed on with it.
		new ImageUploader(listener, String.format("%s/%s", Constants.getServerUrl(true), kUploadImage), new File(uri.getPath()),
				GetCurrentUserID(), 2, GetUserToken(), uri).execute();
	}

	// dialogs and messages

	public static void showDialog(String message, FragmentManager fragmentManager) {
		InfoDialog dialog = new InfoDialog();
		dialog.setMessage(message);
		dialog.show(fragmentManager, "");
	}

	public static void Toast(Context context, String message) {
		android.widget.Toast.makeText(context, message, android.widget.Toast.LENGTH_SHORT).show();
	}

	public static void showErrorMessageForResponse(Context context, FragmentManager fragmentManager, BaseResponseObject response) {
		// A status of 500 or a missing description shows the generic message; otherwise the
		// server's own ErrorDescription is shown as it is.
		if (response.RequestStatus == 500 || response.ErrorDescription == null || response.ErrorDescription.length() == 0)
			showDialog(kGenericError, fragmentManager);
		else
			showDialog(response.ErrorDescription, fragmentManager);
	}

	public static void handleClientServiceFailure(Context context, FragmentManager fragmentManager, Exception exception) {
		// The exception itself is not inspected. With a connected network the fault counts as
		// generic, and without one the connection message is shown.
		showDialog(isNetworkAvailable(context) ? kGenericError : kConnectionError, fragmentManager);
	}

	public static boolean isNetworkAvailable(Context context) {
		ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = manager.getActiveNetworkInfo();
		// getActiveNetworkInfo is null when no network is active, which counts as offline.
		return info != null && info.isConnected();
	}

	public static void hideKeyboard(Activity activity, View view) {
		InputMethodManager manager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
		// The window token comes from the view, so the view must be attached to a window for the
		// keyboard to close.
		manager.hideSoftInputFromWindow(view.getWindowToken(), 0);
	}

	public static void showKeyBoard(Activity activity) {
		InputMethodManager manager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
		// toggleSoftInput hides the keyboard if it is already showing, so call this only while it
		// is hidden.
		manager.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
	}

	// numbers and sizes

	public static int dpToPx(int dp, Context context) {
		// The result is truncated, not rounded: 4 dp at density 1.5 gives 6 px, and 5 dp at
		// density 2.625 gives 13 px (from 13.125).
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
	}

	public static int getScreenWidth(Context context) {
		DisplayMetrics metrics = context.getResources().getDisplayMetrics();
		return metrics.widthPixels;
	}

	public static String getNumberRepresentation(int number) {
		// Uses one decimal with the default locale's separator: 1500 gives "1.5K", 2,345,678 gives
		// "2.3M" and 999 stays "999". Rounding can carry past the boundary, so 999,950 gives
		// "1000.0K".
		if (number >= 1000000)
			return String.format("%.1fM", number / 1000000f);
		if (number >= 1000)
			return String.format("%.1fK", number / 1000f);
		return String.valueOf(number);
	}

	public static String getTimeStamp() {
		// Seconds since the Unix epoch, as a decimal string.
		return String.valueOf(System.currentTimeMillis() / 1000);
	}
}
