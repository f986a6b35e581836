/*
 * Binds BucketID, privacy, description, friends, location, image URL and DateKicked. No field has
 * an initialiser, so absent lists and objects stay null.
 */
package com.fenrelor.bucket.requestmodel;

import java.util.List;

import org.codehaus.jackson.annotate.JsonProperty;

public class KickBucketRequestObject extends BaseRequestObject
{
	@JsonProperty("BucketID")
	public int BucketID;
	
	@JsonProperty("Private")
	public boolean Private;
	
	@JsonProperty("Description")
	public String Description;
	
	@JsonProperty("Friends")
	public List<AddBucketFriend> Friends;
	
	@JsonProperty("Location")
	public LocationRequestObject Location;
	
	/**
	 * Held as a long here, whereas AddBucketRequestObject holds DateKicked as a Date.
	 */
	@JsonProperty("DateKicked")
	public long DateKicked;
	

	@JsonProperty("ImageURL")
	public String ImageURL;
	
}
