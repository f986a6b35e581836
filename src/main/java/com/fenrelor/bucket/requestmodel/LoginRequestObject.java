/*
 * Adds no fields; several request types here extend it rather than BaseRequestObject directly.
 */
package com.fenrelor.bucket.requestmodel;

public class LoginRequestObject extends BaseRequestObject
{
}
