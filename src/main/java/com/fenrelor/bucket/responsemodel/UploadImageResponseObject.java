/*
 * Image upload result that holds the stored image name under the JSON key ImageName.
 */
package com.fenrelor.bucket.responsemodel;

import com.fasterxml.jackson.annotation.JsonProperty;

public class UploadImageResponseObject extends BaseResponseObject
{
	@JsonProperty("ImageName")
	public String ImageName;
}
