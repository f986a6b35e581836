/*
 * Looks up this app's installed version name in the package manager and shows it after the app
 * name in the header. The back control pops the activity's fragment back stack.
 */
package com.fenrelor.bucket.fragments;

import android.content.pm.PackageManager.NameNotFoundException;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fenrelor.bucket.R;

// Settings -> About: the app's name and version, with a back control.
public class aboutUsFragment extends Fragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.about_us_fragment, container, false);
		// If the lookup throws, this stays empty, and the label becomes the app name followed by a
		// single space.
		String version = "";
		try {
			version = getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0).versionName;
		} catch (NameNotFoundException e) {
		}
		((TextView) v.findViewById(R.id.CustomTextView_appName)).setText(getString(R.string.app_name) + " " + version);
		v.findViewById(R.id.RelativeLayout_back).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// As in WebViewFragment, this pops the last entry of the activity's back stack.
				getActivity().getSupportFragmentManager().popBackStack();
			}
		});
		return v;
	}
}
