/*
 * Binds a userID, keyed in lower camel case unlike most of its siblings.
 */
package com.fenrelor.bucket.requestmodel;

import org.codehaus.jackson.annotate.JsonProperty;

public class NumberOfFollowersRequestObject extends BaseRequestObject {
    @JsonProperty("userID")
    public int userID;
}
