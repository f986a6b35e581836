/*
 * Binds FromDate, LastID and UserID, the same fields as CommunityUpdateRequestObject with UserID
 * added.
 */
package com.fenrelor.bucket.requestmodel;

import org.codehaus.jackson.annotate.JsonProperty;

public class UserUpdateRequestObject  extends BaseRequestObject
{
	
	@JsonProperty("FromDate")
	public String FromDate;
	
	@JsonProperty("LastID")
	public int LastID;
	
	@JsonProperty("UserID")
	public int UserID;
}
