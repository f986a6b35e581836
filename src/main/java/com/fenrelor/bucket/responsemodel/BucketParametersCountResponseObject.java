/*
 * Response with one integer count, read from the JSON key spelled ParamterCount.
 */
package com.fenrelor.bucket.responsemodel;

import com.fasterxml.jackson.annotation.JsonProperty;

public class BucketParametersCountResponseObject extends BaseResponseObject {
    @JsonProperty("ParamterCount")
    public int ParamterCount;

}
