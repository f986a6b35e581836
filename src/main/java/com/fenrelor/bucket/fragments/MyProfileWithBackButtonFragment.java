/*
 * Shows the signed-in user's own profile as a ListView. The list header holds the profile details,
 * the rows are that user's feed posts, and a back row pops the fragment back stack. Opening the
 * view starts two UserManager requests in parallel, one for the profile and one for the first feed
 * page, and each is answered through a MyProfileHandler tagged with an action; the profile answer
 * is applied only after a feed result sets feedsRequestArrived. Scrolling to the footer, or
 * tapping it, fetches further pages using lastID and fromDate taken from the last post received.
 * Cover pictures pass through ImagePickerActivity, ImageUploader and a cover-name request, while a
 * broadcast receiver registered in onStart keeps the header and rows in step with changes made on
 * other screens.
 */
package com.fenrelor.bucket.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.fenrelor.bucket.BucketApplicationContext;
import com.fenrelor.bucket.MainActivity;
import com.fenrelor.bucket.R;
import com.fenrelor.bucket.base.BaseFragment;
import com.fenrelor.bucket.managers.UserManager;
import com.fenrelor.bucket.requestmodel.ImageNameRequestObject;
import com.fenrelor.bucket.requestmodel.UserIDRequestObject;
import com.fenrelor.bucket.requestmodel.UserUpdateRequestObject;
import com.fenrelor.bucket.responsemodel.BaseResponseObject;
import com.fenrelor.bucket.responsemodel.CommunityUpdateResponseItem;
import com.fenrelor.bucket.responsemodel.CommunityUpdateResponseObject;
import com.fenrelor.bucket.responsemodel.GetUserProfileResponseObject;
import com.fenrelor.bucket.responsemodel.UploadImageResponseObject;
import com.fenrelor.bucket.utilities.CommonUtilities;
import com.fenrelor.bucket.utilities.Constants;
import com.fenrelor.bucket.utilities.CustomTextView;
import com.fenrelor.bucket.utilities.ImagePickerActivity;
import com.fenrelor.bucket.utilities.ImageUploader;
import com.fenrelor.bucket.utilities.NewsFeedAdapter;
import com.fenrelor.bucket.utilities.RoundedTransformationWithBorder;
import com.fenrelor.bucket.utilities.dialogs.CustomProgressDialog;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.List;
import java.util.Map;

/**
 * Implements ImageUploader.OnImageUploadListener so the cover upload started in onActivityResult
 * reports back here. Fields keep their values while the fragment sits on the back stack, which
 * lets onCreateView rebuild the screen from them without fetching again.
 */
public class MyProfileWithBackButtonFragment extends BaseFragment implements ImageUploader.OnImageUploadListener
{
    /**
     * Path segment appended to the server URL from Constants.getServerUrl(true) to form the upload
     * endpoint.
     */
    private static final String kUploadImageURL = "UploadImage";

    public ListView myProfileList;
    public View                        listViewfooter ;

    private CustomTextView         erroTitle , UserfullName;

    /**
     * Read from the default shared preferences in onCreateView, and -1 when absent. Every profile,
     * feed and follower-list request made by this screen sends it.
     */
    private int       UserID;

    private Button               editProfileButton;

    private MainActivity     mainActivity;

    private RelativeLayout      mainView ,backLayout;

    /**
     * Stays -1 until a feed page with at least one post arrives. onScroll will not fetch a page
     * while it is -1, and GetMoreUserNewsFeed sends it as the LastID cursor.
     */
    public int lastID = -1; // the current last ID in the list
    /**
     * Taken from the ModificationDate of the last post in each non-empty feed page and sent back
     * as FromDate by GetUptadeForUser and GetMoreUserNewsFeed. upDateFeedsForUser sends an empty
     * value instead.
     */
    public String fromDate = ""; // that is for sending the server the TImeStamp so it knows what to send

    private ProgressBar            loader , footerProgressBar;

    private NewsFeedAdapter        adapter;

    /**
     * Row shown while the first feed page is pending. It differs from errorItem only by isLoading
     * 0 instead of 1, and it disappears when loadNewsFeed, noPostYet or erroBallouta clears the
     * adapter.
     */
    private CommunityUpdateResponseItem loadingItem; // for the make the user see that loading is done

    protected SharedPreferences                preferences;

    private Drawable defaultProfilePic;

    private LinearLayout           errorPage , follwing ,followers ,mainErrorLayout;

    /**
     * Row added by erroBallouta(false) when the feed request itself fails; tapping it runs the
     * adapter's onErrorListener set in onCreateView.
     */
    private CommunityUpdateResponseItem               errorItem;

    private FrameLayout                      editCover,addmoreLayout;

    /**
     * Sent to the picker as the ImageCover extra; this class never changes it.
     */
    public boolean isCoverPic = true;

    /**
     * noMoreposts stops paging once a page comes back empty. isScrolled turns true after the first
     * scroll-state change that happens with the last row off screen. reloadIconIsVisible marks the
     * footer as a tap-to-retry button after a failed page. requestIsAlive blocks a second
     * scroll-triggered page while one is out. infoRequestArrived lets onCreateView skip fetching
     * the profile again.
     */
    private boolean                           noMoreposts = false , isScrolled = false , reloadIconIsVisible = false , requestIsAlive , infoRequestArrived = false;
    /**
     * Written by loadNewsFeed, noPostYet and erroBallouta from the handler callbacks, and polled
     * by the worker thread in loadInfoWhenFeedsArrive; volatile makes the write visible to that
     * thread's loop.
     */
    private volatile boolean                  feedsRequestArrived = false;

    private ImageView profilePicImage , coverImageView , footerReloadIcon;

    private CustomProgressDialog load;

    private CustomTextView         FollowingsNumbers , FollowersNumbers , UserDisplayName , mainPageErroTitle;

    private String fullName , phoneNumber , gender , ProfilePicUrl;

    /**
     * profilePicAlreadyExist and coverPicAlreadyExist are passed to the picker as
     * kImageAlreadyExist, telling it whether an image is already set.
     */
    public boolean profilePicAlreadyExist , coverPicAlreadyExist , fromNewsFeed;

    private IntentFilter intentFilter;

    private RoundedTransformationWithBorder roundedTransformation;

    private long DOB;

    private FollowersFragment           followersFragment;

    /**
     * Pixel sizes converted from dp in onCreateView: 50 dp for the adapter's row pictures, 90 dp
     * for the header picture request, plus the screen width for the adapter.
     */
    private int PixelProfilePic , profilePicSizPix , screenPixelWidth;
    /**
     * runnable and handler are set by loadInfoWhenFeedsArrive; onPause removes the runnable's
     * callbacks from the handler.
     */
    private Runnable runnable;
    private Handler handler;
    /**
     * Inflated only once per fragment instance, so the header views and their text survive when
     * the view is rebuilt from the back stack.
     */
    private View listViewHeader;
    /**
     * Local Uri of the picked cover. It is shown in coverImageView once the server accepts the new
     * cover name, so the new cover is never downloaded.
     */
    private Uri temporaryCoverPicUri;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Created here rather than in onCreateView so the loaded posts outlive the destruction of
        // the view and reappear when the fragment returns from the back stack.
        adapter = new NewsFeedAdapter(getActivity());
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        super.onCreateView(inflater, container, savedInstanceState);

        preferences = PreferenceManager.getDefaultSharedPreferences(BucketApplicationContext.getBucketApplicationContext());
        UserID = preferences.getInt("PREFERENCE_KEY_USER_ID", -1);

        // Host cast, used for replaceLayout, launching the picker and as the Picasso context.
        if(getActivity() instanceof MainActivity){ mainActivity = (MainActivity) getActivity();}

        load = new CustomProgressDialog(getActivity().getResources().getString(R.string.loading), getActivity());

        View v = inflater.inflate(R.layout.activity_my_profile_with_button_fragment, container,
                false);

        // Cleared on every view creation, so a flag left set by a page request from an earlier
        // view does not block scroll paging on the new one.
        requestIsAlive = false;

        roundedTransformation = new RoundedTransformationWithBorder(321 , 2 , mainActivity.getResources().getColor(R.color.darkgray));

        backLayout = (RelativeLayout) v.findViewById(R.id.UsersList_BackLayout);
        // The back row pops this fragment off the support fragment back stack.
        backLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                getActivity().getSupportFragmentManager().popBackStack();
            }
        });

        mainErrorLayout = (LinearLayout) v.findViewById(R.id.linearLayout_mainPageErrorPage);
        // Full-page retry: puts the loading row back, hides the header spinner and runs both
        // requests again through GetAllPageInfo, which repeats the network check.
        mainErrorLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                adapter.add(loadingItem);
                loader.setVisibility(View.GONE);
                GetAllPageInfo();
            }
        });

        // loadingItem and errorItem are plain items told apart only by isLoading, 0 and 1, and
        // both are recreated on every view creation.
        loadingItem = new CommunityUpdateResponseItem();
        loadingItem.isLoading =  0;

        errorItem= new CommunityUpdateResponseItem();
        errorItem.isLoading = 1;

        profilePicSizPix = CommonUtilities.dpToPx(90 ,mainActivity);
        screenPixelWidth = CommonUtilities.getScreenWidth(mainActivity);

        mainPageErroTitle = (CustomTextView) v.findViewById(R.id.errorTitle);

        PixelProfilePic = CommonUtilities.dpToPx(50 , mainActivity);

        myProfileList = (ListView) v.findViewById(R.id.listView_myprofile);

        if(listViewHeader == null)
        {
            listViewHeader = View.inflate(getActivity(), R.layout.activity_my_profile_listview_header,null);
        }

        UserfullName = (CustomTextView)listViewHeader.findViewById(R.id.textView_fullName);
        erroTitle = (CustomTextView)listViewHeader.findViewById(R.id.errorTitle);
        editCover = (FrameLayout)listViewHeader.findViewById(R.id.frameLayout_editUSer);
        errorPage = (LinearLayout)listViewHeader.findViewById(R.id.linearLayout_errorPage);
        // Header-level retry after a profile failure; only the profile request is repeated, and
        // the feed is left alone.
        errorPage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                errorPage.setVisibility(View.GONE);
                loader.setVisibility(View.VISIBLE);
                GetPageInfo();
            }
        });

        // Opens the picker with a 2:1 crop. The result returns to this fragment's onActivityResult
        // under request code 1542.
        editCover.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                Intent intent = new Intent(mainActivity , ImagePickerActivity.class)
                        .putExtra("keyImageCropAspectX", 2)
                        .putExtra("keyImageCropAspectY", 1)
                        .putExtra("kImageAlreadyExist", coverPicAlreadyExist)
                        .putExtra("ImageCover", isCoverPic)
                        .putExtra("ImagePickerTitle", getResources().getString(R.string.cover_image_selection_title));
                startActivityForResult(intent, 1542);             }
        });

        // The footer is inflated anew each time, so its reload state is reapplied from the flags
        // further below.
        listViewfooter = View.inflate(getActivity(), R.layout.newsfeed_listview_footer,null);
        footerProgressBar = (ProgressBar) listViewfooter.findViewById(R.id.progressBar_loaddMore);
        footerReloadIcon = (ImageView) listViewfooter.findViewById(R.id.progressBar_loader);
        addmoreLayout = (FrameLayout) listViewfooter.findViewById(R.id.frameLayout_addmore);
        // The footer starts inert; handleServerError makes it tappable after a page fails.
        addmoreLayout.setEnabled(false);
        addmoreLayout.setClickable(false);
        // Manual retry for a failed page. It hides the reload icon, clears reloadIconIsVisible so
        // scroll paging can resume, and disables the footer until the next failure; it calls
        // GetMoreUserNewsFeed directly without setting requestIsAlive.
        addmoreLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                footerReloadIcon.setVisibility(View.GONE);
                reloadIconIsVisible = false;
                v.setEnabled(false);
                v.setClickable(false);
                GetMoreUserNewsFeed();
            }
        });

        mainView = (RelativeLayout)  listViewHeader.findViewById(R.id.RelativeLayout_mainView);
        loader = (ProgressBar)  listViewHeader.findViewById(R.id.progressBar_myProfile);

        editProfileButton = (Button)  listViewHeader.findViewById(R.id.button_editProfile);
        // Passes the cached profile fields as EditProfileFragment arguments. The ProfileEdited
        // broadcast updates those fields afterwards, so the next edit starts from the saved
        // values.
        editProfileButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                EditProfileFragment fragment = newInstanceEditProfile(fullName , phoneNumber , gender , DOB);
                mainActivity.replaceLayout(fragment);
            }
        });

        adapter.setPixelSize(PixelProfilePic , screenPixelWidth);

        // firstTime is a field that survives view recreation, so the loading row is added only for
        // the first view and not again once the adapter holds posts.
        if(firstTime)
        {
            adapter.add(loadingItem);
            firstTime = false;
        }

        // Tapping the error row clears the list, shows the loading row and footer again, and
        // requests the first feed page anew with the current fromDate.
        adapter.onErrorListener = new NewsFeedAdapter.OnErrorListener() {
            @Override
            public void onErrorClicked()
            {
                if(!adapter.isEmpty()){adapter.clear();}
                adapter.add(loadingItem);
                adapter.notifyDataSetChanged();

                addmoreLayout.setVisibility(View.VISIBLE);

                GetUptadeForUser();
            }
        };

        followers = (LinearLayout) listViewHeader.findViewById(R.id.linearLayout_followersLayout);
        follwing = (LinearLayout) listViewHeader.findViewById(R.id.linearLayout_followingLayout);
        FollowingsNumbers  = (CustomTextView) listViewHeader.findViewById(R.id.RandomUserProfile_NumberOfFollowings);
        FollowersNumbers = (CustomTextView) listViewHeader.findViewById(R.id.textView_numberOfFollowers);
        UserDisplayName = (CustomTextView) listViewHeader.findViewById(R.id.textView_DisplayName);

        follwing.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Both counters open FollowersFragment for this user's id and differ only in the
                // list type.
                followersFragment = FollowersFragment.newInstancefollowersFramgment(Constants.UserListType.Followings , UserID);
                mainActivity.replaceLayout(followersFragment);
            }
        });

        followers.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v) {
                followersFragment = FollowersFragment.newInstancefollowersFramgment(Constants.UserListType.Followers ,UserID);
                mainActivity.replaceLayout(followersFragment);
            }
        });

        defaultProfilePic = getResources().getDrawable(R.drawable.empty_profile_add_bucket);

        // Header and footer count as list rows, so the positions and totalItemCount seen in
        // onScroll include both of them.
        myProfileList.addHeaderView(listViewHeader);

        myProfileList.addFooterView(listViewfooter);


        // Restores the footer state from before the view was destroyed: hidden once paging ended,
        // or tappable with the reload icon after a failed page.
        if(noMoreposts){addmoreLayout.setVisibility(View.GONE);}
        if(reloadIconIsVisible){footerReloadIcon.setVisibility(View.VISIBLE); addmoreLayout.setEnabled(true); addmoreLayout.setClickable(true);}

        myProfileList.setAdapter(adapter);

        myProfileList.setOnScrollListener(new AbsListView.OnScrollListener() // set scrollerListener
        {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState)
            {
                // isScrolled becomes true only when a scroll starts with the last row off screen.
                // This keeps onScroll from paging on first layout when the header, posts and
                // footer all fit on screen, because the last row is then always visible.
                if(!isScrolled) // if boolean is false check
                {
                    int last =  myProfileList.getLastVisiblePosition();

                    if(last != myProfileList.getCount() - 1){isScrolled = true;}
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount)
            {
                // Example: a header, 10 posts and a footer give totalItemCount 12, so a page is
                // requested when position 11, the footer, is on screen. This happens only if a
                // first page has set lastID, no page came back empty, no failure left the reload
                // icon up and no scroll request is pending.
                if(!noMoreposts && myProfileList.getLastVisiblePosition() == totalItemCount - 1 && lastID != -1 && isScrolled && !reloadIconIsVisible)
                {
                    if(!requestIsAlive)
                    {
                        // Set before the call so the many onScroll callbacks fired while the
                        // footer stays visible do not start duplicate requests; loadMoreNewsFeed
                        // clears it.
                        requestIsAlive = true;

                        GetMoreUserNewsFeed();
                    }
                }
            }
        });

        profilePicImage = (ImageView) listViewHeader.findViewById(R.id.imageView_ProfilePic);
        profilePicImage.setImageDrawable(defaultProfilePic);

        profilePicImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                ProfilePictureClicked();
            }
        });

        coverImageView = (ImageView) listViewHeader.findViewById(R.id.imageView_coverPic);

        // Returning from the back stack with profile data already loaded: no requests are sent and
        // only the picture is reloaded, because it was reset to the default drawable above.
        // Otherwise both requests start.
        if(adapter != null && infoRequestArrived)
        {
            if(ProfilePicUrl != null && ProfilePicUrl.length() > 0)
            {
                // Requests the picture at exactly profilePicSizPix square, with a placeholder
                // while it loads and the bordered round transformation applied.
                Picasso.with(mainActivity).load(CommonUtilities.getExactUrlForImageName(ProfilePicUrl , 0 ,profilePicSizPix ,profilePicSizPix))
                        .placeholder(R.drawable.place_holder_bucket)
                        .transform(roundedTransformation).fit()
                        .into(profilePicImage);
            }
        }
        else
        {
            GetAllPageInfo();
        }



        return v;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // Only request code 1542, used by the cover picker launched from this fragment, is
        // handled.
        switch (requestCode)
        {
            case 1542:

                // The picker returns the image Uri under MediaStore.EXTRA_OUTPUT; a null Uri is
                // taken as a request to remove the cover.
                Uri imageUri = (Uri) data.getExtras().get(MediaStore.EXTRA_OUTPUT);

                if(imageUri != null)
                {
                    temporaryCoverPicUri = imageUri;

                    String url = String.format("%s/%s", Constants.getServerUrl(true), kUploadImageURL);
                    File imageFile = new File(imageUri.getPath());

                    SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(BucketApplicationContext.getBucketApplicationContext());

                    int userId = preferences.getInt("PREFERENCE_KEY_USER_ID", -1);
                    String userToken = preferences.getString("PREFERENCE_KEY_USER_TOKEN", "");

                    // Starts the upload with the saved user id and token. onUploadStarted shows
                    // the progress dialog, and onUploadFinished sends the returned image name as
                    // the new cover.
                    new ImageUploader(this, url, imageFile, userId , 1, userToken, imageUri).execute();
                }
                else
                {
                    // An empty image name goes through the same cover-name request but is answered
                    // under DELETE_COVERPIC, so success clears the cover.
                    deleteCoverForUser("");
                }

                break;

            default:
                break;
        }
    }

    @Override
    public void onDestroy() {
        // Unregisters the receiver registered once in onStart. Doing this in onDestroy rather than
        // onStop keeps rows current while the fragment waits on the back stack.
        // IllegalArgumentException, thrown when it was never registered, is logged.
        try{getActivity().unregisterReceiver(mBroadcastReceiver);}
        catch (IllegalArgumentException e){Log.e(getActivity().getResources().getString(R.string.broadcast_unregeistered) , e.getMessage());}
        // Dismisses the progress dialog so it is not left showing after the fragment is gone.
        if(load!=null){load.HideDialog();}
        super.onDestroy();
    }


    public void GetAllPageInfo()
    {
        // Both requests start together; without a network, only the full-page error is shown.
        if(CommonUtilities.isNetworkAvailable(mainActivity)) // is network is available
        {
            mainErrorLayout.setVisibility(View.GONE);
            // The profile answer will wait in loadInfoWhenFeedsArrive until the feed request below
            // has been answered.
            GetPageInfo();
            GetUptadeForUser();
        }
        else
        {
            handleMainErro("Error connecting to the server, please check yout internet connection and try again.");
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    public void ProfilePictureClicked()
    {
        // The profile picker opens without crop extras and is started on the activity, so its
        // result goes to the activity's onActivityResult rather than this fragment's.
        Intent intent = new Intent(mainActivity , ImagePickerActivity.class)
                .putExtra("kImageAlreadyExist", profilePicAlreadyExist)
                .putExtra("ImagePickerTitle", getResources().getString(R.string.profile_image_selection_title));
        mainActivity.startActivityForResult(intent, 1542);
    }

    @Override
    public void onPause() {
        // Besides removing the runnable's callbacks, this clears saved handler results, so
        // onResume replays only messages stored after this pause while the view was gone.
        if (handler != null)
        {
            handler.removeCallbacks(runnable);
        }
        if(handlerHashMAp != null){
            handlerHashMAp.clear();
        }
        super.onPause();
    }


    // waits on a background thread until the feeds have arrived, then shows the user info on the UI thread
    private void loadInfoWhenFeedsArrive(final GetUserProfileResponseObject response)
    {
        // Created on the calling thread, the handler callback's thread, so loadInfo is posted back
        // there and touches the views on that looper.
        handler = new Handler();

        runnable = new Runnable() {
            boolean isRunning = true;
            @Override
            public void run()
            {
                // Checks the volatile flag in a loop with no pause until feedsRequestArrived is
                // set or the fragment detaches; if the feed never answers, the loop runs until
                // getActivity() returns null.
                while(isRunning && getActivity() != null)
                {
                    if(feedsRequestArrived)
                    {

                        // Posts loadInfo once and then ends the loop, so the feed result always
                        // comes before the profile details are filled in.
                        handler.post(new Runnable() {
                            @Override
                            public void run()
                            {
                                loadInfo(response);
                            }
                        });

                        isRunning = false;
                    }
                }
            }
        };

        new Thread(runnable).start();
    }

    public void handleMainErro(String title)
    {
        // Full-page error used when there is no network. It empties the list, sets the message
        // when one is given and raises mainErrorLayout above the list.
        loader.setVisibility(View.GONE);

        if(!adapter.isEmpty()){adapter.clear(); adapter.notifyDataSetChanged();}

        if(title != null){mainPageErroTitle.setText(title);}

        mainErrorLayout.bringToFront();
        mainErrorLayout.setVisibility(View.VISIBLE);
    }

    /**
     * First feed page: LastID -1 with the stored fromDate. The answer arrives under USER_NEWSFEED
     * and replaces the whole list.
     */
    public void GetUptadeForUser()
    {
        MyProfileHandler handler = new MyProfileHandler(this, MyProfileHandler.USER_NEWSFEED);
        UserUpdateRequestObject request = new UserUpdateRequestObject();
        request.UserID = UserID;
        request.FromDate = fromDate;
        request.LastID = -1; // make it -1 so next time it will get new Post after current one

        UserManager.sharedInstance().GetUserUpdate(request, handler);
    }

    /**
     * Same first-page request, but it sends an empty FromDate instead of the stored one.
     */
    public void upDateFeedsForUser()
    {
        MyProfileHandler handler = new MyProfileHandler(this, MyProfileHandler.USER_NEWSFEED);
        UserUpdateRequestObject request = new UserUpdateRequestObject();
        request.UserID = UserID;
        request.FromDate = "";
        request.LastID = -1; // make it -1 so next time it will get new Post after current one

        UserManager.sharedInstance().GetUserUpdate(request, handler);
    }

    public void GetPageInfo()
    {
        // INVISIBLE rather than GONE keeps the header's layout size while the spinner shows.
        errorPage.setVisibility(View.GONE);
        mainView.setVisibility(View.INVISIBLE);
        loader.setVisibility(View.VISIBLE);

        MyProfileHandler handler =  new MyProfileHandler(this, MyProfileHandler.USER_INFO);
        UserIDRequestObject userIDobject = new UserIDRequestObject();
        userIDobject.UserID = UserID;

        UserManager.sharedInstance().GetUserInfo(userIDobject , handler);
    }

    public void loadInfo(GetUserProfileResponseObject object)
    {
        // Caches phone, gender and name for the edit screen, then fills the header; a missing or
        // empty full name hides its text view.
        phoneNumber = object.Phonenumber;

        if(object.FullName != null && object.FullName.length() > 0)
        {
            UserfullName.setText(object.FullName);
        }
        else
        {
            UserfullName.setVisibility(View.GONE);
        }

        gender = object.Gender;
        fullName = object.FullName;

        errorPage.setVisibility(View.GONE);

        // A null CoverPicURL leaves coverPicAlreadyExist as it was; an empty one marks that there
        // is no cover without clearing the image.
        if(object.CoverPicURL != null)
        {
            if(object.CoverPicURL.length() > 0)
            {

                Picasso.with(mainActivity).load(CommonUtilities.getUrlForImageName(object.CoverPicURL , 1)).into(coverImageView);
                coverPicAlreadyExist = true;
            }
            else
            {
                coverPicAlreadyExist = false;
            }
        }

        // A null ProfilePicURL resets the header to the default picture; an empty string changes
        // neither the picture nor the flag.
        if(object.ProfilePicURL != null)
        {
            if(object.ProfilePicURL.length() > 0)
            {
                profilePicAlreadyExist = true;
                ProfilePicUrl = object.ProfilePicURL;

                Picasso.with(mainActivity)
                        .load(CommonUtilities.getExactUrlForImageName(object.ProfilePicURL , 0 , profilePicSizPix , profilePicSizPix)).placeholder(R.drawable.place_holder_bucket)
                        .transform(roundedTransformation)
                        .fit()
                        .into(profilePicImage);
            }
        }
        else
        {
            profilePicAlreadyExist = false;
            profilePicImage.setImageResource(R.drawable.empty_profile_add_bucket);
        }

        UserDisplayName.setText(object.DisplayName);
        FollowingsNumbers.setText(CommonUtilities.getNumberRepresentation(object.FollowingsCount));
        FollowersNumbers.setText(CommonUtilities.getNumberRepresentation(object.FollowersCount));
        // Lets a rebuilt view skip the profile request and reuse ProfilePicUrl.
        infoRequestArrived = true;
        mainView.setVisibility(View.VISIBLE);
        loader.setVisibility(View.GONE);
    }

    /**
     * Empty first page: releases the waiting profile loader, stops paging, hides the footer and
     * removes the loading row.
     */
    public void noPostYet()
    {
        feedsRequestArrived = true;

        noMoreposts = true;
        addmoreLayout.setVisibility(View.GONE);
        footerProgressBar.setVisibility(View.INVISIBLE);
        if(!adapter.isEmpty()){adapter.clear();}
        adapter.notifyDataSetChanged();
    }

    /**
     * Next page: sends the cursor from the last post received. For example, posts with BucketIDs
     * 40, 37 and 35 leave lastID 35 and that post's ModificationDate. The answer arrives under
     * USER_NEWSFEED_LOAD_MORE and is appended.
     */
    public void GetMoreUserNewsFeed()
    {
        footerProgressBar.setVisibility(View.VISIBLE);

        MyProfileHandler handler = new MyProfileHandler(this, MyProfileHandler.USER_NEWSFEED_LOAD_MORE);
        UserUpdateRequestObject request = new UserUpdateRequestObject();
        request.UserID = UserID;
        request.FromDate = fromDate;
        request.LastID = lastID;

        UserManager.sharedInstance().GetUserUpdate(request, handler);
    }

    /**
     * Empty next page: stops scroll paging and hides the footer.
     */
    public void noNewsFeed()
    {
        noMoreposts = true;
        addmoreLayout.setVisibility(View.GONE);
    }

    /**
     * Replaces the whole list, including any loading or error row, with the first page, then
     * releases the profile loader waiting on feedsRequestArrived.
     */
    public void loadNewsFeed(List<CommunityUpdateResponseItem> feeds)
    {
        adapter.clear();
        adapter.notifyDataSetChanged();
        for(int i = 0; i < feeds.size(); i++)
        {
            adapter.add(feeds.get(i));
        }

        feedsRequestArrived = true;

        adapter.notifyDataSetChanged(); // to make the adater refresh
        footerProgressBar.setVisibility(View.INVISIBLE); //hide the loading in the footer
    }

    /**
     * Appends a page and clears requestIsAlive, so the next scroll to the footer can fetch again.
     */
    public void loadMoreNewsFeed(List<CommunityUpdateResponseItem> feeds)
    {

        footerProgressBar.setVisibility(View.INVISIBLE);  //hide the loading in the footer
        requestIsAlive = false;

        for(int i = 0; i < feeds.size(); i++)
        {
            adapter.add(feeds.get(i));
        }

        adapter.notifyDataSetChanged(); // to make the adater refresh
    }

    /**
     * Sends the uploaded image name as the new cover. A 200 answer under UPDATE_COVERPIC then
     * shows temporaryCoverPicUri and hides the dialog.
     */
    public void makeCoverForUser(String imageName)
    {
        ImageNameRequestObject object = new ImageNameRequestObject();
        object.Name = imageName;

        MyProfileHandler handler = new MyProfileHandler(this, MyProfileHandler.UPDATE_COVERPIC);
        UserManager.sharedInstance().UpdateCoverPicName(object, handler);
    }

    /**
     * Shows the dialog first; the DELETE_COVERPIC answer hides it when msg.what is 0.
     */
    public void deleteCoverForUser(String imageName)
    {
        load.ShowDialog();

        ImageNameRequestObject object = new ImageNameRequestObject();
        object.Name = imageName;

        MyProfileHandler handler = new MyProfileHandler(this, MyProfileHandler.DELETE_COVERPIC);
        UserManager.sharedInstance().UpdateCoverPicName(object, handler);
    }

    /**
     * Clears the cover to transparent, so the next picker launch is told no cover exists.
     */
    public void coverDeleted()
    {
        coverPicAlreadyExist = false;
        coverImageView.setImageResource(android.R.color.transparent);

    }

    /**
     * isUserError true, meaning a server answer other than 200, leaves the list empty. false,
     * meaning a failed request, adds errorItem so the user can tap to retry. Either way the
     * profile loader is released.
     */
    public void erroBallouta(boolean isUserError)
    {
        feedsRequestArrived = true;
        addmoreLayout.setVisibility(View.GONE);
        if(!adapter.isEmpty()){adapter.clear();}

        if(!isUserError)
        {
            adapter.add(errorItem);
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Header-level error for the profile request; tapping errorPage retries through GetPageInfo.
     */
    public void handlingError(String errorText)
    {
        erroTitle.setText(errorText);

        loader.setVisibility(View.GONE);
        errorPage.bringToFront();
        errorPage.setVisibility(View.VISIBLE);
    }

    //====================================================AddNumberOfComment=============================================
    public void addNumberOfComment(int position , int numberOfCommentToAdd)
    {
        // The argument is used as the key for getItemForBucketID, and the count is assigned, not
        // added, so callers pass the new total.
        CommunityUpdateResponseItem item = adapter.getItemForBucketID(position);
        if(item != null)
        {
            item.CommentsCount = numberOfCommentToAdd;
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * With a null message, internetConnection true means the request itself failed and shows the
     * connection text, while false means a 500 and shows the generic text. Either way the cover is
     * marked as absent.
     */
    public void handleCoverPicServerError(String message , boolean internetConnection)
    {
        load.HideDialog();
        coverPicAlreadyExist = false;

        if(message == null)
        {
            if(internetConnection)
            {
                CommonUtilities.showDialog("Error connecting to the server, please check yout internet connection and try again.", getActivity().getSupportFragmentManager());
            }
            else
            {
                CommonUtilities.showDialog("Oops, something went wrong. Please try again.", getActivity().getSupportFragmentManager());
            }
        }
        else
        {
            CommonUtilities.showDialog(message, getActivity().getSupportFragmentManager());
        }
    }

    //===========================================================changePrivacy==========================================
    public void changePrivacy(int position)
    {
        // Flips IsPrivate on the matching item and redraws it; as in addNumberOfComment, the
        // argument is the bucket id key.
        CommunityUpdateResponseItem item = adapter.getItemForBucketID(position);
        if(item != null)
        {
            item.IsPrivate = !item.IsPrivate;
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Turns the footer into a tap-to-retry button; reloadIconIsVisible then stops onScroll from
     * fetching until the user taps it.
     */
    public void  handleServerError(String message)
    {
        if(message != null){CommonUtilities.showDialog(message, getActivity().getSupportFragmentManager());}

        addmoreLayout.setEnabled(true);
        addmoreLayout.setClickable(true);
        footerProgressBar.setVisibility(View.GONE);
        footerReloadIcon.setVisibility(View.VISIBLE);
        reloadIconIsVisible = true;
        footerProgressBar.setVisibility(View.INVISIBLE);
    }

    /**
     * One handler per request. It routes the result by the action given at construction, not by
     * msg.what; here msg.what 0 means a completed request with its response in msg.obj, and any
     * other value a failure.
     */
    public static class MyProfileHandler extends Handler {

        /**
         * Weak, so a pending request does not keep a destroyed fragment reachable.
         */
        private final WeakReference<MyProfileWithBackButtonFragment> fragmentRef;
        private int action;
        // A new message type.
        public static final int USER_INFO = 1;
        public static final int USER_NEWSFEED = 2;
        public static final int UPDATE_COVERPIC = 3;
        public static final int DELETE_COVERPIC = 4;
        public static final int USER_NEWSFEED_LOAD_MORE = 5;

        public MyProfileHandler(MyProfileWithBackButtonFragment _fragment , int _action) {
            fragmentRef = new WeakReference<MyProfileWithBackButtonFragment>(_fragment);
            action = _action;
        }

        @Override
        public void handleMessage(Message msg) {

            MyProfileWithBackButtonFragment activity = fragmentRef.get();

            // When the fragment is alive but its view is gone, a copy of the message is saved
            // under its action for onResume to replay, and a later result for the same action
            // replaces it. Message.obtain copies it because the looper recycles the original after
            // this call.
            if(activity != null && activity.getView() == null)
            {
                activity.handlerHashMAp.put(action , Message.obtain(msg));
            }

            // Results for a fragment that has been collected are dropped.
            if (activity != null && activity.getView() != null)
            {



                switch (action)
                {
                    case USER_INFO:

                        if(msg.what == 0)
                        {
                            GetUserProfileResponseObject response = (GetUserProfileResponseObject) msg.obj;

                            // A 200 profile is held back until the feed answers. A 500 shows the
                            // header error page, and any other status hides the spinner and shows
                            // the server's ErrorDescription.
                            if(response.RequestStatus == 200)
                            {
                                activity.loadInfoWhenFeedsArrive(response);
                            }
                            else if(response.RequestStatus == 500)
                            {
                                activity.handlingError("Oops, something went wrong. Please try again.");
                            }
                            else
                            {
                                activity.loader.setVisibility(View.GONE);
                                CommonUtilities.showDialog(response.ErrorDescription, activity.getActivity().getSupportFragmentManager());
                            }
                        }
                        else
                        {
                            activity.handlingError("Oops, something went wrong. Please try again.");
                        }
                        break;

                    case USER_NEWSFEED:

                        if(msg.what == 0)
                        {
                            CommunityUpdateResponseObject response = (CommunityUpdateResponseObject) msg.obj;
                            if(response.RequestStatus == 200)
                            {
                                // lastID and fromDate come from the last post and form the cursor
                                // for the next GetMoreUserNewsFeed.
                                if(response.Balloutas.size() > 0)
                                {
                                    activity.lastID = response.Balloutas.get(response.Balloutas.size() - 1).BucketID;
                                    activity.fromDate = response.Balloutas.get(response.Balloutas.size() - 1).ModificationDate;
                                    activity.loadNewsFeed(response.Balloutas);
                                }
                                else{activity.noPostYet();}
                            }
                            else
                            {
                                // A status other than 200 clears the list without the retry row; a
                                // failed request adds that row.
                                activity.erroBallouta(true);
                            }
                        }
                        else
                        {
                            activity.erroBallouta(false);
                        }
                        break;

                    case USER_NEWSFEED_LOAD_MORE:

                        if(msg.what == 0)
                        {
                            CommunityUpdateResponseObject response = (CommunityUpdateResponseObject) msg.obj;

                            if(response.RequestStatus == 200)
                            {
                                if(response.Balloutas.size() > 0)
                                {
                                    activity.lastID = response.Balloutas.get(response.Balloutas.size() - 1).BucketID;
                                    activity.fromDate = response.Balloutas.get(response.Balloutas.size() - 1).ModificationDate;
                                    activity.loadMoreNewsFeed(response.Balloutas);
                                }
                                else
                                {
                                    activity.noNewsFeed();
                                }

                            }
                            else if(response.RequestStatus == 500)
                            {
                                activity.handleServerError(null);
                            }
                            else
                            {
                                activity.handleServerError(response.ErrorDescription);
                            }
                        }
                        else
                        {
                            activity.handleServerError(null);
                        }
                        break;

                    case UPDATE_COVERPIC:



                        if(msg.what == 0)
                        {
                            BaseResponseObject reponse = (BaseResponseObject) msg.obj;

                            if(reponse.RequestStatus == 200)
                            {

                                // Shows the locally picked file rather than downloading the new
                                // cover.
                                activity.coverImageView.setImageURI(activity.temporaryCoverPicUri);

                                if(!activity.coverPicAlreadyExist)activity.coverPicAlreadyExist = true;
                                activity.load.HideDialog();
                            }
                            else if(reponse.RequestStatus == 500)
                            {
                                activity.handleCoverPicServerError(null , false);
                            }
                            else
                            {
                                activity.handleCoverPicServerError(reponse.ErrorDescription, false);
                            }
                        }
                        else
                        {
                            activity.handleCoverPicServerError(null , true);
                        }
                        break;

                    case DELETE_COVERPIC:

                        if(msg.what == 0)
                        {
                            activity.load.HideDialog();

                            BaseResponseObject response = (BaseResponseObject) msg.obj;
                            if(response.RequestStatus == 200)
                            {
                                activity.coverDeleted();
                            }
                            else if(response.RequestStatus == 500)
                            {
                                CommonUtilities.showDialog("Oops, something went wrong. Please try again.", activity.getActivity().getSupportFragmentManager());
                            }
                            else
                            {
                                CommonUtilities.showDialog(response.ErrorDescription, activity.getActivity().getSupportFragmentManager());
                            }
                        }
                        else
                        {
                            CommonUtilities.showDialog("Error connecting to the server, please check yout internet connection and try again.", activity.getActivity().getSupportFragmentManager());
                        }
                        break;
                    default:
                        break;
                }
            }
        }
    }

    //========================BroadCast================================================================
    BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver()
    {
        //when Action is Received do this
        @Override
        public void onReceive(Context context, Intent intent)
        {
            // Each action either updates cached fields or changes rows in place, so returning from
            // another screen needs no refetch.
            if (intent.getAction().equals("changeProfilePic"))
            {

                // The extra is kept in ProfilePicUrl for later view rebuilds, loaded into the
                // header and passed to the adapter so this user's rows show it.
                String URL = intent.getStringExtra("UriForImage");
                ProfilePicUrl = URL;

                Picasso.with(mainActivity)
                        .load(CommonUtilities.getUrlForImageName(URL , 0)).placeholder(R.drawable.place_holder_bucket)
                        .transform(roundedTransformation)
                        .fit()
                        .into(profilePicImage);

                adapter.changeRawsProfilePic(URL);
                profilePicAlreadyExist = true;
            }
            else if(intent.getAction().equals("deleteProfilePic"))
            {
                    // Resets the header and the adapter rows to the default picture.
                    profilePicImage.setImageResource(R.drawable.empty_profile_add_bucket);
                    profilePicAlreadyExist = false;

                    adapter.changeRawsProfilePic(null);

            }
            else if(intent.getAction().equals("ProfileEdited"))
            {
                // Caches the edited values for the next EditProfileFragment. Gender 0, 1 and 2 map
                // to male, female and "-", and any other value leaves gender unchanged.
                fullName = intent.getStringExtra("UserName");
                phoneNumber=intent.getStringExtra("PhoneNumber");
                int gen = intent.getIntExtra("Gender",0);
                switch (gen)
                {
                    case 0:
                        gender =  getActivity().getResources().getString(R.string.male);
                        break;
                    case 1:
                        gender = getActivity().getResources().getString(R.string.female);
                        break;
                    case 2:
                        gender = "-";
                        break;
                }


                // Falls back to 0 when the extra is missing.
                DOB = intent.getLongExtra("DateOfBirth" , 0);

            }
            else if (intent.getAction().equals("deleteBucket"))
            {
                // temporaryPosition is used as the bucket id key; a missing extra gives 0, and a
                // post not in the list is ignored.
                int temporaryPosition = intent.getIntExtra("temporaryPosition" , 0);
                CommunityUpdateResponseItem item =  adapter.getItemForBucketID(temporaryPosition);

                if(item != null)
                {
                    adapter.remove(item);
                    adapter.notifyDataSetChanged();
                }
            }
            else if (intent.getAction().equals("deleteComment"))
            {
                int numberOfCommentToAdd = intent.getIntExtra("commentNumberKey" , 0);
                int postion = intent.getIntExtra("temporaryPosition" , 0);

                addNumberOfComment(postion , numberOfCommentToAdd);
            }
            else if (intent.getAction().equals("LIKE_ACTION_FEED"))
            {
                // klikeNumber is the new total like count and is assigned rather than added.
                int numberOfLikeToAdd = intent.getIntExtra("klikeNumber" , 0);
                int bucketID = intent.getIntExtra("kBucketId" , 0 );
                boolean isLiked = intent.getBooleanExtra("kIsLiked" , false);

                CommunityUpdateResponseItem item = adapter.getItemForBucketID(bucketID);
                if(item != null)
                {
                    item.LikesCount = numberOfLikeToAdd;
                    item.IsLiked = isLiked;
                    adapter.notifyDataSetChanged();
                }
            }
            else if(intent.getAction().equals("ChangePrivacy"))
            {
                int postion = intent.getIntExtra("temporaryPosition" , 0);
                changePrivacy(postion);
            }
        }
    };

    /**
     * Shows the dialog when the upload begins; it stays up until a failure or the answer to the
     * cover-name request hides it.
     */
    @Override
    public void onUploadStarted(long maxProgress) {

        load.ShowDialog();
    }

    @Override
    public void onUploadProgress(long progress) {

    }

    @Override
    public void onUploadSuccess(UploadImageResponseObject response) {

    }

    /**
     * An upload failure hides the dialog and shows the failed_to_upload text.
     */
    @Override
    public void onUploadFailed(Exception ex) {
        load.HideDialog();
        CommonUtilities.showDialog(getResources().getString(R.string.failed_to_upload), getActivity().getSupportFragmentManager());
    }

    @Override
    public void onUploadFinished(String imageName)
    {
        // Only a non-null image name goes on to the cover-name request.
        if(imageName != null)
        {
            makeCoverForUser(imageName);
        }
    }

    @Override
    public void onStart()
    {
        // intentFilter also serves as a registered-once flag, so onStart calls after onStop do not
        // register again; onDestroy does the unregistering.
        if(intentFilter == null)
        {
            intentFilter = new IntentFilter();
            intentFilter.addAction("deleteBucket");
            intentFilter.addAction("deleteComment");
            intentFilter.addAction("ProfileEdited");
            intentFilter.addAction("changeProfilePic");
            intentFilter.addAction("deleteProfilePic");
            intentFilter.addAction("LIKE_ACTION_FEED");
            intentFilter.addAction("ChangePrivacy");

            // From TIRAMISU on, the receiver is registered with RECEIVER_NOT_EXPORTED, so other
            // apps cannot send it these actions.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
            {
                mainActivity.registerReceiver(mBroadcastReceiver , intentFilter , Context.RECEIVER_NOT_EXPORTED);
            }
            else
            {
                mainActivity.registerReceiver(mBroadcastReceiver , intentFilter);
            }
        }
        super.onStart();
    }

    /**
     * Packs the profile fields into a new EditProfileFragment's arguments under the fk keys, with
     * DOB stored as a long.
     */
    private static EditProfileFragment newInstanceEditProfile(String _fullName, String _phoneNumber, String _gender , long _DOB)
    {
        EditProfileFragment myFragment = new EditProfileFragment();
        Bundle args = new Bundle();

        args.putString("fkfullName", _fullName);
        args.putString("fkphoneNumber" , _phoneNumber);
        args.putString("fkgender" , _gender);
        args.putLong("fkDOB" , _DOB);
        myFragment.setArguments(args);
        return myFragment;

    }

    /**
     * Starts true and is cleared after the first view adds loadingItem; being a field, it survives
     * view rebuilds.
     */
    private boolean firstTime = true;

    @Override
    public void onResume()
    {
        super.onResume();
        ((MainActivity) getActivity()).StopSlideToOpen();

        // Replays results that arrived while the view was gone. Each saved message goes to a new
        // MyProfileHandler with its action, which now finds the view and handles it normally, and
        // the map is then cleared.
        if(handlerHashMAp  != null && handlerHashMAp .size() > 0)
        {
            for (Map.Entry<Integer, Message> entry : handlerHashMAp .entrySet()) {
                Message message = entry.getValue();
                    int action = entry.getKey();
                    MyProfileHandler handler;
                    handler = new MyProfileHandler(this, action);
                    handler.sendMessage(message);
                }

            handlerHashMAp.clear();
        }
    }

}
