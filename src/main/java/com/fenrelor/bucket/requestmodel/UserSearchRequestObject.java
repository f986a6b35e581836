/*
 * Binds SearchText and a LastID int beside the inherited Timestamp.
 */
package com.fenrelor.bucket.requestmodel;

import org.codehaus.jackson.annotate.JsonProperty;

public class UserSearchRequestObject  extends BaseRequestObject
{
	@JsonProperty("SearchText")
	public String SearchText;
	
	@JsonProperty("LastID")
	public int LastID;
}
