package com.fenrelor.bucket.fragments;

import android.os.Bundle;

import com.fenrelor.bucket.utilities.CommonUtilities;

// Left menu "Tags": the buckets the signed-in user is tagged in; RandomUserTagsFragment for the
// current user unless arguments (fkUSERID) are given.
public class TagsFragment extends RandomUserTagsFragment {

	public TagsFragment() {
		Bundle args = new Bundle();
		args.putInt("fkUSERID", CommonUtilities.GetCurrentUserID());
		setArguments(args);
	}
}
