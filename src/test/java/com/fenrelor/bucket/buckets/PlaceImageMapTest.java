/*
 * Checks a bucket's place, its picture and the map of its places by driving the app's screens
 * under Robolectric against a server that setUp starts and tearDown stops for each test. Every
 * test begins with one registered user. The tests move through screens with helpers that click
 * visible text, take the activity the last screen started and hand results back by hand. Saved
 * data is read back through the app's managers with TestSupport.body. The KnownPlaces shadow
 * answers geocoder name searches from a static list that a test fills before searching.
 */
package com.fenrelor.bucket.buckets;

import static com.fenrelor.bucket.TestSupport.body;
import static com.fenrelor.bucket.TestSupport.findText;
import static com.fenrelor.bucket.TestSupport.idleUntil;
import static com.fenrelor.bucket.TestSupport.register;
import static com.fenrelor.bucket.TestSupport.shownDialog;
import static com.fenrelor.bucket.TestSupport.signIn;
import static com.fenrelor.bucket.TestSupport.userID;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.fenrelor.bucket.AddBucketActivity;
import com.fenrelor.bucket.MainActivity;
import com.fenrelor.bucket.R;
import com.fenrelor.bucket.TestSupport;
import com.fenrelor.bucket.fragments.LeftMenuFragment;
import com.fenrelor.bucket.managers.BucketManager;
import com.fenrelor.bucket.managers.MapManager;
import com.fenrelor.bucket.managers.UserManager;
import com.fenrelor.bucket.map.MapActivity;
import com.fenrelor.bucket.requestmodel.AddBucketRequestObject;
import com.fenrelor.bucket.requestmodel.UserIDWithExtraRequestObject;
import com.fenrelor.bucket.responsemodel.GetBucketListForUserResponseItem;
import com.fenrelor.bucket.responsemodel.GetListOfLocationsResponseItem;
import com.fenrelor.bucket.responsemodel.GetListOfLocationsResponseObject;
import com.fenrelor.bucket.responsemodel.GetSimpleBucketListResponseObject;
import com.fenrelor.bucket.responsemodel.LoginResponseObject;
import com.fenrelor.bucket.utilities.CommonUtilities;
import com.fenrelor.bucket.utilities.ImagePickerActivity;
import com.fenrelor.bucket.utilities.crop.CropImageActivity;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.Marker;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import bucket.server.BucketServer;

/**
 * Jobs 11, 12 and 13 of issue 8: a bucket's place (searched through the platform's Geocoder, or the device's current
 * place), its picture (chosen, cropped, uploaded, removed), and the map of my buckets' places, from the app's screens
 * against the replacement server.
 */
@RunWith(RobolectricTestRunner.class)
public class PlaceImageMapTest {

	/**
	 * The platform's Geocoder as this test gives it places. Robolectric's ShadowGeocoder answers only the listener form
	 * of a name search, while the app asks the blocking getFromLocationName(name, max): this answers that one with the
	 * given places whose name holds the typed text.
	 */
	@Implements(Geocoder.class)
	public static class KnownPlaces {
		/**
		 * Static, so a test can fill it without a handle on the shadow instance that Robolectric
		 * creates for each Geocoder.
		 */
		static final List<Address> places = new ArrayList<Address>();

		@Implementation
		protected List<Address> getFromLocationName(String name, int maxResults) {
			// Matching is a case-insensitive substring test on the feature name, and it stops
			// adding once maxResults places are found. For example, "reyk" matches "Reykjavik" but
			// not "Rome". An empty name matches every place up to the limit.
			List<Address> found = new ArrayList<Address>();
			for (Address place : places)
				if (found.size() < maxResults && place.getFeatureName().toLowerCase().contains(name.toLowerCase()))
					found.add(place);
			return found;
		}
	}

	private BucketServer server;
	private LoginResponseObject ann;

	@Before
	public void setUp() throws Exception {
		// A fresh server and user for each test, so buckets and places from one test never reach
		// another.
		server = TestSupport.startServer();
		ann = register("ann", "ann@example.com", "secret1");
	}

	@After
	public void tearDown() {
		server.stop();
	}

	@Test
	@Config(shadows = KnownPlaces.class)
	public void aBucketTakesASearchedPlaceOrTheCurrentOne() throws Exception {
		// Of these two places only Reykjavik contains "reyk", so the search below finds exactly
		// one.
		KnownPlaces.places.add(place("Reykjavik", "Iceland", 64.14, -21.94));
		KnownPlaces.places.add(place("Rome", "Italy", 41.9, 12.5));
		LocationManager locations = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
		// With GPS enabled and a last known fix at 38.72, -9.14, the custom location's "current
		// place" resolves to these coordinates, which the last assertion expects under "My
		// garden".
		shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		Location here = new Location(LocationManager.GPS_PROVIDER);
		here.setLatitude(38.72);
		here.setLongitude(-9.14);
		here.setTime(System.currentTimeMillis());
		shadowOf(locations).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
		MainActivity main = TestSupport.startMain();

		AddBucketActivity add = startAdd(main, "See the northern lights");
		clickText(add.findViewById(android.R.id.content), "Add location");
		View search = TestSupport.shown(add, R.id.relativeLayouttoReplace).getView();
		((TextView) search.findViewById(R.id.searchView1)).setText("reyk");
		idleUntil(() -> findText(search, "Iceland") != null);
		ListView results = (ListView) search.findViewById(R.id.slv);
		// The list counts two rows for the one matching place, and the click below targets
		// position 1, the row of the match.
		assertEquals(2, results.getCount());
		results.performItemClick(results.getChildAt(1), 1, 1);
		TestSupport.idleFor(100);
		// The label turns from "Add location" to "Edit location" only once a place has been
		// chosen.
		assertEquals("Edit location", ((TextView) add.findViewById(R.id.locstion_text)).getText().toString());
		submit(add);

		add = startAdd(main, "Plant a tree");
		clickText(add.findViewById(android.R.id.content), "Add location");
		clickText(add.findViewById(R.id.relativeLayouttoReplace), "Custom location");
		Dialog custom = ShadowDialog.getLatestDialog();
		TextView name = (TextView) custom.findViewById(R.id.editTextLocation);
		// Typing a letter and then clearing it checks that an empty name leaves the
		// current-location row hidden. The row is clicked only after a real name is typed.
		name.setText("M");
		name.setText("");
		assertEquals(View.GONE, custom.findViewById(R.id.currentLocationLayout).getVisibility());
		name.setText("My garden");
		custom.findViewById(R.id.currentLocationLayout).performClick();
		TestSupport.idleFor(100);
		submit(add);

		// Places come back in the order the buckets were saved. The searched place keeps the
		// geocoder's coordinates, and the custom one takes the device's.
		List<GetListOfLocationsResponseItem> placed = placesOf(ann.UserID);
		assertEquals(2, placed.size());
		assertPlace("Reykjavik", 64.14, -21.94, placed.get(0));
		assertPlace("My garden", 38.72, -9.14, placed.get(1));
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void aPictureIsChosenCroppedUploadedOrRemoved() throws Exception {
		// With the camera feature on, the picker's dialog lists its items at the positions these
		// tests rely on: 1 chooses from the gallery and 2 removes the picture.
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, true);
		File photo = photo();
		MainActivity main = TestSupport.startMain();

		AddBucketActivity add = startAdd(main, "Run a marathon");
		add.findViewById(R.id.AddBucket_IsKickedButton).performClick();
		pickFromGallery(add, photo);
		idleUntil(() -> add.findViewById(R.id.imageView_mainBucketImage).getVisibility() == View.VISIBLE);
		add.findViewById(R.id.relativeLayout_bucketImage).performClick();
		ImagePickerActivity picker = started(add, ImagePickerActivity.class);
		// Removing hides the picture and shows the placeholder again, and the saved bucket's image
		// name is then the empty string.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
		returnResult(picker, add);
		assertEquals(View.GONE, add.findViewById(R.id.imageView_mainBucketImage).getVisibility());
		assertEquals(View.VISIBLE, add.findViewById(R.id.tempImage).getVisibility());
		submit(add);
		assertEquals("", imageOf("Run a marathon"));

		AddBucketActivity second = startAdd(main, "Swim a mile");
		second.findViewById(R.id.AddBucket_IsKickedButton).performClick();
		File cropped = pickFromGallery(second, photo);
		idleUntil(() -> second.findViewById(R.id.imageView_mainBucketImage).getVisibility() == View.VISIBLE);
		submit(second);
		String image = imageOf("Swim a mile");
		// Fetches the uploaded image from the server's URL for that name, with the argument 2, and
		// compares it byte for byte with the cropped file, so the upload must send the crop's
		// output unchanged.
		try (InputStream in = new URL(CommonUtilities.getUrlForImageName(image, 2)).openStream()) {
			assertArrayEquals(Files.readAllBytes(cropped.toPath()), readAll(in));
		}
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void anUploadTheServerRefusesShowsItsMessageAndNoPicture() throws Exception {
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, true);
		MainActivity main = TestSupport.startMain();
		AddBucketActivity add = startAdd(main, "Run a marathon");
		add.findViewById(R.id.AddBucket_IsKickedButton).performClick();
		// Saving an unknown token through signIn makes the server refuse the upload. The dialog
		// must show the server's message, and the picture must stay hidden.
		ann.NewToken = "expired";
		signIn(ann);
		pickFromGallery(add, photo());
		idleUntil(() -> shownDialog(R.id.CustomTextView_message) != null);
		assertEquals("Your session has expired, please sign in again",
				((TextView) shownDialog(R.id.CustomTextView_message).findViewById(R.id.CustomTextView_message)).getText().toString());
		assertEquals(View.GONE, add.findViewById(R.id.imageView_mainBucketImage).getVisibility());
		assertEquals(View.VISIBLE, add.findViewById(R.id.tempImage).getVisibility());
	}

	@Test
	public void myMapFromTheMenuShowsMyBucketsPlaces() throws Exception {
		// Four buckets share two distinct places, and the last one has no place. The map should
		// therefore show two markers: one for Reykjavik and one for both Boston buckets.
		addBucket("See the northern lights", "Reykjavik", 64.14, -21.94, false);
		addBucket("Run the Boston marathon", "Boston", 42.36, -71.06, true);
		addBucket("Eat a chowder", "Boston", 42.36, -71.06, false);
		addBucket("Read more", null, 0, 0, false);
		MainActivity main = TestSupport.startMain();
		MapActivity map = openMyMap(main);
		GoogleMap googleMap = ((SupportMapFragment) map.getSupportFragmentManager().findFragmentById(R.id.map)).getMap();
		idleUntil(() -> googleMap.getMarkers().size() == 2);
		ListView list = (ListView) map.findViewById(R.id.newfeedslist);

		// A marker click opens the detail list with the buckets at that place: one at Reykjavik,
		// then two at Boston after the second click.
		googleMap.clickMarker(markerAt(googleMap, 64.14));
		assertEquals(View.VISIBLE, map.findViewById(R.id.bucketdetail_layoutlist).getVisibility());
		assertEquals(1, list.getCount());
		TestSupport.idleFor(100);
		assertNotNull(findText(list, "See the northern lights"));

		googleMap.clickMarker(markerAt(googleMap, 42.36));
		TestSupport.idleFor(100);
		assertEquals(2, list.getCount());
		assertNotNull(findText(list, "Run the Boston marathon"));
		assertNotNull(findText(list, "Eat a chowder"));
	}

	@Test
	public void onlyMyOwnEmptyMapSaysItHasNoPlaces() throws Exception {
		// The second user registers and then adds a bucket with no place. signIn switches back to
		// the first user, who follows the second, so both maps have no places.
		LoginResponseObject bob = register("bob", "bob@example.com", "secret2");
		addBucket("Read more", null, 0, 0, false);
		signIn(ann);
		body(h -> UserManager.sharedInstance().FollowUnfollow(userID(bob.UserID), h));
		MainActivity main = TestSupport.startMain();
		MapActivity mine = openMyMap(main);
		// The signed-in user's own map with no places shows the "No location found" dialog and
		// places no markers.
		idleUntil(() -> shownDialog(R.id.CustomTextView_message) != null);
		Dialog none = shownDialog(R.id.CustomTextView_message);
		assertEquals("No location found", ((TextView) none.findViewById(R.id.CustomTextView_message)).getText().toString());
		assertEquals(0, ((SupportMapFragment) mine.getSupportFragmentManager().findFragmentById(R.id.map)).getMap().getMarkers().size());
		none.findViewById(R.id.RelativeLayout_ok).performClick();
		TestSupport.idleFor(100);

		// Opening the followed user's map from their profile sets the title to "Map of" plus the
		// name. It shows no dialog, even though that map is empty too.
		idleUntil(() -> findText(main.getWindow().getDecorView(), "bob") != null);
		clickText(main.getWindow().getDecorView(), "bob");
		idleUntil(() -> findText(main.findViewById(R.id.layout), "Map") != null);
		clickText(main.findViewById(R.id.layout), "Map");
		MapActivity theirs = started(main, MapActivity.class);
		TestSupport.idleFor(500);
		assertEquals("Map of bob", ((TextView) theirs.findViewById(R.id.mainTitle)).getText().toString());
		assertNull(shownDialog(R.id.CustomTextView_message));
	}

	// ---- through the screens

	private static AddBucketActivity startAdd(MainActivity main, String title) {
		// Taps "Add" on the main screen, takes the AddBucketActivity it started and types the
		// title.
		clickText(main.getWindow().getDecorView(), "Add");
		AddBucketActivity add = started(main, AddBucketActivity.class);
		((TextView) add.findViewById(R.id.AddBucekt_TitleAddtext)).setText(title);
		return add;
	}

	private static void submit(AddBucketActivity add) throws Exception {
		// Waiting until the activity finishes means the save request went through, because the
		// screen closes only after that.
		add.findViewById(R.id.AddBucket_AdLayout).performClick();
		idleUntil(add::isFinishing);
	}

	/** The photo tile → "Choose from gallery" → the gallery answers with the file → crop → done; returns the cropped file. */
	private static File pickFromGallery(AddBucketActivity add, File photo) throws Exception {
		add.findViewById(R.id.relativeLayout_bucketImage).performClick();
		ImagePickerActivity picker = started(add, ImagePickerActivity.class);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		ShadowActivity.IntentForResult gallery = shadowOf(picker).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_GET_CONTENT, gallery.intent.getAction());
		// Answers the gallery request as the gallery would, with the photo's file URI as the
		// result data.
		shadowOf(picker).receiveResult(gallery.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
		CropImageActivity crop = started(picker, CropImageActivity.class);
		Bitmap shown = ((BitmapDrawable) ((ImageView) crop.findViewById(R.id.crop_image)).getDrawable()).getBitmap();
		// The 300×200 photo reaches the crop screen as a 200×200 bitmap.
		assertEquals(200, shown.getWidth());
		assertEquals(200, shown.getHeight());
		crop.findViewById(R.id.crop_done).performClick();
		// Each activity here is built separately, so results are handed back by hand: first from
		// the crop screen to the picker, then from the picker to the add screen.
		returnResult(crop, picker);
		returnResult(picker, add);
		// The cropped file's path comes from the EXTRA_OUTPUT URI in the picker's result intent.
		return new File(((Uri) shadowOf(picker).getResultIntent().getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
	}

	/** The finished activity's result goes back to the one that started it. */
	private static void returnResult(Activity finished, Activity caller) {
		// The finished activity's own starting intent lets receiveResult match the request the
		// caller made, so the caller's onActivityResult gets the right request code.
		shadowOf(caller).receiveResult(finished.getIntent(), shadowOf(finished).getResultCode(), shadowOf(finished).getResultIntent());
		TestSupport.idleFor(100);
	}

	private static MapActivity openMyMap(MainActivity main) {
		clickText(main.getWindow().getDecorView(), "Menu");
		TestSupport.idleFor(500);
		ListView menu = ((LeftMenuFragment) main.getSupportFragmentManager().findFragmentById(R.id.menu_frame)).lv;
		// The seventh row (position 6) of the left menu opens the map of the signed-in user.
		menu.performItemClick(menu.getChildAt(6), 6, 6);
		return started(main, MapActivity.class);
	}

	private static Marker markerAt(GoogleMap map, double latitude) {
		// Markers are told apart by latitude within 0.001 degrees. The result is null if none
		// matches.
		for (Marker marker : map.getMarkers())
			if (Math.abs(marker.getPosition().latitude - latitude) < 0.001)
				return marker;
		return null;
	}

	private static <T extends Activity> T started(Activity from, Class<T> type) {
		// Peeking first checks the class before the started intent is consumed. The new activity
		// is built from that same intent, so its extras and component reach it.
		Intent intent = shadowOf(from).peekNextStartedActivity();
		assertEquals(type.getName(), intent.getComponent().getClassName());
		shadowOf(from).getNextStartedActivity();
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	private static void clickText(View root, String text) {
		View view = findText(root, text);
		// Text usually sits inside a clickable row or button, so the walk climbs from the text
		// view to the first clickable ancestor.
		while (!view.isClickable())
			view = (View) view.getParent();
		view.performClick();
		TestSupport.idleFor(100);
	}

	// ---- data made and read through the app's managers

	private static Address place(String name, String country, double latitude, double longitude) {
		Address address = new Address(Locale.US);
		address.setFeatureName(name);
		address.setCountryName(country);
		address.setLatitude(latitude);
		address.setLongitude(longitude);
		return address;
	}

	private static File photo() throws Exception {
		// A 300×200 ARGB bitmap saved as PNG to a temporary file gives the picture flow a
		// non-square image to crop.
		Bitmap picture = Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888);
		File file = File.createTempFile("photo", ".png");
		try (FileOutputStream out = new FileOutputStream(file)) {
			picture.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		return file;
	}

	private static void addBucket(String title, String place, double latitude, double longitude, boolean done) throws Exception {
		AddBucketRequestObject bucket = new AddBucketRequestObject();
		bucket.Title = title;
		bucket.IsKicked = done;
		// A null place name gives a bucket with no location, and such a bucket must produce no
		// marker.
		bucket.Location.Name = place;
		bucket.Location.Latitude = latitude;
		bucket.Location.Longitude = longitude;
		body(h -> BucketManager.sharedInstance().AddBucket(bucket, h));
	}

	private static String imageOf(String title) throws Exception {
		UserIDWithExtraRequestObject request = new UserIDWithExtraRequestObject();
		request.UserID = CommonUtilities.GetCurrentUserID();
		request.LastID = -1;
		GetSimpleBucketListResponseObject answer = body(h -> BucketManager.sharedInstance().GetMyBucketList(request, h));
		// Returns the image name of the first bucket whose title matches, or null when none does.
		for (GetBucketListForUserResponseItem bucket : answer.Buckets)
			if (bucket.Title.equals(title))
				return bucket.ImageUrl;
		return null;
	}

	private static List<GetListOfLocationsResponseItem> placesOf(int userID) throws Exception {
		GetListOfLocationsResponseObject answer = body(h -> MapManager.sharedInstance().GetLocationsForUser(userID(userID), h));
		return answer.ListOfLocations;
	}

	private static void assertPlace(String name, double latitude, double longitude, GetListOfLocationsResponseItem item) {
		assertEquals(name, item.Name);
		assertEquals(latitude, item.Latitude, 0.0001);
		assertEquals(longitude, item.Longitude, 0.0001);
	}

	private static byte[] readAll(InputStream in) throws Exception {
		java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		// Reading stops at the first read that returns 0 or less, that is at end of stream.
		for (int n; (n = in.read(buffer)) > 0;)
			out.write(buffer, 0, n);
		return out.toByteArray();
	}
}
