/*
 * One timeline entry for a bucket: its title, description, image, id, status and creation date.
 */
package com.fenrelor.bucket.responsemodel;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class GetTimeLineForUserResponseItem {
    @JsonProperty("Title")
    public String Title;
    @JsonProperty("Description")
    public String Description;
    @JsonProperty("ImageUrl")
    public String ImageUrl;
    @JsonProperty("BucketID")
    public int BucketID;
    @JsonProperty("Status")
    public int Status;
    /**
     * This is a primitive double, so a missing date reads as 0.0 rather than null.
     */
    @JsonProperty("DateCreated")
    public double DateCreated;
}
