/*
 * Drives the comment and note screens in Robolectric against a server started in setUp and stopped
 * in tearDown. setUp registers ann, gives her one bucket and registers bob after her. Comments and
 * notes are seeded through BucketManager, screens are opened from the side menu or the feed, and
 * each post or delete made on screen is checked by reading the bucket's comments or notes back
 * from the server as plain text lists. The comment list on screen carries a header row ahead of
 * the comments, which the count waits and row positions allow for. Each delete goes through a
 * press that raises a dialog holding the delete control.
 */
package com.fenrelor.bucket.buckets;

import static com.fenrelor.bucket.TestSupport.body;
import static com.fenrelor.bucket.TestSupport.findText;
import static com.fenrelor.bucket.TestSupport.idleUntil;
import static com.fenrelor.bucket.TestSupport.register;
import static com.fenrelor.bucket.TestSupport.shown;
import static com.fenrelor.bucket.TestSupport.shownDialog;
import static com.fenrelor.bucket.TestSupport.signIn;
import static com.fenrelor.bucket.TestSupport.userID;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.fenrelor.bucket.MainActivity;
import com.fenrelor.bucket.R;
import com.fenrelor.bucket.TestSupport;
import com.fenrelor.bucket.fragments.BucketDetailsFragment;
import com.fenrelor.bucket.fragments.BucketNoteFragment;
import com.fenrelor.bucket.fragments.BucketlistFragment;
import com.fenrelor.bucket.fragments.CommentsFragment;
import com.fenrelor.bucket.fragments.LeftMenuFragment;
import com.fenrelor.bucket.managers.BucketManager;
import com.fenrelor.bucket.managers.UserManager;
import com.fenrelor.bucket.requestmodel.AddBucketRequestObject;
import com.fenrelor.bucket.requestmodel.AddNotetRequestObject;
import com.fenrelor.bucket.requestmodel.CommentABucketRequestObject;
import com.fenrelor.bucket.requestmodel.GetListOfCommentsRequestObject;
import com.fenrelor.bucket.requestmodel.GetListOfNotesRequestObject;
import com.fenrelor.bucket.responsemodel.AddBucketResponseObject;
import com.fenrelor.bucket.responsemodel.GetListOfCommentsResponseItem;
import com.fenrelor.bucket.responsemodel.GetListOfCommentsResponseObject;
import com.fenrelor.bucket.responsemodel.GetListOfNotesResponseItem;
import com.fenrelor.bucket.responsemodel.GetListOfNotesResponseObject;
import com.fenrelor.bucket.responsemodel.LoginResponseObject;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import bucket.server.BucketServer;

/**
 * Jobs 7 and 8 of issue 8: comments on a bucket (list, post, delete; who may delete which) and the owner's notes
 * (list, add, delete), from the app's screens against the replacement server.
 */
@RunWith(RobolectricTestRunner.class)
public class CommentsNotesTest {

	/**
	 * Started in setUp and stopped in tearDown after each test.
	 */
	private BucketServer server;
	/**
	 * Both accounts as register returned them; signIn switches between them, and ann's UserID is
	 * used for the follow.
	 */
	private LoginResponseObject ann, bob;
	private int bucketID;

	@Before
	public void setUp() throws Exception {
		server = TestSupport.startServer();
		ann = register("ann", "ann@example.com", "secret1");
		// The one bucket every test comments on or adds notes to.
		bucketID = addBucket("Climb a mountain");
		bob = register("bob", "bob@example.com", "secret2");
	}

	@After
	public void tearDown() {
		server.stop();
	}

	@Test
	public void theOwnerPostsAndDeletesHisOwnAndOthersCommentsFromDetails() throws Exception {
		// Posted before signIn(ann); as owner she later deletes it as well as her own.
		comment("Take me along");
		signIn(ann);
		MainActivity main = TestSupport.startMain();
		openMyBucket(main, "Climb a mountain").getView().findViewById(R.id.BucketDetails_CommentsLayout).performClick();
		// A count of 2 is the header row plus this one comment.
		idleUntil(() -> shown(main, R.id.layout) instanceof CommentsFragment && commentList(main).getCount() == 2);
		View page = shown(main, R.id.layout).getView();
		TextView field = (TextView) page.findViewById(R.id.commentsFragment_addcomentTextfield);
		View post = page.findViewById(R.id.commentsFragment_addcomment);

		// A text of spaces only keeps the post button hidden; real text is set before clicking it.
		field.setText("   ");
		assertEquals(View.GONE, post.getVisibility());
		field.setText("Sure, come along");
		post.performClick();
		// The first wait sees the post reach the server; the second waits until row 2, after the
		// header and the earlier comment, has no request still running, so it can be deleted.
		idleUntil(() -> serverComments().size() == 2);
		idleUntil(() -> !((GetListOfCommentsResponseItem) commentList(main).getItemAtPosition(2)).requestIsAlive);

		deleteComment(main, "Sure, come along");
		// numberOfComment is the fragment's own count, which is expected to drop by one with each
		// delete.
		idleUntil(() -> ((CommentsFragment) shown(main, R.id.layout)).numberOfComment == 1);
		// Only the other user's comment is left on the server.
		assertEquals(list("Take me along"), serverComments());
		deleteComment(main, "Take me along");
		idleUntil(() -> ((CommentsFragment) shown(main, R.id.layout)).numberOfComment == 0);

		assertTrue(serverComments().isEmpty());
		// The count on the details screen must read 0 as well.
		page.findViewById(R.id.commentsFragment_backlayout).performClick();
		idleUntil(() -> shown(main, R.id.layout) instanceof BucketDetailsFragment
				&& "0".equals(text(shown(main, R.id.layout).getView(), R.id.BucketDetails_CommentsCount)));
	}

	@Test
	public void aFollowerFromTheFeedDeletesOnlyHisOwnComment() throws Exception {
		// bob follows ann, and the comments below alternate authors by signing in between them.
		body(h -> UserManager.sharedInstance().FollowUnfollow(userID(ann.UserID), h));
		comment("Take me along");
		signIn(ann);
		comment("Only if you train");
		signIn(bob);
		MainActivity main = TestSupport.startMain();
		idleUntil(() -> findText(main.getWindow().getDecorView(), "Climb a mountain") != null);
		// The comments button on the feed row opens the comments screen without going through
		// details.
		ancestorOf(findText(main.getWindow().getDecorView(), "Climb a mountain"), R.id.linearLayout_ballouta)
				.findViewById(R.id.relativeLayout_comments).performClick();
		// Three rows: the header and both comments.
		idleUntil(() -> shown(main, R.id.layout) instanceof CommentsFragment && commentList(main).getCount() == 3);

		// A long press on ann's comment, seen by bob, must raise no delete dialog.
		longPress(commentList(main), "Only if you train");
		assertNull(shownDialog(R.id.RelativeLayout_deleteComment));
		commentList(main).getOnItemLongClickListener().onItemLongClick(commentList(main), null, 0, 0); // the header row
		TestSupport.idleFor(300);
		assertNull(shownDialog(R.id.RelativeLayout_deleteComment));
		// His own comment can still be deleted, leaving only ann's on the server.
		deleteComment(main, "Take me along");
		idleUntil(() -> serverComments().equals(list("Only if you train")));
	}

	@Test
	public void theOwnerListsAddsAndDeletesNotes() throws Exception {
		signIn(ann);
		// The first note is added through the manager after signIn and before any screen opens.
		AddNotetRequestObject note = new AddNotetRequestObject();
		note.BucketID = bucketID;
		note.NoteText = "Buy boots";
		body(h -> BucketManager.sharedInstance().AddANote(note, h));
		MainActivity main = TestSupport.startMain();
		openNotes(main, openMyBucket(main, "Climb a mountain"));
		idleUntil(() -> findText(shown(main, R.id.layout).getView(), "Buy boots") != null);

		// Addnote_button raises a text-entry dialog; its action control saves what was typed.
		shown(main, R.id.layout).getView().findViewById(R.id.Addnote_button).performClick();
		TestSupport.idleFor(300);
		Dialog enter = shownDialog(R.id.CustomEditText_text);
		((TextView) enter.findViewById(R.id.CustomEditText_text)).setText("Train every weekend");
		enter.findViewById(R.id.RelativeLayout_action).performClick();
		// The wait also needs the loader hidden, so the save has finished before any delete
		// starts.
		idleUntil(() -> findText(shown(main, R.id.layout).getView(), "Train every weekend") != null
				&& shown(main, R.id.layout).getView().findViewById(R.id.progressBar_loader_follow).getVisibility() == View.GONE);

		// A tap, not a long press, on a note row raises the delete dialog.
		ancestorOf(findText(shown(main, R.id.layout).getView(), "Buy boots"), R.id.linearLayout_ballouta).performClick();
		TestSupport.idleFor(300);
		shownDialog(R.id.RelativeLayout_deleteComment).findViewById(R.id.RelativeLayout_deleteComment).performClick();
		idleUntil(() -> findText(shown(main, R.id.layout).getView(), "Buy boots") == null);
		// Only the new note remains on the server.
		assertEquals(list("Train every weekend"), serverNotes());

		ancestorOf(findText(shown(main, R.id.layout).getView(), "Train every weekend"), R.id.linearLayout_ballouta).performClick();
		TestSupport.idleFor(300);
		shownDialog(R.id.RelativeLayout_deleteComment).findViewById(R.id.RelativeLayout_deleteComment).performClick();
		idleUntil(() -> findText(shown(main, R.id.layout).getView(), "Train every weekend") == null);
		// list() with no arguments is an empty list, so no notes may remain.
		assertEquals(list(), serverNotes());
	}

	@Test
	public void notesWithoutANetworkShowTheirErrorPage() throws Exception {
		signIn(ann);
		MainActivity main = TestSupport.startMain();
		BucketDetailsFragment details = openMyBucket(main, "Climb a mountain");
		// Network info is removed only after details is open, so only the notes screen meets the
		// missing connection.
		ConnectivityManager connectivity = (ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(connectivity).setActiveNetworkInfo(null);
		openNotes(main, details);
		View page = shown(main, R.id.layout).getView();
		// Instead of a list, the notes page shows its error layout with the connection message.
		assertEquals(View.VISIBLE, page.findViewById(R.id.linearLayout_mainPageErrorPage).getVisibility());
		assertEquals("Error connecting to the server, please check yout internet connection and try again.",
				text(page, R.id.errorTitle));
	}

	// ---- through the screens

	private BucketDetailsFragment openMyBucket(MainActivity main, String title) throws Exception {
		// Same steps as in the people test: menu, fourth row to the bucket list, a touch on the
		// title, then a wait until details shows that title.
		clickText(main.getWindow().getDecorView(), "Menu");
		TestSupport.idleFor(500);
		ListView menu = ((LeftMenuFragment) main.getSupportFragmentManager().findFragmentById(R.id.menu_frame)).lv;
		menu.performItemClick(menu.getChildAt(3), 3, 3);
		idleUntil(() -> shown(main, R.id.layout) instanceof BucketlistFragment
				&& findText(((BucketlistFragment) shown(main, R.id.layout)).listview, title) != null);
		View row = findText(((BucketlistFragment) shown(main, R.id.layout)).listview, title);
		int[] at = new int[2];
		row.getLocationOnScreen(at);
		ListView list = ((BucketlistFragment) shown(main, R.id.layout)).listview;
		long now = SystemClock.uptimeMillis();
		// The down and the up land 5 pixels inside the title's screen corner, 50 ms apart, and go
		// through the list's own touch handling.
		list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, at[0] + 5, at[1] + 5, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, at[0] + 5, at[1] + 5, 0));
		idleUntil(() -> shown(main, R.id.layout) instanceof BucketDetailsFragment
				&& title.equals(text(shown(main, R.id.layout).getView(), R.id.BucketDetails_BucketTitle)));
		return (BucketDetailsFragment) shown(main, R.id.layout);
	}

	private void openNotes(MainActivity main, BucketDetailsFragment details) throws Exception {
		// relativeLayout_editbucekt raises a dialog; its addNotes control opens the notes screen.
		details.getView().findViewById(R.id.relativeLayout_editbucekt).performClick();
		TestSupport.idleFor(300);
		shownDialog(R.id.RelativeLayout_addNotes).findViewById(R.id.RelativeLayout_addNotes).performClick();
		idleUntil(() -> shown(main, R.id.layout) instanceof BucketNoteFragment);
	}

	private static ListView commentList(MainActivity main) {
		// The comments list on whatever page fills R.id.layout, read fresh on each call.
		return (ListView) shown(main, R.id.layout).getView().findViewById(R.id.commentsFragment_listView);
	}

	private void deleteComment(MainActivity main, String comment) throws Exception {
		// The long press must raise the delete dialog; the idle after the click gives the delete
		// time to settle before the next step.
		longPress(commentList(main), comment);
		shownDialog(R.id.RelativeLayout_deleteComment).findViewById(R.id.RelativeLayout_deleteComment).performClick();
		TestSupport.idleFor(300);
	}

	/** A long press on the row of the list holding the text (the list's own long-click listener answers it). */
	private static void longPress(ListView list, String text) {
		// Walks only the rows now laid out; child index i becomes adapter position first visible
		// position plus i, so with the list at its top a match in child 1 is position 1, just
		// after the header.
		for (int i = 0; i < list.getChildCount(); i++)
			if (findText(list.getChildAt(i), text) != null) {
				int position = list.getFirstVisiblePosition() + i;
				list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(i), position, position);
			}
		TestSupport.idleFor(300);
	}

	private static void clickText(View root, String text) {
		// Climbs to the nearest clickable ancestor; the text must be present for the climb to
		// start.
		View view = findText(root, text);
		while (!view.isClickable())
			view = (View) view.getParent();
		view.performClick();
	}

	private static View ancestorOf(View view, int id) {
		// The view itself counts when its id matches; otherwise some ancestor must carry the id.
		while (view.getId() != id)
			view = (View) view.getParent();
		return view;
	}

	private static String text(View page, int id) {
		return ((TextView) page.findViewById(id)).getText().toString();
	}

	// ---- data made and read through the app's managers

	private static int addBucket(String title) throws Exception {
		AddBucketRequestObject bucket = new AddBucketRequestObject();
		bucket.Title = title;
		AddBucketResponseObject added = body(h -> BucketManager.sharedInstance().AddBucket(bucket, h));
		// The server's id for the new bucket, read from the answer that body returns.
		return added.BucketID;
	}

	private void comment(String text) throws Exception {
		// Posts the text on the shared bucket through the same manager call the app uses.
		CommentABucketRequestObject request = new CommentABucketRequestObject();
		request.BucketID = bucketID;
		request.CommentText = text;
		body(h -> BucketManager.sharedInstance().CommentABucket(request, h));
	}

	/**
	 * Reads the server's comments as their Title texts in the answer's order, so comparing with
	 * list(...) checks order too.
	 */
	private List<String> serverComments() throws Exception {
		GetListOfCommentsRequestObject request = new GetListOfCommentsRequestObject();
		request.BucketID = bucketID;
		request.LastID = -1;
		request.FromDate = "";
		GetListOfCommentsResponseObject answer = body(h -> BucketManager.sharedInstance().GetCommentForBucket(request, h));
		List<String> texts = new ArrayList<String>();
		for (GetListOfCommentsResponseItem item : answer.ListOfComments)
			texts.add(item.Title);
		return texts;
	}

	/**
	 * Reads the server's notes as their NoteText values, in the order the answer lists them.
	 */
	private List<String> serverNotes() throws Exception {
		GetListOfNotesRequestObject request = new GetListOfNotesRequestObject();
		request.BucketID = bucketID;
		GetListOfNotesResponseObject answer = body(h -> BucketManager.sharedInstance().GetListOfNotes(request, h));
		List<String> texts = new ArrayList<String>();
		for (GetListOfNotesResponseItem item : answer.ListOfNotes)
			texts.add(item.NoteText);
		return texts;
	}

	private static List<String> list(String... texts) {
		// Arrays.asList gives a fixed-size list; List.equals compares elements in order, so it
		// matches the ArrayList the server helpers build.
		return java.util.Arrays.asList(texts);
	}
}
