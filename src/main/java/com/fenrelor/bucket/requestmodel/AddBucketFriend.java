/*
 * Holds one friend entry, an ID and a Name, bound by Jackson to capitalised JSON keys.
 */
package com.fenrelor.bucket.requestmodel;

import org.codehaus.jackson.annotate.JsonProperty;

public class AddBucketFriend 
{
	@JsonProperty("ID")
	public int ID;
	
	@JsonProperty("Name")
	public String Name;
}
