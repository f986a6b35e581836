/*
 * One bucket in a user's list: its title, image, id, status, creation and kicked dates, and a
 * display name.
 */
package com.fenrelor.bucket.responsemodel;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class GetBucketListForUserResponseItem {
    @JsonProperty("Title")
    public String Title;
    @JsonProperty("ImageUrl")
    public String ImageUrl;
    @JsonProperty("BucketID")
    public int BucketID;
    @JsonProperty("Status")
    public int Status;
    /**
     * Both dates are boxed Double, so a missing or null value stays null, and unboxing it without
     * a check throws NullPointerException.
     */
    @JsonProperty("DateCreated")
    public Double DateCreated;
    @JsonProperty("DateKicked")
    public Double DateKicked;
    @JsonProperty("DisplayName")
    public String DisplayName;
}
