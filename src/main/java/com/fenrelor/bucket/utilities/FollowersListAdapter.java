/*
 * Binds a list of user rows, each showing a display name, an optional full name, a round profile
 * picture and either a follow toggle or an unblock button, and routes row taps to profile screens
 * hosted by MainActivity. A follow tap flips the row's IsFollow at once and sends a
 * follow/unfollow request through UserManager with a PeopleAdapterHandler. On a successful reply
 * the adapter broadcasts the new state; on any other reply switchButton flips the flag back. The
 * host sets MainUserID, blockList and rowWithLine, which decide the inflated layout and which
 * button a row shows.
 */
package com.fenrelor.bucket.utilities;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenrelor.bucket.MainActivity;
import com.fenrelor.bucket.R;
import com.fenrelor.bucket.fragments.MyProfileWithBackButtonFragment;
import com.fenrelor.bucket.fragments.RandomUserProfileFragment;
import com.fenrelor.bucket.managers.UserManager;
import com.fenrelor.bucket.requestmodel.UserIDRequestObject;
import com.fenrelor.bucket.responsemodel.BoolResponseObject;
import com.fenrelor.bucket.responsemodel.GetListOfUsersResponseItem;
import com.squareup.picasso.Picasso;

import java.lang.ref.WeakReference;

public class FollowersListAdapter extends ArrayAdapter<GetListOfUsersResponseItem> {
    private Context context;
    /**
     * View types returned by getItemViewType: rows with a non-empty picture URL are ProfilePic,
     * and only those start a Picasso load in getView.
     */
    private int NoProfilePic = 0;
    private int ProfilePic = 1;

    public static final int I_Dont_Follow= 0;
    public static final int I_Follow	 = 1;
    /**
     * Holds the request built by the most recent follow tap; each tap replaces it.
     */
    public UserIDRequestObject userIDobject;
    private MainActivity main;
    /**
     * Id of the signed-in user, set by the host; the row with this id hides the follow button and
     * opens MyProfileWithBackButtonFragment instead of another user's profile.
     */
    public int MainUserID;

    /**
     * Read only when a row is first inflated, so it must be set before the list draws; recycled
     * views keep whichever layout they were built with.
     */
    public boolean rowWithLine = true;
    public int profilePicSize;
    private RoundedTransformationWithBorder roundedTransformation;
    /**
     * When true, any row other than the main user's shows the unblock button in place of the
     * follow button.
     */
    public boolean blockList = false;

    protected SharedPreferences preferences;


    public OnRowClickListener onRowClickListener;
    public OnUnblockClickListener onUnblockClickListener;

    public interface OnRemoveMyselfListener{
        public void onRemoveCliked(int sentUser);
    }

    public interface OnRowClickListener{
        public void onRowViewCliked();
    }

    public interface OnUnblockClickListener{
        public void onUnblockedClicked(int userID, int location);
    }

    /**
     * The context must be a MainActivity, or the cast below throws; the picture size is 40dp in
     * pixels and is used both for the requested image size and for sizing the rounded transform's
     * target.
     */
    public FollowersListAdapter(Context context) {
        super(context, 0);

        this.profilePicSize = CommonUtilities.dpToPx(40, context);
        roundedTransformation = new RoundedTransformationWithBorder(321, 1, context.getResources().getColor(R.color.gray));
        this.main = (MainActivity) context;
        this.context = context;
    }

    /**
     * Sets IsFollow on every row whose UserID matches, so duplicate entries all change, and
     * redraws only when at least one row matched.
     */
    public void changeFollow(int changeUserId, boolean isFollow) {
        boolean change = false;

        for (int i = 0; i < getCount(); i++) {
            if (getItem(i).UserID == changeUserId) {
                getItem(i).IsFollow = isFollow;
                change = true;
            }
        }
        if (change)
            notifyDataSetChanged();
    }

    /**
     * Listeners are set again on each call because convert views are recycled, and each closure
     * must capture the item and position now bound to this view.
     */
    @Override
    public View getView(final int position,  View convertView, ViewGroup parent) {
        final GetListOfUsersResponseItem item = getItem(position);
        final int sentPostion = position;
        int type = getItemViewType(position);
        final ViewHolder viewholder;
        final String displayName = item.DisplayName;

        if (convertView == null) {
            viewholder = new ViewHolder();
            if (rowWithLine){
                convertView = LayoutInflater.from(getContext()).inflate(R.layout.followers_i_follow_row, parent, false);
            }
            else {
                convertView = LayoutInflater.from(getContext()).inflate(R.layout.followers_i_follow_row_no_line, parent, false);
            }

            viewholder.displayname = (TextView) convertView.findViewById(R.id.followers_row_displayname_ID);
            viewholder.first_name = (TextView) convertView.findViewById(R.id.followers_raw_firstlast_name_ID);
            viewholder.FollowButton = (Button) convertView.findViewById(R.id.ListOFFollow_FollowButton);
            viewholder.unblockUser = (Button) convertView.findViewById(R.id.unblock);
            viewholder.ProfilePic = (ImageView) convertView.findViewById(R.id.user_image);
            viewholder.mainLayout = (RelativeLayout) convertView.findViewById(R.id.RElativeLayout_main);
            convertView.setTag(viewholder);
        }
        else
        {
            viewholder = (ViewHolder) convertView.getTag();
        }

        // The unblock button exists only in layouts that contain it, so findViewById may have left
        // it null; the listener looks the item up by position when clicked.
        if (viewholder.unblockUser != null) {
            viewholder.unblockUser.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (onUnblockClickListener != null) {
                        onUnblockClickListener.onUnblockedClicked(getItem(sentPostion).UserID, sentPostion);
                    }
                }
            });
        }

        viewholder.mainLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(onRowClickListener != null)
                {
                    onRowClickListener.onRowViewCliked();
                }
                // Tapping one's own row opens the own-profile screen; any other user opens a
                // RandomUserProfileFragment built from that user's id and display name.
                if(item.UserID != MainUserID)
                {
                    RandomUserProfileFragment ft = newInstanceThree(item.UserID, displayName);
                    main.replaceLayout(ft);
                }
                else
                {
                    MyProfileWithBackButtonFragment ft = new MyProfileWithBackButtonFragment();
                    main.replaceLayout(ft);
                }
            }
        });

        if(type == ProfilePic) {
            Picasso
                    .with(context)
                    .load(CommonUtilities.getExactUrlForImageName(item.ProfilePicUrl, 0, profilePicSize, profilePicSize))
                    .error(R.drawable.place_holder_bucket)
                    .placeholder(R.drawable.place_holder_bucket)
                    .fit()
                    .transform(roundedTransformation)
                    .fit()
                    .into(viewholder.ProfilePic);
        }

        // Button choice: the own row hides follow, block lists show unblock and hide follow, and
        // every other row shows follow and hides unblock.
        if(item.UserID == MainUserID)
        {
            viewholder.FollowButton.setVisibility(View.GONE);
        }
        else if (blockList) {
            if (viewholder.unblockUser != null) {
                viewholder.unblockUser.setVisibility(View.VISIBLE);
            }
            viewholder.FollowButton.setVisibility(View.GONE);
        } else {
            if (viewholder.unblockUser != null) {
                viewholder.unblockUser.setVisibility(View.GONE);
            }
            viewholder.FollowButton.setVisibility(View.VISIBLE);
        }

        // Style follows the stored flag: false gives a blue-outlined "Follow", true a filled blue
        // "Following".
        if(!item.IsFollow )
        {
            viewholder.FollowButton.setBackgroundResource(R.drawable.followingfollower_background_user);
            viewholder.FollowButton.setTextColor(getContext().getResources().getColor(R.color.theblue));
            viewholder.FollowButton.setText("Follow");
        }
        else if(item.IsFollow ) {
            viewholder.FollowButton.setBackgroundResource(R.drawable.followingfollower_background_user_blue);
            viewholder.FollowButton.setTextColor(getContext().getResources().getColor(R.color.white));
            viewholder.FollowButton.setText("Following");
        }

        final Button followButton =viewholder.FollowButton;
        viewholder.FollowButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Optimistic update: the button shows the new state before the server replies, and
                // the flag is flipped right after to match.
                if(!item.IsFollow )
                {
                    followButton.setBackgroundResource(R.drawable.followingfollower_background_user_blue);
                    followButton.setTextColor(getContext().getResources().getColor(R.color.white));
                    followButton.setText("Following");
                } else {
                    followButton.setBackgroundResource(R.drawable.followingfollower_background_user);
                    followButton.setTextColor(getContext().getResources().getColor(R.color.theblue));
                    followButton.setText("Follow");
                }

                item.IsFollow = !item.IsFollow;
                // IsFollow is already flipped, so the third argument is true when the user was
                // just unfollowed; the handler keeps the position so that a failed reply can flip
                // this row back.
                PeopleAdapterHandler handler = new PeopleAdapterHandler(FollowersListAdapter.this, PeopleAdapterHandler.FOLLOWUNFOLLO, !item.IsFollow ? true : false, sentPostion );

                userIDobject = new UserIDRequestObject();
                userIDobject.UserID = item.UserID;
                UserManager.sharedInstance().FollowUnfollow(userIDobject, handler);

            }
        });

        // The full-name line is hidden for null or empty names so that the display name stands
        // alone.
        if (item.FullName == null  || item.FullName.equals("")) {
            viewholder.first_name.setVisibility(View.GONE);
        } else {
            viewholder.first_name.setVisibility(View.VISIBLE);
        }
        viewholder.displayname.setText(item.DisplayName);
        viewholder.first_name.setText(item.FullName);


        return convertView;
    }

    /**
     * Announces a follow change app-wide with action FollowAction and extras kUserId and
     * kIsFollow; nothing is sent when context is null.
     */
    private void startFollowBroadcast(final int userID, final boolean isFollow){
        final Intent broadcastIntent = new Intent();
        broadcastIntent.setAction("FollowAction")
                .putExtra("kUserId", userID)
                .putExtra("kIsFollow", isFollow);

        if (context != null) {
            context.sendBroadcast(broadcastIntent);
        }
    }
    /**
     * Runs on a successful reply; the item's IsFollow already holds the new state, so that state
     * is what gets broadcast.
     */
    private void  handleFollowRequestSucceed(final int sentPostion)
    {
        final GetListOfUsersResponseItem item = getItem(sentPostion);
        startFollowBroadcast(item.UserID, item.IsFollow);
    }


    /**
     * Flips the stored flag back after a failed request; the redraw then restyles the button
     * through getView.
     */
    public void  switchButton(int sentPostion)
    {
        getItem(sentPostion).IsFollow = !getItem(sentPostion).IsFollow;
        notifyDataSetChanged();
    }

    /**
     * Example: a null or "" URL gives NoProfilePic (0), and any non-empty URL gives ProfilePic
     * (1).
     */
    @Override
    public int getItemViewType(int position) {

        final GetListOfUsersResponseItem item = getItem(position);
        if(item.ProfilePicUrl != null  && item.ProfilePicUrl.length() > 0 )
        {
            return ProfilePic;
        }

        return NoProfilePic;
    }

    @Override
    public int getViewTypeCount() {
        return 3;
    }

    static class ViewHolder {
        TextView displayname;
        TextView first_name;
        Button FollowButton;
        ImageView ProfilePic;
        RelativeLayout mainLayout;
        Button unblockUser;

    }


    // call back messages
    public static class PeopleAdapterHandler extends Handler {
        /**
         * Weak, so a pending request does not keep the adapter and its activity context alive; a
         * reply that arrives after the adapter is collected is dropped.
         */
        private final WeakReference<FollowersListAdapter> adapterReference;
        private int action;
        private int sentPosition;
        public static final int FOLLOWUNFOLLO = 1;



        /**
         * One handler is made per tap, and it records which row the request was for.
         */
        public PeopleAdapterHandler(FollowersListAdapter adapter, int action, boolean isUnfollow, int position) {
            this.adapterReference = new WeakReference<FollowersListAdapter>(adapter);
            this.action =action;
            this.sentPosition = position;
        }

        @Override
        public void handleMessage(Message msg) {
            FollowersListAdapter peopleAdapter = adapterReference.get();
            if(peopleAdapter == null)
            {
                return;
            }
            switch (action) {

                case FOLLOWUNFOLLO:
                    // what 0 with RequestStatus 200 counts as success; what 0 with any other
                    // status, or any other what, reverts the row. The cast assumes msg.obj is a
                    // BoolResponseObject whenever what is 0.
                    if(msg.what == 0)
                    {
                        BoolResponseObject response = (BoolResponseObject)msg.obj;
                        if(response.RequestStatus == 200)
                        {
                            peopleAdapter.handleFollowRequestSucceed(sentPosition);
                        }
                        else
                            peopleAdapter.switchButton(sentPosition);
                    }
                    else
                    {
                        peopleAdapter.switchButton(sentPosition);
                    }
                    break;
            }
        }

    }



    /**
     * Packs the user id, the display name and a false sliding-menu toggle into the fragment's
     * arguments.
     */
    public static RandomUserProfileFragment newInstanceThree(final int UserID, String randomUserProfileName) {
        RandomUserProfileFragment myFragment = new RandomUserProfileFragment();

        Bundle args = new Bundle();
        args.putInt("fkUSERID", UserID);
        args.putBoolean("fkSlidingMenuToggle", false);
        args.putString("fkRandomUserName", randomUserProfileName);
        myFragment.setArguments(args);

        return myFragment;
    }
    /**
     * Linear scan that returns the first row with the given id, or null when none matches or the
     * list is empty.
     */
    public GetListOfUsersResponseItem getItemforUserID(int ID)
    {
        GetListOfUsersResponseItem ReItem = null;
        for(int i= 0; i<getCount(); i++)
        {
            GetListOfUsersResponseItem item = getItem(i);
            if (item.UserID == ID)
            {
                ReItem = item;
                break;
            }
        }
        return ReItem;
    }

    /**
     * True as soon as any row has the given id; false for an empty list.
     */
    public boolean mainUserExist(int userID) {
        boolean userExist = false;
        for(int i= 0; i < getCount(); i++)
        {
            GetListOfUsersResponseItem item = getItem(i);
            if (item.UserID == userID)
            {
                userExist = true;
                break;
            }
        }
        return userExist;
    }
}
