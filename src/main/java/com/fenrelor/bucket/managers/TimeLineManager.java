/*
 * Singleton that fetches timeline data on a new thread per call. Each call joins
 * Constants.getServerUrl(true) and an endpoint name with "/", sends getRequestHeaders through the
 * inherited _manager, and replies to the given Handler. Message what 0 carries the response body,
 * and what 1 carries the exception, including any status other than OK.
 */
package com.fenrelor.bucket.managers;

import android.os.Handler;

import com.fenrelor.bucket.requestmodel.GetTimeLineForUserRequestObject;
import com.fenrelor.bucket.responsemodel.GetTimelineForUserResponseObject;
import com.fenrelor.bucket.responsemodel.TimeLineResponseObject;
import com.fenrelor.bucket.utilities.Constants;

import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;

public class TimeLineManager extends BaseManager{
	
	private static final String kTimline = "Timline";
	private static final String kGettimeLineForUser = "GettimeLineForUser";
	
	private static TimeLineManager instance = null;
	
	/**
	 * Built on first call and reused afterwards.
	 */
	public static TimeLineManager sharedInstance() {
		if(instance == null)
			instance = new TimeLineManager();
		return instance;
	}
	
	private TimeLineManager(){
	}
	
	/**
	 * Returns at once; the GET has no body and targets "<server>/Timline".
	 */
	public void TimeLine(final Handler handler) {
		Thread thread = new Thread() {
			public void run() {
				String Url = String.format("%s/%s", Constants.getServerUrl(true), kTimline);
				HttpHeaders requestHeaders = getRequestHeaders();
				HttpEntity<?> requestEntity = new HttpEntity<Object>(null, requestHeaders);
				try {
					ResponseEntity<TimeLineResponseObject > response = _manager.exchange(Url, HttpMethod.GET, requestEntity, TimeLineResponseObject.class);
					HttpStatus status = response.getStatusCode();
					// Statuses other than OK that exchange hands back, such as 204, are turned
					// into an exception so they arrive as what 1 with the status text.
					if (status != HttpStatus.OK) {
						throw new Exception(status.toString());
					}
					TimeLineResponseObject userResponse = response.getBody();
					handler.sendMessage(handler.obtainMessage(0, userResponse));
				} catch (Exception ex) {
					handler.sendMessage(handler.obtainMessage(1, ex));
				}
			}
		};
		thread.start();
	}
	
	/**
	 * Same reply protocol as TimeLine, but the request object is POSTed as the body to
	 * "<server>/GettimeLineForUser".
	 */
	public void GetTimeLineForUser(final GetTimeLineForUserRequestObject request,final Handler handler) {
		Thread thread = new Thread() {
			public void run() {
				String Url = String.format("%s/%s", Constants.getServerUrl(true), kGettimeLineForUser);
				HttpHeaders requestHeaders = getRequestHeaders();
				HttpEntity<GetTimeLineForUserRequestObject> requestEntity = new HttpEntity<GetTimeLineForUserRequestObject>(request, requestHeaders);
				try {
					ResponseEntity<GetTimelineForUserResponseObject > response = _manager.exchange(Url, HttpMethod.POST, requestEntity, GetTimelineForUserResponseObject.class);
					HttpStatus status = response.getStatusCode();
					if (status != HttpStatus.OK) {
						throw new Exception(status.toString());
					}
					GetTimelineForUserResponseObject userResponse = response.getBody();
					handler.sendMessage(handler.obtainMessage(0, userResponse));
				} catch (Exception ex) {
					handler.sendMessage(handler.obtainMessage(1, ex));
				}
			}
		};
		thread.start();
	}
}
