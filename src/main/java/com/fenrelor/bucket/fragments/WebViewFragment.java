/*
 * Builds a page from two arguments, a title and an address, which newInstanceWebFragment sets and
 * onCreateView reads back. The title fills the header, the address loads into a WebView, and the
 * back control pops the activity's fragment back stack. Create the fragment through the factory,
 * since onCreateView reads both values from getArguments().
 */
package com.fenrelor.bucket.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.fenrelor.bucket.R;

// A titled page showing a web address (terms of service, privacy policy), with a back control.
public class WebViewFragment extends Fragment {

	/**
	 * The values go into an arguments Bundle rather than fields, so the system can restore them
	 * when it recreates the fragment.
	 */
	public static WebViewFragment newInstanceWebFragment(String title, String url) {
		WebViewFragment myFragment = new WebViewFragment();

		Bundle args = new Bundle();
		args.putString("fkTitle", title);
		args.putString("fkUrl", url);
		myFragment.setArguments(args);

		return myFragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.web_view_fragment, container, false);
		((TextView) v.findViewById(R.id.CustomTextView_title)).setText(getArguments().getString("fkTitle"));
		v.findViewById(R.id.RelativeLayout_back).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Pops the activity's last back-stack entry, which closes this page when it was
				// shown through a back-stack transaction.
				getActivity().getSupportFragmentManager().popBackStack();
			}
		});
		WebView webView = (WebView) v.findViewById(R.id.WebView_page);
		// A plain WebViewClient keeps links followed from the page inside this WebView instead of
		// handing them to a browser.
		webView.setWebViewClient(new WebViewClient());
		webView.loadUrl(getArguments().getString("fkUrl"));
		return v;
	}
}
