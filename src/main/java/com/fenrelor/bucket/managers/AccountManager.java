/*
 * Sends the app's account calls to the server as JSON POSTs: token, login, Facebook login,
 * registration, name and email checks, name and password updates, password reminder, deactivation,
 * feedback and notification count. Each public method returns at once and makes its call on a new
 * thread, using BaseManager's shared RestTemplate and base headers. The result comes back to the
 * caller's Handler as a Message: what 0 carries the response body and what 1 carries the
 * exception. The handler therefore sees results on its own thread, in the order the responses
 * arrive rather than the order of the calls.
 */
package com.fenrelor.bucket.managers;

import android.os.Handler;

import com.fenrelor.bucket.requestmodel.BaseRequestObject;
import com.fenrelor.bucket.requestmodel.EmailSupportRequestObject;
import com.fenrelor.bucket.requestmodel.FacebookLoginRequestObject;
import com.fenrelor.bucket.requestmodel.LoginRequestObject;
import com.fenrelor.bucket.requestmodel.RegisterUserRequestObject;
import com.fenrelor.bucket.requestmodel.StringTestRequestObject;
import com.fenrelor.bucket.requestmodel.UpdatePasswordRequestObject;
import com.fenrelor.bucket.responsemodel.BaseResponseObject;
import com.fenrelor.bucket.responsemodel.GetTokenResponseObject;
import com.fenrelor.bucket.responsemodel.IntegerResponseObject;
import com.fenrelor.bucket.responsemodel.LoginResponseObject;
import com.fenrelor.bucket.responsemodel.StringTestResponseObject;
import com.fenrelor.bucket.utilities.Constants;

import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;

public class AccountManager extends BaseManager{
	
	/**
	 * These endpoint names are appended to the server URL with one slash between, and each is used
	 * by exactly one method below.
	 */
	private static final String kGetToken = "GetToken";
	private static final String kLoginUser = "LoginUser";
	private static final String kLoginUserWithFacebook = "LoginUserWithFacebook";
	private static final String kRegisterUser = "RegisterUser";
	private static final String kCheckDisplayName = "CheckDisplayName";
	private static final String kCheckEmail = "CheckEmail";
	private static final String kUpdateDisplayName = "UpdateDisplayName";
	private static final String kForgetPassword = "ForgetPassword";
	private static final String kUpdatePassword = "UpdatePassword";
	private static final String kDeactivateAccount = "DeactivateAccount";
	private static final String kSendFeedback = "SendFeedback";
	private static final String kGetNotificationNumber = "GetNotificationNumber";
	
	/**
	 * Created on the first call to sharedInstance() and reused after that.
	 */
	private static AccountManager instance = null;
	
	public static AccountManager sharedInstance() {
		if(instance == null)
			instance = new AccountManager();
		return instance;
	}
	
	/**
	 * The private constructor still runs BaseManager's constructor, which loads the preferences.
	 */
	private AccountManager(){
	}
	
	/**
	 * Wraps the email in a StringTestRequestObject and posts it to GetToken. On success the
	 * handler receives a GetTokenResponseObject.
	 */
	public void getTokenByEmail(final String email, final Handler handler){
		final StringTestRequestObject request = new StringTestRequestObject();
		request.TestedText = email;
		Thread thread = new Thread() {
			public void run() {
				String Url = String.format("%s/%s", Constants.getServerUrl(true), kGetToken);
				HttpHeaders requestHeaders = getRequestHeaders();
				HttpEntity<StringTestRequestObject> requestEntity = new HttpEntity<StringTestRequestObject>(request, requestHeaders);
				try {
					// exchange blocks until the reply arrives. RestTemplate's default error
					// handler already throws on 4xx and 5xx statuses, so those land in the catch.
					ResponseEntity<GetTokenResponseObject> response = _manager.exchange(Url, HttpMethod.POST, requestEntity, GetTokenResponseObject.class);
					HttpStatus status = response.getStatusCode();
					// Any status other than 200, for example 204, is also turned into an
					// exception, so what 0 only ever follows a 200.
					if (status != HttpStatus.OK) {
						throw new Exception(status.toString());
					}
					GetTokenResponseObject userResponse = response.getBody();
					// The message is queued for the handler's thread, with the response body as
					// obj.
					handler.sendMessage(handler.obtainMessage(0, userResponse));
				} catch (Exception ex) {
					// Every failure ends here as what 1 with the exception as obj, including
					// network errors, conversion errors and the status exception above.
					handler.sendMessage(handler.obtainMessage(1, ex));
				}
			}
		};
		thread.start();
	}
	
	/**
	 * Logs in with a token and password that travel as headers, plus the LoginRequestObject body.
	 * The reply is a LoginResponseObject.
	 */
	public void LoginUser(final LoginRequestObject request, final String password, final String loginToken, final Handler handler){
		Thread thread = new Thread() {
			public void run() {
				String Url = String.format("%s/%s", Constants.getServerUrl(true), kLoginUser);
				HttpHeaders requestHeaders = getRequestHeaders();
				// set replaces the stored user token that getRequestHeaders added, so this call
				// carries only loginToken.
				requestHeaders.set("Token", loginToken);
				// The password goes in a header, not in the JSON body.
				requestHeaders.set("Password", password);
				HttpEntity<LoginRequestObject> requestEntity = new HttpEntity<LoginRequestObject>(request, requestHeaders);
				try {
					ResponseEntity<LoginResponseObject> response = _manager.exchange(Url, HttpMethod.POST, requestEntity, LoginResponseObject.class);
					HttpStatus status = response.getStatusCode();
					if (status != HttpStatus.OK) {
						throw new Exception(status.toString());
					}
					LoginResponseObject userResponse = response.getBody();
					handler.sendMessage(handler.obtainMessage(0, userResponse));
				} catch (Exception ex) {
					handler.sendMessage(handler.obtainMessage(1, ex));
				}
			}
		};
		thread.start();
	}
	
	/**
	 * The Facebook login adds no headers of its own and expects the same LoginResponseObject as
	 * LoginUser.
	 */
	public void LoginUserWithFacebook(final FacebookLoginRequestObject request, final Handler handler){
		Thread thread = new Thread() {
			public void run() {
				String Url = String.format("%s/%s", Constants.getServerUrl(true), kLoginUserWithFacebook);
				HttpHeaders requestHeaders = getRequestHeaders();
				HttpEntity<FacebookLoginRequestObject> requestEntity = new HttpEntity<FacebookLoginRequestObject>(request, requestHeaders);
				try {
					ResponseEntity<LoginResponseObject> response = _manager.exchange(Url, HttpMethod.POST, requestEntity, LoginResponseObject.class);
					HttpStatus status = response.getStatusCode();
					if (status != HttpStatus.OK) {
						throw new Exception(status.toString());
					}
					LoginResponseObject userResponse = response.getBody();
					handler.sendMessage(handler.obtainMessage(0, userResponse));
				} catch (Exception ex) {
					handler.sendMessage(handler.obtainMessage(1, ex));
				}
			}
		};
		thread.start();
	}
	
	/**
	 * Registration is answered with a LoginResponseObject, the same type a login returns.
	 */
	public void RegiterUser(final RegisterUserRequestObject request, final Handler handler){
		Thread thread = new Thread() {
			public void run() {
				String Url = String.format("%s/%s", Constants.getServerUrl(true), kRegisterUser);
				HttpHeaders requestHeaders = getRequestHeaders();
				HttpEntity<RegisterUserRequestObject> requestEntity = new HttpEntity<RegisterUserRequestObject>(request, requestHeaders);
				try {
					ResponseEntity<LoginResponseObject> response = _manager.exchange(Url, HttpMethod.POST, requestEntity, LoginResponseObject.class);
					HttpStatus status = response.getStatusCode();
					if (status != HttpStatus.OK) {
						throw new Exception(status.toString());
					}
					LoginResponseObject userResponse = response.getBody();
					handler.sendMessage(handler.obtainMessage(0, userResponse));
				} catch (Exception ex) {
					handler.sendMessage(handler.obtainMessage(1, ex));
				}
			}
		};
		thread.start();
	}
	
	/**
	 * Posts the name to CheckDisplayName; the handler receives a StringTestResponseObject.
	 */
	public void DisplayNameAvailability(final StringTestRequestObject request, final Handler handler){
		Thread thread = new Thread() {
			public void run() {
				String Url = String.format("%s/%s", Constants.getServerUrl(true), kCheckDisplayName);
				HttpHeaders requestHeaders = getRequestHeaders();
				HttpEntity<StringTestRequestObject> requestEntity = new HttpEntity<StringTestRequestObject>(request, requestHeaders);
				try {
					ResponseEntity<StringTestResponseObject> response = _manager.exchange(Url, HttpMethod.POST, requestEntity, StringTestResponseObject.class);
					HttpStatus status = response.getStatusCode();
					if (status != HttpStatus.OK) {
						throw new Exception(status.toString());
					}
					StringTestResponseObject userResponse = response.getBody();
					handler.sendMessage(handler.obtainMessage(0, userResponse));
				} catch (Exception ex) {
					handler.sendMessage(handler.obtainMessage(1, ex));
				}
			}
		};
		thread.start();
	}
	
	/**
	 * Works like DisplayNameAvailability but posts to CheckEmail.
	 */
	public void EmailExistance(final StringTestRequestObject request, final Handler handler){
		Thread thread = new Thread() {
			public void run() {
				String Url = String.format("%s/%s", Constants.getServerUrl(true), kCheckEmail);
				HttpHeaders requestHeaders = getRequestHeaders();
				HttpEntity<StringTestRequestObject> requestEntity = new HttpEntity<StringTestRequestObject>(request, requestHeaders);
				try {
					ResponseEntity<StringTestResponseObject> response = _manager.exchange(Url, HttpMethod.POST, requestEntity, StringTestResponseObject.class);
					HttpStatus status = response.getStatusCode();
					if (status != HttpStatus.OK) {
						throw new Exception(status.toString());
					}
					StringTestResponseObject userResponse = response.getBody();
					handler.sendMessage(handler.obtainMessage(0, userResponse));
				} catch (Exception ex) {
					handler.sendMessage(handler.obtainMessage(1, ex));
				}
			}
		};
		thread.start();
	}
	
	/**
	 * Posts the new name to UpdateDisplayName; the reply is only the base response type.
	 */
	public void UpdateDispayName(final StringTestRequestObject request, final Handler handler){
		Thread thread = new Thread() {
			public void run() {
				String Url = String.format("%s/%s", Constants.getServerUrl(true), kUpdateDisplayName);
				HttpHeaders requestHeaders = getRequestHeaders();
				HttpEntity<StringTestRequestObject> requestEntity = new HttpEntity<StringTestRequestObject>(request, requestHeaders);
				try {
					ResponseEntity<BaseResponseObject> response = _manager.exchange(Url, HttpMethod.POST, requestEntity, BaseResponseObject.class);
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
	 * Posts the request to ForgetPassword and passes on the base response.
	 */
	public void ForgetPass(final StringTestRequestObject request, final Handler handler){
		Thread thread = new Thread() {
			public void run() {
				String Url = String.format("%s/%s", Constants.getServerUrl(true), kForgetPassword);
				HttpHeaders requestHeaders = getRequestHeaders();
				HttpEntity<StringTestRequestObject> requestEntity = new HttpEntity<StringTestRequestObject>(request, requestHeaders);
				try {
					ResponseEntity<BaseResponseObject> response = _manager.exchange(Url, HttpMethod.POST, requestEntity, BaseResponseObject.class);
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
	 * The old password travels as a header and the rest in the UpdatePasswordRequestObject body.
	 */
	public void UpdateUserPassword(final UpdatePasswordRequestObject request, final String oldPassword, final Handler handler){
		Thread thread = new Thread() {
			public void run() {
				String Url = String.format("%s/%s", Constants.getServerUrl(true), kUpdatePassword);
				HttpHeaders requestHeaders = getRequestHeaders();
				// This uses the same header name that LoginUser uses for its password.
				requestHeaders.set("Password", oldPassword);
				HttpEntity<UpdatePasswordRequestObject> requestEntity = new HttpEntity<UpdatePasswordRequestObject>(request, requestHeaders);
				try {
					ResponseEntity<BaseResponseObject> response = _manager.exchange(Url, HttpMethod.POST, requestEntity, BaseResponseObject.class);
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
	 * Besides the user headers, the only input here is the password header; the body is an empty
	 * BaseRequestObject.
	 */
	public void deactivateAccount(final String password, final Handler handler){
		final BaseRequestObject request = new BaseRequestObject();
		Thread thread = new Thread() {
			public void run() {
				String Url = String.format("%s/%s", Constants.getServerUrl(true), kDeactivateAccount);
				HttpHeaders requestHeaders = getRequestHeaders();
				requestHeaders.set("Password", password);
				HttpEntity<BaseRequestObject> requestEntity = new HttpEntity<BaseRequestObject>(request, requestHeaders);
				try {
					ResponseEntity<BaseResponseObject> response = _manager.exchange(Url, HttpMethod.POST, requestEntity, BaseResponseObject.class);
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
	 * Posts an EmailSupportRequestObject to SendFeedback and passes on the base response.
	 */
	public void sendfeedback(final EmailSupportRequestObject request, final Handler handler){
		Thread thread = new Thread() {
			public void run() {
				String Url = String.format("%s/%s", Constants.getServerUrl(true), kSendFeedback);
				HttpHeaders requestHeaders = getRequestHeaders();
				HttpEntity<EmailSupportRequestObject> requestEntity = new HttpEntity<EmailSupportRequestObject>(request, requestHeaders);
				try {
					ResponseEntity<BaseResponseObject> response = _manager.exchange(Url, HttpMethod.POST, requestEntity, BaseResponseObject.class);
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
	 * The notification count comes back as an IntegerResponseObject.
	 */
	public void getNotificationNumber(final BaseRequestObject request, final Handler handler){
		Thread thread = new Thread() {
			public void run() {
				String Url = String.format("%s/%s", Constants.getServerUrl(true), kGetNotificationNumber);
				HttpHeaders requestHeaders = getRequestHeaders();
				HttpEntity<BaseRequestObject> requestEntity = new HttpEntity<BaseRequestObject>(request, requestHeaders);
				try {
					ResponseEntity<IntegerResponseObject> response = _manager.exchange(Url, HttpMethod.POST, requestEntity, IntegerResponseObject.class);
					HttpStatus status = response.getStatusCode();
					if (status != HttpStatus.OK) {
						throw new Exception(status.toString());
					}
					IntegerResponseObject userResponse = response.getBody();
					handler.sendMessage(handler.obtainMessage(0, userResponse));
				} catch (Exception ex) {
					handler.sendMessage(handler.obtainMessage(1, ex));
				}
			}
		};
		thread.start();
	}
}
