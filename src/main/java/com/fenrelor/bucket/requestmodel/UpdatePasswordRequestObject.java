/*
 * Binds one NewPass string, null when the JSON omits it.
 */
package com.fenrelor.bucket.requestmodel;

import org.codehaus.jackson.annotate.JsonProperty;

public class UpdatePasswordRequestObject  extends BaseRequestObject 
{
	@JsonProperty("NewPass")
	public String NewPass;
}
