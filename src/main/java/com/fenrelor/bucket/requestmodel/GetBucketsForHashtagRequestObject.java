/*
 * Binds a Tag with LastID and FromDate; LastID defaults to 0 when absent.
 */
package com.fenrelor.bucket.requestmodel;

import org.codehaus.jackson.annotate.JsonProperty;

public class GetBucketsForHashtagRequestObject  extends LoginRequestObject 
{
	@JsonProperty("Tag")
	public String Tag;
	
	@JsonProperty("LastID")
	public int LastID;
	
	@JsonProperty("FromDate")
	public String FromDate;
}
