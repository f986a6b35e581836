/*
 * Binds a single BucketID beside the inherited Timestamp.
 */
package com.fenrelor.bucket.requestmodel;

import org.codehaus.jackson.annotate.JsonProperty;

public class GetListOfNotesRequestObject extends BaseRequestObject 
{
	@JsonProperty("BucketID")
	public int BucketID;
}
