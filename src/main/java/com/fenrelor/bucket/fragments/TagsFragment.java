package com.fenrelor.bucket.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenrelor.bucket.MainActivity;
import com.fenrelor.bucket.R;
import com.fenrelor.bucket.utilities.CommonUtilities;

// Left menu "Tags": the buckets the signed-in user is tagged in; RandomUserTagsFragment for the
// current user unless arguments (fkUSERID) are given. A root screen of the menu: its top-left
// control opens the menu, and the swipe from the edge opens it too.
public class TagsFragment extends RandomUserTagsFragment {

	public TagsFragment() {
		Bundle args = new Bundle();
		args.putInt("fkUSERID", CommonUtilities.GetCurrentUserID());
		setArguments(args);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = super.onCreateView(inflater, container, savedInstanceState);
		RelativeLayout menuLayout = (RelativeLayout) v.findViewById(R.id.UsersList_BackLayout);
		((TextView) menuLayout.getChildAt(0)).setText("Menu");
		menuLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				((MainActivity) getActivity()).OpenLeftMenu(view);
			}
		});
		return v;
	}

	@Override
	public void onResume() {
		super.onResume();
		((MainActivity) getActivity()).DefaultSlideToOpen();
	}
}
