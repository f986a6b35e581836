/*
 * Response whose Followings key holds GetMyFollowersResponseItem entries; the list is null when
 * the key is absent.
 */
package com.fenrelor.bucket.responsemodel;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

public class GetMyFollowersResponseObject extends BaseResponseObject {
    @JsonProperty("Followings")
    public List<GetMyFollowersResponseItem> Followings;

}
