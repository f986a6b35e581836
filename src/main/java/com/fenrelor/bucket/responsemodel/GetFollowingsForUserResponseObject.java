/*
 * Wraps a response whose "Followings" JSON array Jackson binds into a list of
 * GetFollowingsForUserResponseItem objects.
 */
package com.fenrelor.bucket.responsemodel;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

public class GetFollowingsForUserResponseObject extends BaseResponseObject {
    @JsonProperty("Followings")
    public List<GetFollowingsForUserResponseItem> Followings;

}
