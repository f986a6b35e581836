package com.fenrelor.bucket.base;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.Session;
import com.fenrelor.bucket.BucketApplicationContext;
import com.fenrelor.bucket.R;
import com.fenrelor.bucket.managers.SocialManager;
import com.fenrelor.bucket.requestmodel.AddBucketRequestObject;
import com.fenrelor.bucket.utilities.CommonUtilities;

import twitter4j.TwitterFactory;
import twitter4j.auth.AccessToken;

/**
 * Base of AddBucketActivity: the Facebook/Twitter share toggles (android:onClick toggleFacebookShare /
 * toggleTwitterShare, state in the layouts' tags) and the share of a new bucket before the activity finishes.
 */
public class BaseSocialActivity extends BaseActivity implements SocialManager.SocialInterfaceListener {

	private static final String SOCIAL_OFF_TAG = "SOCIAL_OFF_TAG";
	private static final String SOCIAL_ON_TAG = "SOCIAL_ON_TAG";

	public AddBucketRequestObject bucket;
	public EditText addtitleEditText;
	public RelativeLayout facebookLayout, twitterlayout;
	public TextView facebookText, twitterText;
	public ImageView facebookImage, twitterImage;

	private SocialManager socialManager;

	public void createFacebookSession() {
		if (Session.getActiveSession() == null) {
			Session.setActiveSession(new Session(this));
		}
		socialManager = new SocialManager(this);
		socialManager.setCallback(this);
	}

	public void toggleFacebookShare(View v) {
		if (SOCIAL_ON_TAG.equals(facebookLayout.getTag())) {
			setShareLook(facebookLayout, facebookText, facebookImage, false);
		} else {
			// the share is switched on in connectedToFacebook() once the session may publish
			socialManager.setupFacebookAccess();
		}
	}

	public void toggleTwitterShare(View v) {
		setShareLook(twitterlayout, twitterText, twitterImage, !SOCIAL_ON_TAG.equals(twitterlayout.getTag()));
	}

	private void setShareLook(RelativeLayout layout, TextView text, ImageView image, boolean on) {
		layout.setTag(on ? SOCIAL_ON_TAG : SOCIAL_OFF_TAG);
		text.setTextColor(getResources().getColor(on ? R.color.theblue : R.color.gray));
		image.setAlpha(on ? 1f : 0.4f);
	}

	/** After a successful add: posts the bucket where the share is on, then finishes. */
	public void socialShareIfneededThenFinish(int bucketID) {
		AccessToken token = BucketApplicationContext.getBucketApplicationContext().twitterAccessToken;
		if (SOCIAL_ON_TAG.equals(twitterlayout.getTag()) && token != null) {
			shareOnTwitter(token, bucket.Title);
		}
		Session session = Session.getActiveSession();
		if (SOCIAL_ON_TAG.equals(facebookLayout.getTag()) && session != null && session.isOpened()) {
			String image = null;
			if (bucket.ImageURL != null && bucket.ImageURL.length() > 0) {
				image = CommonUtilities.getUrlForImageName(bucket.ImageURL, 2);
			}
			// finishes in didShareOnFacebook() / facebookShareError()
			socialManager.performPublish(SocialManager.getFacebookFeedObject(bucket.IsKicked, false,
					CommonUtilities.GetUserDispayName(), bucket.Title, bucket.Location.Name, image));
		} else {
			finishActivity();
		}
	}

	private void shareOnTwitter(final AccessToken token, final String status) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					new TwitterFactory().getInstance(token).updateStatus(status);
					didShareOnTwitter();
				} catch (Exception e) {
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							twitterShareError();
						}
					});
				}
			}
		}).start();
	}

	public void finishActivity() {
		setResult(RESULT_OK);
		finish();
	}

	@Override
	public boolean connectedToFacebook() {
		setShareLook(facebookLayout, facebookText, facebookImage, true);
		return true;
	}

	@Override
	public void didShareOnFacebook() {
		finishActivity();
	}

	@Override
	public void facebookShareError() {
		CommonUtilities.Toast(getApplicationContext(), "Sharing on Facebook failed");
		finishActivity();
	}

	@Override
	public void didShareOnTwitter() {
		// nothing to show: the activity has already finished
	}

	@Override
	public void twitterShareError() {
		CommonUtilities.Toast(getApplicationContext(), "Sharing on Twitter failed");
	}
}
