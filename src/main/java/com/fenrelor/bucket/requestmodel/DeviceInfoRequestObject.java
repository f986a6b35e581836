/*
 * Binds four device strings from JSON: name, notification token, unique ID and OS version. Any
 * missing key leaves its field null.
 */
package com.fenrelor.bucket.requestmodel;

import org.codehaus.jackson.annotate.JsonProperty;

public class DeviceInfoRequestObject extends BaseRequestObject
{

	@JsonProperty("DeviceName")
	public String DeviceName;
	
	@JsonProperty("DeviceNotificationToken")
	public String DeviceNotificationToken;
	
	@JsonProperty("DeviceUniqueID")
	public String DeviceUniqueID;
	
	@JsonProperty("OsVersion")
	public String OsVersion;
}
