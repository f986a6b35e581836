/*
 * Sends user-related requests (profile, followers and followings, notifications, blocking,
 * reporting, settings, picture names) to the server as POST calls, each on its own new background
 * thread. Every public method follows the same path: it builds the URL from
 * Constants.getServerUrl(true) plus an endpoint string, wraps the caller's request in an
 * HttpEntity with the headers from getRequestHeaders, and calls _manager.exchange. Each method
 * except saveNotificationFlag then hands the outcome to the caller's Handler as a Message. Callers
 * reach the methods through sharedInstance, the calls return at once, and results arrive on the
 * Handler's thread rather than on the calling thread.
 */
package com.fenrelor.bucket.managers;

import android.os.Handler;

import com.fenrelor.bucket.requestmodel.BaseRequestObject;
import com.fenrelor.bucket.requestmodel.GetBucketsForHashtagRequestObject;
import com.fenrelor.bucket.requestmodel.ImageNameRequestObject;
import com.fenrelor.bucket.requestmodel.UpdateProfileRequestObject;
import com.fenrelor.bucket.requestmodel.UserIDRequestObject;
import com.fenrelor.bucket.requestmodel.UserIDWithExtraRequestObject;
import com.fenrelor.bucket.requestmodel.UserSettingsRequestObject;
import com.fenrelor.bucket.requestmodel.UserUpdateRequestObject;
import com.fenrelor.bucket.responsemodel.BaseResponseObject;
import com.fenrelor.bucket.responsemodel.BoolResponseObject;
import com.fenrelor.bucket.responsemodel.CommunityUpdateResponseObject;
import com.fenrelor.bucket.responsemodel.GetListNotificationsResponseObject;
import com.fenrelor.bucket.responsemodel.GetListOfUsersResponseObject;
import com.fenrelor.bucket.responsemodel.GetSimpleBucketListResponseObject;
import com.fenrelor.bucket.responsemodel.GetUserProfileResponseObject;
import com.fenrelor.bucket.utilities.Constants;

import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;

public class UserManager extends BaseManager{
	
	/**
	 * Endpoint path segments appended after the server URL. The request goes to the string value,
	 * not the constant name, so kFollowUnfollow targets "FollowUnFollow" with a capital U, and
	 * editing a value changes which server route is hit.
	 */
	private static final String kGetUserProfile = "GetUserProfile";
	private static final String kGetFollowings = "GetFollowings";
	private static final String kGetFollowers = "GetFollowers";
	private static final String kGetUserUpdate = "GetUserUpdate";
	private static final String kUpdateUserProfilePicture = "UpdateUserProfilePicture";
	private static final String kGetBucketsForHashtag = "GetBucketsForHashtag";
	private static final String kUpdateUserCoverPicture = "UpdateUserCoverPicture";
	private static final String kUpdateUserProfile = "UpdateUserProfile";
	private static final String kGetUserUnseenNotifications = "GetUserUnseenNotifications";
	private static final String kGetOldNotificationsForUser = "GetOldNotificationsForUser";
	private static final String kBlockUnblockUser = "BlockUnblockUser";
	private static final String kGetBlockedUsers = "GetBlockedUsers";
	private static final String kFollowUnfollow = "FollowUnFollow";
	private static final String kReportUser = "ReportUser";
	private static final String kSaveUserSettings = "SaveUserSettings";
	
	/**
	 * Holds the one instance handed out by sharedInstance; it stays null until the first call.
	 */
	private static UserManager instance = null;
	
	/**
	 * Creates the instance on the first call and returns that same object on every later call.
	 */
	public static UserManager sharedInstance() {
		if(instance == null)
			instance = new UserManager();
		return instance;
	}
	
	/**
	 * Private so that sharedInstance is the only way to get an instance.
	 */
	private UserManager(){
	}
	
	/**
	 * Posts the request to FollowUnFollow and reports through handler: what 0 with the
	 * BoolResponseObject body on success, what 1 with the Exception on any failure. Every other
	 * Handler-based method except GetUserInfo uses this same 0/1 contract.
	 */
	public void FollowUnfollow(final UserIDRequestObject request, final Handler handler){
		Thread thread = new Thread() {
			public void run() {
				// With a server URL of S this yields S/FollowUnFollow; format inserts exactly one
				// slash, so a trailing slash on S would produce a double slash.
				String Url = String.format("%s/%s", Constants.getServerUrl(true), kFollowUnfollow);
				HttpHeaders requestHeaders = getRequestHeaders();
				HttpEntity<UserIDRequestObject> requestEntity = new HttpEntity<UserIDRequestObject>(request, requestHeaders);
				try {
					// Runs on the worker thread, so the blocking network call never holds up the
					// caller. The request is read when it is sent here, not when FollowUnfollow is
					// called, so changes the caller makes to it in between may be sent.
					ResponseEntity<BoolResponseObject > response = _manager.exchange(Url, HttpMethod.POST, requestEntity, BoolResponseObject.class);
					HttpStatus status = response.getStatusCode();
					// A non-OK status is turned into an exception so that it follows the same what
					// 1 path as network and parsing errors. The exception's message is the
					// status's toString.
					if (status != HttpStatus.OK) {
						throw new Exception(status.toString());
					}
					BoolResponseObject userResponse = response.getBody();
					// obtainMessage(0, body) sets what to 0 and obj to the body.
					// ResponseEntity.getBody can return null, so receivers should check obj before
					// casting it.
					handler.sendMessage(handler.obtainMessage(0, userResponse));
				} catch (Exception ex) {
					// Catches everything thrown inside the try, including the status exception
					// above, and sends the Exception itself as obj.
					handler.sendMessage(handler.obtainMessage(1, ex));
				}
			}
		};
		// Each call starts a fresh thread, so concurrent calls run in parallel and their messages
		// may reach the handler in any order.
		thread.start();
	}
	
	/**
	 * Fetches a profile from GetUserProfile with its own message contract: what 0 with the
	 * GetUserProfileResponseObject, what 1 with the status text as a String when the status is not
	 * OK, and what 9090 with the Exception when anything throws. A receiver written for the 0/1
	 * pattern of the other methods would not recognise 9090 and would find a String, not an
	 * Exception, under what 1.
	 */
	public void GetUserInfo(final UserIDRequestObject request, final Handler handler){
		Thread thread = new Thread() {
			public void run() {
				String Url = String.format("%s/%s", Constants.getServerUrl(true), kGetUserProfile);
				HttpHeaders requestHeaders = getRequestHeaders();
				HttpEntity<UserIDRequestObject> requestEntity = new HttpEntity<UserIDRequestObject>(request, requestHeaders);
				try {
					ResponseEntity<GetUserProfileResponseObject > response = _manager.exchange(Url, HttpMethod.POST, requestEntity, GetUserProfileResponseObject.class);
					HttpStatus status = response.getStatusCode();
					if (status == HttpStatus.OK) {
						GetUserProfileResponseObject userResponse = response.getBody();
						handler.sendMessage(handler.obtainMessage(0, userResponse));
					}
					else{
						// Only the status's string form is sent, so the receiver gets no response
						// body for a non-OK reply.
						String serverError = status.toString();
						handler.sendMessage(handler.obtainMessage(1, serverError));
					}
				} catch (Exception ex) {
					handler.sendMessage(handler.obtainMessage(9090, ex));
				}
			}
		};
		thread.start();
	}
	
	/**
	 * Posts a UserIDWithExtraRequestObject to GetFollowings and delivers a
	 * GetListOfUsersResponseObject under what 0. GetFollowers below differs only in its endpoint,
	 * so a change to one usually needs the same change to the other.
	 */
	public void GetFollowings(final UserIDWithExtraRequestObject request, final Handler handler){
		Thread thread = new Thread() {
			public void run() {
				String Url = String.format("%s/%s", Constants.getServerUrl(true), kGetFollowings);
				HttpHeaders requestHeaders = getRequestHeaders();
				HttpEntity<UserIDWithExtraRequestObject> requestEntity = new HttpEntity<UserIDWithExtraRequestObject>(request, requestHeaders);
				try {
					ResponseEntity<GetListOfUsersResponseObject > response = _manager.exchange(Url, HttpMethod.POST, requestEntity, GetListOfUsersResponseObject.class);
					HttpStatus status = response.getStatusCode();
					if (status != HttpStatus.OK) {
						throw new Exception(status.toString());
					}
					GetListOfUsersResponseObject userResponse = response.getBody();
					handler.sendMessage(handler.obtainMessage(0, userResponse));
				} catch (Exception ex) {
					handler.sendMessage(handler.obtainMessage(1, ex));
				}
			}
		};
		thread.start();
	}
	
	/**
	 * Same flow as GetFollowings, aimed at the GetFollowers endpoint.
	 */
	public void GetFollowers(final UserIDWithExtraRequestObject request, final Handler handler){
		Thread thread = new Thread() {
			public void run() {
				String Url = String.format("%s/%s", Constants.getServerUrl(true), kGetFollowers);
				HttpHeaders requestHeaders = getRequestHeaders();
				HttpEntity<UserIDWithExtraRequestObject> requestEntity = new HttpEntity<UserIDWithExtraRequestObject>(request, requestHeaders);
				try {
					ResponseEntity<GetListOfUsersResponseObject > response = _manager.exchange(Url, HttpMethod.POST, requestEntity, GetListOfUsersResponseObject.class);
					HttpStatus status = response.getStatusCode();
					if (status != HttpStatus.OK) {
						throw new Exception(status.toString());
					}
					GetListOfUsersResponseObject userResponse = response.getBody();
					handler.sendMessage(handler.obtainMessage(0, userResponse));
				} catch (Exception ex) {
					handler.sendMessage(handler.obtainMessage(1, ex));
				}
			}
		};
		thread.start();
	}
	
	/**
	 * Posts to GetUserUpdate and delivers a CommunityUpdateResponseObject under what 0, or the
	 * Exception under what 1.
	 */
	public void GetUserUpdate(final UserUpdateRequestObject request, final Handler handler){
		Thread thread = new Thread() {
			public void run() {
				String Url = String.format("%s/%s", Constants.getServerUrl(true), kGetUserUpdate);
				HttpHeaders requestHeaders = getRequestHeaders();
				HttpEntity<UserUpdateRequestObject> requestEntity = new HttpEntity<UserUpdateRequestObject>(request, requestHeaders);
				try {
					ResponseEntity<CommunityUpdateResponseObject > response = _manager.exchange(Url, HttpMethod.POST, requestEntity, CommunityUpdateResponseObject.class);
					HttpStatus status = response.getStatusCode();
					if (status != HttpStatus.OK) {
						throw new Exception(status.toString());
					}
					CommunityUpdateResponseObject userResponse = response.getBody();
					handler.sendMessage(handler.obtainMessage(0, userResponse));
				} catch (Exception ex) {
					handler.sendMessage(handler.obtainMessage(1, ex));
				}
			}
		};
		thread.start();
	}
	
	/**
	 * Sends an ImageNameRequestObject to UpdateUserProfilePicture; the reply is a plain
	 * BaseResponseObject. UpdateCoverPicName takes the same request type and differs only in its
	 * endpoint.
	 */
	public void UpdateProfilePicName(final ImageNameRequestObject request, final Handler handler){
		Thread thread = new Thread() {
			public void run() {
				String Url = String.format("%s/%s", Constants.getServerUrl(true), kUpdateUserProfilePicture);
				HttpHeaders requestHeaders = getRequestHeaders();
				HttpEntity<ImageNameRequestObject> requestEntity = new HttpEntity<ImageNameRequestObject>(request, requestHeaders);
				try {
					ResponseEntity<BaseResponseObject > response = _manager.exchange(Url, HttpMethod.POST, requestEntity, BaseResponseObject.class);
					HttpStatus status = response.getStatusCode();
					if (status != HttpStatus.OK) {
						throw new Exception(status.toString());
					}
					BaseResponseObject userResponse = response.getBody();
					handler.sendMessage(handler.obtainMessage(0, userResponse));
				} catch (Exception ex) {
					handler.sendMessage(handler.obtainMessage(1, ex));
				}
			}
		};
		thread.start();
	}
	
	/**
	 * Posts a hashtag request to GetBucketsForHashtag and delivers a
	 * GetSimpleBucketListResponseObject under what 0.
	 */
	public void GetBucketsForHashTags(final GetBucketsForHashtagRequestObject request, final Handler handler){
		Thread thread = new Thread() {
			public void run() {
				String Url = String.format("%s/%s", Constants.getServerUrl(true), kGetBucketsForHashtag);
				HttpHeaders requestHeaders = getRequestHeaders();
				HttpEntity<GetBucketsForHashtagRequestObject> requestEntity = new HttpEntity<GetBucketsForHashtagRequestObject>(request, requestHeaders);
				try {
					ResponseEntity<GetSimpleBucketListResponseObject > response = _manager.exchange(Url, HttpMethod.POST, requestEntity, GetSimpleBucketListResponseObject.class);
					HttpStatus status = response.getStatusCode();
					if (status != HttpStatus.OK) {
						throw new Exception(status.toString());
					}
					GetSimpleBucketListResponseObject userResponse = response.getBody();
					handler.sendMessage(handler.obtainMessage(0, userResponse));
				} catch (Exception ex) {
					handler.sendMessage(handler.obtainMessage(1, ex));
				}
			}
		};
		thread.start();
	}
	
	/**
	 * Same flow as UpdateProfilePicName, but the same request type goes to UpdateUserCoverPicture,
	 * so calling the wrong one of the two sends the image name to the other route.
	 */
	public void UpdateCoverPicName(final ImageNameRequestObject request, final Handler handler){
		Thread thread = new Thread() {
			public void run() {
				String Url = String.format("%s/%s", Constants.getServerUrl(true), kUpdateUserCoverPicture);
				HttpHeaders requestHeaders = getRequestHeaders();
				HttpEntity<ImageNameRequestObject> requestEntity = new HttpEntity<ImageNameRequestObject>(request, requestHeaders);
				try {
					ResponseEntity<BaseResponseObject > response = _manager.exchange(Url, HttpMethod.POST, requestEntity, BaseResponseObject.class);
					HttpStatus status = response.getStatusCode();
					if (status != HttpStatus.OK) {
						throw new Exception(status.toString());
					}
					BaseResponseObject userResponse = response.getBody();
					handler.sendMessage(handler.obtainMessage(0, userResponse));
				} catch (Exception ex) {
					handler.sendMessage(handler.obtainMessage(1, ex));
				}
			}
		};
		thread.start();
	}
	
	/**
	 * Posts profile changes to UpdateUserProfile and reports the BaseResponseObject body under
	 * what 0.
	 */
	public void UpdateUserInfo(final UpdateProfileRequestObject request, final Handler handler){
		Thread thread = new Thread() {
			public void run() {
				String Url = String.format("%s/%s", Constants.getServerUrl(true), kUpdateUserProfile);
				HttpHeaders requestHeaders = getRequestHeaders();
				HttpEntity<UpdateProfileRequestObject> requestEntity = new HttpEntity<UpdateProfileRequestObject>(request, requestHeaders);
				try {
					ResponseEntity<BaseResponseObject > response = _manager.exchange(Url, HttpMethod.POST, requestEntity, BaseResponseObject.class);
					HttpStatus status = response.getStatusCode();
					if (status != HttpStatus.OK) {
						throw new Exception(status.toString());
					}
					BaseResponseObject userResponse = response.getBody();
					handler.sendMessage(handler.obtainMessage(0, userResponse));
				} catch (Exception ex) {
					handler.sendMessage(handler.obtainMessage(1, ex));
				}
			}
		};
		thread.start();
	}
	
	/**
	 * Fetches unseen notifications from GetUserUnseenNotifications using only the base request
	 * fields. The body is parsed as GetListNotificationsResponseObject and held in a
	 * BaseResponseObject variable, which compiles only because it is a subtype. The object sent is
	 * still the full notifications object, so receivers can cast obj back to it.
	 */
	public void GEtUnseenNootifications(final BaseRequestObject request, final Handler handler){
		Thread thread = new Thread() {
			public void run() {
				String Url = String.format("%s/%s", Constants.getServerUrl(true), kGetUserUnseenNotifications);
				HttpHeaders requestHeaders = getRequestHeaders();
				HttpEntity<BaseRequestObject> requestEntity = new HttpEntity<BaseRequestObject>(request, requestHeaders);
				try {
					ResponseEntity<GetListNotificationsResponseObject> response = _manager.exchange(Url, HttpMethod.POST, requestEntity, GetListNotificationsResponseObject.class);
					HttpStatus status = response.getStatusCode();
					if (status != HttpStatus.OK) {
						throw new Exception(status.toString());
					}
					BaseResponseObject userResponse = response.getBody();
					handler.sendMessage(handler.obtainMessage(0, userResponse));
				} catch (Exception ex) {
					handler.sendMessage(handler.obtainMessage(1, ex));
				}
			}
		};
		thread.start();
	}
	
	/**
	 * Same flow as GEtUnseenNootifications but reads from GetOldNotificationsForUser; both deliver
	 * a GetListNotificationsResponseObject under what 0.
	 */
	public void GEtOldNootifications(final BaseRequestObject request, final Handler handler){
		Thread thread = new Thread() {
			public void run() {
				String Url = String.format("%s/%s", Constants.getServerUrl(true), kGetOldNotificationsForUser);
				HttpHeaders requestHeaders = getRequestHeaders();
				HttpEntity<BaseRequestObject> requestEntity = new HttpEntity<BaseRequestObject>(request, requestHeaders);
				try {
					ResponseEntity<GetListNotificationsResponseObject> response = _manager.exchange(Url, HttpMethod.POST, requestEntity, GetListNotificationsResponseObject.class);
					HttpStatus status = response.getStatusCode();
					if (status != HttpStatus.OK) {
						throw new Exception(status.toString());
					}
					BaseResponseObject userResponse = response.getBody();
					handler.sendMessage(handler.obtainMessage(0, userResponse));
				} catch (Exception ex) {
					handler.sendMessage(handler.obtainMessage(1, ex));
				}
			}
		};
		thread.start();
	}
	
	/**
	 * Posts a UserIDRequestObject to BlockUnblockUser and reports the BoolResponseObject under
	 * what 0, or the Exception under what 1.
	 */
	public void BlockUser(final UserIDRequestObject request, final Handler handler){
		Thread thread = new Thread() {
			public void run() {
				String Url = String.format("%s/%s", Constants.getServerUrl(true), kBlockUnblockUser);
				HttpHeaders requestHeaders = getRequestHeaders();
				HttpEntity<UserIDRequestObject> requestEntity = new HttpEntity<UserIDRequestObject>(request, requestHeaders);
				try {
					ResponseEntity<BoolResponseObject > response = _manager.exchange(Url, HttpMethod.POST, requestEntity, BoolResponseObject.class);
					HttpStatus status = response.getStatusCode();
					if (status != HttpStatus.OK) {
						throw new Exception(status.toString());
					}
					BoolResponseObject userResponse = response.getBody();
					handler.sendMessage(handler.obtainMessage(0, userResponse));
				} catch (Exception ex) {
					handler.sendMessage(handler.obtainMessage(1, ex));
				}
			}
		};
		thread.start();
	}
	
	/**
	 * Lists blocked users from GetBlockedUsers, taking only the base request, and delivers a
	 * GetListOfUsersResponseObject under what 0.
	 */
	public void GetBlockedUsers(final BaseRequestObject request, final Handler handler){
		Thread thread = new Thread() {
			public void run() {
				String Url = String.format("%s/%s", Constants.getServerUrl(true), kGetBlockedUsers);
				HttpHeaders requestHeaders = getRequestHeaders();
				HttpEntity<BaseRequestObject> requestEntity = new HttpEntity<BaseRequestObject>(request, requestHeaders);
				try {
					ResponseEntity<GetListOfUsersResponseObject > response = _manager.exchange(Url, HttpMethod.POST, requestEntity, GetListOfUsersResponseObject.class);
					HttpStatus status = response.getStatusCode();
					if (status != HttpStatus.OK) {
						throw new Exception(status.toString());
					}
					GetListOfUsersResponseObject userResponse = response.getBody();
					handler.sendMessage(handler.obtainMessage(0, userResponse));
				} catch (Exception ex) {
					handler.sendMessage(handler.obtainMessage(1, ex));
				}
			}
		};
		thread.start();
	}
	
	/**
	 * Posts the given user to ReportUser; the reply is a BaseResponseObject under what 0.
	 */
	public void ReportUser(final UserIDRequestObject request, final Handler handler){
		Thread thread = new Thread() {
			public void run() {
				String Url = String.format("%s/%s", Constants.getServerUrl(true), kReportUser);
				HttpHeaders requestHeaders = getRequestHeaders();
				HttpEntity<UserIDRequestObject> requestEntity = new HttpEntity<UserIDRequestObject>(request, requestHeaders);
				try {
					ResponseEntity<BaseResponseObject > response = _manager.exchange(Url, HttpMethod.POST, requestEntity, BaseResponseObject.class);
					HttpStatus status = response.getStatusCode();
					if (status != HttpStatus.OK) {
						throw new Exception(status.toString());
					}
					BaseResponseObject userResponse = response.getBody();
					handler.sendMessage(handler.obtainMessage(0, userResponse));
				} catch (Exception ex) {
					handler.sendMessage(handler.obtainMessage(1, ex));
				}
			}
		};
		thread.start();
	}
	
	/**
	 * Posts user settings to SaveUserSettings and takes no Handler. The response body is never
	 * read, and a non-OK status or any exception is caught and dropped, so the caller cannot learn
	 * whether the save reached the server.
	 */
	public void saveNotificationFlag(final UserSettingsRequestObject request){
		Thread thread = new Thread() {
			public void run() {
				String Url = String.format("%s/%s", Constants.getServerUrl(true), kSaveUserSettings);
				HttpHeaders requestHeaders = getRequestHeaders();
				HttpEntity<UserSettingsRequestObject> requestEntity = new HttpEntity<UserSettingsRequestObject>(request, requestHeaders);
				try {
					ResponseEntity<BaseResponseObject > response = _manager.exchange(Url, HttpMethod.POST, requestEntity, BaseResponseObject.class);
					HttpStatus status = response.getStatusCode();
					if (status != HttpStatus.OK) {
						throw new Exception(status.toString());
					}
				} catch (Exception ex) {
				}
			}
		};
		// The thread is started and not kept, so the caller has no way to wait for the save or
		// cancel it.
		thread.start();
	}
	
	
}
