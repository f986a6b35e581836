/*
 * Shows hashtag search results as rows of tag name and post count. Tapping a row opens a
 * HashTagsFragment for that tag in the activity's R.id.layout container with a back-stack entry,
 * then notifies the optional OnRowClickListener, so the host reacts after the screen change has
 * been queued.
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
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenrelor.bucket.R;
import com.fenrelor.bucket.fragments.HashTagsFragment;
import com.fenrelor.bucket.responsemodel.HashtagSearchResponseItem;

public class HashTagsSearchListAdapter extends ArrayAdapter<HashtagSearchResponseItem> {
    private Context context;
    public OnRowClickListener onRowClickListener;

    /**
     * The context must be a FragmentActivity, because replaceFragment casts it to reach the
     * support fragment manager.
     */
    public HashTagsSearchListAdapter(Context context) {
        super(context, 0);
        this.context = context;
    }

    @Override
    public View getView(int position,  View convertView, ViewGroup parent) {

        final HashtagSearchResponseItem item = getItem(position);
        final ViewHolder viewholder;
        final String text = item.Name;

        if (convertView == null) {
            viewholder = new ViewHolder();
            convertView  = LayoutInflater.from(getContext()).inflate(R.layout.hashtags_frosearch_row, parent, false);

            viewholder.Name = (TextView) convertView.findViewById(R.id.TextView_hashTagname);
            viewholder.NumberOfPost = (TextView) convertView.findViewById(R.id.textView_hashtagnumberofTAGS);    
            viewholder.tagLayout = (LinearLayout) convertView.findViewById(R.id.tagLayout);


            convertView.setTag(viewholder);
        }
        else
        {
            viewholder = (ViewHolder) convertView.getTag();
        }

        // Set on every bind because rows are recycled and the listener must capture this row's tag
        // name.
        viewholder.tagLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {


                HashTagsFragment fragment = newInstanceHashTagsFragment(text);
                replaceFragment(fragment);

                if(onRowClickListener != null)
                {
                    onRowClickListener.onRowClicked();


                }
            }
        });
        viewholder.Name.setText(item.Name);
        // The %d format needs Count to be an integer type; any other type throws when the row is
        // drawn.
        viewholder.NumberOfPost.setText(String.format("%d", item.Count));	



        return convertView;
    }


    static class ViewHolder
    {
        TextView Name;
        TextView  NumberOfPost;
        LinearLayout tagLayout;
        int position;
    }

    public interface OnRowClickListener{
        public void onRowClicked();
    }

    /**
     * Passes the tag under the key fkHashTagString for the fragment to read.
     */
    public static HashTagsFragment newInstanceHashTagsFragment(String TagString) {
        HashTagsFragment myFragment = new HashTagsFragment();

        Bundle args = new Bundle();
        args.putString("fkHashTagString", TagString);
        myFragment.setArguments(args);

        return myFragment;
    }

    /**
     * addToBackStack lets the back button return to the search list, and commit schedules the
     * change rather than running it at once.
     */
    public void replaceFragment(Fragment fragment) {
        FragmentTransaction FT = ((FragmentActivity) context).getSupportFragmentManager().beginTransaction();
        FT.replace(R.id.layout, fragment).addToBackStack(null);
        FT.commit();
    }

}
