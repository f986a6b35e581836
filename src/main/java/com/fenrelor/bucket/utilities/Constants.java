/*
 * Holds the server-address lookup and the enums that other classes share.
 */
package com.fenrelor.bucket.utilities;

public class Constants {

	// the backend's address: a setting (system property "bucket.server.url") that points at this machine
	public static final String kServerUrlSetting = "bucket.server.url";
	private static final String kDefaultServerUrl = "http://localhost:8080/BucketService";

	public static String getServerUrl(boolean isSecure) {
		// Reads the system property on every call and falls back to the localhost default when it
		// is unset.
		return System.getProperty(kServerUrlSetting, kDefaultServerUrl);
	}

	public enum ActivityID {
		Map
	}

	public enum BucketType {
		/**
		 * getValue returns these ints; e.g. BT_DONE_NOIMAGE.getValue() is 2.
		 */
		BT_NOTDONE(0), BT_DONE_IMAGE(1), BT_DONE_NOIMAGE(2);

		private final int value;

		BucketType(int value) {
			this.value = value;
		}

		public int getValue() {
			return value;
		}
	}

	public enum UploadStatus {
		None, Success, Failure
	}

	public enum UserListType {
		Followers, Followings
	}
}
