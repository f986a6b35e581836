/*
 * One entry in a community update feed. It holds a bucket's title, image, counters and location,
 * the owning user's display data, and a modification type and date.
 */
package com.fenrelor.bucket.responsemodel;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * Unknown keys are ignored, so extra fields from the server do not break parsing.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class CommunityUpdateResponseItem {
    @JsonProperty("BucketID")
    public int BucketID;
    @JsonProperty("Title")
    public String Title;
    @JsonProperty("Description")
    public String Description;
    /**
     * Dates arrive both as doubles, such as DateCreated and DateKicked, and as preformatted
     * strings, such as Date and DateString.
     */
    @JsonProperty("DateCreated")
    public double DateCreated;
    @JsonProperty("ImageURL")
    public String ImageURL;
    /**
     * Primitive flags and counts read false or 0 when their key is missing, so a missing value
     * cannot be told apart from a real false or zero.
     */
    @JsonProperty("IsLiked")
    public boolean IsLiked;
    @JsonProperty("LikesCount")
    public int LikesCount;
    @JsonProperty("AddsCount")
    public int AddsCount;
    @JsonProperty("UsersCount")
    public int UsersCount;
    @JsonProperty("CommentsCount")
    public int CommentsCount;
    @JsonProperty("LocationName")
    public String LocationName;
    @JsonProperty("UserID")
    public int UserID;
    @JsonProperty("Date")
    public String Date;
    @JsonProperty("ModificationType")
    public int ModificationType;
    @JsonProperty("ModificationDate")
    public String ModificationDate;
    @JsonProperty("DateKicked")
    public double DateKicked;
    @JsonProperty("DateString")
    public String DateString;
    @JsonProperty("ProfilePicURL")
    public String ProfilePicURL;
    @JsonProperty("DisplayName")
    public String DisplayName;
    @JsonProperty("IsFollow")
    public boolean IsFollow;
    @JsonProperty("NotesCount")
    public int NotesCount;
    @JsonProperty("IsPrivate")
    public boolean IsPrivate;
    @JsonProperty("BucketStatusString")
    public String BucketStatusString;
    public int isLoading = 2;

}
