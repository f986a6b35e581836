/*
 * Inflates one onboarding slide whose layout resource ID comes from the fragment arguments. Only
 * the fifth-page layout gets a click listener: its get-started button opens the login screen,
 * records that the first run is over, and finishes the hosting activity.
 */
package com.fenrelor.bucket.fragments;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.fenrelor.bucket.BucketApplicationContext;
import com.fenrelor.bucket.MainLoginActivity;
import com.fenrelor.bucket.R;
import com.fenrelor.bucket.base.BaseFragment;

public class ScreenSlidePageFragmentOne extends BaseFragment {

	private int viewID;
	private RelativeLayout getStarted;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		lodInfoFromActivity();
		ViewGroup rootView = (ViewGroup) inflater.inflate(viewID, container, false);
		// Every other slide layout is shown as a static page with no listeners.
		if(viewID==R.layout.fragment_screen_slide_page_five)
		{
			getStarted = (RelativeLayout)rootView.findViewById(R.id.get_started_layout);
			getStarted.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					
					Intent i = new Intent(getActivity(), MainLoginActivity.class);
					startActivity(i);
					// commit() writes the flag synchronously, so it is stored before the activity
					// finishes.
					SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(BucketApplicationContext.getBucketApplicationContext());
			    	SharedPreferences.Editor edit = prefs.edit();
			    	edit.putBoolean("PREFERENCE_KEY_FIRST_RUN", false);
			    	edit.commit();
					getActivity().finish();
				}
			});
		}
		return rootView;
	}
	
	/**
	 * The layout ID goes into the arguments Bundle, which Android keeps when it recreates the
	 * fragment.
	 */
	public static ScreenSlidePageFragmentOne newInstanceScreenSlidePageFragmentOne(int viewID) {
		ScreenSlidePageFragmentOne myFragment = new ScreenSlidePageFragmentOne();
	    Bundle args = new Bundle();
	    args.putInt("ikSreenSlideViewID", viewID);
	    myFragment.setArguments(args);
	    return myFragment;
	}
	
	private void lodInfoFromActivity() {
		// The key must match the one written by the factory method.
		viewID = getArguments().getInt("ikSreenSlideViewID",0);
	}
}
