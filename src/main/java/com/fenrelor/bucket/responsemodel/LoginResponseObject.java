/*
 * Login result mapped from JSON: display name, token, profile picture reference, numeric user id,
 * pending notification count and a nested settings object, on top of the base response fields.
 */
package com.fenrelor.bucket.responsemodel;

import com.fasterxml.jackson.annotation.JsonProperty;

public class LoginResponseObject extends BaseResponseObject
{

	@JsonProperty("DisplayName")
	public String DisplayName;

	@JsonProperty("FacebookToken")
	public String FacebookToken;

	@JsonProperty("ProfilePicture")
	public String ProfilePicture;

	@JsonProperty("UserID")
	public int UserID;

	@JsonProperty("NotificationCount")
	public int NotificationCount;

	@JsonProperty("Settings")
	public UserSettingsResponseObject Settings;

}
