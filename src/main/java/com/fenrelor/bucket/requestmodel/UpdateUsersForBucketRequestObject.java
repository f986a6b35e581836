/*
 * Binds a BucketID with a Friends list of AddBucketFriend entries, each holding an ID and a Name.
 */
package com.fenrelor.bucket.requestmodel;

import java.util.List;

import org.codehaus.jackson.annotate.JsonProperty;

public class UpdateUsersForBucketRequestObject  extends BaseRequestObject
{
	
	@JsonProperty("Friends")
	public List<AddBucketFriend> Friends;
	
	@JsonProperty("BucketID")
	public int BucketID;
}
