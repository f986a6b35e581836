/*
 * Binds a FollowerID int, which is 0 when the key is absent.
 */
package com.fenrelor.bucket.requestmodel;

import org.codehaus.jackson.annotate.JsonProperty;

public class GetTimeLineForUserRequestObject extends BaseRequestObject
{
	
	@JsonProperty("FollowerID")
	public int FollowerID;

}
