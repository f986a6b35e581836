/*
 * Response whose Followings key holds a list of DiscoverResponseItem entries.
 */
package com.fenrelor.bucket.responsemodel;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

public class DiscoverResponseObject extends BaseResponseObject {
    @JsonProperty("Followings")
    public List<DiscoverResponseItem> Followings;
}
