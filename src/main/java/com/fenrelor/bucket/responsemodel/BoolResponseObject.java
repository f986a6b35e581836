/*
 * Response holding a single Boolean, which stays null when the key is absent.
 */
package com.fenrelor.bucket.responsemodel;

import com.fasterxml.jackson.annotation.JsonProperty;

public class BoolResponseObject extends BaseResponseObject {

    @JsonProperty("BoolValue")
    public Boolean BoolValue;
}
