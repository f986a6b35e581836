/*
 * Shrinks and fades ViewPager pages as they move away from the centre.
 */
package com.fenrelor.bucket.utilities;

import android.support.v4.view.ViewPager;
import android.view.View;

/* Pages leaving the centre shrink and fade out while the next one comes in. */
public class ZoomOutPageTransformer implements ViewPager.PageTransformer {

	private static final float MIN_SCALE = 0.85f;
	private static final float MIN_ALPHA = 0.5f;

	@Override
	public void transformPage(View page, float position) {
		if (position < -1 || position > 1) {
			page.setAlpha(0);
			return;
		}
		// At a position of ±0.1 the scale is 0.9 and the alpha is 0.5 + 0.05/0.15 × 0.5 ≈ 0.67.
		// From ±0.15 outward both stay at 0.85 and 0.5.
		float scale = Math.max(MIN_SCALE, 1 - Math.abs(position));
		float marginV = page.getHeight() * (1 - scale) / 2;
		float marginH = page.getWidth() * (1 - scale) / 2;
		page.setTranslationX(position < 0 ? marginH - marginV / 2 : -marginH + marginV / 2);
		page.setScaleX(scale);
		page.setScaleY(scale);
		page.setAlpha(MIN_ALPHA + (scale - MIN_SCALE) / (1 - MIN_SCALE) * (1 - MIN_ALPHA));
	}
}
