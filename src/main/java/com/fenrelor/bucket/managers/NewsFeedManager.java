/*
 * Runs four server queries for feed-style content, each on its own new background thread, and
 * reports to an Android Handler: what 0 carries the decoded response body and what 1 carries any
 * exception caught during the call. sharedInstance lazily creates the one NewsFeedManager. Each
 * method builds the URL from the server base and its endpoint constant, wraps the request with
 * getRequestHeaders, POSTs it through the static _manager, and treats any status other than 200 as
 * an error. Three methods decode a CommunityUpdateResponseObject, and the friends call decodes a
 * GetListOfUsersResponseObject.
 */
package com.fenrelor.bucket.managers;

import android.os.Handler;

import com.fenrelor.bucket.requestmodel.BaseRequestObject;
import com.fenrelor.bucket.requestmodel.CommunityUpdateRequestObject;
import com.fenrelor.bucket.responsemodel.CommunityUpdateResponseObject;
import com.fenrelor.bucket.responsemodel.GetListOfUsersResponseObject;
import com.fenrelor.bucket.responsemodel.GetTaggedBucketsRequestObject;
import com.fenrelor.bucket.utilities.Constants;

import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;

public class NewsFeedManager extends BaseManager
{
    private static NewsFeedManager instance;

    /**
     * Endpoint names joined to the server base with a slash, one per public method.
     */
    private static final String kGetNewsFeed = "GetCommunityUpdate";
    private static final String kDiscover = "GetDiscover";
    private static final String kGetTaggedBucketsForUser = "GetTaggedBucketsForUser";
    private static final String kgetFacebookFriends = "getFacebookFriends";


    public static NewsFeedManager sharedInstance()
    {
        if(instance == null)
        {
            instance = new NewsFeedManager();
        }
        return instance;
    }

    private NewsFeedManager()
    {
        super();
    }

    /**
     * Takes the request before the handler, while the other three methods take the handler first,
     * so callers must watch the argument order.
     */
    public void GetNewsFeed(final CommunityUpdateRequestObject request, final Handler handler)
    {
        Thread feedThread= new Thread() {
            public void run() {
                String Url = String.format("%s/%s", Constants.getServerUrl(true), kGetNewsFeed);

                HttpHeaders requestHeaders = getRequestHeaders();
                final HttpEntity<CommunityUpdateRequestObject> requestEntity = new HttpEntity<CommunityUpdateRequestObject>(request, requestHeaders);

                // The URL and getRequestHeaders are built outside this try, so an exception there
                // ends the thread without any handler message.
                try {
                    final ResponseEntity<CommunityUpdateResponseObject> response = NewsFeedManager._manager.exchange(Url, HttpMethod.POST, requestEntity, CommunityUpdateResponseObject.class);
                    HttpStatus status = response.getStatusCode();
                    // A non-200 status becomes an exception and so takes the same what 1 path as
                    // network and decoding failures; for example, a 204 reply that reaches this
                    // check is reported as an error.
                    if (status != HttpStatus.OK) {
                        throw new Exception(status.toString());
                    }

                    // The body is not checked, so a 200 reply without a body reaches the handler
                    // as what 0 with a null object.
                    CommunityUpdateResponseObject userResponse = response.getBody();
                    handler.sendMessage(handler.obtainMessage(0, userResponse));
                } catch (Exception ex) {
                    handler.sendMessage(handler.obtainMessage(1, ex));
                }
            }
        };
        feedThread.start();
    }

    /**
     * Same flow as GetNewsFeed, sent to the discover endpoint with a plain BaseRequestObject and
     * decoded into the same response type.
     */
    public void Discover(final Handler handler, final BaseRequestObject request)
    {
        Thread feedThread= new Thread() {
            public void run() {
                String Url = String.format("%s/%s", Constants.getServerUrl(true), kDiscover);

                HttpHeaders requestHeaders = getRequestHeaders();
                final HttpEntity<BaseRequestObject> requestEntity = new HttpEntity<BaseRequestObject>(request, requestHeaders);

                try {
                    final ResponseEntity<CommunityUpdateResponseObject> response = NewsFeedManager._manager.exchange(Url, HttpMethod.POST, requestEntity, CommunityUpdateResponseObject.class);
                    HttpStatus status = response.getStatusCode();
                    if (status != HttpStatus.OK) {
                        throw new Exception(status.toString());
                    }

                    CommunityUpdateResponseObject userResponse = response.getBody();
                    handler.sendMessage(handler.obtainMessage(0, userResponse));
                } catch (Exception ex) {
                    handler.sendMessage(handler.obtainMessage(1, ex));
                }
            }
        };
        feedThread.start();
    }

    /**
     * Same flow, sent to the tagged-buckets endpoint, and the reply is again decoded as a
     * CommunityUpdateResponseObject.
     */
    public void GetTagsForUser(final Handler handler, final GetTaggedBucketsRequestObject request)
    {
        Thread feedThread= new Thread() {
            public void run() {
                String Url = String.format("%s/%s", Constants.getServerUrl(true), kGetTaggedBucketsForUser);

                HttpHeaders requestHeaders = getRequestHeaders();
                final HttpEntity<GetTaggedBucketsRequestObject> requestEntity = new HttpEntity<GetTaggedBucketsRequestObject>(request, requestHeaders);

                try {
                    final ResponseEntity<CommunityUpdateResponseObject> response = NewsFeedManager._manager.exchange(Url, HttpMethod.POST, requestEntity, CommunityUpdateResponseObject.class);
                    HttpStatus status = response.getStatusCode();
                    if (status != HttpStatus.OK) {
                        throw new Exception(status.toString());
                    }

                    CommunityUpdateResponseObject userResponse = response.getBody();
                    handler.sendMessage(handler.obtainMessage(0, userResponse));
                } catch (Exception ex) {
                    handler.sendMessage(handler.obtainMessage(1, ex));
                }
            }
        };
        feedThread.start();
    }

    /**
     * Same flow, sent to the friends endpoint, but the reply is decoded as a
     * GetListOfUsersResponseObject, so the handler must cast what 0 objects to that type and not
     * to the feed type.
     */
    public void GetFacebookListOfFriends(final Handler handler, final BaseRequestObject request)
    {
        Thread feedThread= new Thread() {
            public void run() {
                String Url = String.format("%s/%s", Constants.getServerUrl(true), kgetFacebookFriends);

                HttpHeaders requestHeaders = getRequestHeaders();
                final HttpEntity<BaseRequestObject> requestEntity = new HttpEntity<BaseRequestObject>(request, requestHeaders);

                try {
                    final ResponseEntity<GetListOfUsersResponseObject> response = NewsFeedManager._manager.exchange(Url, HttpMethod.POST, requestEntity, GetListOfUsersResponseObject.class);
                    HttpStatus status = response.getStatusCode();
                    if (status != HttpStatus.OK) {
                        throw new Exception(status.toString());
                    }

                    GetListOfUsersResponseObject userResponse = response.getBody();
                    handler.sendMessage(handler.obtainMessage(0, userResponse));
                } catch (Exception ex) {
                    handler.sendMessage(handler.obtainMessage(1, ex));
                }
            }
        };
        // Returns before the request completes; the outcome arrives only through the handler.
        feedThread.start();

    }
}
