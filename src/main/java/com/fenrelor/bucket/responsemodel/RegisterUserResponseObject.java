/*
 * Registration result carrying the new user's display name, profile picture reference and numeric
 * id, on top of the base response fields.
 */
package com.fenrelor.bucket.responsemodel;

import com.fasterxml.jackson.annotation.JsonProperty;

public class RegisterUserResponseObject extends BaseResponseObject
{

	@JsonProperty("DisplayName")
	public String DisplayName;

	@JsonProperty("ProfilePicture")
	public String ProfilePicture;

	@JsonProperty("UserID")
	public int UserID;

}
