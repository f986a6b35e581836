/*
 * Binds a Title string and the BucketID it applies to.
 */
package com.fenrelor.bucket.requestmodel;

import org.codehaus.jackson.annotate.JsonProperty;

public class UpdateBucketTitleRequestObject  extends BaseRequestObject 
{
	@JsonProperty("Title")
	public String Title;
		
	@JsonProperty("BucketID")
	public int BucketID;
}
