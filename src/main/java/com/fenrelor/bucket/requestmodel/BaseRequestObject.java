/*
 * Gives every subclass a Timestamp, set per instance when it is constructed; a JSON Timestamp key
 * overwrites it.
 */
package com.fenrelor.bucket.requestmodel;

import com.fenrelor.bucket.utilities.CommonUtilities;

import org.codehaus.jackson.annotate.JsonProperty;

public class BaseRequestObject 
{
	@JsonProperty("Timestamp")
	public String Timestamp = CommonUtilities.getTimeStamp();
}
