/*
 * Binds comment items into list rows, showing display name, comment text and date string, plus a
 * loading indicator while requestIsAlive is set and an error icon when errorOnLoading is set. Rows
 * come in two view types, chosen by whether the item has a non-empty ProfilePic: Picasso loads a
 * rounded, bordered picture, or else a fixed empty-profile drawable is shown. Tapping the picture
 * opens either the current user's profile or the other user's profile through
 * MainActivity.replaceLayout, then notifies onUserClickedListener. Tapping the error icon reports
 * the row position and comment text to onErroButtonListener.
 */
package com.fenrelor.bucket.utilities;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenrelor.bucket.MainActivity;
import com.fenrelor.bucket.R;
import com.fenrelor.bucket.fragments.MyProfileWithBackButtonFragment;
import com.fenrelor.bucket.fragments.RandomUserProfileFragment;
import com.fenrelor.bucket.responsemodel.GetListOfCommentsResponseItem;
import com.squareup.picasso.Picasso;

public class CommentsListAdapter extends ArrayAdapter<GetListOfCommentsResponseItem>
{

	private Context context;

	private int PixelProfilePic;

	private int NoProfilePic = 0;
	private int ProfilePic = 1;

	public CommentsListAdapter(Context context)
	{
		// Resource id 0 because getView inflates its own layout, and the adapter starts with no
		// items.
		super(context, 0);
		this.context = context;
		// 50dp is converted to pixels once and passed as both size arguments when building each
		// picture URL.
		PixelProfilePic = CommonUtilities.dpToPx(50, context);
		// One transformation instance is shared by every row's Picasso request.
		profilePicTransformation = new RoundedTransformationWithBorder(
				321, 2, context.getResources().getColor(R.color.black));
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{

		GetListOfCommentsResponseItem item = getItem(position);

		final int randomUserID = item.UserID;
		int type = getItemViewType(position);
		ViewHolder viewholder;

		final int sentPostion = position;

		// A recycled row already carries its ViewHolder in its tag, so the findViewById lookups
		// run only when a row is first inflated.
		if (convertView == null)
		{
			viewholder = new ViewHolder();

			convertView = LayoutInflater.from(getContext()).inflate(R.layout.comments_row, parent, false);
			viewholder.displayname = (TextView) convertView.findViewById(R.id.comments_UserDisplayName);
			viewholder.CommentText = (TextView) convertView.findViewById(R.id.comments_UserCommentText);
			viewholder.Date = (TextView) convertView.findViewById(R.id.comments_Time);
			viewholder.erroIcon = (RelativeLayout) convertView.findViewById(R.id.button_failed);
			viewholder.ProfilePic = (ImageView) convertView.findViewById(R.id.comments_UserImage);
			viewholder.loding = (RelativeLayout) convertView.findViewById(R.id.progressBar_load);

			convertView.setTag(viewholder);
		} else
		{
			viewholder = (ViewHolder) convertView.getTag();
		}

		// Both visibility states are set explicitly because a recycled row may still show the
		// previous item's indicator or error icon.
		if (item.requestIsAlive)
		{

			viewholder.loding.setVisibility(View.VISIBLE);
		}

		else
			viewholder.loding.setVisibility(View.GONE);

		if (item.errorOnLoading)
			viewholder.erroIcon.setVisibility(View.VISIBLE);

		else
			viewholder.erroIcon.setVisibility(View.GONE);

		if (type == ProfilePic)
		{

			String imageUrl = CommonUtilities.getExactUrlForImageName(item.ProfilePic, 0, PixelProfilePic,
					PixelProfilePic);
			Picasso.with(context).load(imageUrl).error(R.drawable.place_holder_bucket)
					.placeholder(R.drawable.place_holder_bucket).fit().transform(profilePicTransformation)
					.fit()
					.into(viewholder.ProfilePic);
		} else
		{

			// Items with a null or empty ProfilePic get the fixed empty-profile drawable and no
			// network request.
			viewholder.ProfilePic.setImageResource(R.drawable.ballouta_empty_profile_bucket);

		}

		// The listener is replaced on every bind so a recycled row acts on the current item's
		// captured user id.
		viewholder.ProfilePic.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{

				// Tapping your own comment opens your profile with a back button, and the id
				// argument 0 is ignored on that path.
				if (randomUserID == CommonUtilities.GetCurrentUserID())
				{
					goToProfilefragment(true, 0);
				} else
				{
					goToProfilefragment(false, randomUserID);
				}

				if (onUserClickedListener != null)
				{
					onUserClickedListener.onUserCliked();
				}

			}
		});

		viewholder.displayname.setText(item.DisplayName);
		viewholder.CommentText.setText(item.Title);
		viewholder.Date.setText(item.DateString);

		// Copied into a final local so the anonymous listener can capture it.
		final String title = item.Title;

		viewholder.erroIcon.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				if (onErroButtonListener != null)
				{
					onErroButtonListener.onErroButtonClicked(sentPostion, title);
				}

			}
		});

		return convertView;
	}

	@Override
	public int getItemViewType(int position)
	{
		// For example, ProfilePic "" or null gives 0 (NoProfilePic), and any non-empty name gives
		// 1 (ProfilePic).
		int returnType = 0;
		GetListOfCommentsResponseItem item = this.getItem(position);
		if (item.ProfilePic != null && item.ProfilePic.length() > 0)
			returnType = ProfilePic;
		else
			returnType = NoProfilePic;

		return returnType;
	}

	/**
	 * ListView needs every value from getItemViewType to fall between 0 and this count minus one.
	 */
	@Override
	public int getViewTypeCount()
	{
		// NoProfilePic and ProfilePic
		return 2;
	}

	private RoundedTransformationWithBorder profilePicTransformation;

	static class ViewHolder
	{
		ImageView ProfilePic;
		TextView displayname;
		TextView CommentText;
		TextView Date;
		RelativeLayout erroIcon;
		RelativeLayout loding;

	}

	public interface OnErroButtonListener
	{
		void onErroButtonClicked(int Position, String text);
	}

	public interface OnUserClickedListener
	{
		void onUserCliked();
	}

	/**
	 * Both listener fields start null and are assigned by the caller, and clicks that would notify
	 * an unset listener skip the notification.
	 */
	public OnErroButtonListener onErroButtonListener;
	public OnUserClickedListener onUserClickedListener;

	private void goToProfilefragment(boolean mainUser, int randomUserID)
	{
		// The adapter's context must be a MainActivity, otherwise this cast throws when a profile
		// picture is tapped.
		MainActivity main = (MainActivity) context;
		if (!mainUser)
		{
			RandomUserProfileFragment ft = RandomUserProfileFragment.newInstanceThree(randomUserID, "");
			main.replaceLayout(ft);
		} else
		{
			MyProfileWithBackButtonFragment ft = new MyProfileWithBackButtonFragment();
			main.replaceLayout(ft);
		}
	}

}
