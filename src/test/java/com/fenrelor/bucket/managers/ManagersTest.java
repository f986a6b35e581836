/*
 * Calls the account, bucket, user, social and image-upload managers directly, without screens,
 * against a BucketServer started for each test. Requests go through the managers' sharedInstance
 * objects, and TestSupport.body turns each callback call into its response, so a test reads
 * results in sequence. Managers act for the user most recently registered or logged in; for
 * example, the follow test makes the second registered user follow the first. The upload tests
 * start ImageUploader with execute and pump the main looper until its finish callback fires. One
 * test only parses JSON with Jackson.
 */
package com.fenrelor.bucket.managers;

import static com.fenrelor.bucket.TestSupport.body;
import static com.fenrelor.bucket.TestSupport.register;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.net.Uri;
import android.os.Looper;

import com.facebook.Session;
import com.fasterxml.jackson.databind.ObjectMapper;

import com.fenrelor.bucket.TestSupport;
import com.fenrelor.bucket.requestmodel.AddBucketRequestObject;
import com.fenrelor.bucket.requestmodel.CommentABucketRequestObject;
import com.fenrelor.bucket.requestmodel.GetBucketDetailsRequestObject;
import com.fenrelor.bucket.requestmodel.GetListOfCommentsRequestObject;
import com.fenrelor.bucket.requestmodel.LikeBucketRequestObject;
import com.fenrelor.bucket.requestmodel.LoginRequestObject;
import com.fenrelor.bucket.requestmodel.UserIDRequestObject;
import com.fenrelor.bucket.requestmodel.UserIDWithExtraRequestObject;
import com.fenrelor.bucket.responsemodel.AddBucketResponseObject;
import com.fenrelor.bucket.responsemodel.BaseResponseObject;
import com.fenrelor.bucket.responsemodel.GetFollowersForUserResponseItem;
import com.fenrelor.bucket.responsemodel.GetFollowingsForUserResponseItem;
import com.fenrelor.bucket.responsemodel.GetBucketDetailsResponseObject;
import com.fenrelor.bucket.responsemodel.GetListOfCommentsResponseObject;
import com.fenrelor.bucket.responsemodel.GetListOfUsersResponseItem;
import com.fenrelor.bucket.responsemodel.GetListOfUsersResponseObject;
import com.fenrelor.bucket.responsemodel.GetSimpleBucketListResponseObject;
import com.fenrelor.bucket.responsemodel.GetTokenResponseObject;
import com.fenrelor.bucket.responsemodel.IntegerResponseObject;
import com.fenrelor.bucket.responsemodel.LoginResponseObject;
import com.fenrelor.bucket.responsemodel.UploadImageResponseObject;
import com.fenrelor.bucket.utilities.CommonUtilities;
import com.fenrelor.bucket.utilities.Constants;
import com.fenrelor.bucket.utilities.ImageUploader;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import bucket.server.BucketServer;

/** The managers as the screens call them, against the replacement server on loopback. */
@RunWith(RobolectricTestRunner.class)
public class ManagersTest {

	/**
	 * Assigned in setUp and stopped in tearDown, so each test talks to its own server instance.
	 */
	private BucketServer server;

	@Before
	public void setUp() throws Exception {
		server = TestSupport.startServer();
	}

	@After
	public void tearDown() {
		server.stop();
	}

	/**
	 * Signs in in two steps: it fetches a token for the name, then logs in with the password and
	 * that token. The token's UserID is saved to preferences between the two calls, because
	 * LoginUser is given no user id of its own.
	 */
	private LoginResponseObject login(final String name, final String password) throws Exception {
		final GetTokenResponseObject token = body(h -> AccountManager.sharedInstance().getTokenByEmail(name, h));
		assertEquals(200, token.RequestStatus);
		// Only the UserID is stored; the four other preference values are left empty.
		CommonUtilities.SaveAuthenticationToPreferences(RuntimeEnvironment.getApplication(), "", "", "", token.UserID, "");
		return body(h -> AccountManager.sharedInstance().LoginUser(new LoginRequestObject(), password, token.NewToken, h));
	}

	@Test
	public void signUpThenSignInAndAWrongPasswordIsRefused() throws Exception {
		LoginResponseObject registered = register("sara", "sara@example.com", "secret1");
		assertEquals(200, registered.RequestStatus);

		LoginResponseObject signedIn = login("sara@example.com", "secret1");
		assertEquals(200, signedIn.RequestStatus);
		assertEquals(registered.UserID, signedIn.UserID);
		assertEquals("sara", signedIn.DisplayName);
		// The token lookup also accepts the display name in place of the email.
		assertEquals(200, login("sara", "secret1").RequestStatus);

		LoginResponseObject wrong = login("sara@example.com", "nope");
		// A wrong password still produces a response, with a non-200 status and some error text,
		// rather than throwing.
		assertNotEquals(200, wrong.RequestStatus);
		assertTrue(wrong.ErrorDescription.length() > 0);

		// A display name that is already taken is refused with status 101, even with a new email.
		assertEquals(101, register("sara", "other@example.com", "secret1").RequestStatus);
	}

	@Test
	public void bucketAddedIsListedLikeTogglesAndCommentIsKept() throws Exception {
		final int me = register("omar", "omar@example.com", "secret1").UserID;
		final AddBucketRequestObject bucket = new AddBucketRequestObject();
		bucket.Title = "See the northern lights";
		bucket.AddedFromBucketID = -1;
		AddBucketResponseObject added = body(h -> BucketManager.sharedInstance().AddBucket(bucket, h));
		assertEquals(200, added.RequestStatus);
		final int id = added.BucketID;

		final UserIDWithExtraRequestObject list = new UserIDWithExtraRequestObject();
		list.UserID = me;
		list.LastID = -2;
		GetSimpleBucketListResponseObject mine = body(h -> BucketManager.sharedInstance().GetMyBucketList(list, h));
		assertEquals(1, mine.Buckets.size());
		assertEquals(id, mine.Buckets.get(0).BucketID);
		assertEquals("See the northern lights", mine.Buckets.get(0).Title);

		final LikeBucketRequestObject like = new LikeBucketRequestObject();
		like.BucketID = id;
		final GetBucketDetailsRequestObject details = new GetBucketDetailsRequestObject();
		details.BucketID = id;
		// LikeBucket toggles: the first call brings IsLiked and LikesCount to 1, and the same
		// request again brings both back to 0. The like responses themselves are not checked.
		body(h -> BucketManager.sharedInstance().LikeBucket(like, h));
		GetBucketDetailsResponseObject liked = body(h -> BucketManager.sharedInstance().GetBucketDetails(details, h));
		assertEquals(1, liked.IsLiked);
		assertEquals(1, liked.LikesCount);
		body(h -> BucketManager.sharedInstance().LikeBucket(like, h));
		GetBucketDetailsResponseObject unliked = body(h -> BucketManager.sharedInstance().GetBucketDetails(details, h));
		assertEquals(0, unliked.IsLiked);
		assertEquals(0, unliked.LikesCount);

		final CommentABucketRequestObject comment = new CommentABucketRequestObject();
		comment.BucketID = id;
		comment.CommentText = "Go in winter";
		// IntValue carries the new comment's id, which must match the CommentID of the listed
		// comment.
		IntegerResponseObject commented = body(h -> BucketManager.sharedInstance().CommentABucket(comment, h));
		final GetListOfCommentsRequestObject comments = new GetListOfCommentsRequestObject();
		comments.BucketID = id;
		comments.LastID = -1;
		comments.FromDate = "";
		GetListOfCommentsResponseObject listed = body(h -> BucketManager.sharedInstance().GetCommentForBucket(comments, h));
		assertEquals(1, listed.ListOfComments.size());
		assertEquals(commented.IntValue, listed.ListOfComments.get(0).CommentID);
		// The comment text comes back in the item's Title field.
		assertEquals("Go in winter", listed.ListOfComments.get(0).Title);
	}

	@Test
	public void followTogglesBothLists() throws Exception {
		final int lina = register("lina", "lina@example.com", "secret1").UserID;
		final int tom = register("tom", "tom@example.com", "secret1").UserID;
		final UserIDRequestObject follow = new UserIDRequestObject();
		follow.UserID = lina;
		// The caller is the second registered user, so after this call the second user follows the
		// first.
		BaseResponseObject followed = body(h -> UserManager.sharedInstance().FollowUnfollow(follow, h));
		assertEquals(200, followed.RequestStatus);

		final UserIDWithExtraRequestObject followings = new UserIDWithExtraRequestObject();
		followings.UserID = tom;
		followings.LastID = -1;
		GetListOfUsersResponseObject tomFollows = body(h -> UserManager.sharedInstance().GetFollowings(followings, h));
		assertEquals(1, tomFollows.ListOfUsers.size());
		assertEquals(lina, tomFollows.ListOfUsers.get(0).UserID);
		final UserIDWithExtraRequestObject followers = new UserIDWithExtraRequestObject();
		followers.UserID = lina;
		followers.LastID = -1;
		// The follow shows up on both sides: in the follower's followings and in the followed
		// user's followers.
		GetListOfUsersResponseObject linaFollowers = body(h -> UserManager.sharedInstance().GetFollowers(followers, h));
		GetListOfUsersResponseItem follower = linaFollowers.ListOfUsers.get(0);
		assertEquals(tom, follower.UserID);

		// The same request again unfollows, which empties the followings list.
		body(h -> UserManager.sharedInstance().FollowUnfollow(follow, h));
		GetListOfUsersResponseObject none = body(h -> UserManager.sharedInstance().GetFollowings(followings, h));
		assertEquals(0, none.ListOfUsers.size());
	}

	@Test
	public void uploadedImageNameComesBackAndServesTheBytes() throws Exception {
		register("nina", "nina@example.com", "secret1");
		// Five known bytes go into a temporary file so that the served content can be compared
		// byte for byte later.
		File file = File.createTempFile("bucket", ".png");
		byte[] bytes = new byte[] { 1, 2, 3, 4, 5 };
		Files.write(file.toPath(), bytes);
		// One-element arrays let the anonymous listener, which can only capture effectively final
		// locals, pass results back to the test.
		final UploadImageResponseObject[] uploaded = new UploadImageResponseObject[1];
		final String[] finished = new String[1];
		new ImageUploader(new ImageUploader.OnImageUploadListener() {
			public void onUploadStarted(long totalBytes) {
			}

			public void onUploadProgress(long sentBytes) {
			}

			public void onUploadSuccess(UploadImageResponseObject response) {
				uploaded[0] = response;
			}

			public void onUploadFailed(Exception exception) {
				// A failed upload is turned into an AssertionError that carries the cause.
				throw new AssertionError(exception);
			}

			public void onUploadFinished(String imageUrl) {
				finished[0] = imageUrl;
			}
		}, Constants.getServerUrl(true) + "/UploadImage", file, CommonUtilities.GetCurrentUserID(), 2, CommonUtilities.GetUserToken(),
				Uri.fromFile(file)).execute();
		// Pumps the main looper until onUploadFinished has stored its imageUrl. The upload was
		// sent to the server's /UploadImage path with the id and token that CommonUtilities holds
		// after register.
		TestSupport.idleUntil(() -> finished[0] != null);
		assertEquals(200, uploaded[0].RequestStatus);
		// The value passed to onUploadFinished equals the ImageName from the success response.
		assertEquals(uploaded[0].ImageName, finished[0]);

		// getExactUrlForImageName builds a full URL from the name, and a single read on that URL
		// is expected to return all five bytes unchanged.
		try (InputStream in = new URL(CommonUtilities.getExactUrlForImageName(finished[0], 2, 10, 10)).openStream()) {
			byte[] served = new byte[5];
			assertEquals(5, in.read(served));
			assertArrayEquals(bytes, served);
		}
	}

	@Test
	public void fetchingAUsersBucketListAddsNoBucket() throws Exception {
		// Shows that gettBucketListForUser only reads: after it runs, the user's own list still
		// holds just the one bucket that was added.
		final int me = register("ella", "ella@example.com", "secret1").UserID;
		final AddBucketRequestObject bucket = new AddBucketRequestObject();
		bucket.Title = "Learn to sail";
		bucket.AddedFromBucketID = -1;
		body(h -> BucketManager.sharedInstance().AddBucket(bucket, h));
		body(h -> BucketManager.sharedInstance().gettBucketListForUser(TestSupport.userID(me), h));

		final UserIDWithExtraRequestObject list = new UserIDWithExtraRequestObject();
		list.UserID = me;
		list.LastID = -2;
		GetSimpleBucketListResponseObject mine = body(h -> BucketManager.sharedInstance().GetMyBucketList(list, h));
		assertEquals(1, mine.Buckets.size());
		assertEquals("Learn to sail", mine.Buckets.get(0).Title);
	}

	@Test
	public void facebookShareSetupSignsInWhenNoSessionExistsYet() throws Exception {
		// The finally resets these user details with all nulls, so they do not carry into other
		// tests.
		Session.setStandInUser("7", "Ella", "ella@example.com", "female", "token7");
		try {
			// Clearing the active session forces setupFacebookAccess down its sign-in path, and
			// the test passes once connectedToFacebook is called.
			Session.setActiveSession(null);
			final boolean[] connected = new boolean[1];
			// SocialManager is given a plain Activity that has been built and set up.
			SocialManager social = new SocialManager(Robolectric.buildActivity(Activity.class).setup().get());
			social.setCallback(new SocialManager.SocialInterfaceListener() {
				public boolean connectedToFacebook() {
					connected[0] = true;
					return true;
				}

				public void didShareOnFacebook() {
				}

				public void facebookShareError() {
				}

				public void didShareOnTwitter() {
				}

				public void twitterShareError() {
				}
			});
			social.setupFacebookAccess();
			TestSupport.idleUntil(() -> connected[0]);
		} finally {
			Session.setStandInUser(null, null, null, null, null);
		}
	}

	@Test
	public void followerAndFollowingItemsParse() throws Exception {
		// Parses JSON with Jackson only, with no server call, and checks that the ids and display
		// names land in the item fields.
		ObjectMapper mapper = new ObjectMapper();
		GetFollowersForUserResponseItem[] followers = mapper.readValue(
				"[{\"FollowerID\":3,\"DisplayName\":\"lina\",\"I_Follow\":true}]", GetFollowersForUserResponseItem[].class);
		assertEquals(3, followers[0].FollowerID);
		assertEquals("lina", followers[0].DisplayName);
		GetFollowingsForUserResponseItem[] followings = mapper.readValue(
				"[{\"FollowingID\":4,\"DisplayName\":\"tom\"}]", GetFollowingsForUserResponseItem[].class);
		assertEquals(4, followings[0].FollowingID);
		assertEquals("tom", followings[0].DisplayName);
	}

	@Test
	public void uploadResultsReachTheListenerOnTheMainThread() throws Exception {
		register("mia", "mia@example.com", "secret1");
		File file = File.createTempFile("bucket", ".png");
		Files.write(file.toPath(), new byte[] { 1, 2, 3 });
		// threads[0] records the thread of whichever outcome callback ran, and threads[1] records
		// the thread of onUploadFinished.
		final Thread[] threads = new Thread[2];
		new ImageUploader(new ImageUploader.OnImageUploadListener() {
			public void onUploadStarted(long totalBytes) {
			}

			public void onUploadProgress(long sentBytes) {
			}

			public void onUploadSuccess(UploadImageResponseObject response) {
				threads[0] = Thread.currentThread();
			}

			public void onUploadFailed(Exception exception) {
				threads[0] = Thread.currentThread();
			}

			public void onUploadFinished(String imageUrl) {
				threads[1] = Thread.currentThread();
			}
		}, Constants.getServerUrl(true) + "/UploadImage", file, CommonUtilities.GetCurrentUserID(), 2, CommonUtilities.GetUserToken(),
				Uri.fromFile(file)).execute();
		TestSupport.idleUntil(() -> threads[1] != null);
		// Only the outcome callback's thread is asserted, and it must be the main looper's thread.
		assertEquals(Looper.getMainLooper().getThread(), threads[0]);
	}
}
