/*
 * Shows a list of users with picture, name and a follow button, and filters the shown users to
 * names starting with the typed text, ignoring case. AllItems always holds the full list; items is
 * what the count, item and row methods read, and the filter's publish step swaps it for the
 * current match list.
 */
package com.fenrelor.bucket.utilities;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenrelor.bucket.R;
import com.fenrelor.bucket.datamodel.UserListItem;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class UserListAdapter extends BaseAdapter implements Filterable {

	ArrayList<UserListItem> AllItems = null;
	ArrayList<UserListItem> items = null;
	
	Context context = null;

	UserFilter userFilter;
	
	public UserListAdapter(Context context, List<UserListItem> items) {
		// The list passed in must be an ArrayList for this cast. Both fields start out pointing to
		// the same list.
		this.AllItems = (ArrayList<UserListItem>) items;
		this.items = AllItems;
		this.context = context;
	}
	
	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Every row reports id 0, so ids cannot tell rows apart.
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		ViewHoder holder = null;

		UserListItem currentUser = (UserListItem) getItem(position);

		if (convertView == null) {
			holder = new ViewHoder();

			convertView = LayoutInflater.from(context).inflate(R.layout.user_row, parent, false);
			// 130 is in pixels, so the row's minimum height changes on screen with density.
			convertView.setMinimumHeight(130);
			
			holder.HolderUserName = (TextView) convertView.findViewById(R.id.user_name);  
			holder.HolderUserPicture = (ImageView) convertView.findViewById(R.id.user_image);
			holder.HolderFollowButton = (Button) convertView.findViewById(R.id.user_follow_button);
			

			convertView.setTag(holder);
		} else {
			holder = (ViewHoder) convertView.getTag();
		}

		if (holder.HolderUserPicture != null){
			holder.HolderUserPicture.setImageResource(currentUser.userPicture);
		}
		
		if (holder.HolderUserName != null){
			holder.HolderUserName.setText(currentUser.name);
		}
		
		// A followed user gets the default button background and "Following". Everyone else gets a
		// gray background and "Follow".
		if (holder.HolderFollowButton != null){
			if (currentUser.followed){
				holder.HolderFollowButton.setText("Following");
				holder.HolderFollowButton.setBackgroundResource(android.R.drawable.btn_default);
			} else {
				holder.HolderFollowButton.setText("Follow");
				holder.HolderFollowButton.setBackgroundColor(context.getResources().getColor(R.color.gray));
			}
		}
		
		return convertView;
	}

	@Override
	public Filter getFilter() {
		// Created on first request, then the same filter is reused.
		if (userFilter == null) userFilter = new UserFilter();
		return userFilter;
	}
	
	private class UserFilter extends Filter {

		@Override
		protected FilterResults performFiltering(CharSequence constraint) {

			FilterResults results = new FilterResults();

			// NO CONSTRAINTS CASE
			if (constraint == null || constraint.length() == 0) {
				// An empty or null constraint restores the full list.
				results.values = AllItems;
				results.count = AllItems.size();
	            
				return results;

			} else {
				// FILTER ACCORDINGLY
				List<UserListItem> filteredItems = new ArrayList<UserListItem>();

				for (UserListItem item : UserListAdapter.this.AllItems) {
					// Both sides are upper-cased in the default locale before the prefix test.
					// Example: "jo" matches "John" and "JOANNA" but not "Bjorn".
					if (item.name.toUpperCase(Locale.getDefault())
							.startsWith(constraint.toString().toUpperCase(Locale.getDefault()))) {
						filteredItems.add(item);
					}
				}

				results.values = filteredItems;
				results.count = filteredItems.size();
			}

			return results;
		}

		@SuppressWarnings("unchecked")
		@Override
		protected void publishResults(CharSequence constraint, FilterResults results) {
			// Filter runs performFiltering off the UI thread and this method on it, so items is
			// only replaced here on the UI thread.
			items = (ArrayList<UserListItem>) results.values;
			notifyDataSetChanged();
		}
    }
}
