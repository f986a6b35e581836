/*
 * Groups one bucket-list row's title, display-name, picture and root layout views in plain
 * package-visible fields.
 */
package com.fenrelor.bucket.utilities;

import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

/**
 * View holder for Bucket lists
 *
 */
class ViewHoderForBucketList {
	
	TextView HolderTitle;
	CustomTextView displayNameTextView;
	
	ImageView HolderPicture;
	RelativeLayout mainView;
}
