/*
 * Holds one row's picture, follow button and name views together with a position number.
 */
package com.fenrelor.bucket.utilities;

import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

class ViewHoder {
	ImageView HolderUserPicture;
	Button HolderFollowButton;
	TextView HolderUserName;
	int position;
}
