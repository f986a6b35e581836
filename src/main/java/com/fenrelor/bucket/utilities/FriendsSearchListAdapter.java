/*
 * Lists users for a friend search, showing each one's display name, optional full name, picture,
 * and a blue or gray check icon chosen from the item's isChecked flag. It keeps two lists:
 * arraylist is a copy of every user taken at construction, and shownUsers is the list passed in.
 * filter clears shownUsers and refills it from that copy, then redraws the view.
 */
package com.fenrelor.bucket.utilities;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenrelor.bucket.R;
import com.fenrelor.bucket.responsemodel.GetListOfUsersResponseItem;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class FriendsSearchListAdapter extends BaseAdapter {

	/**
	 * This is the caller's own list, not a copy, so when filter changes it the caller sees the
	 * filtered contents.
	 */
	private List<GetListOfUsersResponseItem> shownUsers = null;
	Context mContext;
	LayoutInflater inflater;
	private RoundedTransformationWithBorder roundedTransformation;
	private int profilePicSize;



	/**
	 * The full set of users used for filtering; later changes to the caller's list do not reach
	 * it.
	 */
	public ArrayList<GetListOfUsersResponseItem> arraylist;

	public FriendsSearchListAdapter(Context context, List<GetListOfUsersResponseItem> _users) {
		mContext = context;
		this.shownUsers  = _users;
		inflater = LayoutInflater.from(mContext);
		this.arraylist = new ArrayList<GetListOfUsersResponseItem>();
		this.arraylist.addAll(shownUsers);
		profilePicSize = CommonUtilities.dpToPx(40, context);
		roundedTransformation = new RoundedTransformationWithBorder(321, 1, context.getResources().getColor(R.color.gray));
	}
	
    /**
     * Returns 1 for rows with a non-empty picture URL, which load a picture in getView, and 0
     * otherwise.
     */
    @Override
    public int getItemViewType(int position) {

        final GetListOfUsersResponseItem item = getItem(position);
        if(item.ProfilePicUrl != null  && item.ProfilePicUrl.length() > 0 )
        {
            return 1;
        }

        return 0;

    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }



	static class ViewHolder {
		TextView displayname;
		TextView first_name;
		ImageView userPicture;
		ImageView checkIcon;
		int position;
	}

	@Override
	public int getCount() {
		return shownUsers.size();
	}

	@Override
	public GetListOfUsersResponseItem getItem(int position) {
		return shownUsers.get(position);
	}

	/**
	 * Every row reports id 0, so callers cannot tell rows apart by id.
	 */
	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(final int position, View view, ViewGroup parent) {
		ViewHolder holder;

        final GetListOfUsersResponseItem item = getItem(position);

        final int type = getItemViewType(position);
		
		if (view == null) {
			holder = new ViewHolder();

			view = inflater.inflate(R.layout.friends_for_search_raw, parent, false);
			holder.displayname = (TextView) view
					.findViewById(R.id.followers_row_displayname_ID);

			holder.first_name = (TextView) view
					.findViewById(R.id.followers_raw_firstlast_name_ID);
			holder.userPicture = (ImageView) view
					.findViewById(R.id.user_picture);
			
			holder.checkIcon = (ImageView) view
					.findViewById(R.id.checkiconblue);

			view.setTag(holder);
		} else {
			holder = (ViewHolder) view.getTag();
		}

		// Both states set an icon, so a recycled view never keeps the previous row's check.
		if(item.isChecked)
		{
			holder.checkIcon.setImageResource(R.drawable.added_friend_blue_bucket);
		}
		if(!item.isChecked)
		{
			holder.checkIcon.setImageResource(R.drawable.added_friend_gray_bucket);
		}
		holder.displayname.setText(item.DisplayName);
		if(item.FullName == null) {
			holder.first_name.setVisibility(View.GONE);
		} else if (item.FullName.length() == 0) {
			holder.first_name.setVisibility(View.GONE);
		} else {
			holder.first_name.setVisibility(View.VISIBLE);
			holder.first_name.setText(item.FullName);
		}
			
		if(type == 1 && item.ProfilePicUrl.length()>0) 
		{
			Picasso
			.with(mContext)
			.load(CommonUtilities.getExactUrlForImageName(item.ProfilePicUrl, 0, profilePicSize, profilePicSize))
			.placeholder(R.drawable.place_holder_bucket)
            .fit()
            .transform(roundedTransformation)
            .fit()
			.into(holder.userPicture);

		}
		return view;
	}


	/**
	 * Keeps users whose display name contains charText, with both compared in lower case for the
	 * default locale: "an" keeps "Daniel" and "ANNA". An empty charText restores every user.
	 * Returns whether anything is shown afterwards, which is false when no name matches or when
	 * the full list is empty.
	 */
	public Boolean filter(String charText) {
		Boolean found = false;
		shownUsers.clear();

		for (GetListOfUsersResponseItem user : arraylist) 
		{
			if (user.DisplayName.toLowerCase(Locale.getDefault()).contains(charText.toLowerCase(Locale.getDefault()))) 
			{
				shownUsers.add(user);
				found = true;
			}
			if(charText.length() == 0)
			{
				shownUsers.clear();
				shownUsers.addAll(arraylist);
				found = true;

			}
		}
		notifyDataSetChanged();
		return found;
	}

}
