/*
 * Shows one user's buckets as clustered markers and lists the buckets of a tapped cluster or
 * marker. When the base class finds the map, startDemo wires click handlers, builds the cluster
 * manager and calls getPageInfo. getPageInfo checks the network and sends a location request
 * through MapManager with a MapHandler. The handler passes a successful response to addItems,
 * which adds one MapBucket per location and clusters them, or routes failures to handleError,
 * which shows the reload control. The back key first hides an open bucket panel and only closes
 * the screen when none is shown.
 */
package com.fenrelor.bucket.map;

import android.os.Handler;
import android.os.Message;
import android.support.v4.app.NavUtils;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;

import com.fenrelor.bucket.R;
import com.fenrelor.bucket.managers.MapManager;
import com.fenrelor.bucket.requestmodel.UserIDRequestObject;
import com.fenrelor.bucket.responsemodel.GetListOfLocationsResponseItem;
import com.fenrelor.bucket.responsemodel.GetListOfLocationsResponseObject;
import com.fenrelor.bucket.utilities.CommonUtilities;
import com.fenrelor.bucket.utilities.CustomClusterRenderer;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.maps.android.clustering.Cluster;
import com.google.maps.android.clustering.ClusterManager;

import java.lang.ref.WeakReference;
import java.util.List;

public class MapActivity extends BaseMapActivity implements
        ClusterManager.OnClusterClickListener<MapBucket>,
        ClusterManager.OnClusterInfoWindowClickListener<MapBucket>,
        ClusterManager.OnClusterItemClickListener<MapBucket>,
        ClusterManager.OnClusterItemInfoWindowClickListener<MapBucket> {

    /**
     * This private field, not the inherited one of the same name, is what startDemo creates and
     * addItems fills.
     */
    private ClusterManager<MapBucket> mClusterManager;
    BitmapDescriptor bitmapDescriptor;
    /**
     * This flag keeps dialogs from showing while the screen is paused, both for an empty result
     * and for server error text.
     */
    private boolean isPaused = false;

    /**
     * Leaves isConnectionAvailable false and swaps the reload icon to refresh so the user can
     * retry through zoomOnBucekt. When notify is true, a toast is also shown.
     */
    public void handleError(boolean notify) {

        isConnectionAvailable = false;
        loading.setVisibility(View.GONE);
        imageIcon.setImageResource(R.drawable.refresh_white_bucket);
        reloadLayout.setVisibility(View.VISIBLE);
        if (notify)
            CommonUtilities.Toast(this, "No internet connection");
    }

    public void getPageInfo() {
        // The spinner shown here is hidden later either by addItems or by handleError.
        loading.setVisibility(View.VISIBLE);
        if (CommonUtilities.isNetworkAvailable(this)) {
            reloadLayout.setVisibility(View.GONE);
            GetMap();
            isConnectionAvailable = true;
        } else {
            handleError(true);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
        case android.R.id.home:
            NavUtils.navigateUpFromSameTask(this);
            return true;
        default:
            return super.onOptionsItemSelected(item);
        }
    }

    public void finish(View v) {
        finish();
    }

    /**
     * gets user map buckets ( not done, done etc..)
     */
    public void GetMap() {

        MapHandler handler = new MapHandler(this, MapHandler.GET_LOCATIONS_FOR_USER);
        UserIDRequestObject requestObject = new UserIDRequestObject();

        // Any ID from 0 up selects the other user's map. The default of -1 falls back to the
        // signed-in user's ID.
        if (ramdomUserID > -1) {
            requestObject.UserID = ramdomUserID;
        } else {
            requestObject.UserID = CommonUtilities.GetCurrentUserID();
        }

        MapManager.sharedInstance().GetLocationsForUser(requestObject, handler);
    }

    /**
     * reload map bucket information
     */
    public void zoomOnBucekt(View v) {
        // The View parameter is not read. This hides the reload layout and repeats the network
        // check and request.
        reloadLayout.setVisibility(View.GONE);
        getPageInfo();
    }

    @Override
    public boolean onClusterClick(Cluster<MapBucket> cluster) {

        // The list is emptied first so it shows only the tapped cluster's buckets. For example, a
        // cluster of three replaces whatever was listed with those three.
        if (!adapter.isEmpty()) {
            adapter.clear();
        }

        Object[] items  = cluster.getItems().toArray();
        for(int i = 0; i < items.length;i++){
            adapter.add((MapBucket)items[i]);
        }

        adapter.notifyDataSetChanged();
        bucketListLayout.setVisibility(View.VISIBLE);
        isVisibible = true;

        // Returning false leaves the click unconsumed.
        return false;
    }

    @Override
    public void onClusterInfoWindowClick(Cluster<MapBucket> cluster) {
    }

    @Override
    public boolean onClusterItemClick(MapBucket item) {

        if (!adapter.isEmpty()) {
            adapter.clear();
        }
        adapter.add(item);
        adapter.notifyDataSetChanged();
        bucketListLayout.setVisibility(View.VISIBLE);
        isVisibible = true;

        return false;
    }

    @Override
    public void onClusterItemInfoWindowClick(MapBucket item) {
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean handled = true;

        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // With a bucket panel visible, back only hides both panels and clears isVisibible. A
            // second back press then calls finishMap.
            if (isVisibible) {
                isVisibible = false;
                bucketLayout.setVisibility(View.GONE);
                bucketListLayout.setVisibility(View.GONE);
            } else {
                finishMap();
            }
        } else if (keyCode == KeyEvent.KEYCODE_SETTINGS) {
            // The settings key is reported as handled without any action.
            handled = true;
        } else {
            handled = super.onKeyDown(keyCode, event);
        }

        return handled;
    }

    @Override
    protected void startDemo() {

        // Until addItems hands marker clicks to the cluster manager, this listener consumes every
        // marker click, so a tap does nothing.
        getMap().setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {

            @Override
            public boolean onMarkerClick(Marker marker) {
                return true;
            }

        });

        // Tapping either panel hides it and clears isVisibible, so the next back press closes the
        // screen.
        bucketLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                v.setVisibility(View.GONE);
                isVisibible = false;
            }
        });
        
        bucketListLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                v.setVisibility(View.GONE);
                isVisibible = false;
            }
        });

        // The cluster manager is built before getPageInfo, since addItems, reached from the
        // response handler, adds items to it.
        mClusterManager = new ClusterManager<MapBucket>(this, getMap());
        mClusterManager.setRenderer(new CustomClusterRenderer<MapBucket>(this, getMap(),
                mClusterManager));
        mClusterManager.setOnClusterClickListener(this);
        mClusterManager.setOnClusterInfoWindowClickListener(this);
        mClusterManager.setOnClusterItemClickListener(this);
        mClusterManager.setOnClusterItemInfoWindowClickListener(this);
        getPageInfo();
    }
    
    @Override
    protected void onResume() {
        super.onResume();
        isPaused = false;
    }

    @Override
    protected void onPause() {
        super.onPause();
        isPaused = true;
    }

    private void addItems(List<GetListOfLocationsResponseItem> listOfItems) {

        // The no-locations dialog appears only for the user's own map (ramdomUserID -1), when the
        // list is empty and the screen is not paused.
        if (listOfItems.size() == 0 && ramdomUserID == -1 && isPaused == false)
            CommonUtilities.showDialog(getResources().getString(R.string.no_locations_message),
                    getSupportFragmentManager());

        for (int i = 0; i < listOfItems.size(); i++) {

            LatLng position = new LatLng(listOfItems.get(i).Latitude, listOfItems.get(i).Longitude);

            // Each location becomes one MapBucket whose image URL is requested at pixelSize by
            // pixelSize.
            mClusterManager.addItem(new MapBucket(position, listOfItems.get(i).BucketTitle,
                    CommonUtilities.getExactUrlForImageName(listOfItems.get(i).BucketImage,
                            2, pixelSize, pixelSize),
                    listOfItems.get(i).BucketStatus));
        }

        // Routing camera and marker events to the cluster manager lets it recompute clusters on
        // camera changes and pass clicks to the cluster listeners above. cluster() then draws the
        // added items.
        getMap().setOnCameraChangeListener(mClusterManager);
        getMap().setOnMarkerClickListener(mClusterManager);

        mClusterManager.cluster();
        loading.setVisibility(View.GONE);
    }

    public static class MapHandler extends Handler {

        public static final int GET_LOCATIONS_FOR_USER = 1;

        /**
         * A weak reference lets the activity be collected while a request is pending. A cleared
         * reference makes handleMessage drop the result.
         */
        private final WeakReference<MapActivity> activityRef;
        private int action;

        public MapHandler(MapActivity _activity, int _action) {
            activityRef = new WeakReference<MapActivity>(_activity);
            action = _action;
        }

        @Override
        public void handleMessage(Message msg) {
            MapActivity activity = activityRef.get();
            if (activity != null) {
                // Responses are also dropped when the activity's root view cannot be found.
                if (activity.findViewById(android.R.id.content).getRootView() == null) {
                    return;
                }
            } else {
                return;
            }

            switch (this.action) {

            case GET_LOCATIONS_FOR_USER:
                // A what of 0 carries the parsed response in obj. Any other value is treated as a
                // connection failure with a toast.
                if (msg.what == 0) {

                    GetListOfLocationsResponseObject getLocationObject = (GetListOfLocationsResponseObject) msg.obj;
                    // Status 200 passes the locations on and 500 shows the no-connection toast.
                    // Any other status shows the server's ErrorDescription in a dialog unless the
                    // screen is paused.
                    if (getLocationObject.RequestStatus == 200) {// 200 ok
                        activity.addItems(getLocationObject.ListOfLocations);
                    } else {
                        if (getLocationObject.RequestStatus == 500) {
                            activity.handleError(true);

                        } else {
                            activity.handleError(false);

                            if (activity.isPaused == false)
                                CommonUtilities.showDialog(getLocationObject.ErrorDescription,
                                        activity.getSupportFragmentManager());
                        }

                    }

                } else {
                    activity.handleError(true);
                }
                break;

            default:
                break;
            }

        }
    }
}
