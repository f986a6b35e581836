/*
 * Binds Email, Password and DisplayName strings from JSON; each stays null if its key is missing.
 */
package com.fenrelor.bucket.requestmodel;

import org.codehaus.jackson.annotate.JsonProperty;

public class RegisterUserRequestObject extends BaseRequestObject
{
	@JsonProperty("Email")
	public String Email;
	
	@JsonProperty("Password")
	public String Password;
	
	@JsonProperty("DisplayName")
	public String DisplayName;
}
