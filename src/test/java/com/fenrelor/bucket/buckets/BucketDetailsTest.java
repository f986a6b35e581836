/*
 * Tests a bucket's details screen for the owner and for a follower. setUp registers Ann and adds
 * one bucket, whose ID is kept in bucketID. Each test then taps through MainActivity and checks
 * the server's copy by polling details(), which fetches it fresh on every call. Labels are found
 * by polling the view tree for shown text, dialogs by polling the support fragment manager, and
 * one test stops and restarts the server to force an error screen.
 */
package com.fenrelor.bucket.buckets;

import static com.fenrelor.bucket.TestSupport.body;
import static com.fenrelor.bucket.TestSupport.idleUntil;
import static com.fenrelor.bucket.TestSupport.register;
import static com.fenrelor.bucket.TestSupport.signIn;
import static com.fenrelor.bucket.TestSupport.userID;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.fenrelor.bucket.MainActivity;
import com.fenrelor.bucket.R;
import com.fenrelor.bucket.TestSupport;
import com.fenrelor.bucket.fragments.LikesAddesFragment;
import com.fenrelor.bucket.fragments.NewsFeedFragment;
import com.fenrelor.bucket.managers.BucketManager;
import com.fenrelor.bucket.managers.UserManager;
import com.fenrelor.bucket.requestmodel.AddBucketRequestObject;
import com.fenrelor.bucket.requestmodel.BucketIDRequestObject;
import com.fenrelor.bucket.requestmodel.GetBucketDetailsRequestObject;
import com.fenrelor.bucket.requestmodel.LikeBucketRequestObject;
import com.fenrelor.bucket.responsemodel.AddBucketResponseObject;
import com.fenrelor.bucket.responsemodel.GetBucketDetailsResponseObject;
import com.fenrelor.bucket.responsemodel.LoginResponseObject;
import com.fenrelor.bucket.utilities.Constants;
import com.fenrelor.bucket.utilities.dialogs.BucketEditedTitleDialog;
import com.fenrelor.bucket.utilities.dialogs.ConfirmationDialog;
import com.fenrelor.bucket.utilities.dialogs.EditBucketDialog;
import com.fenrelor.bucket.utilities.dialogs.EditPrivacyDialog;
import com.fenrelor.bucket.utilities.dialogs.EditTextDialog;
import com.fenrelor.bucket.utilities.dialogs.InfoDialog;
import com.fenrelor.bucket.utilities.dialogs.OneOptionsDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import bucket.server.BucketServer;

/** Bucket job 6 (a bucket's details: like and unlike, edit the title, privacy, delete), from the app's screens. */
@RunWith(RobolectricTestRunner.class)
public class BucketDetailsTest {

	private BucketServer server;
	private LoginResponseObject ann;
	/**
	 * The ID of the bucket added in setUp. details() and the direct like and delete requests all
	 * target it.
	 */
	private int bucketID;

	@Before
	public void setUp() throws Exception {
		server = TestSupport.startServer();
		ann = register("Ann", "ann@example.com", "secret1");
		AddBucketRequestObject climb = new AddBucketRequestObject();
		climb.Title = "Climb Kilimanjaro";
		climb.AddedFromBucketID = -1;
		bucketID = ((AddBucketResponseObject) body(h -> BucketManager.sharedInstance().AddBucket(climb, h))).BucketID;
	}

	@After
	public void tearDown() {
		server.stop();
	}

	@Test
	public void theOwnerLikesAndUnlikesMakesItPrivateAndDeletesIt() throws Exception {
		MainActivity main = TestSupport.startMain();
		View screen = main.getWindow().getDecorView();
		int port = new java.net.URL(System.getProperty(Constants.kServerUrlSetting)).getPort();
		// The feed must already show the bucket before the server goes down. Only the tap that
		// opens the details should meet the stopped server.
		find(screen, "Climb Kilimanjaro");
		server.stop();
		click(screen, "Climb Kilimanjaro");
		find(screen, "Oops, something went wrong. Please try again.");
		// The server is restarted on the same port, so tapping the error message retries against
		// the address the app already uses.
		server.start(port);
		click(screen, "Oops, something went wrong. Please try again.");
		idleUntil(() -> main.findViewById(R.id.relativeLayout_main).isShown());

		click(screen, "Like");
		// The count is checked on screen right after the tap's 100 ms idle, then the server's
		// count is polled until it agrees.
		assertEquals("1", text(main, R.id.BucketDetails_LikesCount));
		idleUntil(() -> details().LikesCount == 1);
		// A second tap on the same label undoes the like, so both the screen and the server go
		// back to 0.
		click(screen, "Like");
		assertEquals("0", text(main, R.id.BucketDetails_LikesCount));
		idleUntil(() -> details().LikesCount == 0);

		click(screen, "Edit");
		EditBucketDialog menu = shown(main, EditBucketDialog.class);
		// The Edit menu shows the current privacy. It reads "Public" before the change and "Only
		// me" when reopened after it.
		assertEquals("Public", text(menu.getDialog().findViewById(R.id.CustomTextView_privacy)));
		menu.getDialog().findViewById(R.id.RelativeLayout_editPrivacy).performClick();
		EditPrivacyDialog privacy = shown(main, EditPrivacyDialog.class);
		privacy.getDialog().findViewById(R.id.RelativeLayout_private).performClick();
		// The privacy icon showing means the details screen took the change. The server's Privacy
		// flag is checked right after.
		idleUntil(() -> main.findViewById(R.id.imageView_privacy).isShown());
		assertTrue(details().Privacy);
		privacy.getDialog().findViewById(R.id.RelativeLayout_done).performClick();
		click(screen, "Edit");
		menu = shown(main, EditBucketDialog.class);
		assertEquals("Only me", text(menu.getDialog().findViewById(R.id.CustomTextView_privacy)));

		menu.getDialog().findViewById(R.id.RelativeLayout_deleteBucket).performClick();
		shown(main, ConfirmationDialog.class).getDialog().findViewById(R.id.RelativeLayout_action).performClick();
		// After the delete is confirmed, the main screen is expected back on the news feed. Then
		// the left menu's row at position 3 must show the empty-list text.
		idleUntil(() -> TestSupport.shown(main, R.id.layout) instanceof NewsFeedFragment);
		click(screen, "Menu");
		((ListView) main.findViewById(R.id.listview_leftMenu)).performItemClick(null, 3, 0);
		find(screen, "Your bucket list is empty");
	}

	@Test
	public void anEditedTitleShowsOthersTheOriginalAndARefusedEditShowsTheServersReason() throws Exception {
		LoginResponseObject bob = register("Bob", "bob@example.com", "secret1");
		// Bob follows Ann, so Ann's bucket, with its edited title, shows in the feed Bob opens
		// later.
		body(h -> UserManager.sharedInstance().FollowUnfollow(userID(ann.UserID), h));
		signIn(ann);
		MainActivity main = TestSupport.startMain();
		View screen = main.getWindow().getDecorView();
		click(screen, "Climb Kilimanjaro");
		editTitle(main, "Climb Mount Kenya");
		// The edit is only checked once the details title shows the new text, because editTitle
		// does not wait for anything.
		idleUntil(() -> "Climb Mount Kenya".equals(text(main, R.id.BucketDetails_BucketTitle)));

		signIn(bob);
		MainActivity bobs = TestSupport.startMain();
		click(bobs.getWindow().getDecorView(), "Climb Mount Kenya");
		click(bobs.getWindow().getDecorView(), "Edit");
		// For Bob, who does not own the bucket, Edit offers a single option, and its
		// RelativeLayout_deleteComment row leads to the dialog with the original title.
		shown(bobs, OneOptionsDialog.class).getDialog().findViewById(R.id.RelativeLayout_deleteComment).performClick();
		BucketEditedTitleDialog original = shown(bobs, BucketEditedTitleDialog.class);
		assertEquals("Climb Kilimanjaro", text(original.getDialog().findViewById(R.id.CustomTextView_originalTitle)));

		// the bucket is deleted elsewhere; the next edit is refused with the server's reason
		signIn(ann);
		BucketIDRequestObject delete = new BucketIDRequestObject();
		delete.BucketID = bucketID;
		// The bucket is deleted on the server while Ann's details screen still shows it, so the
		// next edit is made against a bucket that is gone.
		body(h -> BucketManager.sharedInstance().DeleteBucket(delete, h));
		editTitle(main, "Climb Mount Elbrus");
		assertEquals("This bucket is no longer available", shown(main, InfoDialog.class).getMessage());
		// After the refusal, the title on screen must keep the last accepted edit.
		assertEquals("Climb Mount Kenya", text(main, R.id.BucketDetails_BucketTitle));
	}

	@Test
	public void aLikeFromAnotherScreenWhileDetailsWaitsIsUndoneByTheNextTap() throws Exception {
		MainActivity main = TestSupport.startMain();
		View screen = main.getWindow().getDecorView();
		click(screen, "Climb Kilimanjaro");
		idleUntil(() -> main.findViewById(R.id.relativeLayout_main).isShown());
		main.findViewById(R.id.BucketDetails_LikesLayout).performClick();
		// The details screen is left for the likes list, so it is not showing when the like
		// broadcast arrives.
		idleUntil(() -> TestSupport.shown(main, R.id.layout) instanceof LikesAddesFragment);
		// the feed likes it meanwhile and tells the other screens, as it does
		LikeBucketRequestObject like = new LikeBucketRequestObject();
		like.BucketID = bucketID;
		body(h -> BucketManager.sharedInstance().LikeBucket(like, h));
		// The broadcast carries the new count, the bucket ID and the liked flag. The details
		// screen must pick these up when it is shown again.
		main.sendBroadcast(new Intent("LIKE_ACTION_FEED").putExtra("klikeNumber", 1).putExtra("kBucketId", bucketID)
				.putExtra("kIsLiked", true));
		main.findViewById(R.id.UsersList_BackLayout).performClick();
		// The null check comes first, because relativeLayout_main may not exist yet right after
		// the back tap.
		idleUntil(() -> main.findViewById(R.id.relativeLayout_main) != null && main.findViewById(R.id.relativeLayout_main).isShown());
		assertEquals("1", text(main, R.id.BucketDetails_LikesCount));

		// Because the broadcast marked the bucket liked, this tap must unlike it, and the server
		// count must return to 0 rather than rise to 2.
		click(screen, "Like");
		assertEquals("0", text(main, R.id.BucketDetails_LikesCount));
		idleUntil(() -> details().LikesCount == 0);
	}

	// ---- helpers

	private void editTitle(MainActivity main, String title) throws Exception {
		// This opens the Edit menu, picks the title row, types the new title and confirms. It does
		// not wait for the result, so callers check it themselves.
		click(main.getWindow().getDecorView(), "Edit");
		shown(main, EditBucketDialog.class).getDialog().findViewById(R.id.RelativeLayout_editTitle).performClick();
		EditTextDialog edit = shown(main, EditTextDialog.class);
		((EditText) edit.getDialog().findViewById(R.id.CustomEditText_text)).setText(title);
		edit.getDialog().findViewById(R.id.RelativeLayout_action).performClick();
	}

	/**
	 * Each call sends a new request, so idleUntil(() -> details()...) polls the server's current
	 * state.
	 */
	private GetBucketDetailsResponseObject details() throws Exception {
		GetBucketDetailsRequestObject request = new GetBucketDetailsRequestObject();
		request.BucketID = bucketID;
		return body(h -> BucketManager.sharedInstance().GetBucketDetails(request, h));
	}

	private static String text(View view) {
		return ((TextView) view).getText().toString();
	}

	private static String text(Activity activity, int id) {
		return text(activity.findViewById(id));
	}

	/**
	 * A depth-first search for a shown view whose text equals the given text exactly. It returns
	 * null at once when there is no match; find is the version that waits.
	 */
	private static View findIn(View root, String text) {
		if (root instanceof TextView && text.equals(((TextView) root).getText().toString()) && root.isShown())
			return root;
		if (root instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				View found = findIn(((ViewGroup) root).getChildAt(i), text);
				if (found != null)
					return found;
			}
		return null;
	}

	/** The shown view with this text, once the screen shows it. */
	private static View find(View root, String text) throws Exception {
		View view;
		// Polls up to 1000 times, sleeping 10 ms and idling 10 ms each round, then fails with the
		// sought text as the message.
		for (int i = 0; (view = findIn(root, text)) == null; i++) {
			assertTrue(text, i < 1000);
			Thread.sleep(10);
			TestSupport.idleFor(10);
		}
		return view;
	}

	/** Taps the label (or the row holding it, as a user's finger does). */
	private static void click(View root, String text) throws Exception {
		View view = find(root, text);
		// Climbs to the nearest clickable ancestor, the row a finger would hit.
		while (!view.isClickable())
			view = (View) view.getParent();
		view.performClick();
		TestSupport.idleFor(100);
	}

	/** The dialog of this class the activity shows, once it shows it. */
	@SuppressWarnings("unchecked")
	private static <T extends DialogFragment> T shown(FragmentActivity activity, Class<T> type) throws Exception {
		// Collects through a one-element array because the lambda cannot assign a local. When
		// several fragments match, the last one wins, and only a non-null, showing dialog counts.
		final Object[] found = new Object[1];
		idleUntil(() -> {
			for (Fragment f : activity.getSupportFragmentManager().getFragments())
				if (type.isInstance(f) && ((DialogFragment) f).getDialog() != null && ((DialogFragment) f).getDialog().isShowing())
					found[0] = f;
			return found[0] != null;
		});
		return (T) found[0];
	}
}
