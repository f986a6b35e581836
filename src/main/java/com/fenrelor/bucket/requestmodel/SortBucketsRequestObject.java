/*
 * Binds an Ids list of integers in JSON array order; the list is null when the key is absent.
 */
package com.fenrelor.bucket.requestmodel;

import java.util.List;

import org.codehaus.jackson.annotate.JsonProperty;

public class SortBucketsRequestObject extends BaseRequestObject
{
	@JsonProperty("Ids")
	public List<Integer> Ids;
}
