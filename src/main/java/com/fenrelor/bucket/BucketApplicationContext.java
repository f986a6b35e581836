/*
 * Holds app-wide state for the Android application: typefaces loaded once from bundled assets in
 * onCreate, a Twitter access token, two image fetchers, a notification counter and a foreground
 * flag. The constructor records itself in a static field, so other code reaches these public
 * fields through getBucketApplicationContext instead of a Context.
 */
package com.fenrelor.bucket;

import android.app.Application;
import android.graphics.Typeface;

import com.crashlytics.android.Crashlytics;
import com.fenrelor.bucket.utilities.bitmapfun.ImageFetcher;

import io.fabric.sdk.android.Fabric;

import twitter4j.auth.AccessToken;

public class BucketApplicationContext extends Application {

	public int notificationNumber = 0;
	
	public Typeface fontProximaBold = null;
	public Typeface fontProximaItalic = null;
	public Typeface fontProximaBoldItalic = null;
	
	public Typeface fontHelveticaNeue = null;
	public Typeface fontHelveticaNeueBold = null;
	
	public Typeface fontArialMT = null;
	public Typeface fontArialMTBold = null;
	public Typeface fontOpenSans = null;
	
	public Typeface fontHelveticaNeueLight = null;
	public Typeface fontHelveticaNeueUltraLight = null;
	
	public AccessToken twitterAccessToken = null;
	
	public boolean isAppInForeground;
	
    private static BucketApplicationContext instance = null;
    
    /**
     * The platform builds the Application object before any activity or service, so instance is
     * normally set before other code asks for it.
     */
    public BucketApplicationContext() {
        instance = this;
    }

    /**
     * If no instance exists yet, this builds one with new; an object made this way never receives
     * onCreate, so its fonts stay null.
     */
    public static BucketApplicationContext getBucketApplicationContext() {
        if (instance == null) {
            instance = new BucketApplicationContext();
        }
        return instance;
    }
    
    public ImageFetcher imageFetcher;	
	public ImageFetcher diskImageFetcher;
    
	@Override
    public void onCreate()
	{
		super.onCreate();
		
		// Crashlytics is registered through Fabric before the font loading below.
		Fabric.with(this, new Crashlytics());
		
		// One try covers every load, so if any single file fails, the catch resets all fields. For
		// example, a missing HelveticaNeueBold.ttf also turns the already loaded fontProximaBold
		// into the system default bold.
		try
		{
			fontProximaBold = Typeface.createFromAsset(getAssets(),"ProximaNovaBold.ttf");
			fontProximaItalic = Typeface.createFromAsset(getAssets(),"ProximaNovaItalic.ttf");
			fontProximaBoldItalic = Typeface.createFromAsset(getAssets(),"ProximaNovaBoldItalic.ttf");
			
			fontHelveticaNeue = Typeface.createFromAsset(getAssets(),"HelveticaNeue.ttf");
			fontHelveticaNeueBold = Typeface.createFromAsset(getAssets(),"HelveticaNeueBold.ttf");
			
			fontArialMT = Typeface.createFromAsset(getAssets(),"ArialMT.ttf");
			fontArialMTBold = Typeface.createFromAsset(getAssets(),"Arial_BoldMT.ttf");
			fontOpenSans = Typeface.createFromAsset(getAssets(),"OpenSans_Regular.ttf");
			
			fontHelveticaNeueLight = Typeface.createFromAsset(getAssets(),"HelveticaNeueLight.ttf");
			fontHelveticaNeueUltraLight = Typeface.createFromAsset(getAssets(),"HelveticaNeueUltraLight.ttf");
			
		}catch(Exception e)
		{
			fontProximaBold = Typeface.defaultFromStyle(Typeface.BOLD);
			fontProximaItalic = Typeface.defaultFromStyle(Typeface.ITALIC);
			fontProximaBoldItalic = Typeface.defaultFromStyle(Typeface.BOLD_ITALIC);
			
			fontHelveticaNeue = Typeface.defaultFromStyle(Typeface.NORMAL);
			fontHelveticaNeueBold = Typeface.defaultFromStyle(Typeface.BOLD);
			
			fontArialMT = Typeface.defaultFromStyle(Typeface.NORMAL);
			fontArialMTBold = Typeface.defaultFromStyle(Typeface.BOLD);
			fontOpenSans = Typeface.defaultFromStyle(Typeface.NORMAL);
			
			fontHelveticaNeueLight = Typeface.defaultFromStyle(Typeface.NORMAL);
			fontHelveticaNeueUltraLight = Typeface.defaultFromStyle(Typeface.NORMAL);
			
		}
    }
}
