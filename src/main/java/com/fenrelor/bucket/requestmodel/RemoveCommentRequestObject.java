/*
 * Binds the BucketID and CommentID pair that picks out one comment.
 */
package com.fenrelor.bucket.requestmodel;

import org.codehaus.jackson.annotate.JsonProperty;

public class RemoveCommentRequestObject extends LoginRequestObject
{
	@JsonProperty("BucketID")
	public int BucketID;
	
	@JsonProperty("CommentID")
	public int CommentID;
}
