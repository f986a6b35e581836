/*
 * Maps the integer font constants below to Typeface objects preloaded on the application context,
 * so callers pick a face by number and share one instance per face. The two italic constants
 * instead build a styled variant of the regular or bold Helvetica Neue face with Typeface.create
 * on each call. Any value outside 0 to 9 falls back to regular Helvetica Neue.
 */
package com.fenrelor.bucket.utilities;

import android.graphics.Typeface;

import com.fenrelor.bucket.BucketApplicationContext;

public class FontManager {

	/**
	 * Keys accepted by getFontTypeFace; they serve only as switch labels, so each value must stay
	 * distinct.
	 */
	public static final int ARIAL_MT            = 0;
	public static final int ARIAL_BOLD_MT       = 1;
	public static final int PROXIMA_BOLD        = 2;
	public static final int HELVETICA_NEUE      = 3;
	public static final int HELVETICA_NEUE_BOLD = 4;
	public static final int OPEN_SANS           = 5;
	public static final int HELVETICA_NEUE_LIGHT = 6;
	public static final int HELVETICA_NEUE_ULTRA_LIGHT= 7;
	public static final int HELVETICA_NEUE_ITALIC = 8;
	public static final int HELVETICA_NEUE_BOLD_ITALIC = 9;    


	public static Typeface getFontTypeFace(int fontEnum){

		Typeface resultFont = null;
		switch (fontEnum) {
		case ARIAL_MT:
			resultFont = BucketApplicationContext.getBucketApplicationContext().fontArialMT;
			break;
		case ARIAL_BOLD_MT:
			resultFont = BucketApplicationContext.getBucketApplicationContext().fontArialMTBold;
			break;
		case PROXIMA_BOLD:
			resultFont = BucketApplicationContext.getBucketApplicationContext().fontProximaBold;
			break;
		case HELVETICA_NEUE:
			resultFont = BucketApplicationContext.getBucketApplicationContext().fontHelveticaNeue;
			break;
		case HELVETICA_NEUE_BOLD:
			resultFont = BucketApplicationContext.getBucketApplicationContext().fontHelveticaNeueBold;
			break;
		case OPEN_SANS:
			resultFont = BucketApplicationContext.getBucketApplicationContext().fontOpenSans;
			break;
		case HELVETICA_NEUE_LIGHT:
			resultFont = BucketApplicationContext.getBucketApplicationContext().fontHelveticaNeueLight;
			break;
		case HELVETICA_NEUE_ULTRA_LIGHT:
			resultFont = BucketApplicationContext.getBucketApplicationContext().fontHelveticaNeueUltraLight;
			break;	
		case HELVETICA_NEUE_ITALIC:
			resultFont = Typeface.create(BucketApplicationContext.getBucketApplicationContext().fontHelveticaNeue, Typeface.ITALIC);
			break;	
		case HELVETICA_NEUE_BOLD_ITALIC:
			resultFont = Typeface.create(BucketApplicationContext.getBucketApplicationContext().fontHelveticaNeueBold, Typeface.BOLD_ITALIC);
			break;	

		// Unknown keys, for example 42, get the same face as HELVETICA_NEUE rather than null.
		default:
			resultFont = BucketApplicationContext.getBucketApplicationContext().fontHelveticaNeue;
			break;
		}

		return resultFont;
	}
}
