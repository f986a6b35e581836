// Stand-in for the Facebook Android SDK 3.x (com.facebook.model.GraphUser): the signed-in stand-in user.
package com.facebook.model;

public interface GraphUser {

	String getId();

	String getName();

	Object getProperty(String propertyName);
}
