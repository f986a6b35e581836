/*
 * Binds BucketID, LastID and a FromDate string, the same LastID and FromDate pair as the hashtag
 * request.
 */
package com.fenrelor.bucket.requestmodel;

import org.codehaus.jackson.annotate.JsonProperty;

public class GetListOfCommentsRequestObject extends BaseRequestObject
{
	@JsonProperty("BucketID")
	public int BucketID;
	
	@JsonProperty("LastID")
	public int LastID;
	
	@JsonProperty("FromDate")
	public String FromDate;
}
