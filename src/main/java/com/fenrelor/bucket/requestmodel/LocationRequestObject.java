/*
 * Binds Latitude, Longitude and a place Name; as a BaseRequestObject it also carries its own
 * Timestamp.
 */
package com.fenrelor.bucket.requestmodel;

import org.codehaus.jackson.annotate.JsonProperty;

public class LocationRequestObject extends BaseRequestObject
{
	@JsonProperty("Latitude")
	public double Latitude;

	@JsonProperty("Longitude")
	public double Longitude;

	@JsonProperty("Name")
	public String Name;
}
