/*
 * Lets the user choose a location for the bucket held by the host AddBucketActivity, either by
 * searching place names or by typing a custom name. Each edit of the search box starts a
 * background SearchOperation and cancels the previous one. The search asks the platform Geocoder
 * for up to five matches and, only when that yields nothing, calls the Google Geocoding web
 * service and maps its JSON through Jackson into the nested results, geometry and location
 * classes. Matches fill searchAdapter below a header row. Choosing a row, or a name from the
 * custom-location dialog, writes the name and coordinates into main.bucket.Location and pops this
 * fragment off the back stack.
 */
package com.fenrelor.bucket.fragments;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.databind.JsonMappingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fenrelor.bucket.AddBucketActivity;
import com.fenrelor.bucket.R;
import com.fenrelor.bucket.utilities.CommonUtilities;
import com.fenrelor.bucket.utilities.CustomEditText;
import com.fenrelor.bucket.utilities.CustomTextView;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.URLEncoder;
import java.util.ArrayList;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class SearchForLocationFragment extends Fragment implements
		DatePickerDialog.OnDateSetListener {

	public View searchHeader;
	public RelativeLayout newLocationRelativelayout;
	public ArrayList<String> listadd;
	public ListView lv;
	public searchAdapter adapter;
	public RelativeLayout rla;
	private LinearLayout resultsLayout;
	private CustomTextView errotitle;
	public EditText search_view;
	public ProgressBar searchProgress;
	public View xheader;
	public Location currentLocation;
	public TextView searchlocation;
	
	private RelativeLayout customLocationLayout;
	private Dialog locationDialog;
	private CustomEditText editTextCustomLocation;

	private RelativeLayout cancelLayout;

	/**
	 * Built with resource id 0 because getView inflates searchraw itself. Each new row keeps its
	 * ViewHolder in the view tag, so recycled rows reuse the looked-up TextViews instead of
	 * calling findViewById again.
	 */
	public class searchAdapter extends ArrayAdapter<AddressResult> {

		public class ViewHolder {
			TextView title;
			TextView titleplus;
			int position;
		}

		public searchAdapter(Context context) {
			super(context, 0);
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			AddressResult item = getItem(position);
			ViewHolder holder;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(getContext()).inflate(
						R.layout.searchraw, parent, false);
				holder.title = (TextView) convertView
						.findViewById(R.id.searchtextview);
				holder.titleplus = (TextView) convertView
						.findViewById(R.id.addressplus);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			// The second line shows the country field, which for web-service results holds the
			// full formatted address instead.
			holder.title.setText(item.name);
			holder.titleplus.setText(item.country);

			return convertView;
		}
	}

	/**
	 * One candidate place, produced by either lookup path; name and country are shown in the list,
	 * and lat and lon are handed to setLocationAndProceed.
	 */
	public class AddressResult {
		public String name;
		public String country;
		public double lat;
		public double lon;
	}

	/**
	 * Assigned by casting getActivity() in onCreateView, so this fragment only works inside
	 * AddBucketActivity; any other host makes that cast throw ClassCastException. Every selection
	 * path writes its result through this reference.
	 */
	AddBucketActivity main;

	/**
	 * Stores the prefill name under "fkLocationName", the key lodInfoFromActivity reads back. A
	 * fragment created without these arguments gets null from getArguments() and fails in
	 * onCreateView.
	 */
	public static SearchForLocationFragment newInstanceSearchForLocationFragment(
			String locationName) {
		SearchForLocationFragment myFragment = new SearchForLocationFragment();
		Bundle args = new Bundle();
		args.putString("fkLocationName", locationName);
		myFragment.setArguments(args);
		return myFragment;
	}

	/**
	 * Null means the search box starts empty; otherwise the name is typed in and searched as soon
	 * as the view is built.
	 */
	private String loactionName = null;

	private void lodInfoFromActivity() {
		loactionName = getArguments().getString("fkLocationName");
	}

	private FrameLayout traspGray;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.search_forlocation_fragment,
				container, false);

		// Must run before the prefill block at the end of this method, which depends on
		// loactionName.
		lodInfoFromActivity();

		CommonUtilities.showKeyBoard(getActivity());

		traspGray = (FrameLayout) v
				.findViewById(R.id.FrameLayout_transparentGray);
		
		main = (AddBucketActivity) getActivity();

		search_view = (EditText) v.findViewById(R.id.searchView1);
		adapter = new searchAdapter(getActivity());
		cancelLayout = (RelativeLayout) v.findViewById(R.id.relativelayout_cancel);
		cancelLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				CommonUtilities.hideKeyboard(getActivity(), search_view);

				FragmentManager fm = getActivity().getSupportFragmentManager();
				fm.popBackStack();
			}
		});
		
		customLocationLayout = (RelativeLayout) v.findViewById(R.id.customLocationLayout);
		customLocationLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				displayLocationDialog();
			}
		});

		// Inflated on its own and added as a ListView header, so it takes list position 0 and
		// adapter rows start at position 1. It stays hidden until text is typed.
		searchHeader = View.inflate(getActivity(), R.layout.searchheader, null);
		resultsLayout = (LinearLayout) searchHeader
				.findViewById(R.id.results_layout);
		errotitle = (CustomTextView) searchHeader
				.findViewById(R.id.azxtextView_tqo);
		lv = (ListView) v.findViewById(R.id.slv);

		searchlocation = (TextView) searchHeader.findViewById(R.id.aznewlocation_ID);
		searchHeader.setVisibility(View.GONE);
		searchProgress = (ProgressBar) searchHeader.findViewById(R.id.progressBar_searchLocation);
		searchProgress.setVisibility(View.GONE);
		// The header is added before setAdapter because older platform versions reject
		// addHeaderView once an adapter is set.
		lv.addHeaderView(searchHeader);
		lv.setAdapter(adapter);

		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> arg0, View arg1,
					int position, long rowId) {
				// position 0 is the search header
				int i = position - 1;
				if (i >= 0) {
					AddressResult item = adapter.getItem(i);
					if (item != null)
						SelectItem(item);
				}
			}
		});

		search_view.addTextChangedListener(new TextWatcher() {

			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Only updates the UI: it echoes the text into the header and shows the gray
				// overlay. Clearing the text empties the list and hides the header, but
				// afterTextChanged still starts a search, even for an empty string.
				String param = s.toString();
				traspGray.bringToFront();
				traspGray.setVisibility(View.VISIBLE);
				searchHeader.setVisibility(View.VISIBLE);
				searchlocation.setText(param);
				if (param.length() == 0) {
					adapter.clear();
					searchHeader.setVisibility(View.GONE);
					adapter.notifyDataSetChanged();
				}
			}

			public void beforeTextChanged(CharSequence s, int start,
					int count, int after) {
			}

			public void afterTextChanged(Editable s) {

				String param = s.toString();
				// searchForLocation cancels the running task first. A cancelled AsyncTask never
				// reaches onPostExecute, so only the latest query's results reach the list.
				searchForLocation(param);

			}
		});
		
		// The text watcher is already attached, so setText here starts a search for the passed
		// name right away. The caret is then moved to the end of the text.
		if (loactionName != null) {
			search_view.setText(loactionName);
			traspGray.bringToFront();
			traspGray.setVisibility(View.VISIBLE);
			searchHeader.setVisibility(View.VISIBLE);
			searchlocation.setText(loactionName);
			search_view.setSelection(search_view.length());
		}
		return v;
	}

	/**
	 * Each way of choosing a location ends here. It copies the name and coordinates into the
	 * host's bucket, clears noLocation, switches the host's label and icon to the edit state, and
	 * pops the back stack, which closes this fragment.
	 */
	public void setLocationAndProceed(String locationName, double lat, double lon) {
		main.bucket.Location.Latitude = lat;
		main.bucket.Location.Longitude = lon;
		main.noLocation = false;
		main.bucket.Location.Name = locationName;
		main.locationText.setText(getActivity().getResources().getString(
				R.string.edit_location));
		main.locationimage.setImageResource(R.drawable.location_blue_bucket);
		FragmentManager fm = getActivity().getSupportFragmentManager();
		fm.popBackStack();
	}
	
	/**
	 * A typed name has no geocoded position, so it is stored with coordinates 0, 0 after the
	 * dialog closes.
	 */
	public void useCustomLocation(String locationName) {
		closeLocationDialog();
		setLocationAndProceed(locationName,0,0);
	}
	
	public void useCurrentLocation(String locationName) {
		// Uses the host location service's current fix. When it returns null, the coordinates stay
		// at 0.0, 0.0 and only the typed name is meaningful.
		Location loca = main.locationService.getLocation();
		double lat = 0.0;
		double lon = 0.0;
		if (loca != null) {
			lat = loca.getLatitude();
			lon = loca.getLongitude();
		}
		setLocationAndProceed(locationName, lat, lon);
		closeLocationDialog();
	}
	
	/**
	 * Builds a new translucent dialog on each call and keeps it in locationDialog so
	 * closeLocationDialog and onDestroy can dismiss it. Both options use the dialog's text as the
	 * location name: one pairs it with no coordinates, the other with the device position.
	 */
	private void displayLocationDialog() {

		locationDialog = new Dialog(getActivity(), android.R.style.Theme_Translucent_NoTitleBar);
		locationDialog.setContentView(R.layout.custom_location_dialog);

		final CustomTextView newLocationT = (CustomTextView) locationDialog
				.findViewById(R.id.znewlocation_ID);
		final CustomTextView currentLocationT = (CustomTextView) locationDialog
				.findViewById(R.id.zcurentlocation_ID);
		editTextCustomLocation = (CustomEditText) locationDialog
				.findViewById(R.id.editTextLocation);
		final RelativeLayout newLocationLayout = (RelativeLayout) locationDialog
				.findViewById(R.id.newLocationLayout);
		final RelativeLayout currentLocationLayout = (RelativeLayout) locationDialog
				.findViewById(R.id.currentLocationLayout);

		editTextCustomLocation.addTextChangedListener(new TextWatcher() {

			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				String param = s.toString();

				// Both option rows echo the typed text. They stay hidden while the text is empty,
				// so neither option can be chosen with a blank name.
				currentLocationT.setText(param);
				newLocationT.setText(param);
				
				if (param.length() == 0) {
					newLocationLayout.setVisibility(View.GONE);
					currentLocationLayout.setVisibility(View.GONE);
				} else {
					newLocationLayout.setVisibility(View.VISIBLE);
					currentLocationLayout.setVisibility(View.VISIBLE);
				}
			}

			public void beforeTextChanged(CharSequence s, int start,
					int count, int after) {
			}

			public void afterTextChanged(Editable s) {
			}
		});

		newLocationLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				useCustomLocation(editTextCustomLocation.getText().toString());
			}
		});
		currentLocationLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				useCurrentLocation(editTextCustomLocation.getText().toString());
			}
		});

		RelativeLayout closeButton = (RelativeLayout) locationDialog
				.findViewById(R.id.closeButton);
		closeButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				closeLocationDialog();
			}
		});
		// The rows start hidden to match the initially empty text, since the watcher only fires on
		// edits.
		newLocationLayout.setVisibility(View.GONE);
		currentLocationLayout.setVisibility(View.GONE);
		// With ADJUST_RESIZE the dialog shrinks to fit above the soft keyboard, which is shown
		// right after focus moves to the text field.
		locationDialog.getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		locationDialog.show();
		editTextCustomLocation.requestFocus();
		
		CommonUtilities.showKeyBoard(getActivity());
	}

	/**
	 * Does nothing when no dialog has been opened yet. Otherwise it hides the keyboard for the
	 * dialog's field before dismissing, so the keyboard does not stay open over the search screen.
	 */
	public void closeLocationDialog() {
		if (locationDialog != null) {
			if (editTextCustomLocation != null) {
				CommonUtilities.hideKeyboard(getActivity(),
						editTextCustomLocation);
			}
			locationDialog.dismiss();
		}
	}

	/**
	 * Dismisses any dialog still open so it does not outlive the fragment.
	 */
	@Override
	public void onDestroy() {
		if (locationDialog != null) {
			locationDialog.dismiss();
		}
		super.onDestroy();
	}

	/**
	 * Paired with onStop so the host's location updates run only while this screen is visible;
	 * useCurrentLocation reads a position from that service.
	 */
	@Override
	public void onStart() {
		super.onStart();
		main.startLocationServices();
	}

	@Override
	public void onStop() {
		main.stopLocationServices();
		super.onStop();
	}

	/**
	 * Cancels a pending search so its onPostExecute does not update this fragment's views after it
	 * leaves the screen.
	 */
	@Override
	public void onPause() {
		if (searchAsynctask != null) {
			searchAsynctask.cancel(true);
		}
		super.onPause();
	}

	public void removeTransparentGray() {
		traspGray.setVisibility(View.GONE);
	}

	/**
	 * Asks the Geocoder for at most five matches. Any exception, including no network or a
	 * returned list that is not an ArrayList (a failed cast), is swallowed and leaves the empty
	 * list, so callers never get null.
	 */
	public ArrayList<Address> getLocationFromName(String location) {
		Geocoder coder = new Geocoder(getActivity());
		ArrayList<Address> address = null;
		address = new ArrayList<Address>();
		try {
			address = (ArrayList<Address>) coder.getFromLocationName(location,
					5);
		} catch (Exception ex) {

		}

		return address;
	}

	private SearchOperation searchAsynctask;

	/**
	 * Runs on the UI thread and shows the spinner before starting the task. A fresh
	 * SearchOperation is built each time because an AsyncTask instance can be executed only once.
	 */
	public void searchForLocation(String location) {
		searchProgress.setVisibility(View.VISIBLE);
		if (searchAsynctask != null) {
			searchAsynctask.cancel(true);
		}

		searchAsynctask = new SearchOperation();
		searchAsynctask.execute(location);
	}

	public void SelectItem(AddressResult item) {
		setLocationAndProceed(item.name, item.lat, item.lon);
	}

	/**
	 * Its background step does the blocking lookups, and onPostExecute runs on the UI thread to
	 * rebuild the list.
	 */
	public class SearchOperation extends
			AsyncTask<String, Void, ArrayList<AddressResult>> {

		protected void onPreExecute() {

		}

		/**
		 * Tries the Geocoder first and falls back to the web service only when that gives no
		 * matches. The result is always a list, possibly empty, which onPostExecute depends on.
		 */
		protected ArrayList<AddressResult> doInBackground(String... params) {
			ArrayList<AddressResult> toReturn = new ArrayList<AddressResult>();
			ArrayList<Address> result = null;
			try {
				result = getLocationFromName(params[0]);
			} catch (Exception e) {

			}
			if (result != null && result.size() > 0) {
				for (int i = 0; i < result.size(); i++) {
					Address resultAdd = result.get(i);
					AddressResult add = new AddressResult();
					// The Geocoder's feature name becomes the row title and its country the
					// subtitle.
					add.name = resultAdd.getFeatureName();
					add.country = resultAdd.getCountryName();
					add.lat = resultAdd.getLatitude();
					add.lon = resultAdd.getLongitude();
					toReturn.add(add);
				}
			} else {
				// fallback to onlines
				String apiResults = getLocationFormGoogle(params[0]);
				// An empty string means the request failed, so parsing is skipped and the list
				// stays empty.
				if (apiResults.length() > 0) {
					ObjectMapper mapper = new ObjectMapper();
					try {
						GoogleGeoCodeResponse results = mapper.readValue(
								apiResults, GoogleGeoCodeResponse.class);
						// The status is upper-cased before comparing with "OK", so any other
						// status leaves the list empty.
						if (results != null
								&& results.getStatus().toUpperCase()
										.equals("OK")) {
							results[] r = results.results;
							if (r != null) {
								for (int i = 0; i < r.length; i++) {
									results resultAdd = r[i];
									AddressResult add = new AddressResult();
									// With components, the first one's long name becomes the title
									// and the whole formatted address the subtitle. Without
									// components, the formatted address becomes the title and the
									// subtitle is empty.
									if (resultAdd.address_components.length > 0) {
										add.name = resultAdd.address_components[0]
												.getLong_name();
										add.country = resultAdd
												.getFormatted_address();
									} else {
										add.name = resultAdd
												.getFormatted_address();
										add.country = "";
									}

									add.lat = resultAdd.getGeometry()
											.getLocation().getLat();
									add.lon = resultAdd.getGeometry()
											.getLocation().getLng();
									toReturn.add(add);
								}
							}
						}
					} catch (JsonParseException e) {
					} catch (JsonMappingException e) {
					} catch (IOException e) {
					}
				}
			}

			return toReturn;
		}

		protected void onProgressUpdate(Void... values) {

		}

		/**
		 * Rebuilds the adapter from scratch. A non-empty result shows the results section, and an
		 * empty one shows the error title instead. The overlay made visible here is removed by the
		 * last call, so in both cases the overlay is hidden when this method ends.
		 */
		protected void onPostExecute(ArrayList<AddressResult> result) {
			searchProgress.setVisibility(View.GONE);
			adapter.clear();
			traspGray.setVisibility(View.VISIBLE);
			if (!result.isEmpty()) {

				for (int i = 0; i < result.size(); i++) {
					adapter.add(result.get(i));
				}
				adapter.notifyDataSetChanged();

				errotitle.setVisibility(View.GONE);
				resultsLayout.setVisibility(View.VISIBLE);

			} else {
				resultsLayout.setVisibility(View.GONE);
				errotitle.bringToFront();
				errotitle.setVisibility(View.VISIBLE);
			}
			removeTransparentGray();
		}
	}

	@Override
	public void onDateSet(DatePicker view, int year, int monthOfYear,
			int dayOfMonth) {
	}

	/**
	 * Mirrors one entry of the Geocoding response's results array. Jackson binds the JSON keys to
	 * fields of the same names through the no-argument constructor and setters.
	 */
	@SuppressWarnings("unused")
	private static class results {

		public String formatted_address;
		public geometry geometry;
		public String[] types;
		public address_component[] address_components;

		public results() {
		}

		public String getFormatted_address() {
			return formatted_address;
		}

		public void setFormatted_address(String formatted_address) {
			this.formatted_address = formatted_address;
		}

		public geometry getGeometry() {
			return geometry;
		}

		public void setGeometry(geometry geometry) {
			this.geometry = geometry;
		}

		public String[] getTypes() {
			return types;
		}

		public void setTypes(String[] types) {
			this.types = types;
		}

		public address_component[] getAddress_components() {
			return address_components;
		}

		public void setAddress_components(
				address_component[] address_components) {
			this.address_components = address_components;
		}
	}

	/**
	 * One named part of a geocoded address; only long_name is read when building a result.
	 */
	private static class address_component {

		public String long_name;
		public String short_name;
		public String[] types;

		public address_component() {
		}

		public String getLong_name() {
			return long_name;
		}

		public void setLong_name(String long_name) {
			this.long_name = long_name;
		}

		public String getShort_name() {
			return short_name;
		}

		public void setShort_name(String short_name) {
			this.short_name = short_name;
		}

		public String[] getTypes() {
			return types;
		}

		public void setTypes(String[] types) {
			this.types = types;
		}
	}

	/**
	 * Only location is used, to supply coordinates. location_type, viewport and bounds are bound
	 * but not read.
	 */
	@SuppressWarnings("unused")
	private static class geometry {

		public String location_type;
		public location location;
		public bounds viewport;
		public bounds bounds;

		public geometry() {
		}

		public bounds getBounds() {
			return bounds;
		}

		public void setBounds(bounds bounds) {
			this.bounds = bounds;
		}

		public String getLocation_type() {
			return location_type;
		}

		public void setLocation_type(String location_type) {
			this.location_type = location_type;
		}

		public location getLocation() {
			return location;
		}

		public void setLocation(location location) {
			this.location = location;
		}

		public bounds getViewport() {
			return viewport;
		}

		public void setViewport(bounds viewport) {
			this.viewport = viewport;
		}
	}

	/**
	 * Box given by two corner points, used for both the viewport and bounds keys.
	 */
	@SuppressWarnings("unused")
	private static class bounds {

		public location northeast;
		public location southwest;

		public bounds() {
		}

		public location getNortheast() {
			return northeast;
		}

		public void setNortheast(location northeast) {
			this.northeast = northeast;
		}

		public location getSouthwest() {
			return southwest;
		}

		public void setSouthwest(location southwest) {
			this.southwest = southwest;
		}
	}

	/**
	 * Latitude and longitude as the JSON gives them, under the keys lat and lng.
	 */
	@SuppressWarnings("unused")
	private static class location {

		public double lat;
		public double lng;

		public location() {
		}

		public double getLat() {
			return lat;
		}

		public void setLat(double lat) {
			this.lat = lat;
		}

		public double getLng() {
			return lng;
		}

		public void setLng(double lng) {
			this.lng = lng;
		}
	}

	/**
	 * Top-level shape of the web response, mapped by ObjectMapper in doInBackground. Only status
	 * and results are declared.
	 */
	public static class GoogleGeoCodeResponse {

		public String status;
		public results[] results;

		public GoogleGeoCodeResponse() {
		}

		public String getStatus() {
			return status;
		}

		public void setStatus(String status) {
			this.status = status;
		}

		public results[] getResults() {
			return results;
		}

		public void setResults(results[] results) {
			this.results = results;
		}
	}

	/**
	 * Encodes the place name as UTF-8 for the query string, for example "New York" becomes
	 * "New+York". It returns the raw response body, or "" on any exception. Each call creates its
	 * own client and shuts its connection manager down in the finally block, whether the call
	 * succeeds or fails.
	 */
	public String getLocationFormGoogle(String placesName) {

		StringBuilder builder = new StringBuilder();
		HttpClient client = new DefaultHttpClient();
		try {
			placesName = URLEncoder.encode(placesName, "UTF-8");
			HttpGet get = new HttpGet(
					"https://maps.google.com/maps/api/geocode/json?address="
							+ placesName + "&ka&sensor=false");
			HttpResponse response = client.execute(get);
			HttpEntity entity = response.getEntity();
			Reader stream = new InputStreamReader(entity.getContent(), "UTF-8");
			int b;
			// Reads the body one character at a time until read() returns -1 at end of stream.
			while ((b = stream.read()) != -1) {
				builder.append((char) b);
			}
			return builder.toString();
		} catch (ClientProtocolException e) {
		} catch (IOException e) {
		} catch (Exception e) {

		} finally {
			client.getConnectionManager().shutdown();
		}

		return "";
	}
}
