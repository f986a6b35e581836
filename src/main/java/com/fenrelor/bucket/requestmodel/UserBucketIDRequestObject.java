/*
 * Binds a BucketID and UserID pair; either key, if absent, yields 0.
 */
package com.fenrelor.bucket.requestmodel;

import org.codehaus.jackson.annotate.JsonProperty;

public class UserBucketIDRequestObject extends BaseRequestObject {
	@JsonProperty("BucketID")
	public int BucketID;

	@JsonProperty("UserID")
	public int UserID;
}
