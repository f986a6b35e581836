/*
 * Binds a single BucketID from JSON alongside the inherited Timestamp.
 */
package com.fenrelor.bucket.requestmodel;

import org.codehaus.jackson.annotate.JsonProperty;

public class AddPlusBucketRequestObject extends BaseRequestObject
{
	@JsonProperty("BucketID")
	public int BucketID;
}
