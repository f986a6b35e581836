/*
 * Fetches a user's list of locations from the server on a background thread and hands the result
 * to an Android Handler. sharedInstance lazily creates the one MapManager. GetLocationsForUser
 * POSTs the request with headers from getRequestHeaders through the static _manager, then reports
 * what 0 with the decoded GetListOfLocationsResponseObject, or what 1 with any exception caught.
 */
package com.fenrelor.bucket.managers;

import android.os.Handler;

import com.fenrelor.bucket.requestmodel.UserIDRequestObject;
import com.fenrelor.bucket.responsemodel.GetListOfLocationsResponseObject;
import com.fenrelor.bucket.utilities.Constants;

import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;

public class MapManager extends BaseManager
{
    private static MapManager instance;
    private static final String kGetLocationsForUser = "GetListOfLocationsForUser";

    public static MapManager sharedInstance()
    {
        if(instance == null)
        {
            instance = new MapManager();
        }
        return instance;
    }

    private MapManager()
    {
        super();
    }

    /**
     * Returns at once; the request and the handler message both happen on the new thread.
     */
    public void GetLocationsForUser(final UserIDRequestObject request,final Handler handler)
    {
        Thread locationsThread = new Thread() {
            public void run() {
                String Url = String.format("%s/%s", Constants.getServerUrl(true), kGetLocationsForUser);

                HttpHeaders requestHeaders = getRequestHeaders();
                final HttpEntity<UserIDRequestObject> requestEntity = new HttpEntity<UserIDRequestObject>(request, requestHeaders);

                // Building the URL and the headers happens outside this try, so an exception there
                // ends the thread without a message.
                try {
                    final ResponseEntity<GetListOfLocationsResponseObject> response = MapManager._manager.exchange(Url, HttpMethod.POST, requestEntity, GetListOfLocationsResponseObject.class);
                    HttpStatus status = response.getStatusCode();
                    // Any status other than 200 is turned into an exception so that it reaches the
                    // handler as what 1.
                    if (status != HttpStatus.OK) {
                        throw new Exception(status.toString());
                    }

                    // The body is passed on without a check, so a null body arrives as what 0 with
                    // a null object.
                    GetListOfLocationsResponseObject userResponse = response.getBody();
                    handler.sendMessage(handler.obtainMessage(0, userResponse));
                } catch (Exception ex) {
                    handler.sendMessage(handler.obtainMessage(1, ex));
                }
            }
        };
        locationsThread.start();
    }
}
