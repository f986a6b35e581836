/*
 * Adds no fields, so its JSON form carries only the inherited Timestamp.
 */
package com.fenrelor.bucket.requestmodel;

public class GetFollowersForUserRequestObject extends BaseRequestObject
{
}
