/*
 * Binds a BucketID and a LastID; both are ints, so absent keys yield 0.
 */
package com.fenrelor.bucket.requestmodel;

import org.codehaus.jackson.annotate.JsonProperty;

public class GetListOfAddsForBucketRequestObject extends BaseRequestObject
{
	@JsonProperty("LastID")
	public int LastID;
	
	@JsonProperty("BucketID")
	public int BucketID;
}
