/*
 * Request body carrying a UserID and a LastID, both 0 unless set.
 */
package com.fenrelor.bucket.responsemodel;

import com.fasterxml.jackson.annotation.JsonProperty;

public class GetTaggedBucketsRequestObject {
    @JsonProperty("UserID")
    public int UserID;
    @JsonProperty("LastID")
    public int LastID;

}
