/*
 * Hashtag search result with the name under Name and an int count under Count, which reads 0 when
 * the key is missing.
 */
package com.fenrelor.bucket.responsemodel;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class HashtagSearchResponseItem
{
    @JsonProperty("Name")
    public String Name;

    @JsonProperty("Count")
    public int Count;
}
