package com.fenrelor.bucket.base;

import android.support.v4.app.FragmentActivity;

import com.fenrelor.bucket.BucketApplicationContext;

/** Base of the app's plain activities: keeps BucketApplicationContext.isAppInForeground up to date. */
public class BaseActivity extends FragmentActivity {

	@Override
	protected void onResume() {
		super.onResume();
		BucketApplicationContext.getBucketApplicationContext().isAppInForeground = true;
	}

	@Override
	protected void onPause() {
		BucketApplicationContext.getBucketApplicationContext().isAppInForeground = false;
		super.onPause();
	}
}
