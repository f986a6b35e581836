/*
 * Binds a BucketID; the LoginRequestObject parent contributes only Timestamp.
 */
package com.fenrelor.bucket.requestmodel;

import org.codehaus.jackson.annotate.JsonProperty;

public class GetBucketDetailsRequestObject extends LoginRequestObject 
{
	@JsonProperty("BucketID")
	public int BucketID;
}
