/*
 * Adds no fields of its own and carries only what the base response type defines.
 */
package com.fenrelor.bucket.responsemodel;

public class StringTestResponseObject extends BaseResponseObject
{
}
