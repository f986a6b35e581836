package com.fenrelor.bucket.datamodel;

/* A row of UserListAdapter: a user's name, picture (drawable resource) and whether he is followed. */
public class UserListItem {

	/**
	 * Used by UserListAdapter rows.
	 */
	public String name;
	/**
	 * Holds a drawable resource id, not an image name or URL.
	 */
	public int userPicture;
	public boolean followed;
}
