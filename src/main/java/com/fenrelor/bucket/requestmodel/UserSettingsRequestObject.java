/*
 * Binds one NotificationValue boolean; it is primitive, so an omitted key reads as false.
 */
package com.fenrelor.bucket.requestmodel;

import org.codehaus.jackson.annotate.JsonProperty;

public class UserSettingsRequestObject extends BaseRequestObject
{
	@JsonProperty("NotificationValue")
	public boolean NotificationValue;
	
}
