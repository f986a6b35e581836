/*
 * Base screen that inflates a map layout, looks up its views and creates the shared lists and
 * detail dialog. It then obtains a GoogleMap from the fragment with id map. Subclasses implement
 * startDemo, which runs at most once, on the first lookup that finds the map non-null, whether
 * from onCreate, onResume or a later getMap call. Because startDemo may run from inside onCreate,
 * every field it could use is assigned before the map lookup.
 */
package com.fenrelor.bucket.map;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.fenrelor.bucket.R;
import com.fenrelor.bucket.responsemodel.GetListOfLocationsResponseItem;
import com.fenrelor.bucket.utilities.CommonUtilities;
import com.fenrelor.bucket.utilities.CustomTextView;
import com.fenrelor.bucket.utilities.dialogs.BucketDetailDialog;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.Marker;
import com.google.maps.android.clustering.ClusterManager;

import java.util.ArrayList;

public abstract class BaseDemoActivity extends FragmentActivity {
   
    protected boolean isConnectionAvailable = true;
    protected CustomTextView toolbarext;
    protected RelativeLayout reloadLayout;
    protected ArrayList<Integer> bucketsID;
    protected BucketDetailDialog dialog;
    protected ClusterManager<MapBucket> mClusterManager;
    protected int counter = 0, pixelSize;
    protected ImageView imageIcon;
    private GoogleMap mMap;  
    protected ArrayList<GetListOfLocationsResponseItem> tempList;
    protected ArrayList<Marker> listOfMarkers;

    protected int getLayoutId() {
        return R.layout.map_activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getLayoutId());
        toolbarext = (CustomTextView)findViewById(R.id.UsersList_TextViewAction);      
        reloadLayout = (RelativeLayout) findViewById(R.id.UsersList_zoum);
        dialog = new BucketDetailDialog(this);  
        bucketsID = new ArrayList<Integer>();
        pixelSize = CommonUtilities.dpToPx(80, this);
        tempList = new ArrayList<GetListOfLocationsResponseItem>();
        listOfMarkers = new ArrayList<Marker>();
        imageIcon =  (ImageView) findViewById(R.id.UsersList_ImageView_zoom );
        // This call is kept last so that a startDemo triggered here sees every view and list
        // already set.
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
        // Once mMap is set it is never cleared here, so the lookup and startDemo happen at most
        // once per activity instance.
        if (mMap == null) {
            mMap = ((SupportMapFragment)getSupportFragmentManager()
                    .findFragmentById(R.id.map)).getMap();
            // mMap is stored before startDemo runs, so a getMap call inside startDemo finds it
            // non-null and does not start the setup again.
            if (mMap != null) {
                startDemo();
            }
        }
    }

    /**
     * Callers get null while the fragment has no map yet. A non-null result means startDemo has
     * already been started.
     */
    protected GoogleMap getMap() {
        setUpMapIfNeeded();
        return mMap;
    }

    protected abstract void startDemo();
}
