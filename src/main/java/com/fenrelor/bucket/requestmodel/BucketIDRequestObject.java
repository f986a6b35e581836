/*
 * Binds one BucketID; if it is absent from JSON it stays 0, the int default.
 */
package com.fenrelor.bucket.requestmodel;

import org.codehaus.jackson.annotate.JsonProperty;

public class BucketIDRequestObject extends BaseRequestObject 
{	
	@JsonProperty("BucketID")
	public int BucketID;
}
