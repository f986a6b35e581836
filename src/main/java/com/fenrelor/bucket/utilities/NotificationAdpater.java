/*
 * Turns notification items into list rows, picking one of four view types by whether the item is
 * an admin notification and whether it has an image. getView builds a sentence naming the users
 * involved, colors the name part and makes the names and the rest of the text separately
 * clickable. A tap on the names opens one user's profile or a shared user-list dialog. A tap on
 * the rest of the text, or on the row, opens bucket details or, for admin items, a WebView dialog.
 * Navigation goes through MainActivity.replaceLayout, so the adapter's context must be that
 * activity.
 */
package com.fenrelor.bucket.utilities;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.fenrelor.bucket.MainActivity;
import com.fenrelor.bucket.R;
import com.fenrelor.bucket.fragments.BucketDetailsFragment;
import com.fenrelor.bucket.fragments.RandomUserProfileFragment;
import com.fenrelor.bucket.responsemodel.GetListNotificationsResponseItem;
import com.fenrelor.bucket.responsemodel.GetListOfUsersResponseItem;
import com.fenrelor.bucket.utilities.dialogs.ListOfUsersDialog;
import com.squareup.picasso.Picasso;

import java.util.List;

public class NotificationAdpater extends ArrayAdapter<GetListNotificationsResponseItem>
{
	/**
	 * Rebuilt on every getView call; it holds the title of the row bound most recently.
	 */
	private SpannableStringBuilder spanableString;
	private Context context;

	/**
	 * A single dialog created in the constructor and reused by every multi-user row; its user list
	 * is swapped in before each show.
	 */
	private ListOfUsersDialog dialog;

	/**
	 * Notification type codes compared with item.NotificationType: Follow rows have their row
	 * layout disabled, and Admin rows get the admin layouts.
	 */
	private int Follow = 0;
	private int Admin = 6;

	/**
	 * View type ids returned by getItemViewType; the two Normal ones inflate
	 * notification_row_clickable and the two Admin ones inflate notification_row_admin.
	 */
	private int TypeAdminWithPic = 1;
	private int TypeAdminWithoutPic = 2;
	private int TypeNormalWithPic = 3;
	private int TypeNormalWithoutPic = 4;

	ClickableSpan clickableSpan = new ClickableSpan()
	{
		@Override
		public void onClick(View textView)
		{
		}
	};

	private FragmentManager manager;

	@SuppressLint("NewApi")
	public NotificationAdpater(Context context, FragmentManager fm)
	{
		super(context, 0);
		this.context = context;
		// The color and the color span are resolved once here, and the same fcs span is reused in
		// every row's title.
		this.color = context.getResources().getColor(R.color.theblue);
		this.fcs = new ForegroundColorSpan(color);
		// Profile pictures are requested and shown at a 60dp square, converted to pixels for the
		// device.
		this.picSiz = CommonUtilities.dpToPx(60, context);
		// One transformation shared by all Picasso loads: radius 320 with a 1-pixel gray border,
		// and one cache key for every row.
		this.roundedTransformation = new RoundedTransformationWithBorder(320, 1, context.getResources().getColor(R.color.bucket_list_gray));
		dialog = new ListOfUsersDialog(context);
		this.manager = fm;
	}

	private int picSiz;
	private RoundedTransformationWithBorder roundedTransformation;
	int color;
	final ForegroundColorSpan fcs;

	@Override
	public View getView(final int position, View convertView, ViewGroup parent)
	{
		// Get the data item for this position
		final GetListNotificationsResponseItem item = getItem(position);
		// The view type decides the layout, the clickability, the title and the picture; ListView
		// hands back recycled views only from rows of the same type, so the tagged holder matches
		// the layout.
		final int type = getItemViewType(position);

		ViewHolder viewholder = new ViewHolder();
		if (convertView == null)
		{
			if (type == TypeNormalWithoutPic || type == TypeNormalWithPic)
			{
				convertView = LayoutInflater.from(getContext()).inflate(R.layout.notification_row_clickable, parent, false);
			}
			else
			{
				convertView = LayoutInflater.from(getContext()).inflate(R.layout.notification_row_admin, parent, false);
			}

			viewholder.HolderTitle = (CustomTextView) convertView.findViewById(R.id.comments_UserDisplayName);
			viewholder.HolderPicture = (ImageView) convertView.findViewById(R.id.comments_UserImage);
			viewholder.HolderDate = (CustomTextView) convertView.findViewById(R.id.comments_Time);
			viewholder.HolderClickableLayout = (RelativeLayout) convertView.findViewById(R.id.RelativeLayout_center);
			convertView.setTag(viewholder);
		}
		else
		{
			viewholder = (ViewHolder) convertView.getTag();
		}
		String notificationText = "";

		// The user named first in the text and whose id is passed on clicks; getUserByID falls
		// back to the first list entry when LastUserID matches no one.
		GetListOfUsersResponseItem firstUser = getUserByID(item.ListOfUsers, item.LastUserID);

		if (firstUser == null)
		{
			firstUser = item.ListOfUsers.get(0);
		}

		int start;
		int end;
		final boolean isSingleUser;

		// With one user Ann the text is Ann followed by the message, and the span runs from 0 to
		// 3, covering only the name.
		if (item.ListOfUsers.size() == 1)
		{
			notificationText = item.ListOfUsers.get(0).DisplayName + " " + item.Message;

			start = 0;
			end = item.ListOfUsers.get(0).DisplayName.length();

			isSingleUser = true;
		}
		else if (item.ListOfUsers.size() == 2)
		{
			// Starts from the first list entry and moves to the second if that entry is firstUser,
			// so the two names shown differ.
			GetListOfUsersResponseItem secondUser = item.ListOfUsers.get(0);

			if (secondUser.UserID == firstUser.UserID)
			{
				secondUser = item.ListOfUsers.get(1);
			}

			notificationText = firstUser.DisplayName + " and " + secondUser.DisplayName + " " + item.Message;

			start = 0;
			// Covers both names, " and " and the following space: for Ann and Bob it is 3 + 3 + 6
			// = 12, the length of "Ann and Bob ".
			end = firstUser.DisplayName.length() + secondUser.DisplayName.length() + 6;

			isSingleUser = false;
		}
		else
		{
			// With five users and firstUser Ann the text reads Ann and 4 people, then the message.
			notificationText = firstUser.DisplayName + " and " + (item.ListOfUsers.size() - 1) + " people " + item.Message;

			start = 0;
			// 13 is the length of " and " (5) plus " people " (8); for Ann and 4 people the end is
			// 3 + 13 + 1 = 17, just past the space after people.
			end = firstUser.DisplayName.length() + 13 + String.valueOf(item.ListOfUsers.size() - 1).length();

			isSingleUser = false;
		}

		// set view attributes
		if (type == TypeNormalWithoutPic || type == TypeNormalWithPic)
		{
			// Follow notifications leave the row layout disabled, and other normal types enable
			// it; both branches set the state because the layout may come from a recycled row.
			if (item.NotificationType == Follow)
			{
				viewholder.HolderClickableLayout.setClickable(false);
				viewholder.HolderClickableLayout.setEnabled(false);
			}
			else
			{
				viewholder.HolderClickableLayout.setClickable(true);
				viewholder.HolderClickableLayout.setEnabled(true);
			}
		}
		else
		{
			// Admin rows take taps only when they carry a non-empty link.
			if (item.Link == null || item.Link.length() == 0)
			{
				viewholder.HolderClickableLayout.setClickable(false);
				viewholder.HolderClickableLayout.setEnabled(false);
			}
			else
			{
				viewholder.HolderClickableLayout.setClickable(true);
				viewholder.HolderClickableLayout.setEnabled(true);
			}
		}

		// Copied into finals so the click callbacks below capture this row's values and not
		// whatever a recycled view is bound to later.
		final int sentUserID = firstUser.UserID;
		final String randomUserName = firstUser.DisplayName;
		final int bucketID = item.BucketID;
		final List<GetListOfUsersResponseItem> ListOfUsers = item.ListOfUsers;

		// this is to assign the title for item
		spanableString = new SpannableStringBuilder(notificationText);
		// Colors the name range; the clickable span on the same range also sets a color in its
		// updateDrawState.
		spanableString.setSpan(fcs, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);// to change the color of specific word;
		spanableString.setSpan(new ClickableSpan()
		{
			@Override
			public void onClick(View widget)
			{
				// A single user opens that user's profile; several users load this row's list into
				// the shared dialog and show it.
				if (isSingleUser == true)
				{
					RandomUserProfileFragment fragment = newInstanceThree(sentUserID, randomUserName);
					replaceFragment(fragment);
				}
				else
				{
					dialog.ListOfUsers = ListOfUsers;
					dialog.clearAdapter();
					dialog.show(manager, null);
				}
			}

			@Override
			public void updateDrawState(TextPaint ds)
			{
				// Drops the default link underline.
				ds.setUnderlineText(false);
				ds.setColor(Color.parseColor("#59b3dc"));
			}

		}, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

		// A tap on the message part does the same as a tap on the row.
		spanableString.setSpan(new ClickableSpan()
		{
			@Override
			public void onClick(View widget)
			{
				itemClicked(type, item.Link, bucketID, sentUserID);
			}

			@Override
			public void updateDrawState(TextPaint ds)
			{
				ds.setUnderlineText(false);
				ds.setColor(context.getResources().getColor(R.color.darkgray));
			}

		}, end, notificationText.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

		// Admin rows show only the raw message, so the spans built above are not used for them.
		if (type == TypeAdminWithoutPic || type == TypeAdminWithPic)
		{
			viewholder.HolderTitle.setText(item.Message);
		}
		else
		{
			viewholder.HolderTitle.setText(spanableString);// displays the whole text
			// Required for taps on the ClickableSpans to reach their onClick.
			viewholder.HolderTitle.setMovementMethod(LinkMovementMethod.getInstance());
		}
		viewholder.HolderDate.setText(item.DateString);// displays the date

		if (type == TypeNormalWithPic)
		{
			// Normal rows with a picture load the named user's image and admin rows their
			// ImageUrl; the other types load nothing into the image view.
			Picasso.with(getContext()).load(CommonUtilities.getExactUrlForImageName(firstUser.ProfilePicUrl, 0, picSiz, picSiz)).transform(roundedTransformation).fit().placeholder(R.drawable.place_holder_bucket).fit()
							.into(viewholder.HolderPicture);// displays an image for specific user
		}
		else if (type == TypeAdminWithPic)
		{
			Picasso.with(getContext()).load(item.ImageUrl).transform(roundedTransformation).fit().placeholder(R.drawable.place_holder_bucket).fit().into(viewholder.HolderPicture);// displays the admin notification image
		}

		// Set again on every bind so the listener uses this row's values after recycling.
		viewholder.HolderClickableLayout.setOnClickListener(new OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				itemClicked(type, item.Link, bucketID, sentUserID);
			}
		});

		return convertView;
	}

	/**
	 * Admin items open their link in the WebView dialog; other items open bucket details for
	 * bucketID and the named user, and do nothing when bucketID is 0 or -1.
	 */
	private void itemClicked(int _type, String link, int bucketID, int sentUserID)
	{
		if (_type == TypeAdminWithoutPic || _type == TypeAdminWithPic)
		{
			displayTwitterDialog(link);
		}
		else
		{
			if (bucketID == -1 || bucketID == 0)
			{
				return;
			}

			BucketDetailsFragment fragment = newInstanceTwo(bucketID, sentUserID);
			replaceFragment(fragment);
		}
	}

	@Override
	public int getItemViewType(int position)
	{
		GetListNotificationsResponseItem item = getItem(position);
		// Normal rows are typed by the picture of the same user that getView names first, so the
		// view type and the image loaded agree.
		GetListOfUsersResponseItem user = getUserByID(item.ListOfUsers, item.LastUserID);

		if (item.NotificationType == Admin)
		{
			if (item.ImageUrl != null && item.ImageUrl.length() > 0)
			{
				return TypeAdminWithPic;
				// with pic
			}
			else
			{
				return TypeAdminWithoutPic;
				// without pic
			}
		}
		else
		{
			if (user.ProfilePicUrl != null && user.ProfilePicUrl.length() > 0)
			{
				return TypeNormalWithPic;
				// with pic
			}
			else
			{
				return TypeNormalWithoutPic;
				// without pic
			}
		}
	}

	@Override
	public int getViewTypeCount()
	{
		// The types returned lie between 1 and 4, inside the 0 to 11 range this count allows.
		return 12;
	}

	/**
	 * Linear search by id that returns the first entry when none matches; an empty list makes
	 * get(0) throw IndexOutOfBoundsException.
	 */
	private GetListOfUsersResponseItem getUserByID(List<GetListOfUsersResponseItem> list, int UserID)
	{
		for (int i = 0; i < list.size(); i++)
		{
			GetListOfUsersResponseItem user = list.get(i);

			if (user.UserID == UserID)
			{
				return user;
			}
		}

		return list.get(0);
	}

	// this is used to replace main fragment content
	public void replaceFragment(Fragment fragment)
	{
		// Throws ClassCastException if the adapter was built with any other kind of context.
		MainActivity main = (MainActivity) context;
		main.replaceLayout(fragment);
	}

	/**
	 * this is used to create new Instance of the random user profile fragment
	 * 
	 * @param UserID
	 *            is the id of the user to show
	 * @param name
	 *            is the display name of the user
	 * @return The fragment
	 */
	public static RandomUserProfileFragment newInstanceThree(int UserID, String name)
	{
		RandomUserProfileFragment myFragment = new RandomUserProfileFragment();

		Bundle args = new Bundle();
		args.putBoolean("fkSlidingMenuToggle", false);
		args.putInt("fkUSERID", UserID);
		args.putString("fkRandomUserName", name);
		myFragment.setArguments(args);

		return myFragment;
	}

	/**
	 * this is used to create new Instance of the bucket details fragment
	 * 
	 * @param BucketID
	 *            is the id of the bucket to show
	 * @param userID
	 *            is the id of the user the bucket belongs to
	 * @return The fragment
	 */
	public static BucketDetailsFragment newInstanceTwo(int BucketID, int userID)
	{
		BucketDetailsFragment myFragment = new BucketDetailsFragment();

		Bundle args = new Bundle();
		args.putInt("fkBucketID", BucketID);
		args.putInt("fkrandomUserID", userID);
		args.putBoolean("fkSlidingMenuToggle", false);
		myFragment.setArguments(args);

		return myFragment;
	}

	/**
	 * Dismisses the link dialog shown most recently, if any has been shown.
	 */
	private void closeTwitterDialog()
	{
		if (twitterDialog != null)
		{
			twitterDialog.dismiss();
		}
	}

	/**
	 * Overwritten on each displayTwitterDialog call.
	 */
	private Dialog twitterDialog;

	@SuppressLint("SetJavaScriptEnabled")
	private void displayTwitterDialog(String authUrl)
	{
		// Full-screen translucent dialog without a title bar.
		twitterDialog = new Dialog(this.context, android.R.style.Theme_Translucent_NoTitleBar);

		twitterDialog.setContentView(R.layout.dialog_twitter_authentication);

		twitterDialog.show();

		final ImageView closeButton = (ImageView) twitterDialog.findViewById(R.id.closeButton);
		final ProgressBar loader = (ProgressBar) twitterDialog.findViewById(R.id.progressBar_newsfeed);

		closeButton.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				closeTwitterDialog();
			}
		});

		WebView webView = (WebView) twitterDialog.findViewById(R.id.mainWebview);
		webView.setWebViewClient(new WebViewClient()
		{
			@Override
			public boolean shouldOverrideUrlLoading(WebView webView, String url)
			{
				// Each followed link loads in this same WebView, and returning true keeps the
				// navigation inside the dialog.
				webView.loadUrl(url);
				return true;
			}

			@Override
			public void onPageFinished(WebView view, String url)
			{
				// Hides the spinner when the first page finishes; nothing shows it again for later
				// pages.
				loader.setVisibility(View.GONE);
				super.onPageFinished(view, url);
			}
		});

		webView.getSettings().setJavaScriptEnabled(true);
		String finalURL = "http://" + authUrl;
		webView.loadUrl(finalURL);
	}

	/**
	 * Views looked up once per inflated row and stored in its tag.
	 */
	static class ViewHolder
	{
		CustomTextView HolderTitle;
		CustomTextView HolderDate;
		ImageView HolderPicture;
		RelativeLayout HolderClickableLayout;
	}
}
