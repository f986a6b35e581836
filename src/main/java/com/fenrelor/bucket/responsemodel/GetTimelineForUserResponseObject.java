/*
 * Response whose Followings key holds timeline entries as GetTimeLineForUserResponseItem objects.
 */
package com.fenrelor.bucket.responsemodel;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

public class GetTimelineForUserResponseObject extends BaseResponseObject {
    @JsonProperty("Followings")
    public List<GetTimeLineForUserResponseItem> Followings;

}
