/*
 * Drives the signed-in user's own profile screen under Robolectric, against a test server started
 * fresh for each test. It covers the header's names and counts, the paged list of updates, the
 * followers and followings lists, the picture and cover pickers, and how the screen behaves after
 * back navigation and after a pause. Each test first builds users, buckets and follows through the
 * managers, then starts MainActivity and reaches the profile through openMyProfile. The pick
 * helper plays the image picker and crop screens by hand. It stores the cropped file in the
 * cropped field, so the test can compare it byte for byte with what the server later serves.
 */
package com.fenrelor.bucket.community;

import static com.fenrelor.bucket.TestSupport.body;
import static com.fenrelor.bucket.TestSupport.until;
import static com.fenrelor.bucket.community.FeedTest.addBucket;
import static com.fenrelor.bucket.community.FeedTest.follow;
import static com.fenrelor.bucket.community.FeedTest.menu;
import static com.fenrelor.bucket.community.FeedTest.row;
import static com.fenrelor.bucket.community.FeedTest.signInAs;
import static com.fenrelor.bucket.community.FeedTest.signUp;
import static com.fenrelor.bucket.community.FeedTest.text;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.widget.ListView;

import com.fenrelor.bucket.MainActivity;
import com.fenrelor.bucket.R;
import com.fenrelor.bucket.TestSupport;
import com.fenrelor.bucket.fragments.FollowersFragment;
import com.fenrelor.bucket.fragments.MyProfileFragment;
import com.fenrelor.bucket.managers.UserManager;
import com.fenrelor.bucket.requestmodel.ImageNameRequestObject;
import com.fenrelor.bucket.requestmodel.UpdateProfileRequestObject;
import com.fenrelor.bucket.requestmodel.UserIDRequestObject;
import com.fenrelor.bucket.responsemodel.GetUserProfileResponseObject;
import com.fenrelor.bucket.responsemodel.LoginResponseObject;
import com.fenrelor.bucket.utilities.CommonUtilities;
import com.fenrelor.bucket.utilities.ImagePickerActivity;
import com.fenrelor.bucket.utilities.crop.CropImageActivity;
import com.fenrelor.bucket.utilities.dialogs.InfoDialog;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;

import javax.imageio.ImageIO;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowInstrumentation;

import bucket.server.BucketServer;

/** Community job 5: my profile (left menu header), with its pictures and its followers and followings. */
@RunWith(RobolectricTestRunner.class)
public class MyProfileTest {

	private BucketServer server;
	/**
	 * Set only by pick when a gallery choice crops a photo, and read right after each such pick,
	 * so it always holds the most recent crop.
	 */
	private File cropped;

	@Before
	public void setUp() throws Exception {
		server = TestSupport.startServer();
		ShadowInstrumentation.getInstrumentation().setInTouchMode(true);
	}

	@After
	public void tearDown() {
		// Each test starts its own server in setUp and stops it here, so no test sees another
		// test's users or buckets.
		server.stop();
	}

	@Test
	public void myProfileShowsNamesCountsUpdatesAndFollowLists() throws Exception {
		// The scene: mike gets a full name and two buckets, anna and bob each follow him, and he
		// follows anna, so his header must read 2 followers and 1 following.
		LoginResponseObject mike = signUp("mike");
		UpdateProfileRequestObject names = new UpdateProfileRequestObject();
		names.FullName = "Mike Ross";
		body(h -> UserManager.sharedInstance().UpdateUserInfo(names, h));
		addBucket("Run a marathon");
		addBucket("See the aurora");
		LoginResponseObject anna = signUp("anna");
		follow(mike.UserID);
		signUp("bob");
		follow(mike.UserID);
		// Switches back to mike, so the follow of anna and the app started next both act as him.
		signInAs(mike);
		follow(anna.UserID);

		MainActivity main = TestSupport.startMain();
		View profile = openMyProfile(main);
		assertEquals("Mike Ross", text(profile, R.id.textView_fullName));
		assertEquals("2", text(profile, R.id.textView_numberOfFollowers));
		assertEquals("1", text(profile, R.id.RandomUserProfile_NumberOfFollowings));
		ListView updates = (ListView) profile.findViewById(R.id.listView_myprofile);
		until(() -> row(updates, "See the aurora") != null);
		// Moving the selection to position 2 scrolls the list, so the row of the older bucket can
		// appear before the test waits for it.
		updates.setSelection(2);
		until(() -> row(updates, "Run a marathon") != null);

		profile.findViewById(R.id.linearLayout_followersLayout).performClick();
		// anna followed before bob, so "bob anna" means the followers screen lists the latest
		// follower first.
		assertEquals("bob anna", names(main));
		main.onBackPressed();
		// Back pops the followers screen, and the profile is looked up again because the screen
		// now shown is the one that must take the next click.
		until(() -> TestSupport.shown(main, R.id.layout) instanceof MyProfileFragment);
		TestSupport.shown(main, R.id.layout).getView().findViewById(R.id.linearLayout_followingLayout).performClick();
		assertEquals("anna", names(main));
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void picturesAreChangedAndRemovedThroughTheImagePicker() throws Exception {
		LoginResponseObject mike = signUp("mike");
		// With a camera declared, the chooser offers 2 choices before a picture exists (the
		// gallery at position 1) and 3 once there is one to remove.
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, true);
		MainActivity main = TestSupport.startMain();
		View profile = openMyProfile(main);

		// the profile picture: a photo from the gallery, cropped (nothing to remove yet); leaving the picker keeps it; removed
		profile.findViewById(R.id.imageView_ProfilePic).performClick();
		assertEquals(2, pick(main, "gallery"));
		// The wait ends only when the app has stored the new picture's URL, which the server check
		// below needs.
		until(() -> !CommonUtilities.GetUserProfilePicURL().isEmpty());
		String picture = profileOf(mike).ProfilePicURL;
		// The server must hand back exactly the bytes of the cropped file; type 0 is used for the
		// profile picture here and type 1 for the cover below.
		assertArrayEquals(Files.readAllBytes(cropped.toPath()), served(picture, 0));
		profile.findViewById(R.id.imageView_ProfilePic).performClick();
		// Cancelling still passes the picker's result back to main, and neither the stored URL nor
		// the server's record may change.
		assertEquals(3, pick(main, null));
		assertEquals(picture, CommonUtilities.GetUserProfilePicURL());
		assertEquals(picture, profileOf(mike).ProfilePicURL);
		profile.findViewById(R.id.imageView_ProfilePic).performClick();
		// Remove is asked for only now that a picture exists, because pick clicks position 2,
		// which is offered only among three choices.
		pick(main, "remove");
		until(() -> CommonUtilities.GetUserProfilePicURL().isEmpty());
		assertEquals("", profileOf(mike).ProfilePicURL);

		// the cover, likewise
		profile.findViewById(R.id.frameLayout_editUSer).performClick();
		assertEquals(2, pick(main, "gallery"));
		until(() -> !profileOf(mike).CoverPicURL.isEmpty());
		assertArrayEquals(Files.readAllBytes(cropped.toPath()), served(profileOf(mike).CoverPicURL, 1));
		profile.findViewById(R.id.frameLayout_editUSer).performClick();
		// Three choices now that a cover exists; removing it must empty the server's CoverPicURL.
		assertEquals(3, pick(main, "remove"));
		until(() -> profileOf(mike).CoverPicURL.isEmpty());
	}

	@Test
	public void myProfileBackFromTheBackStackTakesEachBroadcastOnce() throws Exception {
		signUp("mike");
		MainActivity main = TestSupport.startMain();
		openMyProfile(main).findViewById(R.id.linearLayout_followersLayout).performClick();
		// Lets the followers screen settle before going back, so the profile makes a full trip off
		// and back onto the back stack.
		TestSupport.idleFor(500);
		main.onBackPressed();
		until(() -> TestSupport.shown(main, R.id.layout) instanceof MyProfileFragment);
		MyProfileFragment profile = (MyProfileFragment) TestSupport.shown(main, R.id.layout);
		// The broadcast goes out only once the header shows again, so it reaches the profile as it
		// stands after its return.
		until(() -> profile.getView().findViewById(R.id.textView_DisplayName).isShown());
		main.sendBroadcast(new Intent("NotificationCount").putExtra("notificationNumber", 1));
		TestSupport.idleFor(100);
		// A badge of exactly 1 after one NotificationCount broadcast is how this test checks that
		// the returned profile handles it once.
		assertEquals("1", profile.badge.getText().toString());
	}

	@Test
	public void moreUpdatesArrivingWhilePausedAreListedOnce() throws Exception {
		signUp("mike");
		// Eleven buckets: the first page fills 10 rows, so the second page holds exactly one
		// update.
		for (int i = 1; i <= 11; i++)
			addBucket("Goal " + i);
		// Built through a controller instead of startMain, so the test can pause and resume the
		// activity itself.
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		TestSupport.idleFor(500);
		ListView updates = (ListView) openMyProfile(controller.get()).findViewById(R.id.listView_myprofile);
		MyProfileFragment profile = (MyProfileFragment) TestSupport.shown(controller.get(), R.id.layout);
		until(() -> rows(updates) == 10);
		// lastID moves on when a page arrives, so a change from this value shows the second page
		// came in while the activity was paused.
		int firstPageEnd = profile.lastID;
		controller.pause();
		profile.GetMoreUserNewsFeed();
		until(() -> profile.lastID != firstPageEnd);
		controller.resume();
		TestSupport.idleFor(100);
		// 11 rather than 12: the one extra update must be listed once, even though its page landed
		// while the activity was paused.
		assertEquals(11, rows(updates));
	}

	@Test
	public void aCoverThatFailsToUploadKeepsTheOldOne() throws Exception {
		LoginResponseObject mike = signUp("mike");
		ImageNameRequestObject cover = new ImageNameRequestObject();
		cover.Name = "old";
		// Gives the cover a known name first, so the test can check it still reads "old" after the
		// failed upload.
		body(h -> UserManager.sharedInstance().UpdateCoverPicName(cover, h));
		MainActivity main = TestSupport.startMain();
		View profile = openMyProfile(main);
		profile.findViewById(R.id.frameLayout_editUSer).performClick();
		// The temp file only locates the temp directory; gone.png in it is never written, so the
		// upload is handed a file that does not exist.
		File gone = new File(File.createTempFile("cover", ".png").getParentFile(), "gone.png");
		// Answers the activity that the cover click started as if it had returned that file,
		// without running the picker.
		shadowOf(main).receiveResult(shadowOf(main).getNextStartedActivity(), Activity.RESULT_OK,
				new Intent().putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(gone)));
		until(() -> main.getSupportFragmentManager().findFragmentByTag("") instanceof InfoDialog);
		assertEquals("Failed to upload the image", ((InfoDialog) main.getSupportFragmentManager().findFragmentByTag("")).getMessage());
		assertEquals("old", profileOf(mike).CoverPicURL);

		// the profile picture, likewise
		((InfoDialog) main.getSupportFragmentManager().findFragmentByTag("")).dismiss();
		// The profile picture gets the same known name before its own failed upload.
		ImageNameRequestObject picture = new ImageNameRequestObject();
		picture.Name = "old";
		body(h -> UserManager.sharedInstance().UpdateProfilePicName(picture, h));
		profile.findViewById(R.id.imageView_ProfilePic).performClick();
		shadowOf(main).receiveResult(shadowOf(main).getNextStartedActivity(), Activity.RESULT_OK,
				new Intent().putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(gone)));
		until(() -> main.getSupportFragmentManager().findFragmentByTag("") instanceof InfoDialog);
		assertEquals("old", profileOf(mike).ProfilePicURL);
	}

	// ---- helpers

	/** The left menu's header row opens my profile; waits for its header. */
	private static View openMyProfile(MainActivity main) throws Exception {
		// Returns only once the name reads mike and the main layout is visible, so callers can
		// click into it straight away.
		menu(main, 1);
		until(() -> TestSupport.shown(main, R.id.layout) instanceof MyProfileFragment);
		View profile = TestSupport.shown(main, R.id.layout).getView();
		until(() -> "mike".equals(text(profile, R.id.textView_DisplayName))
				&& profile.findViewById(R.id.RelativeLayout_mainView).getVisibility() == View.VISIBLE);
		return profile;
	}

	/** The display names listed by the followers screen now opening. */
	private static String names(MainActivity main) throws Exception {
		until(() -> TestSupport.shown(main, R.id.layout) instanceof FollowersFragment);
		ListView list = (ListView) TestSupport.shown(main, R.id.layout).getView().findViewById(R.id.followings_followers_list_ID);
		// Waits until there is at least one user row before the footers and every user row is laid
		// out as a child, because getChildAt reaches only laid-out rows; with 2 users and 1 footer
		// the count is 3, so 2 children are needed.
		until(() -> list.getCount() > list.getFooterViewsCount() && list.getChildCount() >= list.getCount() - list.getFooterViewsCount());
		StringBuilder names = new StringBuilder();
		// Joins the user rows in list order with single spaces, for example "bob anna"; the footer
		// rows at the end are left out.
		for (int i = 0; i < list.getCount() - list.getFooterViewsCount(); i++)
			names.append(i == 0 ? "" : " ").append(text(list.getChildAt(i), R.id.followers_row_displayname_ID));
		return names.toString();
	}

	/**
	 * Works the image picker the screen has just started: choice null leaves it, "gallery" picks a photo and crops it
	 * (kept in cropped), "remove" removes the picture. Returns the number of choices offered.
	 */
	private int pick(MainActivity main, String choice) throws Exception {
		// Takes the Intent that the screen started off its queue, so each call must follow exactly
		// one click that started the picker.
		Intent request = shadowOf(main).getNextStartedActivity();
		// Robolectric does not launch the started activity, so the picker is built by hand from
		// that Intent.
		ImagePickerActivity picker = Robolectric.buildActivity(ImagePickerActivity.class, request).setup().get();
		TestSupport.idleFor(100);
		DialogFragment chooser = (DialogFragment) picker.getSupportFragmentManager().findFragmentByTag("");
		ListView choices = ((AlertDialog) chooser.getDialog()).getListView();
		// Counted before any choice is made, while the chooser's list is still populated.
		int offered = choices.getCount();
		if (choice == null) {
			// Cancelling leaves the picker with whatever result it sets on cancel, and that result
			// is still handed back to main below.
			chooser.getDialog().cancel();
		} else if (choice.equals("remove")) {
			choices.performItemClick(null, 2, 2);
		} else {
			// Position 1 is the gallery: the picker must then ask for content with
			// ACTION_GET_CONTENT, and it is answered with a newly drawn photo.
			choices.performItemClick(null, 1, 1);
			Intent gallery = shadowOf(picker).getNextStartedActivity();
			assertEquals(Intent.ACTION_GET_CONTENT, gallery.getAction());
			shadowOf(picker).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo())));
			Intent crop = shadowOf(picker).getNextStartedActivity();
			// The crop screen is run as well and its done button pressed; its result goes back to
			// the picker, and the file it wrote is kept in cropped.
			CropImageActivity cropper = Robolectric.buildActivity(CropImageActivity.class, crop).setup().get();
			cropper.findViewById(R.id.crop_done).performClick();
			shadowOf(picker).receiveResult(crop, shadowOf(cropper).getResultCode(), shadowOf(cropper).getResultIntent());
			cropped = new File(((Uri) shadowOf(cropper).getResultIntent().getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
		}
		TestSupport.idleFor(100);
		// Whatever the picker finished with is returned to main as the answer to the original
		// request.
		shadowOf(main).receiveResult(request, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
		TestSupport.idleFor(100);
		return offered;
	}

	private static int rows(ListView list) {
		// Counts update rows only: with one header, one footer and 10 updates, getCount gives 12
		// and this gives 10.
		return list.getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
	}

	private static File photo() throws Exception {
		// A 120 by 80 image with one pixel set, written as a PNG to a new temp file on each call,
		// so every gallery pick gets a real image to crop.
		BufferedImage image = new BufferedImage(120, 80, BufferedImage.TYPE_INT_RGB);
		image.setRGB(60, 40, 0xff0000);
		File file = File.createTempFile("photo", ".png");
		ImageIO.write(image, "png", file);
		return file;
	}

	private static GetUserProfileResponseObject profileOf(LoginResponseObject user) throws Exception {
		UserIDRequestObject request = new UserIDRequestObject();
		request.UserID = user.UserID;
		// Reads the server's current record for the user, so the checks compare against what was
		// stored and not only against what the app shows.
		return body(h -> UserManager.sharedInstance().GetUserInfo(request, h));
	}

	/** The bytes the server gives for an image name. */
	private static byte[] served(String imageName, int type) throws Exception {
		// Builds the URL with the app's own getUrlForImageName and reads the whole response, so a
		// wrong name or type makes the byte comparison fail.
		try (InputStream in = new URL(CommonUtilities.getUrlForImageName(imageName, type)).openStream()) {
			return in.readAllBytes();
		}
	}
}
