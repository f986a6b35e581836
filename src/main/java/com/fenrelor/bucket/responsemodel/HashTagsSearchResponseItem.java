/*
 * Hashtag search result holding a name and a post count, both stored as strings.
 */
package com.fenrelor.bucket.responsemodel;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class HashTagsSearchResponseItem
{
    @JsonProperty("HashTag_Name")
    public String HashTag_Name;

    /**
     * The post count is a String, so code that compares or sums counts must parse it first.
     */
    @JsonProperty("HashTag_NumberOfPost")
    public String HashTag_NumberOfPost;

    /**
     * Copies both arguments into the public fields as given.
     */
    public HashTagsSearchResponseItem(String _hashTag_Name, String _hashTag_NumberOfPost){
        this.HashTag_Name = _hashTag_Name;
        this.HashTag_NumberOfPost = _hashTag_NumberOfPost;
    }
}
