/*
 * Common envelope fields inherited by the response classes that extend it: a numeric request
 * status, an error title and description, a new token, and a spare extra string.
 */
package com.fenrelor.bucket.responsemodel;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import org.codehaus.jackson.annotate.JsonProperty;

/**
 * Keys the server sends beyond these fields are skipped instead of making deserialization fail.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class BaseResponseObject {
    @JsonProperty("ExtraString")
    public String ExtraString;
    @JsonProperty("NewToken")
    public String NewToken;
    @JsonProperty("ErrorDescription")
    public String ErrorDescription;
    @JsonProperty("ErrorTitle")
    public String ErrorTitle;
    @JsonProperty("RequestStatus")
    public int RequestStatus;
}
