/*
 * Full detail of one bucket: its content, counters, location, the owner's display data, status,
 * privacy, and edit information.
 */
package com.fenrelor.bucket.responsemodel;

import com.fasterxml.jackson.annotation.JsonProperty;

public class GetBucketDetailsResponseObject extends BaseResponseObject {
    @JsonProperty("BucketID")
    public int BucketID;
    @JsonProperty("Title")
    public String Title;
    @JsonProperty("Description")
    public String Description;
    @JsonProperty("DateCreated")
    public double DateCreated;
    @JsonProperty("ImageURL")
    public String ImageURL;
    /**
     * IsLiked is an int here, while the feed item class maps the same key to a boolean.
     */
    @JsonProperty("IsLiked")
    public int IsLiked;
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
    @JsonProperty("DateKicked")
    public double DateKicked;
    @JsonProperty("NotesCount")
    public int NotesCount;
    @JsonProperty("ProfilePicURL")
    public String ProfilePicURL;
    @JsonProperty("DisplayName")
    public String DisplayName;
    /**
     * Status is a raw int code, and Privacy is a primitive boolean that reads false when missing.
     */
    @JsonProperty("Status")
    public int Status;
    @JsonProperty("Privacy")
    public boolean Privacy;


    /**
     * These three fields have initializers, and Jackson leaves an initializer in place when the
     * response omits the key. An absent key therefore yields true, the preset title string, or 99,
     * rather than null or zero.
     */
    @JsonProperty("IsEdited")
    public Boolean IsEdited = true;
    @JsonProperty("OriginalTitle")
    public String OriginalTitle = "hj ajja sjh ajsjj  ajsjsja sj";
    @JsonProperty("EditedDate")
    public double EditedDate = 99;

}
