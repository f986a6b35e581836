/*
 * Declares nothing new; Timestamp is the only field read from or written to JSON.
 */
package com.fenrelor.bucket.requestmodel;

public class GetFollowingsForUserRequestObject extends BaseRequestObject
{
}
