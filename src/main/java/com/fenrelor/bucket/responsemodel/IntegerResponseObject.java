/*
 * Response that carries a single integer, read from the JSON key IntValue.
 */
package com.fenrelor.bucket.responsemodel;

import com.fasterxml.jackson.annotation.JsonProperty;

public class IntegerResponseObject extends BaseResponseObject
{

	@JsonProperty("IntValue")
	public int IntValue;

}
