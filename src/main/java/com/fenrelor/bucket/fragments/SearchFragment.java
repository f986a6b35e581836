/*
 * A search screen with two modes, users and hashtags, where the isUser flag holds the mode and two
 * tab layouts switch it. Each edit of the search bar clears both result lists and, for non-empty
 * text, calls startSearching. startSearching checks the network and sends either a user or a tag
 * request through SearchManager with a new SearchHandler. The handler routes each reply to
 * loadUsersResults or loadTagsResults, which drop replies for a query no longer in the bar. A
 * missing network shows an error layout, and tapping that layout retries the search.
 */
package com.fenrelor.bucket.fragments;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenrelor.bucket.MainActivity;
import com.fenrelor.bucket.R;
import com.fenrelor.bucket.managers.SearchManager;
import com.fenrelor.bucket.requestmodel.StringTestRequestObject;
import com.fenrelor.bucket.requestmodel.UserSearchRequestObject;
import com.fenrelor.bucket.responsemodel.GetListOfUsersResponseObject;
import com.fenrelor.bucket.responsemodel.HashtagSearchResponseObject;
import com.fenrelor.bucket.utilities.CommonUtilities;
import com.fenrelor.bucket.utilities.CustomTextView;
import com.fenrelor.bucket.utilities.HashTagsSearchListAdapter;
import com.fenrelor.bucket.utilities.UsersSearchListAdapter;

import java.lang.ref.WeakReference;

public class SearchFragment extends Fragment{
	
	private ListView searchListView ;
    private HashTagsSearchListAdapter tagsAdapter;
	private EditText searchView;
	/**
	 * Set by noResultsFound when the current query returns nothing, and cleared on every text
	 * change and tab switch.
	 */
	private boolean noResltFound = false;
	/**
	 * True means user mode; it picks which request startSearching sends and which loader accepts
	 * replies.
	 */
	boolean isUser = true;
	private ImageView errorImage;
	private CustomTextView errorText;
	private LinearLayout errorLayout;
	private RelativeLayout UsersLayout;
	private UsersSearchListAdapter adapter;
	private RelativeLayout tagsLayout;
	private TextView Tags;
	private TextView Users;
	private RelativeLayout backLayout;
	private ProgressBar progress;
	/**
	 * Cleared in onPause, so a view rebuilt later (for example, after returning from the back
	 * stack) reapplies the saved mode in onCreateView.
	 */
	private boolean firstTime = true;
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The adapters are made once per fragment, so they outlive view recreation, and
		// onCreateView attaches their row listeners again each time.
		adapter = new UsersSearchListAdapter(getActivity());
		tagsAdapter = new HashTagsSearchListAdapter(getActivity());
		super.onCreate(savedInstanceState);
	} 
	
	/**
	 * Replaces the whole user list with the reply's users. A reply for "an" that arrives after the
	 * text became "ann" is dropped, and the progress bar stays visible until a matching reply
	 * comes.
	 */
	public void loadUsersResults(GetListOfUsersResponseObject results)
    {
		// Responses for a query that is no longer in the search bar are ignored
		if(isUser){
			if(results.searchQuery.equals(searchView.getText().toString())){
				progress.setVisibility(View.GONE);
				adapter.clear();
		    	for (int i = 0; i < results.ListOfUsers.size(); i++) {
		    		adapter.add(results.ListOfUsers.get(i));
				}
		    		adapter.notifyDataSetChanged();  
	        	}
		  }

   }
 
	/**
	 * Strips every leading '#' from both the reply's query and the current text before comparing
	 * them, because tagSearch adds a '#'. Typed "sun" is sent as "#sun", and the reply query
	 * "#sun" becomes "sun" and matches. This changes results.searchQuery in place.
	 */
	public void loadTagsResults(HashtagSearchResponseObject results) {
		
		while(results.searchQuery.startsWith("#")){
			results.searchQuery = results.searchQuery.substring(1);
		}
		
			String toCheck = searchView.getText().toString();
			
			while(toCheck.startsWith("#")){
				toCheck = toCheck.substring(1);
			}
			if(!isUser){
				if(results.searchQuery.equals(toCheck)){
					progress.setVisibility(View.GONE);
					if(!tagsAdapter.isEmpty())
						tagsAdapter.clear();
		    		if(!results.Hashtags.isEmpty()){
		    			for (int i = 0; i < results.Hashtags.size(); i++) {
		        			tagsAdapter.add(results.Hashtags.get(i));
		    			}
	    				tagsAdapter.notifyDataSetChanged(); 
	    			}else{
	    				// An empty tag list leaves the already cleared list empty and only stops
	    				// the progress bar.
	    				noResultsFound();
	    			}
		       
		    	}
		}
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater,
			ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.search_main_activity, container, false); 
		
		errorLayout = (LinearLayout) v.findViewById(R.id.linearLayout_mainPageErrorPage);
		// Tapping the error layout hides it, shows progress and runs the search again for the
		// current text.
		errorLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				v.setVisibility(View.GONE);
				progress.setVisibility(View.VISIBLE);
				startSearching();
			}
		});

	    // A row click in either list hides the keyboard.
	    tagsAdapter.onRowClickListener = new HashTagsSearchListAdapter.OnRowClickListener() {
			@Override
			public void onRowClicked() {
				CommonUtilities.hideKeyboard(getActivity(), searchView);
			}
		};
		
		adapter.onRowClickedListener = new UsersSearchListAdapter.OnRowClickedListener() {
			@Override
			public void onRowClicked() {
				CommonUtilities.hideKeyboard(getActivity(), searchView);
			}
		};
		
		searchView = (EditText)v.findViewById(R.id.mainSearch_searchBar);
		errorText = (CustomTextView)v.findViewById(R.id.errorTitle);
		errorImage = (ImageView)v.findViewById(R.id.imageError);
		tagsLayout = (RelativeLayout) v.findViewById(R.id.MainSearch_TagsLayout);
		searchListView = (ListView) v.findViewById(R.id.MainSearch_listView);
		backLayout = (RelativeLayout) v.findViewById(R.id.MainSearch_backLayout);
		Users = (TextView) v.findViewById(R.id.MainSearch_UserText);
		Tags = (TextView) v.findViewById(R.id.MainSearch_TagsText);
		progress = (ProgressBar)v.findViewById(R.id.progressBar_searchAPP);
		// Hidden until a search actually starts.
		progress.setVisibility(View.GONE);
		
		backLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				CommonUtilities.hideKeyboard(getActivity(), searchView);
				getActivity().getSupportFragmentManager().popBackStack();
			}
		});
		
		tagsLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				tagLayoutIsClicked();
			}
		});
		
		UsersLayout = (RelativeLayout) v.findViewById(R.id.MainSearch_userLayout);
		UsersLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				userLayoutIsClicked();
			}
		});
		
		// Any editor action, such as the keyboard's search key, reruns the search and is consumed
		// by returning true.
		searchView.setOnEditorActionListener(new TextView.OnEditorActionListener() {
	        @Override
	        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
	            startSearching();
	            return true;
	        }
	    });
		
        searchView.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            	// Old results are removed on every edit so they never sit under new text. Empty
            	// text sends nothing and only hides the spinner.
            	if(!tagsAdapter.isEmpty()){
            		tagsAdapter.clear();
            		tagsAdapter.notifyDataSetChanged();
            	}
            	
            	if(!adapter.isEmpty()){
            		adapter.clear();
            		adapter.notifyDataSetChanged();
            	}
            	
            	if(noResltFound){
            		noResltFound = false;
            	}
            	
            	if(s.length() == 0){
            		progress.setVisibility(View.GONE);
            	}else{
            		startSearching();
            	}
            }

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
        });
        
        // On a rebuilt view, this restores the tab colours and hint of the saved mode and searches
        // again.
        if(!firstTime){
        	
        	if(isUser){
        		userLayoutIsClicked();
        	}else{
        		tagLayoutIsClicked();
        	}
        }
        
        CommonUtilities.showKeyBoard(getActivity());
		return v;
	}
	
	/**
	 * Highlights the Users tab and clears tag results only when coming from tag mode. It then
	 * switches the mode and searches with the current text.
	 */
	private void userLayoutIsClicked(){
		if(noResltFound){
			noResltFound = !noResltFound;
		}
		
		Users.setTextColor(getResources().getColor(R.color.theblue));
		Tags.setTextColor(getResources().getColor(R.color.darkgray));
		searchView.setHint("Search For Users");
    	if(!isUser){
    		tagsAdapter.clear();
			tagsAdapter.notifyDataSetChanged();
    	}
    	isUser = true;
		startSearching();
	}
	
	/**
	 * Mirror of userLayoutIsClicked for tag mode; user results are cleared only when leaving user
	 * mode.
	 */
	private void tagLayoutIsClicked(){
			
		
		if(noResltFound){
			noResltFound = !noResltFound;
		}
		
		Tags.setTextColor(getResources().getColor(R.color.theblue));
		Users.setTextColor(getResources().getColor(R.color.darkgray));
		searchView.setHint("Search For Tags");
		if(isUser){
			adapter.clear();
			adapter.notifyDataSetChanged();
		}
		isUser = false;
		startSearching();
	}
	
	/**
	 * Without a network, shows the error layout. With empty text, does nothing. In tag mode, text
	 * made only of '#' such as "##" becomes empty after stripping and sends no request. User mode
	 * sends the text as typed.
	 */
	public void startSearching(){
	    if(CommonUtilities.isNetworkAvailable(getActivity())){
			if(searchView.getText().toString().length()>0){
				if(!isUser){
					
					String s = searchView.getText().toString();
					
					while(s.startsWith("#")){
						s = s.substring(1);
					}
					if(s.length()>0){
						tagSearch();
					}
				}else{
					userSearch();
				}
			}
		}else{
			handleError("Error connecting to the server, please check yout internet connection and try again.", R.drawable.internet_connection_erro);
		}
	}
	
	
	@Override
	public void onPause() {
		firstTime = false;
		super.onPause();
	}
	
	public void handleError(String errorText ,int errorImageResource){
		progress.setVisibility(View.GONE);
		this.errorText.setText(errorText);
		errorImage.setImageResource(errorImageResource);
		errorLayout.bringToFront();
		errorLayout.setVisibility(View.VISIBLE);
	}

	
	/**
	 * Prefixes a single '#' when absent, so "sun" is sent as "#sun" and "#sun" is left unchanged.
	 * The list view is switched to the tag adapter after the request is dispatched.
	 */
	public void tagSearch(){
		progress.setVisibility(View.VISIBLE);
		SearchHandler handler = new SearchHandler(this, SearchHandler.SEARCH_FOR_TAGS);
		StringTestRequestObject object = new StringTestRequestObject();
		String tagToSearch = searchView.getText().toString();
		if(!tagToSearch.startsWith("#")){
			tagToSearch = "#"+tagToSearch;
		}
		object.TestedText = tagToSearch ;
		SearchManager.sharedInstance().TagsSearch(object, handler);	
		searchListView.setAdapter(tagsAdapter) ;
	}
	
	public void userSearch(){
		progress.setVisibility(View.VISIBLE);
		searchListView.setAdapter(adapter);
		SearchHandler handler = new SearchHandler(this, SearchHandler.SEARCH_FOR_USER);
		UserSearchRequestObject object = new UserSearchRequestObject();
		object.SearchText = searchView.getText().toString();
		object.LastID = -2;
		SearchManager.sharedInstance().UsersSearch(object, handler);
	}
	
	public void noResultsFound(){
		noResltFound = true;
		progress.setVisibility(View.GONE);
	}

	/**
	 * Holds the fragment through a weak reference, so a pending request does not keep it
	 * reachable. The action fixed at construction decides how msg.obj is cast. A msg.what of 0
	 * carries a response object; any other value only hides the progress bar.
	 */
	public static class SearchHandler extends Handler {
    	
    	public static final int SEARCH_FOR_USER = 1;
    	public static final int SEARCH_FOR_TAGS = 2;
    	public static final int SEARCH_FOR_USER_LOAD_MORE = 3;
    	private final WeakReference<SearchFragment> fragmentRef; 
    	private int action;
    	  
    	public SearchHandler(SearchFragment _fragment, int _action) { 
    		fragmentRef = new WeakReference<SearchFragment>(_fragment);
    		action = _action;
    	}
    	@Override
    	public void handleMessage(Message msg) {
    		final SearchFragment activity = fragmentRef.get();
    		// Replies that arrive after the fragment or its view is gone are dropped, because the
    		// loaders touch views.
    		if ((activity != null) && (activity.getView() != null)) {
    	        switch (action) {
    	        case(SEARCH_FOR_USER):
    	    		if(msg.what == 0) 
    	    		{

						GetListOfUsersResponseObject response = (GetListOfUsersResponseObject) msg.obj;
    	        		
    	    			if(response.RequestStatus == 200){
    	    				// A non-empty list goes to loadUsersResults, which repeats the mode
    	    				// and query checks. An empty list marks no results only when it still
    	    				// matches the current user query.
    	    				if(!response.ListOfUsers.isEmpty()){
    	                    	activity.loadUsersResults(response);
    	    				}else if(activity.isUser && response.searchQuery.equals(activity.searchView.getText().toString())){
    	    					activity.noResultsFound();
    	    				}
    	    			}else if(response.RequestStatus == 500){
    	        			activity.progress.setVisibility(View.GONE);
    	    			}else{
    	    				activity.progress.setVisibility(View.GONE);
    	    			}
    	    		}else { // Error message
    	    			activity.progress.setVisibility(View.GONE);
    	    		}
    	        break;
    	        case(SEARCH_FOR_TAGS):
    	        	if(msg.what == 0){

						HashtagSearchResponseObject response = (HashtagSearchResponseObject) msg.obj;
		    			// Tag replies with status 200 go to loadTagsResults even when empty, since
		    			// that method handles the empty case itself.
		    			if(response.RequestStatus == 200){
		                	activity.loadTagsResults(response);
		    			}else if(response.RequestStatus == 500){
		        			activity.progress.setVisibility(View.GONE);
	    				}else{
	    					activity.progress.setVisibility(View.GONE);
	    				}
    				}else { // Error message
    					activity.progress.setVisibility(View.GONE);
    				}
	    		break;
    	 	}
    		}
    	}	
	}
	
	
    /**
     * The cast assumes the host activity is MainActivity.
     */
    @Override
	public void onResume() {
		super.onResume();
		((MainActivity) getActivity()).StopSlideToOpen();
	}
}
