/*
 * Binds the comment text and the BucketID it targets, with the inherited Timestamp.
 */
package com.fenrelor.bucket.requestmodel;

import org.codehaus.jackson.annotate.JsonProperty;

public class CommentABucketRequestObject extends BaseRequestObject
{
	@JsonProperty("CommentText")
	public String CommentText;
	
	@JsonProperty("BucketID")
	public int BucketID;
}
