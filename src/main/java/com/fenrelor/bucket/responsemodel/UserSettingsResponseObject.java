/*
 * User settings holder. NotificationValue is a boxed Boolean, so it stays null when the key is
 * absent rather than defaulting to false.
 */
package com.fenrelor.bucket.responsemodel;

import com.fasterxml.jackson.annotation.JsonProperty;

public class UserSettingsResponseObject
{

	@JsonProperty("NotificationValue")
	public Boolean NotificationValue;

}
