/*
 * Runs bucket, like, comment, note and membership requests as HTTP POSTs to named endpoints under
 * the server URL, each on a newly started background thread. Every public method follows the same
 * path. It joins Constants.getServerUrl(true) with an endpoint constant, adds headers from
 * getRequestHeaders() and posts the request object through the inherited _manager. It then checks
 * for status 200 OK. The result goes back through the caller's Handler as message what 0 carrying
 * the decoded body, or what 1 carrying the exception. The one shared instance comes from
 * sharedInstance(), and separate calls do not wait for one another, so their replies can arrive in
 * any order.
 */
package com.fenrelor.bucket.managers;

import android.os.Handler;

import com.fenrelor.bucket.requestmodel.AddBucketRequestObject;
import com.fenrelor.bucket.requestmodel.AddNotetRequestObject;
import com.fenrelor.bucket.requestmodel.BucketIDRequestObject;
import com.fenrelor.bucket.requestmodel.CommentABucketRequestObject;
import com.fenrelor.bucket.requestmodel.GetBucketDetailsRequestObject;
import com.fenrelor.bucket.requestmodel.GetListOfAddsForBucketRequestObject;
import com.fenrelor.bucket.requestmodel.GetListOfCommentsRequestObject;
import com.fenrelor.bucket.requestmodel.GetListOfLikesForBucketRequestObject;
import com.fenrelor.bucket.requestmodel.GetListOfNotesRequestObject;
import com.fenrelor.bucket.requestmodel.GetListOfUsersForBucketRequestObject;
import com.fenrelor.bucket.requestmodel.KickBucketRequestObject;
import com.fenrelor.bucket.requestmodel.LikeBucketRequestObject;
import com.fenrelor.bucket.requestmodel.RemoveCommentRequestObject;
import com.fenrelor.bucket.requestmodel.RemoveNoteRequestObject;
import com.fenrelor.bucket.requestmodel.SortBucketsRequestObject;
import com.fenrelor.bucket.requestmodel.UpdateBucketPrivacyRequestObject;
import com.fenrelor.bucket.requestmodel.UpdateBucketTitleRequestObject;
import com.fenrelor.bucket.requestmodel.UpdateUsersForBucketRequestObject;
import com.fenrelor.bucket.requestmodel.UserBucketIDRequestObject;
import com.fenrelor.bucket.requestmodel.UserIDRequestObject;
import com.fenrelor.bucket.requestmodel.UserIDWithExtraRequestObject;
import com.fenrelor.bucket.responsemodel.AddBucketResponseObject;
import com.fenrelor.bucket.responsemodel.BaseResponseObject;
import com.fenrelor.bucket.responsemodel.BoolResponseObject;
import com.fenrelor.bucket.responsemodel.GetBucketDetailsResponseObject;
import com.fenrelor.bucket.responsemodel.GetListOfCommentsResponseObject;
import com.fenrelor.bucket.responsemodel.GetListOfNotesResponseObject;
import com.fenrelor.bucket.responsemodel.GetListOfUsersResponseObject;
import com.fenrelor.bucket.responsemodel.GetSimpleBucketListResponseObject;
import com.fenrelor.bucket.responsemodel.IntegerResponseObject;
import com.fenrelor.bucket.utilities.Constants;

import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;

/**
 * The _manager client and getRequestHeaders() come from BaseManager. This class adds only the
 * endpoint names and one method per endpoint, and keeps no state between calls beyond the shared
 * instance.
 */
public class BucketManager extends BaseManager
{
	/**
	 * Path segments appended after the server URL. Each is used by exactly one method, except this
	 * one, which both gettBucketListForUser and GetMyBucketList post to.
	 */
	private static final String kGetSimpleBucketListForUser = "GetSimpleBucketListForUser";
	private static final String kAddBucketUrl = "AddBucket";
	private static final String kLikeBucket = "LikeBucket";
	private static final String kCommentABucket = "CommentABucket";
	private static final String kSortBuckets = "SortBuckets";
	private static final String kRemoveBucket = "RemoveBucket";
	private static final String kGetListOfComments = "GetListOfComments";
	/**
	 * The segment actually sent is GetBucketDetailsEx, not the constant's name; only
	 * GetBucketDetails uses it.
	 */
	private static final String kGetBucketDetails = "GetBucketDetailsEx";
	private static final String kGetListOfLikes = "GetListOfLikes";
	private static final String kGetListOfUsersForBucket = "GetListOfUsersForBucket";
	private static final String kUpdateBucketPrivacy = "UpdateBucketPrivacy";
	private static final String kRemoveUserFromBucket = "RemoveUserFromBucket";
    private static final String kKickBucket = "KickBucket";
	private static final String kRemoveComment = "RemoveComment";
    private static final String kUpdateBucketTitle = "UpdateBucketTitle";
    private static final String kUpdateUsersForBucket = "UpdateUsersForBucket";
    private static final String kGetListOfNotes = "GetListOfNotes";
    private static final String kAddNoteForBucket = "AddNoteForBucket";
    private static final String kRemoveNote = "RemoveNote";
    private static final String kGetListOfAdds = "GetListOfAdds";

    /**
     * Holds the one shared manager. It stays null until the first sharedInstance() call creates
     * it.
     */
    private static BucketManager instance = null;

    /**
     * Creates the manager on the first call and returns that same object on every later call.
     */
    public static BucketManager sharedInstance()
    {
        if (instance == null)
        {
            instance = new BucketManager();
        }
        return instance;
    }

    /**
     * Private, so sharedInstance() is the only way to obtain an instance.
     */
    private BucketManager()
    {
        super();
    }
    
    /**
     * Posts a UserIDRequestObject to GetSimpleBucketListForUser and returns at once. The list
     * arrives later on the handler, as what 0 with a GetSimpleBucketListResponseObject or what 1
     * with the exception. The handler must be non-null, because both outcomes call it directly.
     */
    public void gettBucketListForUser(UserIDRequestObject request, Handler handler)
    {
        // A fresh thread per call keeps the blocking network exchange off the caller's thread,
        // which Android requires when the caller is the main thread. The thread is neither kept
        // nor joined, so nothing here can cancel or await it.
        new Thread()
        {
        	public void run()
        	{
        		// Evaluated inside run(), so the server URL is read when the thread runs, not when
        		// the method was called. The format joins with one slash: a server URL S gives
        		// S/GetSimpleBucketListForUser, and an S ending in a slash would give a double
        		// slash.
        		String Url = String.format("%s/%s", Constants.getServerUrl(true), kGetSimpleBucketListForUser);
        		// Headers and entity are built before the try. Anything thrown while building them
        		// never reaches the handler as a what 1 message.
        		HttpHeaders requestHeaders = getRequestHeaders();
            	HttpEntity<UserIDRequestObject> requestEntity = new HttpEntity<UserIDRequestObject>(request, requestHeaders);
        
		        try
		        {
			        // exchange performs the POST and decodes the reply body into the given class.
			        // Any exception it throws, such as a connection failure, lands in the catch
			        // below.
			        ResponseEntity<GetSimpleBucketListResponseObject> response = _manager.exchange(Url, HttpMethod.POST,
		                requestEntity, GetSimpleBucketListResponseObject.class);
			        HttpStatus status = response.getStatusCode();
			        // Only 200 OK counts as success. A 201 or 204 from the server is turned into
			        // an exception here and reported as what 1, with status.toString() as the
			        // message.
			        if (status != HttpStatus.OK)
			        {
			        	throw new Exception(status.toString());
			        }
			        // getBody() is null when the reply has no body, so the what 0 message may
			        // carry a null obj that receivers have to allow for.
			        GetSimpleBucketListResponseObject userResponse = response.getBody();
			        // obtainMessage(0, body) sets what to 0 and obj to the body. sendMessage
			        // queues it on the handler's own looper thread, which is where receivers read
			        // it.
			        handler.sendMessage(handler.obtainMessage(0, userResponse));
		        }
		        catch (Exception ex)
		        {
		        	// Failures use what 1 with the caught Exception as obj. This catch covers both
		        	// network errors and the status check above.
		        	handler.sendMessage(handler.obtainMessage(1, ex));
		        }
        	}
        }.start();
    }
        
    /**
     * Posts to the same GetSimpleBucketListForUser endpoint as gettBucketListForUser but sends a
     * UserIDWithExtraRequestObject, so the server receives whatever extra fields that type
     * serialises. The reply type and the what 0 / what 1 protocol are the same.
     */
    public void GetMyBucketList(UserIDWithExtraRequestObject request, Handler handler)
    {
        new Thread()
        {
        	public void run()
        	{
        		String Url = String.format("%s/%s", Constants.getServerUrl(true), kGetSimpleBucketListForUser);
        		HttpHeaders requestHeaders = getRequestHeaders();
            	HttpEntity<UserIDWithExtraRequestObject> requestEntity = new HttpEntity<UserIDWithExtraRequestObject>(request, requestHeaders);
        
		        try
		        {
			        ResponseEntity<GetSimpleBucketListResponseObject> response = _manager.exchange(Url, HttpMethod.POST,
                        requestEntity, GetSimpleBucketListResponseObject.class);
			        HttpStatus status = response.getStatusCode();
			        // Same rule as the other methods: any status other than 200 becomes a what 1
			        // failure, even a 2xx one.
			        if (status != HttpStatus.OK)
			        {
			        	throw new Exception(status.toString());
			        }
			        GetSimpleBucketListResponseObject userResponse = response.getBody();
			        handler.sendMessage(handler.obtainMessage(0, userResponse));
		        }
		        catch (Exception ex)
		        {
		        	handler.sendMessage(handler.obtainMessage(1, ex));
		        }
        	}
        }.start();
    }
    
    /**
     * Creates a bucket through AddBucket. On success the handler gets an AddBucketResponseObject
     * as the obj of what 0.
     */
    public void AddBucket(final AddBucketRequestObject bucket, Handler handler)
    {
        new Thread()
        {
        	public void run()
        	{
        		// A server URL S yields S/AddBucket.
        		String Url = String.format("%s/%s", Constants.getServerUrl(true), kAddBucketUrl);
        		HttpHeaders requestHeaders = getRequestHeaders();
            	HttpEntity<AddBucketRequestObject> requestEntity = new HttpEntity<AddBucketRequestObject>(bucket, requestHeaders);
        
		        try
		        {
			        ResponseEntity<AddBucketResponseObject> response = _manager.exchange(Url, HttpMethod.POST,
                        requestEntity, AddBucketResponseObject.class);
			        HttpStatus status = response.getStatusCode();
			        if (status != HttpStatus.OK)
			        {
			        	throw new Exception(status.toString());
			        }
			        AddBucketResponseObject userResponse = response.getBody();
			        handler.sendMessage(handler.obtainMessage(0, userResponse));
		        }
		        catch (Exception ex)
		        {
		        	handler.sendMessage(handler.obtainMessage(1, ex));
		        }
        	}
        }.start();
    }
    
    /**
     * Posts a like to LikeBucket and answers with a BoolResponseObject. Unlike every other method
     * here, the handler may be null. Both sends are guarded, so a null handler makes this a
     * fire-and-forget call whose result and errors are dropped.
     */
    public void LikeBucket(final LikeBucketRequestObject likeObject, Handler handler)
    {
        new Thread()
        {
        	public void run()
        	{
        		String Url = String.format("%s/%s", Constants.getServerUrl(true), kLikeBucket);
        		HttpHeaders requestHeaders = getRequestHeaders();
            	HttpEntity<LikeBucketRequestObject> requestEntity = new HttpEntity<LikeBucketRequestObject>(likeObject, requestHeaders);
        
		        try
		        {
			        ResponseEntity<BoolResponseObject> response = _manager.exchange(Url, HttpMethod.POST,
			                requestEntity, BoolResponseObject.class);
			        HttpStatus status = response.getStatusCode();
			        if (status != HttpStatus.OK)
			        {
			        	throw new Exception(status.toString());
			        }
			        BoolResponseObject userResponse = response.getBody();
			        // Guarded so that a null handler skips the reply instead of throwing inside
			        // the worker thread.
			        if (handler != null)
			        {
			        	handler.sendMessage(handler.obtainMessage(0, userResponse));
			        }
		        }
		        catch (Exception ex)
		        {
		        	// Same guard on the failure path. With a null handler the exception is
		        	// discarded without any report.
		        	if (handler != null)
		        	{
		        		handler.sendMessage(handler.obtainMessage(1, ex));
		        	}
		        }
        	}
        }.start();
    }
    
    /**
     * Posts a comment to CommentABucket. The reply is decoded as an IntegerResponseObject, not a
     * plain BaseResponseObject.
     */
    public void CommentABucket(final CommentABucketRequestObject request, Handler handler)
    {
        new Thread()
        {
        	public void run()
        	{
        		String Url = String.format("%s/%s", Constants.getServerUrl(true), kCommentABucket);
        		HttpHeaders requestHeaders = getRequestHeaders();
            	HttpEntity<CommentABucketRequestObject> requestEntity = new HttpEntity<CommentABucketRequestObject>(request, requestHeaders);
        
		        try
		        {
			        ResponseEntity<IntegerResponseObject> response = _manager.exchange(Url, HttpMethod.POST,
		                requestEntity, IntegerResponseObject.class);
			        HttpStatus status = response.getStatusCode();
			        if (status != HttpStatus.OK)
			        {
			        	throw new Exception(status.toString());
			        }
			        // Declared as BaseResponseObject, but the object is still the decoded
			        // IntegerResponseObject. Receivers can cast obj back to read its value, and
			        // the assignment compiles only because IntegerResponseObject is a
			        // BaseResponseObject.
			        BaseResponseObject userResponse = response.getBody();
			        handler.sendMessage(handler.obtainMessage(0, userResponse));
		        }
		        catch (Exception ex)
		        {
		        	handler.sendMessage(handler.obtainMessage(1, ex));
		        }
        	}
        }.start();
    }

    /**
     * Sends the new bucket order in a SortBucketsRequestObject to SortBuckets; only success or
     * failure comes back, as a BaseResponseObject. Calls started back to back have no ordering
     * between them, so a list fetch started right after this one is not guaranteed to reach the
     * server after it.
     */
    public void SortBuckets(final SortBucketsRequestObject sortedBuckets, Handler handler)
    {
        new Thread()
        {
            public void run()
            {
                String Url = String.format("%s/%s", Constants.getServerUrl(true), kSortBuckets);
                HttpHeaders requestHeaders = getRequestHeaders();
                HttpEntity<SortBucketsRequestObject> requestEntity = new HttpEntity<SortBucketsRequestObject>(sortedBuckets, requestHeaders);

                try
                {
                    // The reply is decoded only as BaseResponseObject, so no reordered list comes
                    // back with it.
                    ResponseEntity<BaseResponseObject> response = _manager.exchange(Url, HttpMethod.POST,
                            requestEntity, BaseResponseObject.class);
                    HttpStatus status = response.getStatusCode();
                    if (status != HttpStatus.OK)
                    {
                        throw new Exception(status.toString());
                    }
                    BaseResponseObject userResponse = response.getBody();
                    handler.sendMessage(handler.obtainMessage(0, userResponse));
                }
                catch (Exception ex)
                {
                    handler.sendMessage(handler.obtainMessage(1, ex));
                }
            }
        }.start();
    }

    /**
     * Fetches comments from the GetListOfComments endpoint and delivers a
     * GetListOfCommentsResponseObject on what 0.
     */
    public void GetCommentForBucket(final GetListOfCommentsRequestObject request, Handler handler)
    {
        new Thread()
        {
        	public void run()
        	{
        		String Url = String.format("%s/%s", Constants.getServerUrl(true), kGetListOfComments);
        		HttpHeaders requestHeaders = getRequestHeaders();
            	HttpEntity<GetListOfCommentsRequestObject> requestEntity = new HttpEntity<GetListOfCommentsRequestObject>(request, requestHeaders);
        
		        try
		        {
			        // Decodes into GetListOfCommentsResponseObject, so the obj of what 0 has that
			        // type and receivers cast to it.
			        ResponseEntity<GetListOfCommentsResponseObject> response = _manager.exchange(Url, HttpMethod.POST,
		                requestEntity, GetListOfCommentsResponseObject.class);
			        HttpStatus status = response.getStatusCode();
			        if (status != HttpStatus.OK)
			        {
			        	throw new Exception(status.toString());
			        }
			        GetListOfCommentsResponseObject userResponse = response.getBody();
			        handler.sendMessage(handler.obtainMessage(0, userResponse));
		        }
		        catch (Exception ex)
		        {
		        	handler.sendMessage(handler.obtainMessage(1, ex));
		        }
        	}
        }.start();
    }
    
    /**
     * Posts to the GetBucketDetailsEx segment held in kGetBucketDetails and delivers a
     * GetBucketDetailsResponseObject on what 0.
     */
    public void GetBucketDetails(final GetBucketDetailsRequestObject request, Handler handler)
    {
        new Thread()
        {
        	public void run()
        	{
        		String Url = String.format("%s/%s", Constants.getServerUrl(true), kGetBucketDetails);
        		HttpHeaders requestHeaders = getRequestHeaders();
            	HttpEntity<GetBucketDetailsRequestObject> requestEntity = new HttpEntity<GetBucketDetailsRequestObject>(request, requestHeaders);
        
		        try
		        {
                    // The decoded class must match what the GetBucketDetailsEx endpoint returns,
                    // since it differs from the other reply types used here.
                    ResponseEntity<GetBucketDetailsResponseObject> response = _manager.exchange(Url, HttpMethod.POST,
                            requestEntity, GetBucketDetailsResponseObject.class);
		            HttpStatus status = response.getStatusCode();
		            if (status != HttpStatus.OK)
		            {
		            	throw new Exception(status.toString());
		            }
                    GetBucketDetailsResponseObject userResponse = response.getBody();
		            handler.sendMessage(handler.obtainMessage(0, userResponse));
		        }
		        catch (Exception ex)
		        {
		        	handler.sendMessage(handler.obtainMessage(1, ex));
		        }
        	}
        }.start();
    }
    
    /**
     * Posts to GetListOfLikes and decodes the reply as a GetListOfUsersResponseObject.
     * GetListOfAddsForBucket and GetListOfFriendsForBucket use the same reply type, so one
     * receiver can read all three lists.
     */
    public void GetListOfLikeForBucket(final GetListOfLikesForBucketRequestObject likeObject, Handler handler)
    {
        new Thread()
        {
        	public void run()
        	{
        		String Url = String.format("%s/%s", Constants.getServerUrl(true), kGetListOfLikes);
        		HttpHeaders requestHeaders = getRequestHeaders();
            	HttpEntity<GetListOfLikesForBucketRequestObject> requestEntity = new HttpEntity<GetListOfLikesForBucketRequestObject>(likeObject, requestHeaders);
        
		        try
		        {
			        ResponseEntity<GetListOfUsersResponseObject> response = _manager.exchange(Url, HttpMethod.POST,
			                requestEntity, GetListOfUsersResponseObject.class);
			        HttpStatus status = response.getStatusCode();
			        if (status != HttpStatus.OK)
			        {
			        	throw new Exception(status.toString());
			        }
			        GetListOfUsersResponseObject userResponse = response.getBody();
			        handler.sendMessage(handler.obtainMessage(0, userResponse));
		        }
		        catch (Exception ex)
		        {
		        	handler.sendMessage(handler.obtainMessage(1, ex));
		        }
        	}
        }.start();
    }

    /**
     * Posts to GetListOfAdds. The reply type is shared with the likes list and the users list.
     */
    public void GetListOfAddsForBucket(final GetListOfAddsForBucketRequestObject request, Handler handler)
    {
        new Thread()
        {
            public void run()
            {
                // A server URL S yields S/GetListOfAdds. The constant name and the method name
                // differ only in wording.
                String Url = String.format("%s/%s", Constants.getServerUrl(true), kGetListOfAdds);
                HttpHeaders requestHeaders = getRequestHeaders();
                HttpEntity<GetListOfAddsForBucketRequestObject> requestEntity = new HttpEntity<GetListOfAddsForBucketRequestObject>(request, requestHeaders);

                try
                {
                    ResponseEntity<GetListOfUsersResponseObject> response = _manager.exchange(Url, HttpMethod.POST,
                            requestEntity, GetListOfUsersResponseObject.class);
                    HttpStatus status = response.getStatusCode();
                    if (status != HttpStatus.OK)
                    {
                        throw new Exception(status.toString());
                    }
                    GetListOfUsersResponseObject userResponse = response.getBody();
                    handler.sendMessage(handler.obtainMessage(0, userResponse));
                }
                catch (Exception ex)
                {
                    handler.sendMessage(handler.obtainMessage(1, ex));
                }
            }
        }.start();
    }

    /**
     * Posts to GetListOfUsersForBucket, the endpoint behind this method name, and delivers a
     * GetListOfUsersResponseObject.
     */
    public void GetListOfFriendsForBucket(final GetListOfUsersForBucketRequestObject request, Handler handler)
    {
        new Thread()
        {
        	public void run()
        	{
        		String Url = String.format("%s/%s", Constants.getServerUrl(true), kGetListOfUsersForBucket);
        		HttpHeaders requestHeaders = getRequestHeaders();
            	HttpEntity<GetListOfUsersForBucketRequestObject> requestEntity = new HttpEntity<GetListOfUsersForBucketRequestObject>(request, requestHeaders);
        
		        try
		        {
			        ResponseEntity<GetListOfUsersResponseObject> response = _manager.exchange(Url, HttpMethod.POST,
			                requestEntity, GetListOfUsersResponseObject.class);
			        HttpStatus status = response.getStatusCode();
			        if (status != HttpStatus.OK)
			        {
			        	throw new Exception(status.toString());
			        }
			        GetListOfUsersResponseObject userResponse = response.getBody();
			        handler.sendMessage(handler.obtainMessage(0, userResponse));
		        }
		        catch (Exception ex)
		        {
		        	handler.sendMessage(handler.obtainMessage(1, ex));
		        }
        	}
        }.start();
    }
    
    /**
     * Sends a BucketIDRequestObject to RemoveBucket. The handler learns only success or failure
     * through a BaseResponseObject.
     */
    public void DeleteBucket(final BucketIDRequestObject request, Handler handler)
    {
        new Thread()
        {
        	public void run()
        	{
        		String Url = String.format("%s/%s", Constants.getServerUrl(true), kRemoveBucket);
        		HttpHeaders requestHeaders = getRequestHeaders();
            	HttpEntity<BucketIDRequestObject> requestEntity = new HttpEntity<BucketIDRequestObject>(request, requestHeaders);
        
		        try
		        {
			        ResponseEntity<BaseResponseObject> response = _manager.exchange(Url, HttpMethod.POST,
			                requestEntity, BaseResponseObject.class);
			        HttpStatus status = response.getStatusCode();
			        // A what 0 reply means only that the HTTP call returned 200. Any result fields
			        // inside BaseResponseObject are left for the receiver to check.
			        if (status != HttpStatus.OK)
			        {
			        	throw new Exception(status.toString());
			        }
			        BaseResponseObject userResponse = response.getBody();
			        handler.sendMessage(handler.obtainMessage(0, userResponse));
		        }
		        catch (Exception ex)
		        {
		        	handler.sendMessage(handler.obtainMessage(1, ex));
		        }
        	}
        }.start();
    }

    /**
     * Posts the privacy change in an UpdateBucketPrivacyRequestObject to UpdateBucketPrivacy, with
     * a BaseResponseObject reply.
     */
    public void UpdateBucketPrivacy(final UpdateBucketPrivacyRequestObject request, Handler handler)
    {
        new Thread()
        {
        	public void run()
        	{
        		String Url = String.format("%s/%s", Constants.getServerUrl(true), kUpdateBucketPrivacy);
        		HttpHeaders requestHeaders = getRequestHeaders();
            	HttpEntity<UpdateBucketPrivacyRequestObject> requestEntity = new HttpEntity<UpdateBucketPrivacyRequestObject>(request, requestHeaders);
        
		        try
		        {
			        ResponseEntity<BaseResponseObject> response = _manager.exchange(Url, HttpMethod.POST,
			                requestEntity, BaseResponseObject.class);
			        HttpStatus status = response.getStatusCode();
			        if (status != HttpStatus.OK)
			        {
			        	throw new Exception(status.toString());
			        }
			        BaseResponseObject userResponse = response.getBody();
			        handler.sendMessage(handler.obtainMessage(0, userResponse));
		        }
		        catch (Exception ex)
		        {
		        	handler.sendMessage(handler.obtainMessage(1, ex));
		        }
        	}
        }.start();
    }
    
    /**
     * Posts a UserBucketIDRequestObject to RemoveUserFromBucket. The reply is a
     * BaseResponseObject, and the what 0 / what 1 protocol is the same as elsewhere.
     */
    public void RemoveMyslef(final UserBucketIDRequestObject request, Handler handler)
    {
        new Thread()
        {
        	public void run()
        	{
        		String Url = String.format("%s/%s", Constants.getServerUrl(true), kRemoveUserFromBucket);
        		HttpHeaders requestHeaders = getRequestHeaders();
            	HttpEntity<UserBucketIDRequestObject> requestEntity = new HttpEntity<UserBucketIDRequestObject>(request, requestHeaders);
        
		        try
		        {
			        ResponseEntity<BaseResponseObject> response = _manager.exchange(Url, HttpMethod.POST,
			                requestEntity, BaseResponseObject.class);
			        HttpStatus status = response.getStatusCode();
			        if (status != HttpStatus.OK)
			        {
			        	throw new Exception(status.toString());
			        }
			        BaseResponseObject userResponse = response.getBody();
			        handler.sendMessage(handler.obtainMessage(0, userResponse));
		        }
		        catch (Exception ex)
		        {
		        	handler.sendMessage(handler.obtainMessage(1, ex));
		        }
        	}
        }.start();
    }

    /**
     * Posts to RemoveComment, with the same 200-only success rule and handler messages as the
     * other methods.
     */
    public void deleteComment(final RemoveCommentRequestObject request, Handler handler)
    {
        new Thread()
        {
        	public void run()
        	{
        		String Url = String.format("%s/%s", Constants.getServerUrl(true), kRemoveComment);
        		HttpHeaders requestHeaders = getRequestHeaders();
            	HttpEntity<RemoveCommentRequestObject> requestEntity = new HttpEntity<RemoveCommentRequestObject>(request, requestHeaders);
        
		        try
		        {
		                // A 200 reply here is reported as what 0 whatever the body says, so
		                // receivers read the returned object before treating the comment as gone.
		                ResponseEntity<BaseResponseObject> response = _manager.exchange(Url, HttpMethod.POST,
		                        requestEntity, BaseResponseObject.class);
		                HttpStatus status = response.getStatusCode();
		                if (status != HttpStatus.OK)
		                {
		                	throw new Exception(status.toString());
		                }
		                BaseResponseObject userResponse = response.getBody();
		                handler.sendMessage(handler.obtainMessage(0, userResponse));
		        }
		        catch (Exception ex)
		        {
		        	handler.sendMessage(handler.obtainMessage(1, ex));
		        }
        	}
        }.start();
    }
    
    /**
     * Posts the KickBucketRequestObject to the KickBucket endpoint and reports through the handler
     * like the rest.
     */
    public void KICKBucket(final KickBucketRequestObject bucket, Handler handler)
    {
        new Thread()
        {
        	public void run()
        	{
        		String Url = String.format("%s/%s", Constants.getServerUrl(true), kKickBucket);
        		HttpHeaders requestHeaders = getRequestHeaders();
            	HttpEntity<KickBucketRequestObject> requestEntity = new HttpEntity<KickBucketRequestObject>(bucket, requestHeaders);
        
		        try
		        {
			        ResponseEntity<BaseResponseObject> response = _manager.exchange(Url, HttpMethod.POST,
                        requestEntity, BaseResponseObject.class);
			        HttpStatus status = response.getStatusCode();
			        if (status != HttpStatus.OK)
			        {
			        	throw new Exception(status.toString());
			        }
			        BaseResponseObject userResponse = response.getBody();
			        handler.sendMessage(handler.obtainMessage(0, userResponse));
		        }
		        catch (Exception ex)
		        {
		        	handler.sendMessage(handler.obtainMessage(1, ex));
		        }
        	}
        }.start();
    }

    /**
     * Posts to UpdateBucketTitle. The new title travels inside the request object, and the reply
     * is a plain BaseResponseObject, so no updated bucket comes back.
     */
    public void editBucketTitle(final UpdateBucketTitleRequestObject bucketNewTitle, Handler handler)
    {
        new Thread()
        {
            public void run()
            {
                String Url = String.format("%s/%s", Constants.getServerUrl(true), kUpdateBucketTitle);
                HttpHeaders requestHeaders = getRequestHeaders();
                HttpEntity<UpdateBucketTitleRequestObject> requestEntity = new HttpEntity<UpdateBucketTitleRequestObject>(bucketNewTitle, requestHeaders);

                try
                {
                    ResponseEntity<BaseResponseObject> response = _manager.exchange(Url, HttpMethod.POST,
                            requestEntity, BaseResponseObject.class);
                    HttpStatus status = response.getStatusCode();
                    if (status != HttpStatus.OK)
                    {
                        throw new Exception(status.toString());
                    }
                    BaseResponseObject userResponse = response.getBody();
                    handler.sendMessage(handler.obtainMessage(0, userResponse));
                }
                catch (Exception ex)
                {
                    handler.sendMessage(handler.obtainMessage(1, ex));
                }
            }
        }.start();
    }

    /**
     * Posts to UpdateUsersForBucket. The method name and the endpoint name differ, so the endpoint
     * constant is what links this call to its server route.
     */
    public void editBucketTags(final UpdateUsersForBucketRequestObject request, Handler handler)
    {
        new Thread()
        {
            public void run()
            {
                String Url = String.format("%s/%s", Constants.getServerUrl(true), kUpdateUsersForBucket);
                HttpHeaders requestHeaders = getRequestHeaders();
                HttpEntity<UpdateUsersForBucketRequestObject> requestEntity = new HttpEntity<UpdateUsersForBucketRequestObject>(request, requestHeaders);

                try
                {
                    ResponseEntity<BaseResponseObject> response = _manager.exchange(Url, HttpMethod.POST,
                            requestEntity, BaseResponseObject.class);
                    HttpStatus status = response.getStatusCode();
                    if (status != HttpStatus.OK)
                    {
                        throw new Exception(status.toString());
                    }
                    BaseResponseObject userResponse = response.getBody();
                    handler.sendMessage(handler.obtainMessage(0, userResponse));
                }
                catch (Exception ex)
                {
                    handler.sendMessage(handler.obtainMessage(1, ex));
                }
            }
        }.start();
    }

    /**
     * Posts to GetListOfNotes. The reply is decoded as a GetListOfNotesResponseObject.
     */
    public void GetListOfNotes(final GetListOfNotesRequestObject request, Handler handler)
    {
        new Thread()
        {
            public void run()
            {
                String Url = String.format("%s/%s", Constants.getServerUrl(true), kGetListOfNotes);
                HttpHeaders requestHeaders = getRequestHeaders();
                HttpEntity<GetListOfNotesRequestObject> requestEntity = new HttpEntity<GetListOfNotesRequestObject>(request, requestHeaders);

                try
                {
                    ResponseEntity<GetListOfNotesResponseObject> response = _manager.exchange(Url, HttpMethod.POST,
                            requestEntity, GetListOfNotesResponseObject.class);
                    HttpStatus status = response.getStatusCode();
                    if (status != HttpStatus.OK)
                    {
                        throw new Exception(status.toString());
                    }
                    // Stored as BaseResponseObject, but obj is still the
                    // GetListOfNotesResponseObject instance, so receivers cast to that type to
                    // read the notes.
                    BaseResponseObject userResponse = response.getBody();
                    handler.sendMessage(handler.obtainMessage(0, userResponse));
                }
                catch (Exception ex)
                {
                    handler.sendMessage(handler.obtainMessage(1, ex));
                }
            }
        }.start();
    }

    /**
     * Posts a new note to AddNoteForBucket. The reply is decoded only as BaseResponseObject, so no
     * note-specific data reaches the handler.
     */
    public void AddANote(final AddNotetRequestObject request, Handler handler)
    {
        new Thread()
        {
            public void run()
            {
                String Url = String.format("%s/%s", Constants.getServerUrl(true), kAddNoteForBucket);
                HttpHeaders requestHeaders = getRequestHeaders();
                HttpEntity<AddNotetRequestObject> requestEntity = new HttpEntity<AddNotetRequestObject>(request, requestHeaders);

                try
                {
                    ResponseEntity<BaseResponseObject> response = _manager.exchange(Url, HttpMethod.POST,
                            requestEntity, BaseResponseObject.class);
                    HttpStatus status = response.getStatusCode();
                    if (status != HttpStatus.OK)
                    {
                        throw new Exception(status.toString());
                    }
                    BaseResponseObject userResponse = response.getBody();
                    handler.sendMessage(handler.obtainMessage(0, userResponse));
                }
                catch (Exception ex)
                {
                    handler.sendMessage(handler.obtainMessage(1, ex));
                }
            }
        }.start();
    }

    /**
     * Posts to RemoveNote. Like every method in this class, it returns before the request is sent,
     * and the result arrives later on the handler.
     */
    public void RemoveANote(final RemoveNoteRequestObject request, Handler handler)
    {
        new Thread()
        {
            public void run()
            {
                String Url = String.format("%s/%s", Constants.getServerUrl(true), kRemoveNote);
                HttpHeaders requestHeaders = getRequestHeaders();
                HttpEntity<RemoveNoteRequestObject> requestEntity = new HttpEntity<RemoveNoteRequestObject>(request, requestHeaders);

                try
                {
                    ResponseEntity<BaseResponseObject> response = _manager.exchange(Url, HttpMethod.POST,
                            requestEntity, BaseResponseObject.class);
                    HttpStatus status = response.getStatusCode();
                    if (status != HttpStatus.OK)
                    {
                        // Same 200-only rule as the other methods. The exception raised here is
                        // the one the handler receives as the obj of what 1.
                        throw new Exception(status.toString());
                    }
                    BaseResponseObject userResponse = response.getBody();
                    handler.sendMessage(handler.obtainMessage(0, userResponse));
                }
                catch (Exception ex)
                {
                    handler.sendMessage(handler.obtainMessage(1, ex));
                }
            }
        }.start();
    }
}
