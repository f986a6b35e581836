/*
 * One bucket entry mapped from JSON. Unknown keys are ignored, so extra server fields don't fail
 * parsing. The creation date is held as a double, and the status is held as a plain int.
 */
package com.fenrelor.bucket.responsemodel;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class MapResponseItem
{

	@JsonProperty("BucketID")
	public int BucketID;

	@JsonProperty("DateCreated")
	public double DateCreated;

	@JsonProperty("Description")
	public String Description;

	@JsonProperty("ImageUrl")
	public String ImageUrl;

	@JsonProperty("Status")
	public int Status;

	@JsonProperty("Title")
	public String Title;

}
