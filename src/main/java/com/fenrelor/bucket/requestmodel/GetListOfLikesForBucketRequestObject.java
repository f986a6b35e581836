/*
 * Binds BucketID and LastID ints; key order in the JSON does not matter to Jackson.
 */
package com.fenrelor.bucket.requestmodel;

import org.codehaus.jackson.annotate.JsonProperty;

public class GetListOfLikesForBucketRequestObject extends BaseRequestObject
{

	@JsonProperty("BucketID")
	public int BucketID;
	
	@JsonProperty("LastID")
	public int LastID;
}
