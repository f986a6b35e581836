/*
 * Holds what every manager shares: one RestTemplate for the whole process, the default shared
 * preferences, and the header set that each request starts from. Subclasses call getRequestHeaders
 * once per request and may add headers or replace them with set.
 */
package com.fenrelor.bucket.managers;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.fenrelor.bucket.BucketApplicationContext;
import com.fenrelor.bucket.utilities.CommonUtilities;

import java.util.Collections;

import org.springframework.http.HttpHeaders;
import org.springframework.http.MediaType;
import org.springframework.http.converter.json.MappingJackson2HttpMessageConverter;
import org.springframework.web.client.RestTemplate;

public class BaseManager {

	/**
	 * Static, so a single template and its converters serve every manager and every worker thread.
	 */
	protected static RestTemplate _manager = new RestTemplate();
	static {
		// Added once when the class loads. Jackson turns request objects into JSON bodies and
		// turns JSON responses back into objects.
		_manager.getMessageConverters().add(new MappingJackson2HttpMessageConverter());
	}

	protected SharedPreferences preferences;

	protected BaseManager() {
		// Uses the application context, which outlives any single activity.
		preferences = PreferenceManager.getDefaultSharedPreferences(BucketApplicationContext.getBucketApplicationContext());
	}

	/**
	 * Builds a fresh header set on every call, so changes one request makes do not leak into
	 * others.
	 */
	protected HttpHeaders getRequestHeaders() {
		HttpHeaders requestHeaders = new HttpHeaders();
		requestHeaders.setContentType(MediaType.APPLICATION_JSON);
		requestHeaders.setAccept(Collections.singletonList(MediaType.APPLICATION_JSON));
		// The user ID and token are read on every call, so a change of user takes effect on the
		// next request.
		requestHeaders.set("UserID", String.format("%d", CommonUtilities.GetCurrentUserID()));
		requestHeaders.set("Token", CommonUtilities.GetUserToken());
		return requestHeaders;
	}
}
