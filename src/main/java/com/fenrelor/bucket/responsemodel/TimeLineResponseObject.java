/*
 * Timeline response holding a list of timeline items read from the JSON key Followings.
 */
package com.fenrelor.bucket.responsemodel;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

public class TimeLineResponseObject extends BaseResponseObject
{

	@JsonProperty("Followings")
	public List<TimeLineResponseItem> Followings;

}
