/*
 * Turns a list of bucket items into list rows of three kinds, chosen by done status and whether an
 * image is present. getView inflates the layout for a row's kind only once, caches its child views
 * in a holder stored as the view tag, and on reuse rebinds the title, the optional picture and the
 * optional owner name. Tapping a row builds a detail fragment through newInstanceTwo and hands it
 * to the hosting activity, so the Context passed in must be a MainActivity. init sets up the
 * picture size and the rounded border transformation that every row shares.
 */
package com.fenrelor.bucket.utilities;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenrelor.bucket.MainActivity;
import com.fenrelor.bucket.R;
import com.fenrelor.bucket.fragments.BucketDetailsFragment;
import com.fenrelor.bucket.responsemodel.GetBucketListForUserResponseItem;
import com.squareup.picasso.Picasso;

public class BucketAdapter extends ArrayAdapter<GetBucketListForUserResponseItem> {

    /**
     * When true, each row shows "by <DisplayName>"; otherwise that view is hidden.
     */
    private boolean showDisplayName = false;
    /**
     * Kept so the click handler can cast it to MainActivity to swap in the detail fragment.
     */
    private Context context;

    public BucketAdapter(Context context) {
        // Layout resource 0 is passed because getView inflates its own layouts instead of using
        // the default one.
        super(context, 0);
        init(context, false);
    }

    public BucketAdapter(Context context, boolean _showDisplayName) {
        super(context, 0);
        init(context, _showDisplayName);
    }

    private void init(Context context, boolean _showDisplayName) {
        // Pixel size of a 60dp picture, passed as both width and height when building the image
        // URL.
        bucketPicSize = CommonUtilities.dpToPx(60, context);
        bucketPicTransformation = new RoundedTransformationWithBorder(321, 2,
                context.getResources().getColor(R.color.bucket_list_gray));

        this.showDisplayName = _showDisplayName;
        this.context = context;
    }

    private int bucketPicSize;
    private RoundedTransformationWithBorder bucketPicTransformation;


    /**
     * Only Status 1 counts as done, and any other status gives type 0. For example, Status 1 with
     * a null or zero-length ImageUrl gives type 2, while a non-empty ImageUrl gives type 1.
     */
    @Override
    public int getItemViewType(int position) {
        // 0: not done, 1: done with a picture, 2: done without a picture
        int returnType = 0;
        // The item is dereferenced directly, so each position must hold a non-null item.
        GetBucketListForUserResponseItem item = this.getItem(position);
        if (item.Status == 1) {
            if (item.ImageUrl != null && item.ImageUrl.length() > 0)
                returnType = 1;
            else
                returnType = 2;
        }

        return returnType;
    }

    @Override
    public GetBucketListForUserResponseItem getItem(int position) {
        return super.getItem(position);
    }

    /**
     * Must equal the number of values getItemViewType can return (0 to 2), so the list recycles a
     * row only into another row of the same kind.
     */
    @Override
    public int getViewTypeCount() {
        return 3;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHoderForBucketList holder;

        int type = getItemViewType(position);
        GetBucketListForUserResponseItem item = getItem(position);

        // Copied into a final local so the click listener captures this row's bucket id.
        final int bucketID = item.BucketID;

        // A recycled view always comes from the same view type, so the holder in its tag matches
        // the inflated layout.
        if (convertView == null) {
            holder = new ViewHoderForBucketList();

            switch (type) {
                case 0:
                    convertView = LayoutInflater.from(getContext()).inflate(
                            R.layout.bucket_list_row_not_done_for_user, parent,
                            false);
                    break;

                case 1:
                    convertView = LayoutInflater.from(getContext()).inflate(
                            R.layout.bucket_list_row, parent,
                            false);
                    break;

                // Uses the same layout as type 1; a type 2 row simply skips the image load further
                // down.
                case 2:
                    convertView = LayoutInflater.from(getContext()).inflate(
                            R.layout.bucket_list_row, parent,
                            false);
                    break;

            }

            // The holder fields are used without a type check, so every inflated layout must
            // contain the title, main layout and display-name views.
            holder.HolderTitle = (TextView) convertView.findViewById(R.id.title_bucketlist_ID);

            holder.HolderPicture = (ImageView) convertView.findViewById(R.id.roundedImageView1);
            holder.mainView = (RelativeLayout) convertView.findViewById(R.id.relative_buckitlist_layout);
            holder.displayNameTextView = (CustomTextView) convertView.findViewById(R.id.displayNameTextView);

            convertView.setTag(holder);
        } else {
            holder = (ViewHoderForBucketList) convertView.getTag();
        }

        // This is to load image if present
        if (type == 1) {
            // Builds a URL sized to bucketPicSize, shows a placeholder while loading, fits the
            // image to the view and applies the rounded border.
            Picasso.with(getContext())
                    .load(CommonUtilities.getExactUrlForImageName(
                            item.ImageUrl, 2, bucketPicSize,
                            bucketPicSize))
                    .placeholder(R.drawable.place_holder_bucket).
                    fit().
                    transform(bucketPicTransformation).fit().
                    into(holder.HolderPicture);
        }

        holder.HolderTitle.setText(item.Title);

        // The listener is replaced on every bind, so a recycled row opens its current item rather
        // than an earlier one.
        holder.mainView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Passes the fixed values -2 as the user id and 0 as the position.
                BucketDetailsFragment fragment = newInstanceTwo(bucketID, -2, 0);
                // Throws ClassCastException if the adapter was built with any Context other than a
                // MainActivity.
                MainActivity main = (MainActivity) context;
                main.replaceLayout(fragment);


            }
        });

        // Both branches set visibility, so a recycled row never keeps the previous row's state.
        if (showDisplayName) {
            holder.displayNameTextView.setText(String.format("by %s", item.DisplayName));
            holder.displayNameTextView.setVisibility(View.VISIBLE);
        } else {
            holder.displayNameTextView.setVisibility(View.GONE);
        }

        return convertView;
    }

    /**
     * Packs the three values into the fragment's argument Bundle under the keys fkBucketID,
     * fkrandomUserID and fksentPsotion. Any reader of these arguments must use exactly the same
     * strings.
     */
    public static BucketDetailsFragment newInstanceTwo(int _BucketID, int _UserID, int sentPosition) {
        BucketDetailsFragment myFragment = new BucketDetailsFragment();

        Bundle args = new Bundle();
        args.putInt("fkBucketID", _BucketID);
        args.putInt("fkrandomUserID", _UserID);
        args.putInt("fksentPsotion", sentPosition);
        myFragment.setArguments(args);

        return myFragment;
    }
}
