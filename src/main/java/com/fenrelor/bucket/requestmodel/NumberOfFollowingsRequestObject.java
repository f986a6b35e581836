/*
 * Binds a lowercase-keyed userID, the same shape as the followers-count request.
 */
package com.fenrelor.bucket.requestmodel;

import org.codehaus.jackson.annotate.JsonProperty;

public class NumberOfFollowingsRequestObject  extends BaseRequestObject {

    @JsonProperty("userID")
    public int userID;
}
