package com.fenrelor.bucket;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;

import com.fenrelor.bucket.fragments.ScreenSlidePageFragmentOne;
import com.fenrelor.bucket.utilities.ZoomOutPageTransformer;
import com.viewpagerindicator.CirclePageIndicator;
import com.viewpagerindicator.PageIndicator;

public class ScreenSlidePagerActivity extends FragmentActivity {
	SharedPreferences preferences;

    /**
     * The number of pages (wizard steps) to show.
     */
    private static final int NUM_PAGES = 5;

    /**
     * The pager widget, which handles animation and allows swiping horizontally to access previous
     * and next wizard steps.
     */
    private ViewPager mPager;

    /**
     * The pager adapter, which provides the pages to the view pager widget.
     */
    private PagerAdapter mPagerAdapter;

	PageIndicator mIndicator;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_screen_slide);
        preferences = PreferenceManager.getDefaultSharedPreferences(BucketApplicationContext.getBucketApplicationContext());
       boolean isFirstRun = preferences.getBoolean("PREFERENCE_KEY_FIRST_RUN", true);
                
       if(isFirstRun ==false){
    	Intent i = new Intent(this,MainLoginActivity.class);
    	startActivity(i);
   		finish();
        }
       else
       {
        // Instantiate a ViewPager and a PagerAdapter.
        mPager = (ViewPager) findViewById(R.id.pager);
      	if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
     	     mPager.setPageTransformer(true, new ZoomOutPageTransformer());
     	}
        mPagerAdapter = new ScreenSlidePagerAdapter(getSupportFragmentManager());
        mPager.setAdapter(mPagerAdapter);
        
        mIndicator = (CirclePageIndicator)findViewById(R.id.indicator);
        mIndicator.setViewPager(mPager);
       }
    }

    @Override
    public void onBackPressed() {
        if (mPager.getCurrentItem() == 0) {
            // If the user is currently looking at the first step, allow the system to handle the
            // Back button. This calls finish() on this activity and pops the back stack.
            super.onBackPressed();
        } else {
            // Otherwise, select the previous step.
            mPager.setCurrentItem(mPager.getCurrentItem() - 1);
        }
    }

    /**
     * A simple pager adapter that represents 5 ScreenSlidePageFragment objects, in
     * sequence.
     */
    private class ScreenSlidePagerAdapter extends FragmentStatePagerAdapter {
        public ScreenSlidePagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override

		public Fragment getItem (int position)
		{
			Fragment fragmentToShow;

			switch (position) {

            case 0:

				fragmentToShow = ScreenSlidePageFragmentOne.newInstanceScreenSlidePageFragmentOne(R.layout.fragment_screen_slide_page_one);
				break;

			case 1:

				fragmentToShow = ScreenSlidePageFragmentOne.newInstanceScreenSlidePageFragmentOne(R.layout.fragment_screen_slide_page_two);
				break;

			case 2:

				fragmentToShow = ScreenSlidePageFragmentOne.newInstanceScreenSlidePageFragmentOne(R.layout.fragment_screen_slide_page_three);
				break;
				
			case 3:

				fragmentToShow = ScreenSlidePageFragmentOne.newInstanceScreenSlidePageFragmentOne(R.layout.fragment_screen_slide_page_four);
				break;
				
			default:

				fragmentToShow = ScreenSlidePageFragmentOne.newInstanceScreenSlidePageFragmentOne(R.layout.fragment_screen_slide_page_five);
				break;
			}
			
			return fragmentToShow;
	   }
     
        @Override
        public int getCount() {
            return NUM_PAGES;
        }
    }
}
