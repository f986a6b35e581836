/*
 * Robolectric tests that drive the app's utility widgets and screens through real view, touch, key
 * and activity-result calls, then check what a user would see. Each test builds its own activity
 * with Robolectric, so no state carries over from one test to the next. Several tests call
 * TestSupport.idleFor(100) between a change and the assertions that depend on it. The crop test
 * links the picker and the crop screen by hand: it answers the picker's first started intent,
 * builds the crop activity from the next intent it starts, and passes the crop's result back.
 * showImageSources and text are helpers shared by the dialog tests.
 */
package com.fenrelor.bucket.utilities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.fenrelor.bucket.R;
import com.fenrelor.bucket.TestSupport;
import com.fenrelor.bucket.datamodel.UserListItem;
import com.fenrelor.bucket.utilities.crop.CropImageActivity;
import com.fenrelor.bucket.utilities.dialogs.BucketDetailDialog;
import com.fenrelor.bucket.utilities.dialogs.ConfirmationDialog;
import com.fenrelor.bucket.utilities.dialogs.DoubleOptionsDialog;
import com.fenrelor.bucket.utilities.dialogs.EditTextDialog;
import com.fenrelor.bucket.utilities.dialogs.OneOptionsDialog;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.imageio.ImageIO;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

/** Issue 4's rules the jobs rest on: the swipe decorator's delegation (the bucket list) and the crop's output size (pictures). */
@RunWith(RobolectricTestRunner.class)
public class UtilitiesTest {

	@Test
	public void swipeAdapterShowsTheWrappedRowsAndReportsTheWrappedItems() throws Exception {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		// Every row the wrapped adapter builds comes from bucket_list_row, with the title TextView
		// holding the string, and carries the swipeable tag value 2, so whichever row is tapped
		// has the same tag.
		ArrayAdapter<String> rows = new ArrayAdapter<String>(activity, R.layout.bucket_list_row, R.id.title_bucketlist_ID) {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				View row = super.getView(position, convertView, parent);
				row.setTag(R.string.swipeable_tag, 2); // a done bucket: a tap opens it
				return row;
			}
		};
		rows.add("climb");
		// Each clickItem call adds one "item@position" entry, so the final list shows both what
		// was reported and how often.
		final List<String> clicked = new ArrayList<String>();
		// joined as BucketlistFragment joins them: a header, the decorator, its touch listener
		ListView list = new ListView(activity);
		// The header takes list position 0, so the data rows sit at list positions 1 and 2 while
		// the wrapped adapter knows them as 0 and 1.
		list.addHeaderView(new View(activity));
		SwipeAdapter swipeAdapter = new SwipeAdapter(rows);
		swipeAdapter.setSwipeItemCallback(new SwipeAdapter.SwipeItemCallback() {
			public void clickItem(Object item, int position) {
				clicked.add(item + "@" + position);
			}

			// Swipes are not recorded, so only taps can change the clicked list.
			public void swipeItem(Object item, int position) {
			}

			public boolean shouldSwipe() {
				return true;
			}
		});
		swipeAdapter.setAbsListView(list, false);
		list.setAdapter(swipeAdapter);
		activity.setContentView(list);

		// This row is added after setAdapter, so the list can only show it if the decorator passes
		// the wrapped adapter's data change on to the list.
		rows.add("dive"); // the wrapped adapter's change must reach the list
		TestSupport.idleFor(100);
		// The three children are the header, "climb" and "dive".
		assertEquals(3, list.getChildCount());
		View dive = list.getChildAt(2);
		int[] at = new int[2];
		dive.getLocationOnScreen(at);
		long now = SystemClock.uptimeMillis();
		// Touches the centre of the "dive" row in screen coordinates, which is the coordinate
		// system getLocationOnScreen reports.
		float x = at[0] + dive.getWidth() / 2f, y = at[1] + dive.getHeight() / 2f;
		// A down and an up at the same point 50 ms apart make a tap with no movement, so it should
		// count as a click and not a swipe.
		list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
		// The header is not counted: "dive" is list child 2 but is reported at position 1, and the
		// item is the wrapped adapter's own string.
		assertEquals("[dive@1]", clicked.toString());
	}

	@Test
	public void aCoverPictureIsCroppedToItsAspectAndMaximumSize() throws Exception {
		// A real 1000 x 800 PNG is written through the JVM's ImageIO, so the crop screen reads
		// actual pixel dimensions.
		File picture = File.createTempFile("picture", ".png");
		ImageIO.write(new BufferedImage(1000, 800, BufferedImage.TYPE_INT_RGB), "png", picture);
		// started as MyProfileFragment starts it for a cover picture (2:1, default maximum 640 x 640)
		Intent request = new Intent().putExtra(ImagePickerActivity.keyImageCropAspectX, 2).putExtra(ImagePickerActivity.keyImageCropAspectY, 1);
		Activity picker = Robolectric.buildActivity(ImagePickerActivity.class, request).setup().get();
		ShadowActivity shadowPicker = shadowOf(picker);
		// As soon as the picker is created it asks for a picture with ACTION_GET_CONTENT.
		Intent pick = shadowPicker.getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
		// Returns the temp file's URI as if the user had chosen it. The picker answers by starting
		// the crop screen.
		shadowPicker.receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));

		Intent crop = shadowPicker.getNextStartedActivityForResult().intent;
		// Robolectric does not start the requested activity itself, so the crop screen is built
		// from the picker's intent.
		CropImageActivity cropScreen = Robolectric.buildActivity(CropImageActivity.class, crop).setup().get();
		cropScreen.findViewById(R.id.crop_done).performClick();
		assertEquals(Activity.RESULT_OK, shadowOf(cropScreen).getResultCode());
		Intent cropped = shadowOf(cropScreen).getResultIntent();
		// Passing the crop result back is the last step; after it the picker should finish with
		// its own result.
		shadowPicker.receiveResult(crop, Activity.RESULT_OK, cropped);

		assertTrue(picker.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowPicker.getResultCode());
		Uri output = shadowPicker.getResultIntent().getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		// With inJustDecodeBounds set, decodeFile reads only the header and fills outWidth and
		// outHeight without returning a bitmap.
		BitmapFactory.Options size = new BitmapFactory.Options();
		size.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(output.getPath(), size);
		// A 2:1 crop capped at 640 on each side is at most 640 x 320. For example, a 1000 x 500
		// region of the picture scaled by 0.64 gives 640 x 320.
		assertEquals("640x320", size.outWidth + "x" + size.outHeight);
	}

	/** The base image source list shown in a screen; the returned list gets one entry per reported cancel. */
	private static List<String> showImageSources(ImageSourceSelectionDialog dialog) {
		final List<String> canceled = new ArrayList<String>();
		// The listener is set on the field directly, before the dialog is shown.
		dialog.mImageSourceSelectionDialogListener = new ImageSourceSelectionDialog.ImageSourceSelectionDialogListener() {
			public void onImageSourceSelectionCanceled() {
				canceled.add("canceled");
			}

			public void onImageSourceSelected(ImageSourceSelectionDialog.ImageSource source) {
			}
		};
		dialog.show(Robolectric.buildActivity(FragmentActivity.class).setup().get().getSupportFragmentManager(), "sources");
		TestSupport.idleFor(100);
		return canceled;
	}

	@Test
	public void backOnTheImageSourceListClosesItAndReportsOneCancel() throws Exception {
		ImageSourceSelectionDialog dialog = ImageSourceSelectionDialog.newInstance(R.array.image_sources);
		List<String> canceled = showImageSources(dialog);
		// Both the down and the up of BACK are sent, because an Android Dialog handles back on key
		// up after tracking the key down.
		dialog.getDialog().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		dialog.getDialog().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		TestSupport.idleFor(100);
		// Exactly one cancel is expected, so the back press must not report the cancel twice.
		assertEquals(1, canceled.size());
		// After dismissal the fragment may have dropped its dialog or just hidden it; either
		// counts as closed.
		assertTrue(dialog.getDialog() == null || !dialog.getDialog().isShowing());
	}

	@Test
	public void aTapOutsideTheImageSourceListIsReportedAsCancel() throws Exception {
		ImageSourceSelectionDialog dialog = ImageSourceSelectionDialog.newInstance(R.array.image_sources);
		List<String> canceled = showImageSources(dialog);
		dialog.getDialog().cancel(); // what a tap outside does
		TestSupport.idleFor(100);
		assertEquals(1, canceled.size());
	}

	@Test
	public void aRecycledRowOfAFollowedUserLosesTheGrayFollowLook() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		UserListItem stranger = new UserListItem(), friend = new UserListItem();
		stranger.name = "lina";
		friend.name = "tom";
		friend.followed = true;
		UserListAdapter adapter = new UserListAdapter(activity, new ArrayList<UserListItem>(Arrays.asList(stranger, friend)));
		LinearLayout parent = new LinearLayout(activity);
		// The row for the user who is not followed is built fresh and gets a ColorDrawable
		// background.
		View row = adapter.getView(0, null, parent);
		assertTrue(row.findViewById(R.id.user_follow_button).getBackground() instanceof ColorDrawable);
		// The same row is passed back as convertView for the followed user, so any background left
		// over from the first user would show up here.
		row = adapter.getView(1, row, parent);
		assertEquals("Following", ((TextView) row.findViewById(R.id.user_follow_button)).getText().toString());
		assertFalse(row.findViewById(R.id.user_follow_button).getBackground() instanceof ColorDrawable);
	}

	/**
	 * Finds the DialogFragment by its tag, then the view by id inside its Dialog. A missing
	 * fragment, dialog or view fails the test with an exception.
	 */
	private static String text(FragmentActivity activity, String tag, int id) {
		return ((TextView) ((DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(tag)).getDialog().findViewById(id))
				.getText().toString();
	}

	@Test
	public void dialogsShowTheSameTextsAfterTheScreenIsRecreated() throws Exception {
		// The controller is kept so that recreate can be called on the same activity later.
		ActivityController<FragmentActivity> controller = Robolectric.buildActivity(FragmentActivity.class).setup();
		FragmentActivity activity = controller.get();
		new DoubleOptionsDialog("Delete", "Cancel").show(activity.getSupportFragmentManager(), "options");
		new ConfirmationDialog("Log out?", "No", "Yes").show(activity.getSupportFragmentManager(), "confirm");
		BucketDetailDialog detail = new BucketDetailDialog(activity);
		detail.bucketTitle = "Climb a mountain";
		detail.show(activity.getSupportFragmentManager(), "detail");
		new OneOptionsDialog("Report").show(activity.getSupportFragmentManager(), "one");
		new EditTextDialog("Rename", "No", "Save", "My list").show(activity.getSupportFragmentManager(), "edit");
		TestSupport.idleFor(100);

		// recreate destroys the activity and builds a new one. The framework rebuilds the restored
		// dialog fragments itself, so the texts are there only if each dialog carries them across
		// the recreate.
		activity = controller.recreate().get();
		TestSupport.idleFor(100);
		assertEquals("Delete", text(activity, "options", R.id.CustomTextView_optionOne));
		assertEquals("Cancel", text(activity, "options", R.id.CustomTextView_optionTwo));
		// For ConfirmationDialog, the first argument is the message and the third ("Yes") is the
		// action. "No" is not checked.
		assertEquals("Log out?", text(activity, "confirm", R.id.CustomTextView_message));
		assertEquals("Yes", text(activity, "confirm", R.id.CustomTextView_action));
		assertEquals("Climb a mountain", text(activity, "detail", R.id.CustomTextView_title));
		assertEquals("Report", text(activity, "one", R.id.CustomTextView_optionOne));
		assertEquals("Rename", text(activity, "edit", R.id.CustomTextView_title));
		assertEquals("Save", text(activity, "edit", R.id.CustomTextView_action));
		// The edit field must come back holding the fourth argument, not be left empty.
		assertEquals("My list", text(activity, "edit", R.id.CustomEditText_text));
	}

	@Test
	public void aNewBadgeCountsFromZero() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		LinearLayout parent = new LinearLayout(activity);
		View bell = new View(activity);
		parent.addView(bell);
		// The bell is added to a parent before the badge is attached to it.
		BadgeView badge = new BadgeView(activity, bell);
		badge.increment(1);
		assertEquals("1", badge.getText().toString());
	}
}
