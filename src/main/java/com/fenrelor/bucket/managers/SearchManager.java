/*
 * Runs user and hashtag searches against the server on background threads and delivers the results
 * through an Android Handler. sharedInstance lazily creates the one SearchManager. Both methods
 * POST the request with headers from getRequestHeaders through the static _manager and reject any
 * status other than 200. They then copy the query text into the decoded response and post it as
 * what 0, and any exception, including one raised during that copy, is posted as what 1.
 */
package com.fenrelor.bucket.managers;

import android.os.Handler;

import com.fenrelor.bucket.requestmodel.StringTestRequestObject;
import com.fenrelor.bucket.requestmodel.UserSearchRequestObject;
import com.fenrelor.bucket.responsemodel.GetListOfUsersResponseObject;
import com.fenrelor.bucket.responsemodel.HashtagSearchResponseObject;
import com.fenrelor.bucket.utilities.Constants;

import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;

public class SearchManager extends BaseManager
{
    private static SearchManager instance;
    /**
     * Endpoint names joined to the server base as base/name.
     */
    private static final String kGetUsersForSearch = "GetUsersForSearch";
    private static final String kGetTagsForSearch = "GetTagsForSearch";

    public static SearchManager sharedInstance()
    {
        if(instance == null)
        {
            instance = new SearchManager();
        }
        return instance;
    }

    private SearchManager()
    {
        super();
    }

    public void UsersSearch(final UserSearchRequestObject request, final Handler handler)
    {
        Thread searchThread = new Thread() {
            public void run() {
                String Url = String.format("%s/%s", Constants.getServerUrl(true), kGetUsersForSearch);

                HttpHeaders requestHeaders = getRequestHeaders();
                final HttpEntity<UserSearchRequestObject> requestEntity = new HttpEntity<UserSearchRequestObject>(request, requestHeaders);

                try {
                    final ResponseEntity<GetListOfUsersResponseObject> response = SearchManager._manager.exchange(Url, HttpMethod.POST, requestEntity, GetListOfUsersResponseObject.class);
                    HttpStatus status = response.getStatusCode();
                    if (status != HttpStatus.OK) {
                        throw new Exception(status.toString());
                    }

                    GetListOfUsersResponseObject userResponse = response.getBody();
                    // Copying SearchText into the response lets the receiver tell which query a
                    // result belongs to when several searches overlap. If the body is null, this
                    // line throws NullPointerException, and the search is reported as what 1
                    // instead of what 0.
                    userResponse.searchQuery = request.SearchText;
                    handler.sendMessage(handler.obtainMessage(0, userResponse));
                } catch (Exception ex) {
                    handler.sendMessage(handler.obtainMessage(1, ex));
                }
            }
        };
        // Each call starts its own thread, so replies from rapid successive searches can arrive in
        // any order.
        searchThread.start();
    }

    /**
     * Same flow as UsersSearch but for hashtags: a StringTestRequestObject goes in and a
     * HashtagSearchResponseObject comes out.
     */
    public void TagsSearch(final StringTestRequestObject request, final Handler handler)
    {
        Thread searchThread = new Thread() {
            public void run() {
                String Url = String.format("%s/%s", Constants.getServerUrl(true), kGetTagsForSearch);

                HttpHeaders requestHeaders = getRequestHeaders();
                final HttpEntity<StringTestRequestObject> requestEntity = new HttpEntity<StringTestRequestObject>(request, requestHeaders);
                try {
                    final ResponseEntity<HashtagSearchResponseObject> response = SearchManager._manager.exchange(Url, HttpMethod.POST, requestEntity, HashtagSearchResponseObject.class);
                    HttpStatus status = response.getStatusCode();
                    if (status != HttpStatus.OK) {
                        throw new Exception(status.toString());
                    }

                    HashtagSearchResponseObject userResponse = response.getBody();
                    // Stamps the result with the request's TestedText; a null body here likewise
                    // becomes a what 1 message.
                    userResponse.searchQuery = request.TestedText;
                    handler.sendMessage(handler.obtainMessage(0, userResponse));
                } catch (Exception ex) {
                    handler.sendMessage(handler.obtainMessage(1, ex));
                }
            }
        };
        searchThread.start();
    }
}
