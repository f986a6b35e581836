/*
 * Lists ListOfUsers through a FollowersListAdapter created in the Context constructor; a tap on a
 * row dismisses the dialog. The caller must use that constructor and set ListOfUsers before
 * showing, because onCreateDialog uses the adapter and refills it from the list each time.
 */
package com.fenrelor.bucket.utilities.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Window;
import android.widget.ListView;

import com.fenrelor.bucket.R;
import com.fenrelor.bucket.base.BaseDialogFragment;
import com.fenrelor.bucket.responsemodel.GetListOfUsersResponseItem;
import com.fenrelor.bucket.utilities.CommonUtilities;
import com.fenrelor.bucket.utilities.FollowersListAdapter;

import java.util.List;

// The users behind a grouped notification; a row opens the user's profile (FollowersListAdapter).
public class ListOfUsersDialog extends BaseDialogFragment {

	/**
	 * Read at each creation; it is not saved, so it is lost when the framework rebuilds the
	 * fragment.
	 */
	public List<GetListOfUsersResponseItem> ListOfUsers;
	private FollowersListAdapter adapter;

	public ListOfUsersDialog() {
	}

	public ListOfUsersDialog(Context context) {
		// The no-argument constructor leaves adapter null, so clearAdapter and onCreateDialog need
		// this constructor.
		adapter = new FollowersListAdapter(context);
		adapter.onRowClickListener = new FollowersListAdapter.OnRowClickListener() {

			@Override
			public void onRowViewCliked() {
				dismiss();
			}
		};
	}

	public void clearAdapter() {
		adapter.clear();
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		// re-created by the framework: the users aren't kept, so there is nothing to list
		if (savedInstanceState != null) {
			dismiss();
			// Returns the superclass's dialog so that the method still returns one while the
			// fragment is dismissed.
			return super.onCreateDialog(savedInstanceState);
		}
		Dialog dialog = new Dialog(getActivity());
		dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.list_of_users_dialog);
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		dialog.getWindow().setLayout(android.view.ViewGroup.LayoutParams.MATCH_PARENT,
				android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
		// Clearing first keeps a second showing from listing every user twice.
		adapter.clear();
		adapter.addAll(ListOfUsers);
		// Hands the adapter the signed-in user's ID before it is attached to the list.
		adapter.MainUserID = CommonUtilities.GetCurrentUserID();
		((ListView) dialog.findViewById(R.id.ListView_users)).setAdapter(adapter);
		return dialog;
	}
}
