/*
 * Response body for a hashtag search, holding the matched hashtag items and the search query
 * alongside the base response fields.
 */
package com.fenrelor.bucket.responsemodel;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

public class HashtagSearchResponseObject extends BaseResponseObject
{

	@JsonProperty("Hashtags")
	public List<HashtagSearchResponseItem> Hashtags;

	public String searchQuery;
}
