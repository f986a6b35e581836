/*
 * Response that holds a follower count, read from the JSON key spelled NumberOfFollowes.
 */
package com.fenrelor.bucket.responsemodel;

import com.fasterxml.jackson.annotation.JsonProperty;

public class NumberOfFollowersResponseObject extends BaseResponseObject
{

	@JsonProperty("NumberOfFollowes")
	public int NumberOfFollowes;

}
