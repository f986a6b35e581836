/*
 * Binds UserID plus LastID, both ints that default to 0.
 */
package com.fenrelor.bucket.requestmodel;

import org.codehaus.jackson.annotate.JsonProperty;

public class UserIDWithExtraRequestObject extends BaseRequestObject {
	@JsonProperty("UserID")
	public int UserID;
	
	@JsonProperty("LastID")
	public int LastID;
}
