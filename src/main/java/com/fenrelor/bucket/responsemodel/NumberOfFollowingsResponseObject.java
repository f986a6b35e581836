/*
 * Response that holds the count of followed users, read from the JSON key NumberOfFollowings.
 */
package com.fenrelor.bucket.responsemodel;

import com.fasterxml.jackson.annotation.JsonProperty;

public class NumberOfFollowingsResponseObject extends BaseResponseObject
{

	@JsonProperty("NumberOfFollowings")
	public int NumberOfFollowings;

}
