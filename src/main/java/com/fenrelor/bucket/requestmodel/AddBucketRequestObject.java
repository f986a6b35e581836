/*
 * Binds a new bucket's fields from JSON. The initialisers set defaults that remain when a key is
 * absent, such as an empty Title, Private false and Priority 0.
 */
package com.fenrelor.bucket.requestmodel;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.codehaus.jackson.annotate.JsonProperty;

public class AddBucketRequestObject  extends BaseRequestObject
{
	@JsonProperty("Title")
	public String Title = "";
	
	@JsonProperty("Description")
	public String Description;

	
	@JsonProperty("Private")
	public Boolean Private = false;
	
	
	@JsonProperty("IsKicked")
	public Boolean IsKicked = false;
	
	@JsonProperty("Priority")
	public int Priority = 0;
	
	@JsonProperty("AddedFromBucketID")
	public int AddedFromBucketID;
	
	/**
	 * Built eagerly, so Location is non-null unless the JSON sends null.
	 */
	@JsonProperty("Location")
	public LocationRequestObject Location = new LocationRequestObject();
	
	@JsonProperty("ImageURL")
	public String ImageURL ="";
	
	/**
	 * Date(0) is the epoch instant, used as the fallback when DateKicked is not sent.
	 */
	@JsonProperty("DateKicked")
	public Date DateKicked = new Date(0);
	
	@JsonProperty("Friends")
	public List<AddBucketFriend> Friends = new ArrayList<AddBucketFriend>();
}
