/*
 * Holds one follower entry that Jackson fills from JSON keys such as "FollowerID" and "I_Follow",
 * or that code builds directly through the three-argument constructor.
 */
package com.fenrelor.bucket.responsemodel;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class GetFollowersForUserResponseItem {

    @JsonProperty("ProfilePictureUrl")
    public String ProfilePictureUrl;
    @JsonProperty("FollowerID")
    public int FollowerID;
    @JsonProperty("DisplayName")
    public String DisplayName;
    @JsonProperty("Name")
    public String Name;
    @JsonProperty("I_Follow")
    public Boolean I_Follow;

    /**
     * Jackson needs this no-argument constructor to create the object before it sets the fields.
     */
    public GetFollowersForUserResponseItem() {
    }

    public GetFollowersForUserResponseItem(String DisplayName, String Name, Boolean I_Follow){
        this.DisplayName = DisplayName;
        this.Name = Name;
        this.I_Follow = I_Follow;
    }
}
