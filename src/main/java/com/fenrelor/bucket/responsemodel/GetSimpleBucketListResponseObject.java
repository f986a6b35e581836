/*
 * Wraps a response whose "Buckets" JSON array becomes GetBucketListForUserResponseItem objects,
 * along with an int "NumberPerPage" value that stays zero when absent.
 */
package com.fenrelor.bucket.responsemodel;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

public class GetSimpleBucketListResponseObject extends BaseResponseObject {
    @JsonProperty("Buckets")
    public List<GetBucketListForUserResponseItem> Buckets;
    @JsonProperty("NumberPerPage")
    public int NumberPerPage;

}
