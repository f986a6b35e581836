/*
 * Response listing followers under the Followers key as GetFollowersForUserResponseItem entries;
 * the list is null when the key is absent.
 */
package com.fenrelor.bucket.responsemodel;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

public class GetFollowersForUserResponseObject extends BaseResponseObject {
    @JsonProperty("Followers")
    public List<GetFollowersForUserResponseItem> Followers;

}
