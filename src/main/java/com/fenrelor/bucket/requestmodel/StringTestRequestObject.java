/*
 * Binds one TestedText string with the inherited Timestamp.
 */
package com.fenrelor.bucket.requestmodel;

import org.codehaus.jackson.annotate.JsonProperty;

public class StringTestRequestObject extends BaseRequestObject {
	@JsonProperty("TestedText")
	public String TestedText;
}
