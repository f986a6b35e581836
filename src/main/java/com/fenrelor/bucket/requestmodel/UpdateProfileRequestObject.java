/*
 * Binds FullName, DOB, Gender and Phonenumber; DOB stays a raw string, and Gender is an int that
 * defaults to 0.
 */
package com.fenrelor.bucket.requestmodel;

import org.codehaus.jackson.annotate.JsonProperty;

public class UpdateProfileRequestObject  extends BaseRequestObject 
{
	@JsonProperty("FullName")
	public String FullName;
	
	@JsonProperty("DOB")
	public String DOB;
	
	@JsonProperty("Gender")
	public int Gender;
	
	@JsonProperty("Phonenumber")
	public String Phonenumber;
}
