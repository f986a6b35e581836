/*
 * Asks for the current password and sends an account deactivation request through AccountManager,
 * with the reply coming back through a Handler that holds the fragment only weakly. The done
 * button, also fired by the keyboard's editor action, calls deactivateAccount only when no request
 * is pending, the password is non-empty and a network is available. The handler hides the loading
 * overlay, then either resets stored authentication and opens the login screen, or shows an error
 * dialog. Slide-to-open on the main activity is stopped while this screen is resumed.
 */
package com.fenrelor.bucket.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenrelor.bucket.MainActivity;
import com.fenrelor.bucket.MainLoginActivity;
import com.fenrelor.bucket.R;
import com.fenrelor.bucket.base.BaseFragment;
import com.fenrelor.bucket.managers.AccountManager;
import com.fenrelor.bucket.responsemodel.BaseResponseObject;
import com.fenrelor.bucket.utilities.CommonUtilities;
import com.fenrelor.bucket.utilities.CustomEditText;

import java.lang.ref.WeakReference;

public class DeactivateAccountFragment extends BaseFragment {

    private RelativeLayout backLayout;
    private RelativeLayout doneLayout;
    private ImageView lockIcon;
    private CustomEditText passwordField;
    private FrameLayout loadingLayout;
    /**
     * Blocks a second request while one is pending: set in deactivateAccount and cleared by the
     * handler when a reply reaches a fragment whose view still exists.
     */
    private Boolean requestIsAlive = false;

    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        viewCreated();
        View v = inflater.inflate(
                R.layout.deactivate_account_fragment, container,
                false);
        CommonUtilities.showKeyBoard(getActivity());
        backLayout = (RelativeLayout) v.findViewById(R.id.UsersList_BackLayout);
        backLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CommonUtilities.hideKeyboard(getActivity(), passwordField);
                getActivity().getSupportFragmentManager().popBackStack();
            }
        });
        lockIcon = (ImageView) v.findViewById(R.id.imageView_passIcon);
        loadingLayout = (FrameLayout) v.findViewById(R.id.loadLayout);
        passwordField = (CustomEditText) v.findViewById(R.id.customEditText_oldPass);
        passwordField.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // doneLayout is assigned a few lines below, but this runs only on a later editor
                // action, after onCreateView has returned. Any actionId goes through the same
                // checks, and returning true consumes the action.
                doneLayout.performClick();
                return true;
            }
        });
        doneLayout = (RelativeLayout) v.findViewById(R.id.URElativeLayout_done);
        doneLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The checks run in this order: pending request, then empty password, then
                // network. Only the last two show a toast, so taps while a request is pending are
                // silently ignored.
                if (!requestIsAlive) {
                    if (passwordField.getText().toString().length() > 0) {
                        if (CommonUtilities.isNetworkAvailable(getActivity())) {
                            deactivateAccount();
                        } else {
                            CommonUtilities.Toast(getActivity(), "No internet connection");
                        }
                    } else {
                        CommonUtilities.Toast(getActivity(), getActivity().getResources().getString(R.string.enter_your_password_first));
                    }
                }
            }
        });

        return v;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    public void deactivateAccount() {
        String password = "";
        requestIsAlive = true;
        loadingLayout.bringToFront();
        loadingLayout.setVisibility(View.VISIBLE);
        // Repeats the length check, so the password stays the empty string if the field was
        // cleared between the click check and this call.
        if (passwordField.getText().toString().length() > 0) {
            password = passwordField.getText().toString();
        }
        DeactivateAccountHandler handler = new DeactivateAccountHandler(this, DeactivateAccountHandler.DEACTIVATE_ACCOUNT);
        AccountManager.sharedInstance().deactivateAccount(password, handler);
    }

    public void accountDeactivated(String title) {
        Intent intent = new Intent(getActivity(), MainLoginActivity.class);
        // The server-supplied ExtraString travels under this key to the login activity.
        intent.putExtra("ideactivateAccountTitle", title);
        // Stored authentication is reset before the login screen starts. finish() removes this
        // activity so Back cannot return to the logged-in screens.
        CommonUtilities.ResetAuthenticationToPreferences(getActivity());
        startActivity(intent);
        getActivity().finish();
    }

    public void RedLock() {
        lockIcon.setImageResource(R.drawable.red_lock);
    }

    /**
     * Static, with a weak reference, so a pending reply does not keep a destroyed fragment in
     * memory.
     */
    public static class DeactivateAccountHandler extends Handler {
        private int action;
        private final WeakReference<DeactivateAccountFragment> fragmantRef;
        public static final int DEACTIVATE_ACCOUNT = 1;

        public DeactivateAccountHandler(DeactivateAccountFragment _fragment, int _action) {
            fragmantRef = new WeakReference<DeactivateAccountFragment>(_fragment);
            action = _action;
        }

        @Override
        public void handleMessage(Message msg) {
            DeactivateAccountFragment activity = fragmantRef.get();
            // Replies that arrive after the view is gone are dropped, and in that case
            // requestIsAlive is not cleared.
            if (activity != null && activity.getView() != null) {
                switch (action) {
                    case DEACTIVATE_ACCOUNT:
                        activity.requestIsAlive = false;
                        activity.loadingLayout.setVisibility(View.GONE);
                        // what 0 means a response object is in obj; any other value is treated as
                        // a connection failure.
                        if (msg.what == 0) {
                            BaseResponseObject response = (BaseResponseObject) msg.obj;
                            if (response.RequestStatus == 200) {
                                activity.accountDeactivated(response.ExtraString);
                            } else if (response.RequestStatus == 500) {
                                CommonUtilities.showDialog("Oops, something went wrong. Please try again.", activity.getActivity().getSupportFragmentManager());
                            } else {
                                // Any status other than 200 or 500 turns the lock icon red and
                                // shows the server's ErrorDescription.
                                activity.RedLock();
                                CommonUtilities.showDialog(response.ErrorDescription, activity.getActivity().getSupportFragmentManager());
                            }
                        } else {
                            CommonUtilities.showDialog("Error connecting to the server, please check yout internet connection and try again.", activity.getActivity().getSupportFragmentManager());
                        }
                        break;
                }
            }
        }
    }

    /**
     * onResume and onPause must stay paired: slide-to-open is disabled while this screen is in the
     * foreground and restored when it pauses.
     */
    @Override
    public void onResume() {
        super.onResume();
        ((MainActivity) getActivity()).StopSlideToOpen();
    }

    @Override
    public void onPause() {
        ((MainActivity) getActivity()).DefaultSlideToOpen();
        super.onPause();
    }

}
