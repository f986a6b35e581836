/*
 * Binds NotificationsResponseItem objects to notifications_row views, showing display name, first
 * name, date and a ready-made drawable picture. The adapter uses one view type, and a holder kept
 * in the row's tag lets recycled rows skip the findViewById lookups.
 */
package com.fenrelor.bucket.utilities;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.fenrelor.bucket.R;
import com.fenrelor.bucket.responsemodel.NotificationsResponseItem;

public class NotificationsAdapter extends ArrayAdapter<NotificationsResponseItem>
{

	public NotificationsAdapter(Context context)
	{
		super(context, 0);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		// Get the data item for this position
		NotificationsResponseItem notificationsResponseItem = getItem(position);
		ViewHolder viewholder;

		if (convertView == null)
		{
			viewholder = new ViewHolder();
			convertView = LayoutInflater.from(getContext()).inflate(R.layout.notifications_row, parent, false);
			// setMinimumHeight takes pixels, so the row height does not scale with screen density.
			convertView.setMinimumHeight(150);

			viewholder.displayname = (TextView) convertView.findViewById(R.id.NotificationRaw_DisplayName);
			viewholder.first_name = (TextView) convertView.findViewById(R.id.NotificationRaw_LastName);
			viewholder.Date = (TextView) convertView.findViewById(R.id.NotificationRaw_NotificationsDate);
			viewholder.picture = (RoundedImageView) convertView.findViewById(R.id.NotificationRaw_Picture);
			convertView.setTag(viewholder);
		}
		else
		{
			viewholder = (ViewHolder) convertView.getTag();
		}
		// Set the text fields
		viewholder.displayname.setText(notificationsResponseItem.DisplayName);
		viewholder.first_name.setText(notificationsResponseItem.FirstName);
		viewholder.Date.setText(notificationsResponseItem.Date);

		// The picture view is null-checked, so layouts that lack it still bind.
		if (viewholder.picture != null)
			viewholder.picture.setImageDrawable(notificationsResponseItem.Picture);
		// We return our rowView
		return convertView;
	}

	static class ViewHolder
	{
		TextView displayname;
		TextView first_name;
		TextView Date;
		RoundedImageView picture;
		int position;
	}

	@Override
	public int getViewTypeCount()
	{
		return 1;
	}
}
