/*
 * Shows the Discover feed: NewsFeedManager.Discover fetches community updates, and DiscoverHandler
 * loads them into a NewsFeedAdapter. A shuffle button reloads the list, and a tap on the error
 * page retries. If a reply arrives while the view is gone, the handler keeps a copy in lastMessage
 * and onResume replays it. A broadcast receiver, registered in onStart and unregistered in
 * onDestroy, patches adapter items in place (comments, likes, privacy, deletion, follows, profile
 * picture, display name) and drives the notification badge.
 */
package com.fenrelor.bucket.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.fenrelor.bucket.BucketApplicationContext;
import com.fenrelor.bucket.MainActivity;
import com.fenrelor.bucket.R;
import com.fenrelor.bucket.base.BaseFragment;
import com.fenrelor.bucket.managers.NewsFeedManager;
import com.fenrelor.bucket.requestmodel.BaseRequestObject;
import com.fenrelor.bucket.responsemodel.CommunityUpdateResponseItem;
import com.fenrelor.bucket.responsemodel.CommunityUpdateResponseObject;
import com.fenrelor.bucket.utilities.BadgeView;
import com.fenrelor.bucket.utilities.CommonUtilities;
import com.fenrelor.bucket.utilities.CustomTextView;
import com.fenrelor.bucket.utilities.NewsFeedAdapter;
import com.fenrelor.bucket.utilities.ProgressDialogManager;

import java.lang.ref.WeakReference;

public class DiscoverWorldWideFragment extends BaseFragment {

    private int screenPixelWidth;
    private int pixelProfilePic;
    private ListView listview;
    private IntentFilter intentFilter;

    private CustomTextView errorTitle, menuTile;
    private ProgressBar load;
    private ImageView errorImage;
    private LinearLayout errorLayout, noPosts;
    private TextView notificationBadge;
    public BadgeView badge;

    /**
     * Makes the first LoadFeeds reveal the shuffle button. The flag never returns to true.
     */
    private boolean firstTime = true;
    /**
     * True until the first fetch starts. handleError sets it back to true, so after an error a
     * recreated view fetches again instead of only showing shuffle.
     */
    private boolean isVirgin = true;

    private View listViewHeader;
    public View listViewfooter;

    private NewsFeedAdapter adapter;

    private FrameLayout shuffle;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The adapter is built in onCreate rather than onCreateView, so its items survive view
        // recreation when the fragment returns from the back stack.
        adapter = new NewsFeedAdapter(getActivity());
        adapter.isDiscoverPage = true;
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        viewCreated();
        ((MainActivity) getActivity()).DefaultSlideToOpen();
        View v = inflater.inflate(R.layout.activity_discover_worldwide_fragment, container, false);
        menuTile = (CustomTextView) v.findViewById(R.id.mainMenu_title);
        menuTile.setText("Discover");
        noPosts = (LinearLayout) v.findViewById(R.id.linearLayout_noTags);
        shuffle = (FrameLayout) v.findViewById(R.id.shuffle_button);
        shuffle.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The button stays disabled until DiscoverHandler re-enables it, which prevents
                // overlapping shuffle requests.
                v.setEnabled(false);
                v.setClickable(false);
                if (CommonUtilities.isNetworkAvailable(getActivity())) {
                    // Old items are removed and the spinner shown before the request, so the list
                    // is empty while waiting.
                    adapter.clear();
                    adapter.notifyDataSetChanged();
                    load.setVisibility(View.VISIBLE);
                    Discover();
                } else {
                    // No request is sent, so nothing would re-enable the button
                    v.setEnabled(true);
                    v.setClickable(true);
                    CommonUtilities.Toast(getActivity(), "No internet connection");
                }
            }
        });
        errorImage = (ImageView) v.findViewById(R.id.imageError);
        notificationBadge = (TextView) v.findViewById(R.id.notificationBadge);
        badge = new BadgeView(getActivity(), notificationBadge);

        errorLayout = (LinearLayout) v.findViewById(R.id.linearLayout_errorPage);
        errorLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Hides the error page and runs the same network check and fetch as the first
                // load.
                v.setVisibility(View.GONE);
                checkInternet_getFeeds();
            }
        });
        errorTitle = (CustomTextView) v.findViewById(R.id.errorTitle);

        listViewfooter = View.inflate(getActivity(), R.layout.discover_listview_footer, null);

        screenPixelWidth = CommonUtilities.getScreenWidth(getActivity());
        // A 50 dp profile picture in pixels, for example 100 px at density 2.0. It is handed to
        // the adapter together with the screen width.
        pixelProfilePic = CommonUtilities.dpToPx(50, getActivity());
        listViewHeader = View.inflate(getActivity(), R.layout.discover_header, null);
        listview = (ListView) v.findViewById(R.id.discoverlistview);
        adapter.setPixelSize(pixelProfilePic, screenPixelWidth);
        // Header and footer are added before setAdapter, which older Android versions require for
        // header views.
        listview.addHeaderView(listViewHeader);
        listview.addFooterView(listViewfooter);
        listview.setAdapter(adapter);
        // load must be found before the branch below, because checkInternet_getFeeds shows it.
        load = (ProgressBar) v.findViewById(R.id.progressBar_discover);

        // Only a fresh fragment, or one whose last fetch failed, requests data here. A recreated
        // view keeps the adapter's items and just shows shuffle.
        if (isVirgin) {
            isVirgin = false;
            checkInternet_getFeeds();
        } else {
            shuffle.setVisibility(View.VISIBLE);
        }

        return v;
    }

    public void checkInternet_getFeeds() {
        noPosts.setVisibility(View.GONE);
        load.setVisibility(View.VISIBLE);
        if (CommonUtilities.isNetworkAvailable(getActivity())) {
            Discover();
        } else {
            handleError("Error connecting to the server, please check yout internet connection and try again.", R.drawable.internet_connection_erro);
        }
    }

    public void handleError(String errorTitle, int imageName) {
        // Resets isVirgin so the next onCreateView fetches again, then puts the error page above
        // the list.
        isVirgin = true;
        errorImage.setImageResource(imageName);
        this.errorTitle.setText(errorTitle);
        load.setVisibility(View.GONE);
        errorLayout.bringToFront();
        errorLayout.setVisibility(View.VISIBLE);
    }


    /**
     * A non-empty reply replaces the whole adapter content, for example 3 items cause a clear, 3
     * adds and one notify. An empty reply leaves the list as it is and shows the no-posts layout.
     */
    public void LoadFeeds(CommunityUpdateResponseObject object) {
        if (firstTime)
            shuffle.setVisibility(View.VISIBLE);
        if (!object.Balloutas.isEmpty()) {
            load.setVisibility(View.GONE);
            if (!adapter.isEmpty()) {
                adapter.clear();
                adapter.notifyDataSetChanged();
            }

            for (int i = 0; i < object.Balloutas.size(); i++) {
                adapter.add(object.Balloutas.get(i));
            }
            adapter.notifyDataSetChanged();
        } else {
            load.setVisibility(View.GONE);
            noPosts.bringToFront();
            noPosts.setVisibility(View.VISIBLE);
        }
        firstTime = false;
    }

    /**
     * Matches by bucketID; when no loaded item has that ID nothing changes.
     */
    public void addNumberOfComment(int bucketID, int numberOfComments) {
        CommunityUpdateResponseItem item = adapter.getItemForBucketID(bucketID);
        if (item != null) {
            item.CommentsCount = numberOfComments;
            adapter.notifyDataSetChanged();
        }
    }

    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    public void Discover() {
        // Lets onResume show the spinner again if the fragment returns before the reply arrives.
        isRequesting = true;
        DiscoverHandler handler = new DiscoverHandler(this, DiscoverHandler.DISCOVER);
        BaseRequestObject obj = new BaseRequestObject();
        NewsFeedManager.sharedInstance().Discover(handler, obj);
    }

    /**
     * Only hides the spinner and shows the server's ErrorDescription in a dialog; the list and the
     * error page are left untouched.
     */
    public void userError(CommunityUpdateResponseObject response) {
        load.setVisibility(View.GONE);
        CommonUtilities.showDialog(response.ErrorDescription, getActivity().getSupportFragmentManager());
    }

    public static class DiscoverHandler extends Handler {
        public static final int DISCOVER = 1;
        private int action;
        private final WeakReference<DiscoverWorldWideFragment> fragmentRef;

        public DiscoverHandler(DiscoverWorldWideFragment _fragment, int _action) {
            fragmentRef = new WeakReference<DiscoverWorldWideFragment>(_fragment);
            action = _action;
        }

        public void handleMessage(Message msg) {
            DiscoverWorldWideFragment activity = fragmentRef.get();
            if (activity != null) {
                // The copy is needed because the Looper recycles msg after handleMessage returns.
                // It is cleared at once below when the view exists, so it is kept only for a
                // fragment without a view.
                activity.lastMessage = Message.obtain(msg);
                activity.lastAction = action;
                activity.isRequesting = false;
            }
            if (activity != null && activity.getView() != null) {
                activity.lastMessage = null;
                switch (action) {
                    case DISCOVER:
                        // Re-enables shuffle on every outcome, success or failure.
                        activity.shuffle.setEnabled(true);
                        activity.shuffle.setClickable(true);
                        ProgressDialogManager.getInstance().hide();
                        // what 0 carries a response object; any other value is shown as a
                        // connection error.
                        if (msg.what == 0) {
                            CommunityUpdateResponseObject response = (CommunityUpdateResponseObject) msg.obj;
                            if (response.RequestStatus == 200) {
                                activity.LoadFeeds(response);
                            } else if (response.RequestStatus == 500) {
                                activity.handleError("Oops, something went wrong. Please try again.", R.drawable.sad_face_bucket);
                            } else {
                                activity.userError(response);
                            }
                        } else {
                            activity.handleError("Error connecting to the server, please check yout internet connection and try again.", R.drawable.sad_face_bucket);
                        }
                        break;
                }

            }
        }
    }

    /**
     * Flips the stored privacy flag of the matching item, so two broadcasts for the same bucket
     * restore the original value.
     */
    public void changePrivacy(int bucketID) {
        CommunityUpdateResponseItem item = adapter.getItemForBucketID(bucketID);
        if (item != null) {
            item.IsPrivate = !item.IsPrivate;
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Bucket IDs arrive in the temporaryPosition extra, and a missing int extra reads as 0. Items
     * not in the adapter are ignored by the lookups.
     */
    BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("deleteComment")) {
                int numberOfComments = intent.getIntExtra("commentNumberKey", 0);
                int bucketID = intent.getIntExtra("temporaryPosition", 0);
                addNumberOfComment(bucketID, numberOfComments);
            } else if (intent.getAction().equals("NotificationCount")) {
                int notificationNumber = intent.getIntExtra("notificationNumber", 0);
                incrementNumberOfNotification(notificationNumber);
            } else if (intent.getAction().equals("deleteBucket")) {
                int bucketID = intent.getIntExtra("temporaryPosition", 0);
                CommunityUpdateResponseItem item = adapter.getItemForBucketID(bucketID);
                if (item != null) {
                    adapter.remove(item);
                    adapter.notifyDataSetChanged();
                }
            } else if (intent.getAction().equals("NotificationReset")) {
                incrementNumberOfNotification(0);
            } else if (intent.getAction().equals("FollowAction")) {
                int userID = intent.getIntExtra("kUserId", 0);
                boolean isFollow = intent.getBooleanExtra("kIsFollow", false);
                adapter.changeFollows(userID, isFollow);
            } else if (intent.getAction().equals("LIKE_ACTION_FEED")) {
                int numberOfLikes = intent.getIntExtra("klikeNumber", 0);
                int bucketID = intent.getIntExtra("kBucketId", 0);
                boolean isLiked = intent.getBooleanExtra("kIsLiked", false);
                CommunityUpdateResponseItem item = adapter.getItemForBucketID(bucketID);
                if (item != null) {
                    item.LikesCount = numberOfLikes;
                    item.IsLiked = isLiked;
                    adapter.notifyDataSetChanged();
                }
            } else if (intent.getAction().equals("ChangePrivacy")) {
                int bucketID = intent.getIntExtra("temporaryPosition", 0);
                changePrivacy(bucketID);
            } else if (intent.getAction().equals("changeProfilePic")) {
                String URL = intent.getStringExtra("UriForImage");
                adapter.changeRawsProfilePic(URL);
            } else if (intent.getAction().equals("deleteProfilePic")) {
                adapter.changeRawsProfilePic(null);
            } else if (intent.getAction().equals("DisplayNameChanged")) {
                adapter.changeRawsDisplayName(intent.getStringExtra("ktemporaryDisplayName"));
            }
        }
    };

    @Override
    public void onStart() {
        // The filter doubles as a registered flag, so the repeated onStart calls register the
        // receiver only once. It stays registered until onDestroy.
        if (intentFilter == null) {
            intentFilter = new IntentFilter();
            intentFilter.addAction("deleteComment");
            intentFilter.addAction("NotificationCount");
            intentFilter.addAction("deleteBucket");
            intentFilter.addAction("NotificationReset");
            intentFilter.addAction("LIKE_ACTION_FEED");
            intentFilter.addAction("ChangePrivacy");
            intentFilter.addAction("changeProfilePic");
            intentFilter.addAction("deleteProfilePic");
            intentFilter.addAction("DisplayNameChanged");
            intentFilter.addAction("FollowAction");
            // From Android 13 the export flag can be given, and RECEIVER_NOT_EXPORTED limits
            // delivery to broadcasts from this app.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                getActivity().registerReceiver(mBroadcastReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
            } else {
                getActivity().registerReceiver(mBroadcastReceiver, intentFilter);
            }
        }
        super.onStart();
    }

    @Override
    public void onDestroy() {
        try {
            // unregisterReceiver throws IllegalArgumentException when the receiver is not
            // registered; that case is only logged.
            getActivity().unregisterReceiver(mBroadcastReceiver);
        } catch (IllegalArgumentException ex) {
            Log.e(getActivity().getResources().getString(R.string.broadcast_unregeistered), ex.getMessage());
        }
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The badge is reset to the application-wide count on every resume, replacing increments
        // made by broadcasts.
        loadNotificationNumber(BucketApplicationContext.getBucketApplicationContext().notificationNumber);
        // Replays a reply that arrived while the view was gone. The new handler gets the saved
        // action and clears lastMessage once it handles the message.
        if (lastMessage != null) {
            DiscoverHandler handler = new DiscoverHandler(this, lastAction);
            handler.sendMessage(lastMessage);
        }
        if (isRequesting) {
            load.setVisibility(View.VISIBLE);
        }

    }

    /**
     * Shows the exact count, for example 5 gives "5", and hides the badge for 0.
     */
    public void loadNotificationNumber(int notiNumber) {
        if (notiNumber != 0) {
            badge.setText(String.valueOf(notiNumber));
            badge.show();
        } else
            badge.hide();
    }

    /**
     * A non-zero count adds one to the current text, or starts at "1" when the text is empty. For
     * example, text "3" becomes "4" whatever count is. Zero writes "0" and hides the badge.
     */
    public void incrementNumberOfNotification(int count) {
        if (count != 0) {
            if (badge != null) {
                if (!(badge.getText().toString().length() == 0)) {
                    badge.increment(1);
                    badge.show();
                } else {
                    badge.setText("1");
                    badge.show();
                }
            }
        } else {
            badge.setText("0");
            badge.hide();
        }
    }

}
