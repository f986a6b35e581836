/*
 * Response that adds the numeric BucketID to the shared status fields.
 */
package com.fenrelor.bucket.responsemodel;

import com.fasterxml.jackson.annotation.JsonProperty;

public class AddBucketResponseObject extends BaseResponseObject {
    @JsonProperty("BucketID")
    public int BucketID;

}
