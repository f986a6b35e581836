/*
 * A user's profile: identity and contact fields, picture and cover URLs, follower and following
 * counts, and follow and block flags.
 */
package com.fenrelor.bucket.responsemodel;

import com.fasterxml.jackson.annotation.JsonProperty;

public class GetUserProfileResponseObject extends BaseResponseObject {
    @JsonProperty("UserID")
    public int UserID;
    @JsonProperty("DisplayName")
    public String DisplayName;
    @JsonProperty("FullName")
    public String FullName;
    /**
     * DOB, Phonenumber and Gender arrive as plain strings and are not parsed here.
     */
    @JsonProperty("DOB")
    public String DOB;
    @JsonProperty("Phonenumber")
    public String Phonenumber;
    @JsonProperty("ProfilePicURL")
    public String ProfilePicURL;
    @JsonProperty("FollowingsCount")
    public int FollowingsCount;
    @JsonProperty("FollowersCount")
    public int FollowersCount;
    @JsonProperty("Gender")
    public String Gender;
    /**
     * The follow and block flags are primitive booleans, so a missing key reads as false.
     */
    @JsonProperty("IsFollowing")
    public boolean IsFollowing;

    @JsonProperty("IsBlocked")
    public boolean IsBlocked;

    @JsonProperty("HasBlockedMe")
    public boolean HasBlockedMe;
    @JsonProperty("CoverPicURL")
    public String CoverPicURL;




}
