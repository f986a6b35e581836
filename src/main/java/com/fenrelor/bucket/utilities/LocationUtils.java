package com.fenrelor.bucket.utilities;

import android.content.Context;
import android.content.res.Resources;
import android.location.Location;

import com.fenrelor.bucket.R;
import com.google.android.gms.common.ConnectionResult;

public final class LocationUtils {

    // Request code to use when launching the resolution activity
    public static final int CONNECTION_FAILURE_RESOLUTION_REQUEST = 9000;

    // Update frequency in milliseconds
    public static final long UPDATE_INTERVAL_IN_MILLISECONDS = 5000;

    public static final long FAST_INTERVAL_CEILING_IN_MILLISECONDS = 1000;


    public static final int MILLISECONDS_PER_SECOND = 1000;


    public static final int UPDATE_INTERVAL_IN_SECONDS = 5;
    // The Fast Interval Ceiling is the best interval the app can handle
    // incoming location updates.
    public static final int FAST_CEILING_IN_SECONDS = 1;

    // Key for the "updates requested" flag
    public static final String KEY_UPDATES_REQUESTED = "KEY_UPDATES_REQUESTED";

    // Create an empty string for initializing strings

    public static final String EMPTY_STRING = new String();


    public static String getLatLng(Context context, Location currentLocation) {
        // If the location is valid
        if (currentLocation != null) {

            // Return the latitude and longitude as strings
            return context.getString(R.string.latitude_longitude, currentLocation.getLatitude(), currentLocation.getLongitude());
        } else {
            // Otherwise, return the empty string
            return EMPTY_STRING;
        }
    }


    public static String getErrorString(Context context, int errorCode) {

        Resources mResources = context.getResources();

        // Define a string to contain the error message
        String errorString;

        // Decide which error message to get, based on the error code.
        switch (errorCode) {
            case ConnectionResult.DEVELOPER_ERROR:
                errorString = mResources.getString(R.string.connection_error_misconfigured);
                break;

            case ConnectionResult.INTERNAL_ERROR:
                errorString = mResources.getString(R.string.connection_error_internal);
                break;

            case ConnectionResult.INVALID_ACCOUNT:
                errorString = mResources.getString(R.string.connection_error_invalid_account);
                break;

            case ConnectionResult.LICENSE_CHECK_FAILED:
                errorString = mResources.getString(R.string.connection_error_license_check_failed);
                break;

            case ConnectionResult.NETWORK_ERROR:
                errorString = mResources.getString(R.string.connection_error_network);
                break;

            case ConnectionResult.RESOLUTION_REQUIRED:
                errorString = mResources.getString(R.string.connection_error_needs_resolution);
                break;

            case ConnectionResult.SERVICE_DISABLED:
                errorString = mResources.getString(R.string.connection_error_disabled);
                break;

            case ConnectionResult.SERVICE_INVALID:
                errorString = mResources.getString(R.string.connection_error_invalid);
                break;

            case ConnectionResult.SERVICE_MISSING:
                errorString = mResources.getString(R.string.connection_error_missing);
                break;

            case ConnectionResult.SERVICE_VERSION_UPDATE_REQUIRED:
                errorString = mResources.getString(R.string.connection_error_outdated);
                break;

            case ConnectionResult.SIGN_IN_REQUIRED:
                errorString = mResources.getString(R.string.connection_error_sign_in_required);
                break;

            default:
                errorString = mResources.getString(R.string.connection_error_unknown);
                break;
        }

        return errorString;
    }


}
