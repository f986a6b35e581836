/*
 * Builds the app's sliding left menu as a list with a spacer, a profile header, navigation rows,
 * settings, logout and more spacers, and turns taps into screen changes. Lifecycle order matters:
 * onCreateView loads the stored name and picture and wires the click handler, onActivityCreated
 * fills and attaches the adapter, and onStart registers a receiver that updates the header. The
 * adapter picks one of four row layouts from each item's type and whether the picture URL is
 * empty. Taps go through SelectItem, which swaps MainActivity's fragment, opens another activity,
 * or asks to confirm logout.
 */
package com.fenrelor.bucket.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.Session;
import com.fenrelor.bucket.MainActivity;
import com.fenrelor.bucket.MainLoginActivity;
import com.fenrelor.bucket.R;
import com.fenrelor.bucket.base.BaseFragment;
import com.fenrelor.bucket.utilities.CommonUtilities;
import com.fenrelor.bucket.utilities.Constants;
import com.fenrelor.bucket.utilities.RoundedTransformationWithBorder;
import com.fenrelor.bucket.utilities.dialogs.ConfirmationDialog;
import com.squareup.picasso.Picasso;

public class LeftMenuFragment extends BaseFragment {

	/**
	 * Row view types returned by getItemViewType; HEADER_NO_PIC is never stored on an item and is
	 * chosen at render time.
	 */
	private static final int MENU_ITEM_TYPE_MENU = 0;
	private static final int MENU_ITEM_TYPE_HEADER = 1;
	private static final int EMPTY_SPACE = 2;
	private static final int MENU_ITEM_TYPE_HEADER_NO_PIC = 4;
	/**
	 * Must be larger than every view type value because ListView uses the type as an index into
	 * its recycle bins; the highest type is 4, so 5 is needed.
	 */
	private static final int TYPE_COUNT = 5;
	/**
	 * Starts null, so tapping a spacer row (whose ID is null) fails the inequality test in
	 * SelectItem and does nothing.
	 */
	private MenuItemId selectedItemId = null;
	private IntentFilter intentFilter;
	public SlindinMenauAdapter adapter;
	public ListView lv;
	private ConfirmationDialog dialog;
	private String profilePicFromPreference;
	private String displayNameFromPref;
	private RoundedTransformationWithBorder transformation;
	private int PixelProfilePic;
	public  String textmenubar;

	/**
	 * Runs only after onStart registers it, which is after onActivityCreated, so adapter is
	 * already set when notifyDataSetChanged is called.
	 */
	BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals("changeProfilePic")) {
				profilePicFromPreference = intent.getStringExtra("UriForImage");
				adapter.notifyDataSetChanged();

			} else if (intent.getAction().equals("deleteProfilePic")) {
				// An empty string, unlike null, makes getItemViewType switch the header to the
				// no-picture layout.
				profilePicFromPreference = "";
				adapter.notifyDataSetChanged();

			} else if (intent.getAction().equals("DisplayNameChanged")) {
				displayNameFromPref = intent.getStringExtra("ktemporaryDisplayName");
				adapter.notifyDataSetChanged();
			}

		}
	};

	@Override
	public void onStart() {
		// The null check makes registration happen once per fragment instance, even though onStart
		// runs again each time the fragment becomes visible.
		if (intentFilter == null) {
			intentFilter = new IntentFilter();
			intentFilter.addAction("changeProfilePic");
			intentFilter.addAction("deleteProfilePic");
			intentFilter.addAction("DisplayNameChanged");
			getActivity().registerReceiver(mBroadcastReceiver, intentFilter);
		}
		super.onStart();
	}

	@Override
	public void onDestroy() {
		try {
			// Throws IllegalArgumentException if the receiver was never registered, for example
			// when onStart never ran; that case is only logged.
			getActivity().unregisterReceiver(mBroadcastReceiver);
		} catch (IllegalArgumentException ex) {
			Log.e(getActivity().getResources().getString(R.string.broadcast_unregeistered), ex.getMessage());
		}
		super.onDestroy();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.left_menu_fragment, container, false);
		profilePicFromPreference = CommonUtilities.GetUserProfilePicURL();
		displayNameFromPref = CommonUtilities.GetUserDispayName();
		transformation = new RoundedTransformationWithBorder(321, 2, getActivity().getResources().getColor(R.color.darkgray));
		// The 60dp size in pixels is used as both width and height when requesting the header
		// picture.
		PixelProfilePic = CommonUtilities.dpToPx(60, getActivity());
		lv = (ListView) v.findViewById(R.id.listview_leftMenu);
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The adapter field is set in onActivityCreated; clicks cannot arrive before then
				// because the list has no rows until the adapter is attached.
				SlidinMenuItem clickItem = adapter.getItem(position);
				if (clickItem != null) {
					SelectItem(clickItem.ID);
				}
			}
		});
		return v;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {

		super.onActivityCreated(savedInstanceState);

		// Resulting positions: 0 spacer, 1 profile header, 2 spacer, 3 to 7 navigation rows, 8
		// spacer, 9 settings, 10 logout, 11 spacer.
		adapter = new SlindinMenauAdapter(getActivity());
		adapter.add(new SlidinMenuItem(EMPTY_SPACE));
		adapter.add(new SlidinMenuItem(MENU_ITEM_TYPE_HEADER, MenuItemId.PROFILE));
		adapter.add(new SlidinMenuItem(EMPTY_SPACE));
		adapter.add(new SlidinMenuItem(getActivity().getResources().getString(R.string.bucket_list), MenuItemId.BUCKET_LIST, R.drawable.bucketlist_left_menu_bucket,
				MENU_ITEM_TYPE_MENU));
		adapter.add(new SlidinMenuItem(getActivity().getResources().getString(R.string.community), MenuItemId.NEWSFEED, R.drawable.community_left_menu_bucket,
				MENU_ITEM_TYPE_MENU));
		adapter.add(new SlidinMenuItem(getActivity().getResources().getString(R.string.discover), MenuItemId.DISCOVER, R.drawable.discover_left_menu_bucket,
				MENU_ITEM_TYPE_MENU));
		adapter.add(new SlidinMenuItem(getActivity().getResources().getString(R.string.map), MenuItemId.MAP, R.drawable.location_left_menu_bucket,
				MENU_ITEM_TYPE_MENU));
		adapter.add(new SlidinMenuItem(getActivity().getResources().getString(R.string.tags), MenuItemId.TIMELINE, R.drawable.tags_left_menu_bucket,
				MENU_ITEM_TYPE_MENU));
		adapter.add(new SlidinMenuItem(EMPTY_SPACE));
		adapter.add(new SlidinMenuItem(getActivity().getResources().getString(R.string.settings), MenuItemId.SETTINGS, R.drawable.settings_left_menu_bucket,
				MENU_ITEM_TYPE_MENU));
		adapter.add(new SlidinMenuItem(getActivity().getResources().getString(R.string.logout), MenuItemId.LOGOUT, R.drawable.logout_left_menu_bucket, MENU_ITEM_TYPE_MENU));
		adapter.add(new SlidinMenuItem(EMPTY_SPACE));
		adapter.notifyDataSetChanged();
		lv.setAdapter(adapter);

	}

	private void SelectItem(MenuItemId itemID) {
		// Repeated selection of the current item does nothing; with a null ID and null
		// selectedItemId no switch is reached.
		if (itemID != selectedItemId) {

			Fragment newContent = null;
			boolean backStack = false;
			Constants.ActivityID gotoActivity = null;
			switch (itemID) {
			case PROFILE:
				newContent = newInstanceMyProfileFragment();
				break;
			case BUCKET_LIST:
				newContent = new BucketlistFragment();
				break;
			case DISCOVER:
				newContent = new DiscoverWorldWideFragment();
				break;
			case MAP:
				// Map opens a separate activity instead of a fragment, so newContent stays null
				// and gotoActivity picks the branch below.
				gotoActivity = Constants.ActivityID.Map;
				break;
			case TIMELINE:
				newContent = new TagsFragment();
				break;
			case SETTINGS:
				newContent = new SettingsFragment();
				// Only Settings is added to the back stack, so Back returns from it to the
				// previous screen.
				backStack = true;
				break;
			case NEWSFEED:
				newContent = new NewsFeedFragment();

			default:
				break;
			}

			// Logout replaces navigation with a confirmation dialog; nothing changes unless the
			// user confirms.
			if (itemID == MenuItemId.LOGOUT) {
				dialog = new ConfirmationDialog(getResources().getString(R.string.dialog_logout_title), getResources().getString(R.string.dialog_logout_cancel),
						getResources().getString(R.string.dialog_logout_ok));
				dialog.setOnActionClickListener(new ConfirmationDialog.OnActionClickListener() {

					@Override
					public void onActionClicked() {
						CommonUtilities.ResetAuthenticationToPreferences(getActivity());
						// CLEAR_TOP together with finish() below removes this activity so Back
						// cannot return to the menu after logout.
						Intent i = new Intent(getActivity(), MainLoginActivity.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

						// for facebook disconnect
						Session session = Session.getActiveSession();
						// Also closes any open Facebook session so the next login does not reuse
						// its token.
						if (session != null && !session.isClosed()) {
							session.closeAndClearTokenInformation();
						}

						startActivity(i);
						getActivity().finish();
					}

					@Override
					public void onDismiss() {

					}
				});
				dialog.show(getActivity().getSupportFragmentManager(), "");

			} else if (getActivity() != null && getActivity() instanceof MainActivity) {
				MainActivity main = (MainActivity) getActivity();
				if (gotoActivity == null) {

					main.replaceMainFragment(newContent, backStack);
				} else {
					main.gotoActivity(gotoActivity);
				}
			}
		}
	}

	/**
	 * Profile fragment built with its "fkNoToggle" argument set to false.
	 */
	public static MyProfileFragment newInstanceMyProfileFragment() {
		MyProfileFragment myFragment = new MyProfileFragment();
		Bundle args = new Bundle();
		args.putBoolean("fkNoToggle", false);
		myFragment.setArguments(args);
		return myFragment;
	}

	/**
	 * One list entry: navigation rows use the four-argument constructor, the header passes only a
	 * type and ID, and spacers pass only a type, leaving ID null and icon -1.
	 */
	private class SlidinMenuItem {
		public MenuItemId ID = null;
		public String name = null;
		public int icon = -1;
		public int type;

		public SlidinMenuItem(String _name, MenuItemId _ID, int _icon, int _type) {
			ID = _ID;
			name = _name;
			icon = _icon;
			type = _type;
		}

		public SlidinMenuItem(int _type, MenuItemId _ID) {
			ID = _ID;
			type = _type;
		}

		public SlidinMenuItem(int _type) {
			type = _type;
		}
	}

	private enum MenuItemId {
		PROFILE, ACTIVITY, BUCKET_LIST, DISCOVER, MAP, TIMELINE, SETTINGS, LOGOUT, NEWSFEED
	}

	public class SlindinMenauAdapter extends ArrayAdapter<SlidinMenuItem> {
		public SlindinMenauAdapter(Context context) {
			super(context, 0);
		}

		@Override
		public int getItemViewType(int position) {
			SlidinMenuItem item = getItem(position);
			int result;
			// Example: after a deleteProfilePic broadcast the URL is "" and the header gets type
			// 4; a null URL still takes type 1 and the picture load is attempted.
			if (item.type == MENU_ITEM_TYPE_HEADER) {
				// an empty picture URL shows the header without a profile picture
				if (profilePicFromPreference != null && profilePicFromPreference.equals("")) {
					result = MENU_ITEM_TYPE_HEADER_NO_PIC;
				} else
					result = MENU_ITEM_TYPE_HEADER;
			} else {
				if (item.type == MENU_ITEM_TYPE_MENU) {
					result = MENU_ITEM_TYPE_MENU;
				} else
					result = EMPTY_SPACE;
			}
			return result;
		}

		@Override
		public int getViewTypeCount() {
			return TYPE_COUNT;
		}

		@Override
		public boolean isEnabled(int position) {
			return super.isEnabled(position);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			SlidinMenuItem item = getItem(position);
			int type = getItemViewType(position);
			ViewHolder holder;
			// ListView only passes back a recycled view of the same view type, so the holder found
			// in its tag always matches the layout for this type.
			if (null == convertView) {
				holder = new ViewHolder();
				switch (type) {
				case MENU_ITEM_TYPE_MENU:
					convertView = LayoutInflater.from(getContext()).inflate(R.layout.leftmenu_listview_row, parent, false);
					break;
				case MENU_ITEM_TYPE_HEADER:
					convertView = LayoutInflater.from(getContext()).inflate(R.layout.leftmenu_listview_first_row, parent, false);
					break;
				case EMPTY_SPACE:
					convertView = LayoutInflater.from(getContext()).inflate(R.layout.leftmenu_empty_space, parent, false);
					break;
				// Uses the same layout as the picture header but is a separate type, so the two
				// variants are recycled apart.
				case MENU_ITEM_TYPE_HEADER_NO_PIC:
					convertView = LayoutInflater.from(getContext()).inflate(R.layout.leftmenu_listview_first_row, parent, false);
					break;
				}
				// Spacer layouts have no title or icon; their holder keeps only the main layout.
				if (type != EMPTY_SPACE) {
					holder.HolderTitle = (TextView) convertView.findViewById(R.id.title);
					holder.HolderIcon = (ImageView) convertView.findViewById(R.id.icon);
				}
				holder.HolderMainLayout = (RelativeLayout) convertView.findViewById(R.id.relativelayout_main);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			switch (type) {
			case MENU_ITEM_TYPE_HEADER:
			case MENU_ITEM_TYPE_HEADER_NO_PIC:
				holder.HolderTitle.setText(displayNameFromPref);
				if (type == MENU_ITEM_TYPE_HEADER) {
					// Loads the picture sized to the 60dp square through the shared rounded-border
					// transformation, showing a placeholder until it arrives.
					Picasso.with(getActivity()).load(CommonUtilities.getExactUrlForImageName(profilePicFromPreference, 0, PixelProfilePic, PixelProfilePic)).placeholder(R.drawable.place_holder_bucket)
							.transform(transformation).fit().into(holder.HolderIcon);
				} else if (type == MENU_ITEM_TYPE_HEADER_NO_PIC) {
					holder.HolderIcon.setImageResource(R.drawable.empty_profile_left_menu_bucket);
				}
				break;
			case MENU_ITEM_TYPE_MENU:
				holder.HolderIcon.setImageResource(item.icon);
				holder.HolderTitle.setText(item.name);
				break;
			case EMPTY_SPACE:
				// Spacer rows are disabled and given no click handler so taps on them do nothing
				// visible.
				holder.HolderMainLayout.setEnabled(false);
				holder.HolderMainLayout.setOnClickListener(null);
				break;
			}

			return convertView;
		}
	}

	/**
	 * Caches the row's child views in the row's tag so recycled rows skip findViewById.
	 */
	static class ViewHolder {
		RelativeLayout HolderMainLayout;
		TextView HolderTitle;
		ImageView HolderIcon;
	}

}
