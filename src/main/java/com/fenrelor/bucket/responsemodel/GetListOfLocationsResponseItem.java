/*
 * One bucket placed on a map: its id, title, image and status, its coordinates and place name, and
 * its creation and kicked dates.
 */
package com.fenrelor.bucket.responsemodel;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class GetListOfLocationsResponseItem {
    @JsonProperty("BucketID")
    public int BucketID;
    @JsonProperty("BucketTitle")
    public String BucketTitle;
    @JsonProperty("BucketImage")
    public String BucketImage;
    @JsonProperty("BucketStatus")
    public int BucketStatus;
    /**
     * Coordinates and dates are boxed Double, so any of them may be null and must be checked
     * before being unboxed to double.
     */
    @JsonProperty("Latitude")
    public Double Latitude;
    @JsonProperty("Longitude")
    public Double Longitude;
    @JsonProperty("Name")
    public String Name;

    @JsonProperty("DateCreated")
    public Double DateCreated;

    @JsonProperty("DateKicked")
    public Double DateKicked;


}
