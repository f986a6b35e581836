/*
 * Binds a LastID int and a FromDate string; the string is not parsed here.
 */
package com.fenrelor.bucket.requestmodel;

import org.codehaus.jackson.annotate.JsonProperty;

public class CommunityUpdateRequestObject extends BaseRequestObject
{
	@JsonProperty("LastID")
	public int LastID;
	
	@JsonProperty("FromDate")
	public String FromDate;
}
