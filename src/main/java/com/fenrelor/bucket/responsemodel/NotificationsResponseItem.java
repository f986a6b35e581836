/*
 * One notification row: display name, first name, date text and a picture held as an Android
 * Drawable. The four-argument constructor fills every field directly, and unknown JSON keys are
 * ignored when mapping.
 */
package com.fenrelor.bucket.responsemodel;

import android.graphics.drawable.Drawable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class NotificationsResponseItem
{

	public NotificationsResponseItem(String _DisplayName, String _FirstName, String _Date, Drawable _Picture)
	{
		DisplayName = _DisplayName;
		FirstName = _FirstName;
		Date = _Date;
		Picture = _Picture;
	}

	@JsonProperty("DisplayName")
	public String DisplayName;

	@JsonProperty("FirstName")
	public String FirstName;

	@JsonProperty("Date")
	public String Date;

	@JsonProperty("Picture")
	public Drawable Picture;

	
}
