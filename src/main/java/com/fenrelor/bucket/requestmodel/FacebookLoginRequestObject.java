/*
 * Extends LoginRequestObject with five Facebook strings: token, email, gender, name and profile
 * picture. LoginRequestObject adds no fields, so Timestamp is the only inherited field.
 */
package com.fenrelor.bucket.requestmodel;

import org.codehaus.jackson.annotate.JsonProperty;

public class FacebookLoginRequestObject extends LoginRequestObject 
{
	@JsonProperty("FacebookToken")
	public String FacebookToken;

	@JsonProperty("FacebookEmail")
	public String FacebookEmail;
	
	@JsonProperty("FacebookGender")
	public String FacebookGender;
	
	@JsonProperty("FacebookName")
	public String FacebookName;
	
	@JsonProperty("FacebookProfilePicture")
	public String FacebookProfilePicture;
}
