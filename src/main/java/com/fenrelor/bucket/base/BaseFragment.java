package com.fenrelor.bucket.base;

import android.os.Message;
import android.support.v4.app.Fragment;

import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;

import java.util.HashMap;
import java.util.Map;

/**
 * Base of the app's fragments. A handler result that arrives while the view is gone is kept here
 * (lastMessage/lastAction, or handlerHashMAp by action) and replayed by the fragment in onResume.
 */
public class BaseFragment extends Fragment {

	protected Message lastMessage;
	protected int lastAction;
	protected boolean isRequesting;
	protected Map<Integer, Message> handlerHashMAp = new HashMap<Integer, Message>();

	/** Called first in onCreateView: a screen opened from the sliding menu closes the menu and shows itself. */
	protected void viewCreated() {
		if (getActivity() instanceof BaseNotificationActivity) {
			SlidingMenu sm = ((BaseNotificationActivity) getActivity()).getSlidingMenu();
			if (sm.isMenuShowing()) {
				sm.showContent();
			}
		}
	}
}
