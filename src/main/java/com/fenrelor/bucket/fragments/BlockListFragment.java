/*
 * Lists the users the signed-in user has blocked and lets each one be removed. onCreate builds the
 * FollowersListAdapter in block-list mode and starts the GetBlockedUsers request. Both that answer
 * and each per-row request come back to a BlockListHandler, which fills or trims the adapter and
 * then calls showState. The adapter belongs to the fragment rather than the view, so a view
 * rebuilt from the back stack shows the loaded rows without a new request.
 */
package com.fenrelor.bucket.fragments;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.fenrelor.bucket.R;
import com.fenrelor.bucket.base.BaseFragment;
import com.fenrelor.bucket.managers.UserManager;
import com.fenrelor.bucket.requestmodel.BaseRequestObject;
import com.fenrelor.bucket.requestmodel.UserIDRequestObject;
import com.fenrelor.bucket.responsemodel.BaseResponseObject;
import com.fenrelor.bucket.responsemodel.GetListOfUsersResponseObject;
import com.fenrelor.bucket.responsemodel.GetListOfUsersResponseItem;
import com.fenrelor.bucket.utilities.CommonUtilities;
import com.fenrelor.bucket.utilities.FollowersListAdapter;

import java.lang.ref.WeakReference;

// Settings -> Block list: the users I blocked; a row opens the user's profile, its button unblocks.
public class BlockListFragment extends BaseFragment {

	private FollowersListAdapter adapter;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		adapter = new FollowersListAdapter(getActivity());
		adapter.blockList = true;
		adapter.MainUserID = CommonUtilities.GetCurrentUserID();
		// A row's button sends UserManager's BlockUser request for that user. The handler carries
		// the user ID so the matching row can be found when the answer arrives, wherever that row
		// has moved by then.
		adapter.onUnblockClickListener = new FollowersListAdapter.OnUnblockClickListener() {

			@Override
			public void onUnblockedClicked(int userID, int location) {
				UserIDRequestObject object = new UserIDRequestObject();
				object.UserID = userID;
				UserManager.sharedInstance().BlockUser(object,
						new BlockListHandler(BlockListFragment.this, BlockListHandler.UNBLOCK, userID));
			}
		};
		// Set before the request so that a view created while it is pending shows the spinner.
		isRequesting = true;
		UserManager.sharedInstance().GetBlockedUsers(new BaseRequestObject(),
				new BlockListHandler(this, BlockListHandler.GET_BLOCKED, 0));
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		viewCreated();
		View v = inflater.inflate(R.layout.block_list_fragment, container, false);
		v.findViewById(R.id.RelativeLayout_back).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				getActivity().getSupportFragmentManager().popBackStack();
			}
		});
		((ListView) v.findViewById(R.id.ListView_blocked)).setAdapter(adapter);
		showState(v);
		return v;
	}

	private void showState(View v) {
		// The spinner shows while the list request is pending. The empty text shows only once that
		// request has finished with no rows, which includes a failed load.
		v.findViewById(R.id.progressBar_loading).setVisibility(isRequesting ? View.VISIBLE : View.GONE);
		v.findViewById(R.id.CustomTextView_empty).setVisibility(
				!isRequesting && adapter.getCount() == 0 ? View.VISIBLE : View.GONE);
	}

	public static class BlockListHandler extends Handler {

		public static final int GET_BLOCKED = 1;
		public static final int UNBLOCK = 2;

		/**
		 * Held weakly so a pending request does not keep a closed fragment alive; once the
		 * fragment is collected, the answer is dropped.
		 */
		private final WeakReference<BlockListFragment> fragmentRef;
		private int action;
		private int userID;

		public BlockListHandler(BlockListFragment _fragment, int _action, int _userID) {
			fragmentRef = new WeakReference<BlockListFragment>(_fragment);
			action = _action;
			userID = _userID;
		}

		@Override
		public void handleMessage(Message msg) {
			BlockListFragment fragment = fragmentRef.get();
			if (fragment == null)
				return;
			// Only the list request clears the loading flag, and it does so on failure too, so a
			// failed load ends in the empty text rather than a lasting spinner.
			if (action == GET_BLOCKED)
				fragment.isRequesting = false;
			// A what of 0 carries a BaseResponseObject and any other value carries an Exception;
			// only status 200 counts as success.
			if (msg.what == 0 && ((BaseResponseObject) msg.obj).RequestStatus == 200) {
				if (action == GET_BLOCKED)
					fragment.adapter.addAll(((GetListOfUsersResponseObject) msg.obj).ListOfUsers);
				else {
					GetListOfUsersResponseItem item = fragment.adapter.getItemforUserID(userID);
					if (item != null)
						fragment.adapter.remove(item);
				}
			} else if (fragment.getActivity() != null) {
				// The dialogs need the activity, so a failure that arrives after the fragment is
				// detached is not shown.
				if (msg.what == 0)
					CommonUtilities.showErrorMessageForResponse(fragment.getActivity(), fragment.getActivity()
							.getSupportFragmentManager(), (BaseResponseObject) msg.obj);
				else
					CommonUtilities.handleClientServiceFailure(fragment.getActivity(), fragment.getActivity()
							.getSupportFragmentManager(), (Exception) msg.obj);
			}
			// The view is absent while the fragment sits on the back stack; onCreateView calls
			// showState again when it is rebuilt.
			if (fragment.getView() != null)
				fragment.showState(fragment.getView());
		}
	}
}
