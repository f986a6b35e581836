/*
 * Binds one Message string plus the inherited Timestamp.
 */
package com.fenrelor.bucket.requestmodel;

import org.codehaus.jackson.annotate.JsonProperty;

public class EmailSupportRequestObject extends BaseRequestObject {
	@JsonProperty("Message")
	public String Message;
}
