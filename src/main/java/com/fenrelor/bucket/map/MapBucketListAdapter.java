/*
 * Renders map buckets as list rows, choosing one of three layouts from each bucket's status and
 * image URL. getItemViewType picks the layout, and getView both inflates and reuses rows by that
 * type. A ViewHolder stored in each row's tag caches its views. Only done buckets that have an
 * image load a picture through Picasso.
 */
package com.fenrelor.bucket.map;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;

import com.fenrelor.bucket.R;
import com.fenrelor.bucket.utilities.CustomTextView;
import com.fenrelor.bucket.utilities.RoundedTransformationWithBorder;
import com.squareup.picasso.Picasso;

/**
 * Adapter for the list of buckets shown when a map marker or cluster is tapped.
 */
public class MapBucketListAdapter extends ArrayAdapter<MapBucket> {
    
    private RoundedTransformationWithBorder bucketPicTransformation;
    public OnErroButtonListener onErroButtonListener; 
    private Context context;
    
    static class ViewHolder {
        ImageView bucketImage;
        CustomTextView bucketTitle;
    }
    
    public interface OnErroButtonListener {
        public abstract void onErroButtonClicked(int id, String message);
        }
    
    /**
     * Description : MapBucketListAdapter constructor
     * 
     * @param context App Context
     */
    public MapBucketListAdapter(Context context) {
       
        super(context, 0);
        // Built once in the constructor and shared by every image load, so rows do not each create
        // their own transformation.
        bucketPicTransformation = new RoundedTransformationWithBorder(321, 2, context.getResources().getColor(R.color.bucket_list_gray));
  
        this.context = context;
    }
    
    @Override
    public boolean isEnabled(int position){
        // Returns false for every position, so no row in this list reacts to taps or takes
        // selection.
        return false;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        
        MapBucket item = getItem(position);
        // Because getViewTypeCount returns 3, the list only hands back a recycled row of this same
        // type. The holder in its tag therefore has the fields this layout needs.
        int type = getItemViewType(position);
        ViewHolder viewHolder;
        if (convertView == null) {
            viewHolder = new ViewHolder();
            switch (type) {
            case 0: 
                convertView = LayoutInflater.from(getContext()).inflate(R.layout.map_adapter_raw_not_done, parent, false);
                break;
            case 1: 
                convertView = LayoutInflater.from(getContext()).inflate(R.layout.bucket_list_row, parent, false);
                // Only type 1 sets bucketImage; the other types leave it null, which is why the
                // Picasso load below runs only when type is 1.
                viewHolder.bucketImage = (ImageView) convertView.findViewById(R.id.roundedImageView1);
                break;
            case 2: 
                convertView = LayoutInflater.from(getContext()).inflate(R.layout.bucket_list_row, parent, false);
                break;
            }
            // All three layouts are looked up for the same title id, so each must contain it.
            viewHolder.bucketTitle = (CustomTextView) convertView.findViewById(R.id.title_bucketlist_ID);
            convertView.setTag(viewHolder);
            
            
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        
        if(type == 1){
            
            Picasso.with(context)
            .load(item.imageURL)
            .error(R.drawable.place_holder_bucket)
            .placeholder(R.drawable.place_holder_bucket)
            .fit()
            .transform(bucketPicTransformation)
            .fit()
            .into(viewHolder.bucketImage);
        }
        viewHolder.bucketTitle.setText(item.name);
        return convertView;
    }
    
    @Override
    public int getItemViewType(int position) {
        MapBucket item = getItem(position);
        // Status 1 with URL "a.png" gives 1. Status 1 with an empty or null URL gives 2. Any other
        // status gives 0, whatever the URL.
        return (item.bucketSatus == 1)?  ( ( (item.imageURL != null) && (item.imageURL.length() > 0 ) )?1:2 ):0;
    }

    @Override
    public int getViewTypeCount() {
        // Three different item types: not done, done with image, done without image
        return 3;
    }
}
