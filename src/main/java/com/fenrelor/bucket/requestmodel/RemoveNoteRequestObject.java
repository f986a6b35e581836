/*
 * Binds BucketID and NoteID; the LoginRequestObject parent contributes only Timestamp.
 */
package com.fenrelor.bucket.requestmodel;

import org.codehaus.jackson.annotate.JsonProperty;

public class RemoveNoteRequestObject extends LoginRequestObject 
{
	@JsonProperty("BucketID")
	public int BucketID;
	
	@JsonProperty("NoteID")
	public int NoteID;
}
