/*
 * Binds IsPrivate and BucketID; IsPrivate is a boxed Boolean, so an omitted key leaves it null
 * rather than false.
 */
package com.fenrelor.bucket.requestmodel;

import org.codehaus.jackson.annotate.JsonProperty;

public class UpdateBucketPrivacyRequestObject extends BaseRequestObject 
{
	@JsonProperty("IsPrivate")
	public Boolean IsPrivate;
		
	@JsonProperty("BucketID")
	public int BucketID;
}
