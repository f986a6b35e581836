/*
 * Lays out user search results and opens a profile when a row is tapped. Each row shows the
 * display name, hides the full-name line when it is empty, and loads the profile picture through
 * Picasso with a bordered rounded transformation when a URL exists. A tap replaces the fragment in
 * R.id.layout with the current user's own profile or with a profile built for the tapped user's
 * ID, adds it to the back stack, then notifies an optional row listener. Rows are split into two
 * view types by whether ProfilePicUrl is non-empty, so only picture rows get a picture loaded.
 */
package com.fenrelor.bucket.utilities;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenrelor.bucket.R;
import com.fenrelor.bucket.fragments.MyProfileWithBackButtonFragment;
import com.fenrelor.bucket.fragments.RandomUserProfileFragment;
import com.fenrelor.bucket.responsemodel.GetListOfUsersResponseItem;
import com.squareup.picasso.Picasso;

public class UsersSearchListAdapter extends ArrayAdapter<GetListOfUsersResponseItem>{
	public int profilePicSize;
    private RoundedTransformationWithBorder transformation;
    private int mainUserID;
    
    private static final int TYPE_PROFILE_PIC = 1;
    private static final int TYPE_OTHER = 0;
    private static final int TYPE_COUNT = 2;
    
    private Context context;
	
	public UsersSearchListAdapter(Context context) {
        super(context, 0);
        // 40 dp turned into pixels, used as both the target width and height of loaded pictures.
        profilePicSize = CommonUtilities.dpToPx(40, context); 
        transformation = new RoundedTransformationWithBorder(321, 1, context.getResources().getColor(R.color.gray));
        // Read once here, so each tap compares against the user who was current when the adapter
        // was built.
        mainUserID = CommonUtilities.GetCurrentUserID();
        this.context = context;
    }
	
	@Override
    public View getView(int position, View convertView, ViewGroup parent) {
    	
        final GetListOfUsersResponseItem item = getItem(position);
        final int randomUserID = item.UserID;
        int type = getItemViewType(position);
        // On recycled rows this holder is discarded for the one stored in the row's tag.
        ViewHolder viewholder = new ViewHolder();
        
        if(convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.users_search_row, parent, false);

            viewholder.displayname = (TextView) convertView.findViewById(R.id.search_followers_row_displayname_ID);
            viewholder.first_name = (TextView) convertView.findViewById(R.id.search_followers_raw_firstlast_name_ID);
            viewholder.profilePic = (ImageView) convertView.findViewById(R.id.search_user_image);
            viewholder.userLayout = (LinearLayout) convertView.findViewById(R.id.userLayout);

            convertView.setTag(viewholder);
        } else {
            viewholder = (ViewHolder) convertView.getTag();
        }
        
        // The listener is attached again on every bind because it captures this position's user
        // ID.
        viewholder.userLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (randomUserID == mainUserID){
                        	MyProfileWithBackButtonFragment fragment = new MyProfileWithBackButtonFragment();
                        	replaceFragment(fragment);
                        } else {
                        	RandomUserProfileFragment ft = newInstanceThree(randomUserID);
                        	replaceFragment(ft);
                        }
                        
                        if (onRowClickedListener != null){
                        	onRowClickedListener.onRowClicked();
                        }
                    }
                });               
        
        // ListView only hands back recycled rows of the same type, so a TYPE_OTHER row never
        // receives a row that was used for a picture.
        switch(type) {
	        case TYPE_PROFILE_PIC: {
	            final String imageUrl = CommonUtilities.getExactUrlForImageName(item.ProfilePicUrl, 0, profilePicSize, profilePicSize);
	            Picasso.with(context).load(imageUrl).error(R.drawable.place_holder_bucket).placeholder(R.drawable.place_holder_bucket).fit().transform(transformation).fit().into(viewholder.profilePic);
	            
        		break;
        	}
	        default: {
	            // No action
	        }
        }
	        
        viewholder.displayname.setText(item.DisplayName);
        viewholder.first_name.setText(item.FullName);
        // A null or empty full name leaves empty text, which hides the line so the display name
        // stands alone.
        if(viewholder.first_name.getText().toString().length() == 0) {
            viewholder.first_name.setVisibility(View.GONE);
        } else {
            viewholder.first_name.setVisibility(View.VISIBLE);
        }
        
        return convertView;
    }
	
	@Override
	public int getItemViewType(int position) {
		GetListOfUsersResponseItem item = getItem(position);
	    // Picture rows need a URL that is both non-null and non-empty.
	    if (item.ProfilePicUrl != null && item.ProfilePicUrl.length() > 0) {
	        return TYPE_PROFILE_PIC;
	    } else {
	        return TYPE_OTHER;
	    }
	}
	
	@Override
	public int getViewTypeCount() {
		return TYPE_COUNT;
	}
	
	static class ViewHolder {
		public TextView displayname;
        public TextView first_name;

        LinearLayout userLayout;

        ImageView profilePic;
	}
	
	public OnRowClickedListener onRowClickedListener;
	public interface OnRowClickedListener {
        public void onRowClicked();
    }
	
	
	/**
	 * The adapter's context must be a FragmentActivity, and its layout must contain R.id.layout.
	 * The back-stack entry lets Back return to the search list.
	 */
	public void replaceFragment(Fragment newfragment) {
    	FragmentTransaction FT = ((FragmentActivity) context).getSupportFragmentManager().beginTransaction();
    	FT.replace(R.id.layout, newfragment);
    	FT.addToBackStack(null);
    	FT.commit();
    }
	
	/**
	 * The profile fragment receives the user ID through its arguments under the key "fkUSERID".
	 */
	public static RandomUserProfileFragment newInstanceThree(int UserID) {
		RandomUserProfileFragment myFragment = new RandomUserProfileFragment();

        Bundle args = new Bundle();
        args.putInt("fkUSERID", UserID);
        myFragment.setArguments(args);

        return myFragment;
    }
}
