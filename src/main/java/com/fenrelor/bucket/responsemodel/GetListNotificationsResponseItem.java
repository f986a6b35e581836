/*
 * One notification: its message text, target bucket and id, link, extra data, image, the users
 * involved, the last user id, and a type code.
 */
package com.fenrelor.bucket.responsemodel;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

/**
 * It extends the base response, so each item also carries its own status, error and token fields.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class GetListNotificationsResponseItem extends BaseResponseObject {
    @JsonProperty("Message")
    public String Message;
    @JsonProperty("BucketID")
    public int BucketID;
    @JsonProperty("NotificationID")
    public int NotificationID;
    @JsonProperty("DateString")
    public String DateString;
    @JsonProperty("Link")
    public String Link;
    @JsonProperty("ExtraData")
    public String ExtraData;
    @JsonProperty("ImageUrl")
    public String ImageUrl;
    /**
     * The nested user list reuses the item class of the user-list response and is null when
     * absent.
     */
    @JsonProperty("ListOfUsers")
    public List<GetListOfUsersResponseItem> ListOfUsers;
    @JsonProperty("LastUserID")
    public int LastUserID;
    @JsonProperty("NotificationType")
    public int NotificationType;

}
