/*
 * Feeds a list of community update items into rows of three kinds: a loading spinner, an error
 * row, or a full bucket post with author, title, image, location, date, likes, comments and a
 * follow button. getView picks the layout from each item's isLoading value. It reuses inflated
 * post rows through a ViewHolder kept in the view tag. Like and follow taps change the item and
 * the row at once, then send a request whose NewsFeedAdapterHandler either broadcasts the
 * confirmed state or reverts the item and redraws. Other public methods patch rows in place by
 * user or bucket ID, and static helpers build fragments with arguments that row taps push onto the
 * hosting activity.
 */
package com.fenrelor.bucket.utilities;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenrelor.bucket.MainActivity;
import com.fenrelor.bucket.R;
import com.fenrelor.bucket.fragments.BucketDetailsFragment;
import com.fenrelor.bucket.fragments.CommentsFragment;
import com.fenrelor.bucket.fragments.HashTagsFragment;
import com.fenrelor.bucket.fragments.MyProfileFragment;
import com.fenrelor.bucket.fragments.MyProfileWithBackButtonFragment;
import com.fenrelor.bucket.fragments.RandomUserProfileFragment;
import com.fenrelor.bucket.managers.BucketManager;
import com.fenrelor.bucket.managers.UserManager;
import com.fenrelor.bucket.requestmodel.LikeBucketRequestObject;
import com.fenrelor.bucket.requestmodel.UserIDRequestObject;
import com.fenrelor.bucket.responsemodel.BoolResponseObject;
import com.fenrelor.bucket.responsemodel.CommunityUpdateResponseItem;
import com.squareup.picasso.Picasso;

import java.lang.ref.WeakReference;

public class NewsFeedAdapter extends ArrayAdapter<CommunityUpdateResponseItem> {

	public enum tags {
		IsLiked, NotLiked
	}

	/**
	 * Called when the user taps an error row; if it is null the tap does nothing.
	 */
	public OnErrorListener onErrorListener;
	public int tagedUserID = 0;
	/**
	 * When true, every post row shows the follow button and gets its label and colors from the
	 * item. When false, getView leaves the button's visibility and look as the layout or an
	 * earlier bind of that recycled row left them.
	 */
	public boolean isDiscoverPage = false;
	/**
	 * Both sizes start at 0 and stay 0 until setPixelSize is called; they are passed into the
	 * profile and bucket image URLs.
	 */
	private int pixelSize;
	private int screenwith;
	/**
	 * Built once in the constructor and shared by every profile picture load, so each picture gets
	 * the same rounding and black border.
	 */
	private RoundedTransformationWithBorder roundedTransformation;
	/**
	 * Click handlers cast this to MainActivity and FragmentActivity, so it must be the hosting
	 * activity or a tap throws ClassCastException.
	 */
	private Context context;
	/**
	 * Read once at construction; changeRawsProfilePic and changeRawsDisplayName match rows against
	 * this cached value.
	 */
	private int mainUserID;

	public NewsFeedAdapter(Context context) {
		super(context, 0);
		this.context = context;
		roundedTransformation = new RoundedTransformationWithBorder(321, 2, context.getResources().getColor(R.color.black));
		mainUserID=CommonUtilities.GetCurrentUserID();
	}

	/**
	 * Call before the list draws rows. pixelSize is used for both dimensions of the profile
	 * picture URL and _screenwith for both dimensions of the bucket image URL, so both requests
	 * are square.
	 */
	public void setPixelSize(int _pixelSize, int _screenwith) {
		this.pixelSize = _pixelSize;
		this.screenwith = _screenwith;
	}

	/**
	 * getView reads this code as 0 for a loader row, 1 for an error row and 2 for a full post row.
	 */
	public int getLoadingState(int position) {
		final CommunityUpdateResponseItem item = getItem(position);
		return item.isLoading;
	}

	public boolean getItemViewIsLiked(int position) {
		final CommunityUpdateResponseItem item = getItem(position);
		return item.IsLiked;
	}

	/**
	 * Type 1 means the item has a non-empty profile picture URL, type 0 means it does not,
	 * matching the two types from getViewTypeCount. getView also uses this type to decide whether
	 * to load the picture.
	 */
	@Override
	public int getItemViewType(int position)
	{
		final CommunityUpdateResponseItem item = getItem(position);
		return (item.ProfilePicURL != null && item.ProfilePicURL.length() > 0)
				? 1  :  0;
	}

	//finds the first item with the given bucketID, or null
	public CommunityUpdateResponseItem getItemForBucketID(int ID){
		CommunityUpdateResponseItem ReItem=null;
		// Linear scan, so the cost grows with the number of items.
		for(int i=0; i<getCount(); i++){
			CommunityUpdateResponseItem item = getItem(i);
			if( item.BucketID ==ID){
				ReItem=item;
				break;
			}
		}
		return ReItem;
	}

	@Override
	public int getViewTypeCount()
	{
		return 2;
	}



	/**
	 * Holder pattern implementation for efficiency
	 */
	class ViewHolder {
		/**
		 * These views are looked up once when a post row is inflated and reused on every later
		 * bind of that row.
		 */
		HashTagsTextView HoderTitle; 
		ImageView HoderProfilePic;
		TextView HoderDisplayName;
		TextView HolderBucketStatus;
		TextView HoderNumberOfComments;
		TextView HoderNumberOfAdds;
		ImageView priavteBucket;
		TextView HoderDate;
		ImageView bucketimage;
		CustomTextView locationText;
		LinearLayout locationLayout;
		LinearLayout addComment;
		ImageView likeButton_add;
		LinearLayout likebuttom;
		RelativeLayout Ballouta;
		TextView likesCount_add;
		RelativeLayout followUnfollow;
		CustomTextView followIcon;
		ImageView profilePic;
		ImageView doneBucket;
		LinearLayout HolderclockLayout;

	}

	@Override
	public View getView(final int position, View convertView,final ViewGroup parent) {
		
        // Captured for click listeners and handlers that run later and use it to find the item to
        // revert. It must still point at the same item when a request returns.
        final int sentPsotion=position;
		final CommunityUpdateResponseItem item = getItem(position);
		final boolean isLiked = getItemViewIsLiked(position); 
		final int  loadingState=getLoadingState(position);

		ViewHolder holder;
		// Loader and error rows are inflated fresh on every call and tagged with the string
		// "Loader", so they are never mistaken for a holder. Any isLoading value other than 0, 1
		// or 2 skips every case and returns convertView as passed in.
		switch (loadingState){
		case 0:
			convertView = LayoutInflater.from(context).inflate(R.layout.ballouta_row_loader, parent, false);
			convertView.setTag("Loader");
			break;
		case 1:
			convertView = LayoutInflater.from(context).inflate(R.layout.ballouta_row_error, parent, false);
			convertView.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v)
				{
					if(onErrorListener != null){
						onErrorListener.onErrorClicked();
					}
				}
			});
			convertView.setTag("Loader");
			break;
		case 2:
			// A recycled view is reused only if its tag is a ViewHolder. ViewHolder keeps Object's
			// toString, which never equals "Loader", so only a null view or an old loader or error
			// row gets a fresh post layout.
			if (convertView == null || convertView.getTag().toString().equals("Loader"))
			{
				holder = new ViewHolder();
				convertView = LayoutInflater.from(context).inflate(R.layout.ballouta_row, parent, false);
				holder.Ballouta =  (RelativeLayout) convertView.findViewById(R.id.linearLayout_ballouta);
				holder.addComment =   (LinearLayout) convertView.findViewById(R.id.relativeLayout_comments);
				holder.bucketimage =   (ImageView) convertView.findViewById(R.id.imageView_imageBucket);
				holder.likebuttom =   (LinearLayout) convertView.findViewById(R.id.relativeLayout_likes);
				holder.likesCount_add = (TextView) convertView.findViewById(R.id.textView_like);
				holder.likeButton_add = (ImageView) convertView.findViewById(R.id.imageView_like);
				holder.HoderDate = (TextView) convertView.findViewById(R.id.time_newsfeedID_add);
				holder.HoderDisplayName = (TextView) convertView.findViewById(R.id.customTextView_displayName);
				holder.HolderBucketStatus = (TextView) convertView.findViewById(R.id.customTextView_addedKickedStatus);
				holder.HoderNumberOfComments = (TextView) convertView.findViewById(R.id.textView_comments);
				holder.priavteBucket = (ImageView) convertView.findViewById(R.id.imageView_privacy);
				holder.locationText = (CustomTextView) convertView.findViewById(R.id.customTextView_location);
				holder.locationLayout = (LinearLayout) convertView.findViewById(R.id.location_layout);
				holder.HoderProfilePic = (ImageView) convertView.findViewById(R.id.imageView_profilePic);
				holder.HoderTitle =  (HashTagsTextView) convertView.findViewById(R.id.textView_title);
				holder.followUnfollow =  (RelativeLayout) convertView.findViewById(R.id.FollowButton);
				holder.HolderclockLayout =  (LinearLayout) convertView.findViewById(R.id.clock_layout);
				holder.followIcon = (CustomTextView) convertView.findViewById(R.id.follow_icon);
				holder.doneBucket = (ImageView)  convertView.findViewById(R.id.imageView_done);
				convertView.setTag(holder);
			}
			else 
				holder = (ViewHolder) convertView.getTag();


			/***
			 *if On the DiscoverFragment display always the follow unfollow button
			 */

			if(this.isDiscoverPage){
				holder.followUnfollow.setVisibility(View.VISIBLE);
			}

			
			// Only type 1 rows start a profile picture load; the placeholder drawable shows while
			// loading and again if the load fails.
			if (this.getItemViewType(position) == 1) {
				String imageUrl = CommonUtilities.getExactUrlForImageName(item.ProfilePicURL, 0, pixelSize, pixelSize);
				Picasso.with(context)
				.load(imageUrl)
				.error(R.drawable.place_holder_bucket)
				.placeholder(R.drawable.place_holder_bucket)
				.fit()
				.transform(this.roundedTransformation)
				.fit()
				.into(holder.HoderProfilePic);
			}
			
			
			
			if(isDiscoverPage){
				if (item.IsFollow== false) {
					holder.followUnfollow.setBackgroundResource(R.drawable.follow_ralativelayout_backgroung);
					holder.followIcon.setText("Follow");
					holder.followIcon.setTextColor(context.getResources().getColor(R.color.theblue));
				} else {
					holder.followUnfollow.setBackgroundResource(R.drawable.unfollow_ralativelayout_backgroung);
					holder.followIcon.setText("Following");
					holder.followIcon.setTextColor(context.getResources().getColor(R.color.white));
				}
			}
			final CustomTextView followIcon  = holder.followIcon;
			final  RelativeLayout followLayout  = holder.followUnfollow;
			//follow unfollow button 
			holder.followUnfollow.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {

					NewsFeedAdapterHandler handler;


					if (item.IsFollow == false) {
						followLayout.setBackgroundResource(R.drawable.unfollow_ralativelayout_backgroung);
						followIcon.setText("Following");
						followIcon.setTextColor(context.getResources().getColor(R.color.white));
					}else {
						followLayout.setBackgroundResource(R.drawable.follow_ralativelayout_backgroung);
						followIcon.setText("Follow");
						followIcon.setTextColor(context.getResources().getColor(R.color.theblue));
					}

					item.IsFollow = !item.IsFollow;
					// After the flip, the fourth argument is true when the tap meant unfollow.
					// Example: IsFollow false becomes true, false is passed, and a successful
					// reply broadcasts IsFollow true.
					handler = new NewsFeedAdapterHandler(NewsFeedAdapter.this, NewsFeedAdapterHandler.FOLLOW_UNFOLOW,sentPsotion,(item.IsFollow == false ? true:false),item.UserID);
					// Follow and unfollow use the same request and call, and only the user ID is
					// sent.
					UserIDRequestObject userIDobject = new UserIDRequestObject();
					userIDobject.UserID = item.UserID;
					UserManager.sharedInstance().FollowUnfollow(userIDobject, handler);
				}
			});



			//to add a location 
			if(item.LocationName != null && item.LocationName.length() >0){
				holder.locationText.setText(item.LocationName);
				holder.locationLayout.setVisibility(View.VISIBLE);
			}else{
				holder.locationLayout.setVisibility(View.GONE);
			}

			//	to add the private buckets


			if(item.IsPrivate == true){
				holder.priavteBucket.setVisibility(View.VISIBLE);
			}else{
				holder.priavteBucket.setVisibility(View.GONE);
			}

			// action when clicked to open the bucket Details;
			holder.Ballouta.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					BucketDetailsFragment fr = BucketDetailsFragment.newInstanceTwo(item,sentPsotion, false);
					MainActivity main = (MainActivity) NewsFeedAdapter.this.context;
					main.replaceLayout(fr);
				}
			});


			holder.HoderProfilePic.setScaleType(ImageView.ScaleType.FIT_CENTER);

			holder.addComment.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					CommentsFragment fr = NewsFeedAdapter.newInstance(item.Title,item.ProfilePicURL,item,sentPsotion, false);
					MainActivity main = (MainActivity) NewsFeedAdapter.this.context;
					main.replaceLayout(fr);
				}
			});

			//to add like and unlike

			if (isLiked) {
				holder.likeButton_add.setImageResource(R.drawable.ballouta_like_blue_bucket);
				holder.likesCount_add.setTextColor(Color.parseColor("#59b3dc"));
			} else {
				holder.likeButton_add.setImageResource(R.drawable.ballouta_like_gray_bucket);
				holder.likesCount_add.setTextColor(Color.parseColor("#b2b2b2"));
			}

			final ImageView likeButton_addImage =holder.likeButton_add;
			final TextView likesCount_addTextView =holder.likesCount_add;
			// Optimistic like toggle. Example: unliked with 5 likes shows 6 in blue and sets
			// IsLiked true, and the handler receives true. If the request fails, switchLikeUnlike
			// sets IsLiked back to false and the count back to 5, then redraws.
			holder.likebuttom.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {

					if (!item.IsLiked) {
						likeButton_addImage.setImageResource(R.drawable.ballouta_like_blue_bucket);
						likesCount_addTextView.setTextColor(context.getResources().getColor(R.color.theblue));
						// Shows the raw number, while a full bind formats the count with
						// getNumberRepresentation.
						likesCount_addTextView.setText(String.valueOf(item.LikesCount + 1));
						item.LikesCount++;
					} else {
						likeButton_addImage.setImageResource(R.drawable.ballouta_like_gray_bucket);
						likesCount_addTextView.setTextColor(context.getResources().getColor(R.color.mediumGray));
						likesCount_addTextView.setText(String.valueOf(item.LikesCount - 1));
						item.LikesCount--;
					}

					item.IsLiked = !item.IsLiked;
					LikeBucketRequestObject likeRequest = new LikeBucketRequestObject();
					likeRequest.BucketID = item.BucketID;


					// The handler keeps the item itself, so a success broadcast sends the item's
					// like state and count as they are when the reply arrives.
					NewsFeedAdapterHandler handler = new NewsFeedAdapterHandler(NewsFeedAdapter.this, NewsFeedAdapterHandler.LIKE_UNLIKE,sentPsotion,item.IsLiked,item);
					BucketManager.sharedInstance().LikeBucket(likeRequest, handler);

				}
			});

			//	to add the  bucket image

			if(item.ModificationType == 1 && item.ImageURL != null && item.ImageURL.length() >0){
				holder.bucketimage.setVisibility(View.VISIBLE);
			}else{
				holder.bucketimage.setVisibility(View.GONE);
			}
			// A Picasso request is made whenever a URL exists, even if the view was just hidden,
			// and both dimensions use the screen width.
			if(item.ImageURL == null || item.ImageURL.length() ==0){
			}else{
				
				Picasso.with(context)
						.load(CommonUtilities.getExactUrlForImageName(item.ImageURL, 2, screenwith, screenwith))
						.placeholder(R.drawable.loadimage_border)
						.into(holder.bucketimage);

			}
			//	open the user's profile from the name or picture

			holder.HoderDisplayName.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {

					// Compares with the current user ID at tap time. Another user opens a
					// RandomUserProfileFragment; the current user opens the back-button profile
					// through replaceFragment, which adds it to the back stack.
					if(item.UserID != CommonUtilities.GetCurrentUserID()){
						RandomUserProfileFragment ft = newInstanceThree(item.UserID,item.DisplayName); 
						MainActivity main = (MainActivity) NewsFeedAdapter.this.context;
						main.replaceLayout(ft);
					}else{
						MyProfileWithBackButtonFragment ft = new MyProfileWithBackButtonFragment(); 
						NewsFeedAdapter.this.replaceFragment(ft,true);
					}
				}
			});
			holder.HoderProfilePic.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {

					// Same routing as a tap on the display name.
					if(item.UserID != CommonUtilities.GetCurrentUserID()){
						RandomUserProfileFragment ft = 	newInstanceThree(item.UserID,item.DisplayName); 
						MainActivity main = (MainActivity) NewsFeedAdapter.this.context;
						main.replaceLayout(ft);
					}else{
						MyProfileWithBackButtonFragment ft = new MyProfileWithBackButtonFragment(); 
						NewsFeedAdapter.this.replaceFragment(ft, true);
					}
				}
			});

			//DateString
			if(item.DateString != null && item.DateString.length() > 0){
				holder.HoderDate.setText(item.DateString);
				holder.HolderclockLayout.setVisibility(View.VISIBLE);
			}else{
				holder.HolderclockLayout.setVisibility(View.GONE);
			}

			// String.valueOf turns a null name into the text "null"; the title below behaves the
			// same way.
			holder.HoderDisplayName.setText(String.valueOf(item.DisplayName));
			holder.likesCount_add.setText(CommonUtilities.getNumberRepresentation(item.LikesCount));	
			//to set the hashtag color
			holder.HoderTitle.setHashtagColor(context.getResources().getColor(R.color.darkgray));
			holder.HoderTitle.setText(String.valueOf(item.Title));
			holder.HoderTitle.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {

					BucketDetailsFragment fr = BucketDetailsFragment.newInstanceTwo(item,sentPsotion, false);
					MainActivity main = (MainActivity) NewsFeedAdapter.this.context;
					main.replaceLayout(fr);
				}
			});

			holder.HoderNumberOfComments.setText(CommonUtilities.getNumberRepresentation(item.CommentsCount));	
			holder.HolderBucketStatus.setText(item.BucketStatusString);
			// ModificationType 1 colors the status blue, and every other value colors it medium
			// gray.
			if(item.ModificationType == 1){

				holder.HolderBucketStatus.setTextColor(context.getResources().getColor(R.color.theblue));

			}else{

				holder.HolderBucketStatus.setTextColor(context.getResources().getColor(R.color.mediumGray));
			}
			break;

		}
		return convertView;
	}

	/**
	 * Receivers get the user ID and the new follow state; nothing is sent while context is null.
	 */
	private void startFollowBroadcast(int userID, boolean IsFollow)
	{
		Intent broadcastIntent = new Intent();
		broadcastIntent.setAction("FollowAction")
		.putExtra("kUserId", userID)
		.putExtra("kIsFollow",IsFollow);
		
		if (context != null){
			this.context.sendBroadcast(broadcastIntent);
		}
	}

	/**
	 * The item must be non-null because its bucket ID, comment count and user ID are read.
	 * commentShouldTogle is stored under "fkSlidingMenuToggle".
	 */
	public static CommentsFragment newInstance(String bucketTitle,String profileURL, CommunityUpdateResponseItem item ,int sentPosition, boolean commentShouldTogle)
	{
		CommentsFragment myFragment = new CommentsFragment();

		Bundle args = new Bundle();
		args.putString("BucketTitle", bucketTitle);
		args.putString("UserProfilePicUrl", profileURL);
		args.putInt("Comment_BucketID", item.BucketID);
		args.putInt("temporaryPostion", sentPosition);
		args.putInt("knumberOfComment", item.CommentsCount);
		args.putInt("kbucketUserID", item.UserID);
		args.putBoolean("fkSlidingMenuToggle", commentShouldTogle);
		myFragment.setArguments(args);

		return myFragment;
	}

	/**
	 * Always stores true under "fkSlidingMenuToggle", unlike newInstance, which takes that value
	 * from its caller.
	 */
	public static RandomUserProfileFragment newInstanceThree(int UserID,String randomUserProfileName)
	{
		RandomUserProfileFragment myFragment = new RandomUserProfileFragment();
		Bundle args = new Bundle();
		args.putInt("fkUSERID", UserID);
		args.putString("fkRandomUserName",randomUserProfileName);
		args.putBoolean("fkSlidingMenuToggle", true);

		myFragment.setArguments(args);
		return myFragment;
	}

	/**
	 * shouldToggle is stored as given under "fkNoToggle". Because it is a Boolean, passing null
	 * throws a NullPointerException when it is unboxed.
	 */
	public static HashTagsFragment newInstanceHashTagsFragment(String TagString,Boolean shouldToggle) {
		HashTagsFragment myFragment = new HashTagsFragment();

		Bundle args = new Bundle();
		args.putString("fkHashTagString",TagString);
		args.putBoolean("fkNoToggle", shouldToggle);
		myFragment.setArguments(args);
		return myFragment;
	}

	public static MyProfileFragment newInstanceMyProfileFragment(){
		MyProfileFragment myFragment;
		myFragment = new MyProfileFragment();

		Bundle args = new Bundle();
		args.putBoolean("fkNoToggle",true);
		myFragment.setArguments(args);
		return myFragment;
	}

	/**
	 * Replaces whatever fragment occupies R.id.layout; with shouldAddToBackStack true, Back
	 * returns to the replaced fragment.
	 */
	public void replaceFragment(Fragment fragment, boolean shouldAddToBackStack){
		final FragmentTransaction FT = ((FragmentActivity) this.context).getSupportFragmentManager().beginTransaction();
		if(shouldAddToBackStack)
			FT.replace(R.id.layout, fragment).addToBackStack(null);
		else
			FT.replace(R.id.layout, fragment);

		FT.commit();
	}

	/**
	 * A new handler is made for each request. action picks which branch handleMessage runs and
	 * which fields it reads.
	 */
	public static class NewsFeedAdapterHandler extends Handler{

		public static final int LIKE_UNLIKE = 1;
		public static final int FOLLOW_UNFOLOW = 2;

		/**
		 * Held weakly so a pending request does not keep the adapter alive. If the adapter is
		 * gone, the reply is dropped and nothing is reverted.
		 */
		private final WeakReference<NewsFeedAdapter> adapterReference;
		private int action;
		/**
		 * For a like it is the new liked state; for a follow it is true when the tap meant
		 * unfollow.
		 */
		private boolean isBoolean;
		/**
		 * Only the like constructor sets item and only the follow constructor sets UserID, so each
		 * branch reads only its own field.
		 */
		private CommunityUpdateResponseItem item;
		private int sentPosition;
		private int UserID;

		public NewsFeedAdapterHandler(NewsFeedAdapter _adapter,int _action,int _sentPostion,  boolean _isLiked,CommunityUpdateResponseItem _item) { 
			this.adapterReference = new WeakReference<NewsFeedAdapter>(_adapter); 
			this.action = _action;
			this.sentPosition = _sentPostion;
			this.isBoolean = _isLiked;
			this.item = _item; 
		}

		public NewsFeedAdapterHandler(NewsFeedAdapter _adapter,int _action,int _sentPostion,  boolean _isUnfollow,int _UserID) { 
			this.adapterReference = new WeakReference<NewsFeedAdapter>(_adapter); 
			this.action = _action;
			this.sentPosition = _sentPostion;
			this.isBoolean = _isUnfollow; 
			this.UserID = _UserID;
		}


		@Override
		public void handleMessage(Message msg) {
			NewsFeedAdapter adapter = adapterReference.get();
			if(adapter != null) {

				switch (action) {
				case LIKE_UNLIKE:
					if(msg.what == 0){
						BoolResponseObject response = (BoolResponseObject)msg.obj;
						if(response.RequestStatus == 200){
							adapter.startLikeBroadcast(item.IsLiked,item.BucketID,item.LikesCount);
						}else{
							adapter.switchLikeUnlike(sentPosition,isBoolean);
						}
					}else{
						adapter.switchLikeUnlike(sentPosition,isBoolean);
					}
					break;

				case FOLLOW_UNFOLOW:
					if(msg.what == 0){
						BoolResponseObject response = (BoolResponseObject)msg.obj;
						if(response.RequestStatus == 200){
							// Negating isBoolean recovers the new follow state, true when the user
							// now follows.
							adapter.handleFollowRequestSucceed(UserID, !isBoolean);
						}else{
							adapter.switchButton(sentPosition);
						}
					}else{
						adapter.switchButton(sentPosition);
					}
				default:
					break;
				}
			}
		}

	}
	/**
	 * Receivers get the bucket ID, the like count and whether it is now liked; nothing is sent
	 * while context is null.
	 */
	public void startLikeBroadcast(boolean isLiked,int bucketId,int likeCount){

		Intent broadcastIntent = new Intent();
		broadcastIntent.setAction("LIKE_ACTION_FEED")
		.putExtra("kBucketId", bucketId)
		.putExtra("klikeNumber", likeCount)
		.putExtra("kIsLiked", isLiked);


		if(context != null)
			context.sendBroadcast(broadcastIntent);
	}
	
	public interface OnErrorListener{
		void onErrorClicked();
	}

	/**
	 * isLiked is the state the failed request tried to set. If it was liked, the count goes down
	 * by one; if unliked, it goes up by one. IsLiked is flipped back either way.
	 */
	private void switchLikeUnlike(int _postion,boolean isLiked){
		CommunityUpdateResponseItem item = getItem(_postion);
		item.IsLiked=!item.IsLiked;
		if(isLiked)
			item.LikesCount--;
		else
			item.LikesCount++;
		notifyDataSetChanged();
	}

	/**
	 * Flips the follow flag and redraws; position must still refer to the item the tap changed.
	 */
	public void switchButton(int position) {
		getItem(position).IsFollow=!getItem(position).IsFollow;
		notifyDataSetChanged();
	}

	/**
	 * Only broadcasts, because the tap already updated the adapter's own item.
	 */
	private void handleFollowRequestSucceed(int UserID,boolean isFollow){
		startFollowBroadcast(UserID, isFollow);

	}
	
	/**
	 * Updates every row by this user, since one user can appear many times, and redraws only if at
	 * least one row matched.
	 */
	public void changeFollows(int userID,boolean isFollow){
		boolean changed=false;
		for (int i = 0; i < getCount(); i++) {
			if(getItem(i).UserID==userID){
				getItem(i).IsFollow=isFollow;
				changed=true;
			}
		}
		if(changed)
			notifyDataSetChanged();
	}
	
	/**
	 * Only rows owned by mainUserID change, but the list is redrawn even when none match.
	 */
	public void changeRawsProfilePic(String profilePic){
		for (int i = 0; i < getCount(); i++) {
			if(getItem(i).UserID==mainUserID)
				getItem(i).ProfilePicURL=profilePic;
		}
		notifyDataSetChanged();
	}
	
	public void changeRawsDisplayName(String displayName){
		for (int i = 0; i < getCount(); i++) {
			if(getItem(i).UserID==mainUserID)
				getItem(i).DisplayName=displayName;
		}
		notifyDataSetChanged();
	}
	
	/**
	 * Renames every row with this bucket ID, then always redraws.
	 */
	public void changeBucketNAme(int bucketID,String newBucketTitle)
	{
		for (int i = 0; i < getCount(); i++) {
			if(getItem(i).BucketID==bucketID)
				getItem(i).Title=newBucketTitle;
		}
		notifyDataSetChanged();
	}
}
