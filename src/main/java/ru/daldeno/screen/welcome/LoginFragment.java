/*
 * Login screen: both fields must be non-empty before LoginTask sends the username and password to
 * the server. On success it saves the user's credentials, opens the launch or main screen, closes
 * the host activity and requests a fresh load of the all-posts feed. A server-side failure shows
 * the server's message. Pressing Enter in the password field goes through the same click handler
 * as the login button.
 */
package ru.daldeno.screen.welcome;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import java.io.IOException;

import ru.daldeno.DataServiceHelper;
import ru.daldeno.R;
import ru.daldeno.api.Api;
import ru.daldeno.dialog.DialogsMaster;
import ru.daldeno.proto.PostFeedRequest;
import ru.daldeno.proto.UserLoginResponse;
import ru.daldeno.screen.launch.LaunchActivity;
import ru.daldeno.screen.main.MainActivity;
import ru.daldeno.tasks.ViewBlockingApiTask;
import ru.daldeno.util.AppUtils;
import ru.daldeno.util.FontUtils;
import ru.daldeno.util.UriUtils;
import ru.daldeno.util.UserCredentials;

public class LoginFragment extends Fragment {

    private EditText mEditLogin;
    private EditText mEditPassword;

    private TextView mTextForgotPassword;
    private TextView mTextLogin;

    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(final View v) {
            switch (v.getId()) {
                case R.id.textLogin:
                    final String username = mEditLogin.getText().toString();
                    final String password = mEditPassword.getText().toString();
                    // Both checks always run, and the last failing one decides the message. If
                    // both fields are empty, the password prompt is the one shown.
                    boolean isOk = true;
                    int messageId = 0;
                    if (TextUtils.isEmpty(username)) {
                        isOk = false;
                        messageId = R.string.txt_welcome_enter_username;
                    }
                    if (TextUtils.isEmpty(password)) {
                        isOk = false;
                        messageId = R.string.txt_welcome_enter_password;
                    }
                    if (isOk) {
                        // The clicked view is passed as the task's control view.
                        new LoginTask(v.getContext(), v, username, password).execute();
                    } else {
                        AppUtils.showMessage(messageId);
                    }
                    break;
                case R.id.textForgotPassword:
                    DialogsMaster.showResetPasswordDialog(v.getContext(), null);
                    break;
            }
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_login, null);
        FontUtils.setFont(view);
        view.findViewById(R.id.layoutRoot).requestFocus();

        mTextLogin = (TextView) view.findViewById(R.id.textLogin);
        FontUtils.setFont(mTextLogin, Typeface.BOLD);
        mTextLogin.setAllCaps(true);

        mEditLogin = (EditText) view.findViewById(R.id.editTextLogin);
        FontUtils.setFont(mEditLogin, Typeface.ITALIC);

        mTextForgotPassword = (TextView) view.findViewById(R.id.textForgotPassword);
        FontUtils.setFont(mTextForgotPassword, Typeface.BOLD);
        mTextForgotPassword.setAllCaps(true);

        mEditPassword = (EditText) view.findViewById(R.id.editTextPassword);
        FontUtils.setFont(mEditPassword, Typeface.ITALIC);
        // Acting only on ACTION_DOWN keeps one Enter press from also firing on key-up.
        // performClick routes it through the same validation as the button.
        mEditPassword.setOnKeyListener(new View.OnKeyListener() {
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                boolean handled = false;

                if ((event.getAction() == KeyEvent.ACTION_DOWN) && (keyCode == KeyEvent.KEYCODE_ENTER)) {
                    mTextLogin.performClick();
                    handled = true;
                }
                return handled;
            }
        });

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Listeners are attached here, after onCreateView has assigned the fields.
        mTextLogin.setOnClickListener(onClickListener);
        mTextForgotPassword.setOnClickListener(onClickListener);

        InputMethodManager mgr = (InputMethodManager) getActivity().getSystemService(
                Context.INPUT_METHOD_SERVICE);
        // SHOW_IMPLICIT only asks for the keyboard, and the system may decline.
        mgr.showSoftInput(mEditLogin, InputMethodManager.SHOW_IMPLICIT);
    }

    class LoginTask extends ViewBlockingApiTask<UserLoginResponse> {
        /**
         * The username and password are taken at click time and stored in credentials only after a
         * successful response.
         */
        private String mUsername = null;
        private String mPassword = null;

        public LoginTask(Context context, View control, String username, String password) {
            super(context, control);
            mUsername = username;
            mPassword = password;
        }

        @Override
        protected void onOkay(UserLoginResponse response) {
            // A null response is dropped with no message. A response whose status is not
            // successful shows the server's text.
            if (response != null) {
                if (response.status.success) {
                    // The fragment may already be detached when the response arrives; then
                    // getActivity is null and nothing is saved or opened.
                    Activity activity = getActivity();
                    if (activity != null) {
                        if (AppUtils.shouldShowLaunch()) {
                            startActivity(new Intent(activity, LaunchActivity.class));
                        } else {
                            startActivity(new Intent(activity, MainActivity.class));
                        }
                        activity.finish();
                        // The id and session token come from the response, while the username and
                        // password are those typed by the user.
                        UserCredentials uc = UserCredentials.load(activity);
                        uc.setId(response.user.id);
                        uc.setUsername(mUsername);
                        uc.setPassword(mPassword);
                        uc.setToken(response.user.session_id);
                        uc.setIsAnonymous(false);
                        // complete may be null, and null counts as not completed.
                        uc.setCompleted(response.user.attributes.complete != null && response.user.attributes.complete);
                        uc.save();

                        // Requests a reload of the all-posts feed right after the new credentials
                        // are saved.
                        DataServiceHelper.startLoadUri(activity,
                                UriUtils.postfeed()
                                        .postFeedType(PostFeedRequest.Type.POST_FEED_ALL).reload()
                                        .build());
                    }
                } else {
                    showError(response.status.message);
                }
            }
        }

        @Override
        protected UserLoginResponse call() throws IOException {
            // The response goes to onOkay unchanged, and onOkay handles both null and failure.
            UserLoginResponse response = Api.login(mUsername, mPassword);
            return response;
        }
    }
}
