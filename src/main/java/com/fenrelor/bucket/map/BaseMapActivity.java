/*
 * Base screen for the map that reads which user's map to show from the launching intent and sets
 * the title. It binds the detail panel, bucket list and reload views, attaches a
 * MapBucketListAdapter to the list, and then obtains the GoogleMap. As in the demo variant,
 * startDemo runs at most once, on the first lookup that finds the map non-null, from onCreate,
 * onResume or getMap. Subclasses read shared protected fields such as ramdomUserID, adapter and
 * loading, and call finishMap to close the screen.
 */
package com.fenrelor.bucket.map;

import android.content.Intent;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenrelor.bucket.R;
import com.fenrelor.bucket.base.BaseActivity;
import com.fenrelor.bucket.responsemodel.GetListOfLocationsResponseItem;
import com.fenrelor.bucket.utilities.CommonUtilities;
import com.fenrelor.bucket.utilities.CustomTextView;
import com.fenrelor.bucket.utilities.dialogs.BucketDetailDialog;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.Marker;
import com.google.maps.android.clustering.ClusterManager;

import java.util.ArrayList;

public abstract class BaseMapActivity extends BaseActivity {
    
    protected boolean isConnectionAvailable = true;
    protected CustomTextView toolbarext, bucketText;
    protected RelativeLayout reloadLayout, bucketLayout, bucketListLayout;
    protected ArrayList<Integer> bucketsID;
    protected BucketDetailDialog dialog;
    protected ClusterManager<MapBucket> mClusterManager;
    protected int counter = 0, pixelSize;
    protected ImageView imageIcon, bucketImage;
    private GoogleMap mMap;
    protected ArrayList<GetListOfLocationsResponseItem> tempList;
    protected ArrayList<Marker> listOfMarkers;
    protected boolean isVisibible = false;
    protected ProgressBar loading;
    /**
     * This stays -1 when no other user is given, and subclasses treat -1 as the signed-in user's
     * own map.
     */
    protected int ramdomUserID = -1;
    protected TextView mainTitle;
    protected String randomUsername = "";
    protected ListView bucketListMap;
    protected MapBucketListAdapter adapter;

    protected int getLayoutId() {
        return R.layout.map_activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        
        super.onCreate(savedInstanceState);
        setContentView(getLayoutId());
        
        Intent in = getIntent();
        if(in != null ){
           // A missing ikRandomUserID extra yields -1, and a missing UserName yields null. The
           // next check turns null into an empty string, so the length test below does not fail.
           ramdomUserID = in.getExtras().getInt("ikRandomUserID", -1);
           randomUsername = in.getExtras().getString("UserName");
           if(randomUsername == null){
               randomUsername = "";
           }
        }
        
        mainTitle = (TextView) findViewById(R.id.mainTitle);
        // With a name, the title becomes the someone_Map text, a space and the name, and
        // randomUsername keeps that combined text. With an empty name, the plain map title is
        // used.
        if(randomUsername.length() > 0){
            randomUsername = getResources().getString(R.string.someone_Map) + " " + randomUsername;
            mainTitle.setText(randomUsername);
        }else{
            mainTitle.setText(getResources().getString(R.string.map));
        }
        
        bucketLayout = (RelativeLayout) findViewById(R.id.bucketdetail_layout);
        loading = (ProgressBar) findViewById(R.id.progressBar_loader_follow);
        
        bucketImage = (ImageView) findViewById(R.id.BucketDetails_BucketPicture);
        bucketText = (CustomTextView)findViewById(R.id.CustomTextView_title);
        
        toolbarext = (CustomTextView)findViewById(R.id.UsersList_TextViewAction);      
        reloadLayout = (RelativeLayout) findViewById(R.id.UsersList_zoum);
        dialog = new BucketDetailDialog(this);  
        bucketsID = new ArrayList<Integer>();
        pixelSize = CommonUtilities.dpToPx(80, this);
        
        bucketListMap = (ListView) findViewById(R.id.newfeedslist);
        bucketListLayout = (RelativeLayout) findViewById(R.id.bucketdetail_layoutlist);
        adapter = new MapBucketListAdapter(this);
        bucketListMap.setAdapter(adapter);
        
        tempList = new ArrayList<GetListOfLocationsResponseItem>();
        listOfMarkers = new ArrayList<Marker>();
        imageIcon =  (ImageView) findViewById(R.id.UsersList_ImageView_zoom );
        // This is called only after every view, the adapter and the lists are assigned, because a
        // subclass's startDemo may run from here and use them.
        setUpMapIfNeeded();
    }

    @Override
    protected void onResume() {
        super.onResume();
        setUpMapIfNeeded();
    }

    /**
     * Sets up the map if it has not already been instantiated and calls
     * {@link #startDemo()} once the map is available.
     * <p>
     * Also called from {@link #onResume()}, since the map may not have been
     * available when {@link #onCreate(Bundle)} ran.
     */
    private void setUpMapIfNeeded() {
        if (mMap == null) {
            mMap = ((SupportMapFragment)getSupportFragmentManager()
                    .findFragmentById(R.id.map)).getMap();
            // The map is assigned before startDemo runs, so getMap calls made inside startDemo see
            // it set and do not start setup a second time.
            if (mMap != null) {
                startDemo();
            }
        }
    }

    /**
     * Returns null while the fragment has no map yet. Each call retries the lookup.
     */
    protected GoogleMap getMap() {
        setUpMapIfNeeded();
        return mMap;
    }

    protected abstract void startDemo();
    
    public void finishMap(){
       finish();
    }
}
