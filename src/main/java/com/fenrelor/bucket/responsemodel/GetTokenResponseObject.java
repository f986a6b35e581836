/*
 * Response that adds the user id; NewToken comes from the base class.
 */
package com.fenrelor.bucket.responsemodel;

import com.fasterxml.jackson.annotation.JsonProperty;

public class GetTokenResponseObject extends BaseResponseObject {
    @JsonProperty("UserID")
    public int UserID;
}
