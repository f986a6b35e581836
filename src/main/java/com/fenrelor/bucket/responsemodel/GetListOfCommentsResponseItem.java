/*
 * One comment with its author's name, picture and id, its text under Title, and its date as both
 * raw and display strings.
 */
package com.fenrelor.bucket.responsemodel;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class GetListOfCommentsResponseItem {

    @JsonProperty("DisplayName")
    public String DisplayName;
    @JsonProperty("Title")
    public String Title;
    @JsonProperty("Date")
    public String Date;
    @JsonProperty("UserID")
    public int UserID;
    @JsonProperty("DateString")
    public String DateString;
    @JsonProperty("CommentID")
    public int CommentID;
    @JsonProperty("ProfilePic")
    public String ProfilePic;

    public boolean requestIsAlive = false;
    public boolean errorOnLoading = false;

}
