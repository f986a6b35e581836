/*
 * One user in a list, with an id, picture, display and full names, an ExtraID, follow state and a
 * numeric Timestamp.
 */
package com.fenrelor.bucket.responsemodel;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class GetListOfUsersResponseItem {

    @JsonProperty("UserID")
    public int UserID;
    @JsonProperty("ProfilePicUrl")
    public String ProfilePicUrl;
    @JsonProperty("DisplayName")
    public String DisplayName;
    @JsonProperty("FullName")
    public String FullName;
    @JsonProperty("ExtraID")
    public int ExtraID;
    /**
     * IsFollow is boxed and can be null, unlike the primitive fields of this class, which read
     * false or 0 when missing.
     */
    @JsonProperty("IsFollow")
    public Boolean IsFollow;
    @JsonProperty("Timestamp")
    public double Timestamp;

    public boolean isChecked = false;
}
