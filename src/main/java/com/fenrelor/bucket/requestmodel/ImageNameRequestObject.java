/*
 * Binds one Name string, left null when the JSON omits it.
 */
package com.fenrelor.bucket.requestmodel;

import org.codehaus.jackson.annotate.JsonProperty;

public class ImageNameRequestObject extends BaseRequestObject
{
	@JsonProperty("Name")
	public String Name;
}
