/*
 * Binds one UserID int, which defaults to 0 if absent.
 */
package com.fenrelor.bucket.requestmodel;

import org.codehaus.jackson.annotate.JsonProperty;

public class UserIDRequestObject extends BaseRequestObject 
{
	@JsonProperty("UserID")
	public int UserID;
	
}
