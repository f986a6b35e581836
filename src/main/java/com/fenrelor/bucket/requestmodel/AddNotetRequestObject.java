/*
 * Binds a note's text and the target BucketID from JSON, plus the inherited Timestamp.
 */
package com.fenrelor.bucket.requestmodel;

import org.codehaus.jackson.annotate.JsonProperty;

public class AddNotetRequestObject  extends BaseRequestObject
{
	@JsonProperty("NoteText")
	public String NoteText;
	
	@JsonProperty("BucketID")
	public int BucketID;
}
