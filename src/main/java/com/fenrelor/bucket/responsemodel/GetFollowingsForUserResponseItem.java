/*
 * Holds one followed user, either parsed by Jackson from JSON or built directly by code, and
 * carries an Android Drawable and a checked flag next to the identity fields.
 */
package com.fenrelor.bucket.responsemodel;

import android.graphics.drawable.Drawable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class GetFollowingsForUserResponseItem {
    @JsonProperty("FollowingID")
    public int FollowingID;
    @JsonProperty("DisplayName")
    public String DisplayName;
    @JsonProperty("FirstName")
    public String FirstName;
    @JsonProperty("LastName")
    public String LastName;
    @JsonProperty("Draw")
    public Drawable Draw;
    /**
     * Boxed, so it can be null as well as true or false.
     */
    @JsonProperty("isChecked")
    public Boolean isChecked;

    public GetFollowingsForUserResponseItem() {
    }

    /**
     * LastName is not a parameter here, so it stays null after this constructor runs.
     */
    public GetFollowingsForUserResponseItem(int FollowingID, String DisplayName,String FirstName,Drawable Draw,Boolean isChecked ) {

        this.FollowingID = FollowingID;
        this.DisplayName = DisplayName;
        this.FirstName = FirstName;
        this.Draw = Draw;
        this.isChecked = isChecked;

    }
}
