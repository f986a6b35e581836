/*
 * Turns the two share toggles of the add-bucket screen into sign-in flows, and posts the new
 * bucket once it has been saved. Each toggle's state lives only in its layout's tag: setShareLook
 * writes it, and the toggles and socialShareIfneededThenFinish read it. Twitter sign-in goes
 * request token, then page in a dialog, then callback URL, then access token. Each network step
 * runs on its own thread and each UI step goes back to the main thread. Facebook goes through
 * SocialManager, which calls back into the SocialInterfaceListener methods here.
 * createFacebookSession must run before the Facebook toggle is used.
 */
package com.fenrelor.bucket.base;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.net.Uri;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.Session;
import com.fenrelor.bucket.BucketApplicationContext;
import com.fenrelor.bucket.R;
import com.fenrelor.bucket.managers.SocialManager;
import com.fenrelor.bucket.requestmodel.AddBucketRequestObject;
import com.fenrelor.bucket.utilities.CommonUtilities;

import twitter4j.Twitter;
import twitter4j.TwitterFactory;
import twitter4j.auth.AccessToken;
import twitter4j.auth.RequestToken;

/**
 * Base of AddBucketActivity: the Facebook/Twitter share toggles (android:onClick toggleFacebookShare /
 * toggleTwitterShare, state in the layouts' tags) and the share of a new bucket before the activity finishes.
 */
public class BaseSocialActivity extends BaseActivity implements SocialManager.SocialInterfaceListener {

	/**
	 * These are the tag values that mark a share as off or on. A layout whose tag is still unset
	 * counts as off, because only a tag equal to the ON value means on.
	 */
	private static final String SOCIAL_OFF_TAG = "SOCIAL_OFF_TAG";
	private static final String SOCIAL_ON_TAG = "SOCIAL_ON_TAG";

	/**
	 * The subclass fills these in. The bucket's Title, ImageURL, Location and IsKicked feed the
	 * posts, and the views below are where the share state is drawn.
	 */
	public AddBucketRequestObject bucket;
	public EditText addtitleEditText;
	public RelativeLayout facebookLayout, twitterlayout;
	public TextView facebookText, twitterText;
	public ImageView facebookImage, twitterImage;

	/**
	 * createFacebookSession sets this; until then the Facebook toggle has nothing to call.
	 */
	private SocialManager socialManager;

	// where Twitter sends the browser back after the sign-in; the dialog's WebViewClient catches it
	private static final String TWITTER_CALLBACK_URL = "bucket://twitter-callback";

	/**
	 * Keeps an active Facebook session if there is one and otherwise installs a new one for this
	 * activity. It then creates the SocialManager and registers this activity as its listener.
	 */
	public void createFacebookSession() {
		if (Session.getActiveSession() == null) {
			Session.setActiveSession(new Session(this));
		}
		socialManager = new SocialManager(this);
		socialManager.setCallback(this);
	}

	/**
	 * Switching off only redraws. Switching on is left to SocialManager, so the toggle stays off
	 * if Facebook access is never granted.
	 */
	public void toggleFacebookShare(View v) {
		if (SOCIAL_ON_TAG.equals(facebookLayout.getTag())) {
			setShareLook(facebookLayout, facebookText, facebookImage, false);
		} else {
			// the share is switched on in connectedToFacebook() once the session may publish
			socialManager.setupFacebookAccess();
		}
	}

	public void toggleTwitterShare(View v) {
		// on is the state the user asks for: it is true when the tag is unset or off.
		boolean on = !SOCIAL_ON_TAG.equals(twitterlayout.getTag());
		// When a token is already held for the app, switching on needs no sign-in.
		if (on && BucketApplicationContext.getBucketApplicationContext().twitterAccessToken == null) {
			// the share is switched on once the sign-in has given a token
			signInToTwitter();
		} else {
			setShareLook(twitterlayout, twitterText, twitterImage, on);
		}
	}

	/** Twitter's OAuth (twitter4j reads its own settings) off the main thread: a request token, then its page. */
	private void signInToTwitter() {
		// Network calls may not run on the main thread, so the request token is fetched here and
		// only the dialog goes back to the UI thread.
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					final Twitter twitter = new TwitterFactory().getInstance();
					final RequestToken requestToken = twitter.getOAuthRequestToken(TWITTER_CALLBACK_URL);
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							displayTwitterDialog(twitter, requestToken);
						}
					});
				} catch (Exception e) {
					// Any failure, from the network or from OAuth, ends in a toast and leaves the
					// share off.
					twitterSignInError();
				}
			}
		}).start();
	}

	@SuppressLint("SetJavaScriptEnabled")
	private void displayTwitterDialog(final Twitter twitter, final RequestToken requestToken) {
		// A translucent dialog holds the sign-in page. Closing it with the close button leaves the
		// share off.
		final Dialog twitterDialog = new Dialog(this, android.R.style.Theme_Translucent_NoTitleBar);
		twitterDialog.setContentView(R.layout.dialog_twitter_authentication);
		twitterDialog.show();
		// The spinner shows until a page in the WebView has finished loading.
		final ProgressBar loader = (ProgressBar) twitterDialog.findViewById(R.id.progressBar_newsfeed);
		twitterDialog.findViewById(R.id.closeButton).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				twitterDialog.dismiss();
			}
		});
		WebView webView = (WebView) twitterDialog.findViewById(R.id.mainWebview);
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Any page other than the callback loads in the WebView as usual.
				if (!url.startsWith(TWITTER_CALLBACK_URL)) {
					return false;
				}
				// The callback URL itself is never loaded. Instead the dialog closes and the
				// verifier is read from the URL's query parameters.
				twitterDialog.dismiss();
				String verifier = Uri.parse(url).getQueryParameter("oauth_verifier");
				// A callback without a verifier switches nothing on.
				if (verifier != null) {
					getTwitterAccessToken(twitter, requestToken, verifier);
				}
				return true;
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				loader.setVisibility(View.GONE);
				super.onPageFinished(view, url);
			}
		});
		webView.getSettings().setJavaScriptEnabled(true);
		// Opens the authentication page that belongs to the request token fetched earlier.
		webView.loadUrl(requestToken.getAuthenticationURL());
	}

	/** Trades the verifier for the app-wide access token, then switches the share on. */
	private void getTwitterAccessToken(final Twitter twitter, final RequestToken requestToken, final String verifier) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					// This call blocks while it trades the verifier for the access token, which is
					// why it runs on a background thread.
					final AccessToken token = twitter.getOAuthAccessToken(requestToken, verifier);
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							// The token is stored app-wide, so later toggles skip the sign-in.
							BucketApplicationContext.getBucketApplicationContext().twitterAccessToken = token;
							setShareLook(twitterlayout, twitterText, twitterImage, true);
						}
					});
				} catch (Exception e) {
					twitterSignInError();
				}
			}
		}).start();
	}

	/**
	 * Can be called from any thread, because the toast is shown through the UI thread.
	 */
	private void twitterSignInError() {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				CommonUtilities.Toast(getApplicationContext(), "Signing in to Twitter failed");
			}
		});
	}

	/**
	 * This is the only place the share state is written. The tag holds the state, and the text
	 * colour and image alpha (1 on, 0.4 off) show it.
	 */
	private void setShareLook(RelativeLayout layout, TextView text, ImageView image, boolean on) {
		layout.setTag(on ? SOCIAL_ON_TAG : SOCIAL_OFF_TAG);
		text.setTextColor(getResources().getColor(on ? R.color.theblue : R.color.gray));
		image.setAlpha(on ? 1f : 0.4f);
	}

	/** After a successful add: posts the bucket where the share is on, then finishes. */
	public void socialShareIfneededThenFinish(int bucketID) {
		AccessToken token = BucketApplicationContext.getBucketApplicationContext().twitterAccessToken;
		// Twitter is posted only when its share is on and a token is held. The post runs in the
		// background, and nothing waits for it.
		if (SOCIAL_ON_TAG.equals(twitterlayout.getTag()) && token != null) {
			shareOnTwitter(token, bucket.Title);
		}
		// Facebook decides when the activity finishes. With its share on and an open session,
		// finishing waits for SocialManager's callback; otherwise it happens at once.
		Session session = Session.getActiveSession();
		if (SOCIAL_ON_TAG.equals(facebookLayout.getTag()) && session != null && session.isOpened()) {
			String image = null;
			// A null or empty image name sends the post without a picture.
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

	/**
	 * Posts the title as a status with the stored token. Success calls didShareOnTwitter on the
	 * background thread; failure calls twitterShareError on the UI thread.
	 */
	private void shareOnTwitter(final AccessToken token, final String status) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					new TwitterFactory().getInstance(token).updateStatus(status);
					// This runs on the background thread; the override does nothing, so no UI work
					// happens off the main thread.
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

	/**
	 * Tells the caller that the add succeeded before the screen closes.
	 */
	public void finishActivity() {
		setResult(RESULT_OK);
		finish();
	}

	/**
	 * Called once SocialManager has access; only at this point does the Facebook toggle show as
	 * on.
	 */
	@Override
	public boolean connectedToFacebook() {
		setShareLook(facebookLayout, facebookText, facebookImage, true);
		return true;
	}

	@Override
	public void didShareOnFacebook() {
		finishActivity();
	}

	/**
	 * A failed Facebook post still finishes the activity, because the bucket has already been
	 * added.
	 */
	@Override
	public void facebookShareError() {
		CommonUtilities.Toast(getApplicationContext(), "Sharing on Facebook failed");
		finishActivity();
	}

	@Override
	public void didShareOnTwitter() {
		// nothing to show: the activity has already finished
	}

	/**
	 * This can run after the activity has finished, so the toast uses the application context.
	 */
	@Override
	public void twitterShareError() {
		CommonUtilities.Toast(getApplicationContext(), "Sharing on Twitter failed");
	}
}
