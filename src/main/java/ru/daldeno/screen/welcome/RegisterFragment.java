/*
 * Runs the sign-up form. When the view is created, the user-name field is pre-filled with a random
 * name from the server, and on first creation the email field is pre-filled with the device user's
 * email. Tapping the register text checks the fields locally and then starts a RegisterTask. When
 * the server replies, the returned account is stored in UserCredentials. The user is then sent to
 * the launch or main screen, with an email-confirmation dialog first when the server marks the
 * account complete.
 */
package ru.daldeno.screen.welcome;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.gc.materialdesign.views.CheckBox;

import java.io.IOException;

import ru.daldeno.DataServiceHelper;
import ru.daldeno.R;
import ru.daldeno.api.Api;
import ru.daldeno.dialog.DialogsMaster;
import ru.daldeno.proto.PostFeedRequest;
import ru.daldeno.proto.RandomNameResponse;
import ru.daldeno.proto.UserRegistrationResponse;
import ru.daldeno.screen.launch.LaunchActivity;
import ru.daldeno.screen.main.MainActivity;
import ru.daldeno.tasks.ViewBlockingApiTask;
import ru.daldeno.util.AppUtils;
import ru.daldeno.util.FontUtils;
import ru.daldeno.util.UriUtils;
import ru.daldeno.util.UserCredentials;

public class RegisterFragment extends Fragment {
	
	/**
	 * The user-name field is kept as a field because the random-name task needs it both as its
	 * control and as the target of the fetched name.
	 */
	private EditText		mEditUserName;
	private EditText		mEditEmail;
	private EditText		mEditPassword;
	private EditText		mEditConfirmPassword;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_register,
				null);
		
		mEditUserName = (EditText) view.findViewById(R.id.editTextUserName);
		FontUtils.setFont(mEditUserName, 2);
		mEditEmail = (EditText) view.findViewById(R.id.editTextEmail);
		FontUtils.setFont(mEditEmail, 2);
		mEditPassword = (EditText) view.findViewById(R.id.editTextPassword);
		FontUtils.setFont(mEditPassword, 2);
		mEditConfirmPassword = (EditText) view
				.findViewById(R.id.editTextPasswordConfirm);
		FontUtils.setFont(mEditConfirmPassword, 2);
		TextView mTextSex = (TextView) view.findViewById(R.id.textSex);
		FontUtils.setFont(mTextSex, 2);

		// Moves focus to the root layout instead of leaving it on one of the edit fields.
		View layoutRoot = view.findViewById(R.id.layoutRoot);
		layoutRoot.requestFocus();
		return view;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {

		super.onViewCreated(view, savedInstanceState);
		TextView mTextRegistrate = (TextView) view
				.findViewById(R.id.textRegistrate);
		FontUtils.setFont(mTextRegistrate, 1);
		mTextRegistrate.setAllCaps(true);
		mTextRegistrate.setOnClickListener(onClickListener);
		
		// The response returned by call() is handed to onOkay, which overwrites whatever is in the
		// user-name field with the server's random name.
		new ViewBlockingApiTask<RandomNameResponse>(getActivity(), mEditUserName) {

			@Override
			protected void onOkay(RandomNameResponse response) {
				mEditUserName.setText(response.name);
			}

			@Override
			protected RandomNameResponse call() throws IOException {
				return Api.getRandomName();
			}
		}.execute();
		// The email is pre-filled only on first creation, so a recreated fragment keeps its
		// restored field contents.
		if (savedInstanceState == null) {
			EditText editEmail = (EditText) view.findViewById(R.id.editTextEmail);
			editEmail.setText(AppUtils.getUserEmail(getActivity()));
		}
	}

	private OnClickListener onClickListener = new OnClickListener() {

		@Override
		public void onClick(final View v) {

			// Values are read by id from the current view on each click rather than from the
			// cached fields.
			switch (v.getId()) {
			case R.id.textRegistrate:
				String username = ((EditText) getView().findViewById(
						R.id.editTextUserName)).getText().toString();
				String password = ((EditText) getView().findViewById(
						R.id.editTextPassword)).getText().toString();
				String passwordConfirm = ((EditText) getView().findViewById(R.id.editTextPasswordConfirm)).getText().toString();
				String email = ((EditText) getView().findViewById(
						R.id.editTextEmail)).getText().toString();
				boolean isWoman = ((CheckBox) getView().findViewById(
						R.id.cbHoorayImWoman)).isCheck();
				boolean isOk = true;
				int message = 0;
				// Only the first failed check sets the message. For example, an empty user name
				// together with an invalid email shows only the enter-username text. Passing every
				// check leaves isOk true and message at 0.
				if (TextUtils.isEmpty(username)) {
					isOk = false;
					message = R.string.txt_welcome_enter_username;
				} else if (TextUtils.isEmpty(email)) {
					isOk = false;
					message = R.string.txt_welcome_enter_email;
				} else if (!Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
					isOk = false;
					message = R.string.txt_welcome_wrong_email;
				} else if (TextUtils.isEmpty(password)) {
					isOk = false;
					message = R.string.txt_welcome_enter_password;
				} else if (!TextUtils.equals(password, passwordConfirm)) {
					isOk = false;
					message = R.string.txt_welcome_passwords_not_match;
				}
				// A toast appears only on failure, and a request goes out only after every check
				// has passed.
				if (isOk) {
					new RegisterTask(getActivity(), v, username, password, email, isWoman).execute();
				} else {
					Toast.makeText(getActivity(), message, Toast.LENGTH_LONG).show();
				}
				break;
			}
		}
	};

	/**
	 * Keeps the validated form values so that call() can send them and onOkay can store the typed
	 * password, which is the one value not read back from the response.
	 */
	public class RegisterTask extends ViewBlockingApiTask<UserRegistrationResponse> {
		
		String mUsername;
		String mPassword;
		String mEmail;
		boolean mIsWoman;

		public RegisterTask(Context context, View control, String username, String password, String email, boolean isWoman) {
			super(context, control);
			
			mUsername = username;
			mPassword = password;
			mEmail = email;
			mIsWoman = isWoman;
		}

		@Override
		protected void onOkay(UserRegistrationResponse response) {

			// Id, name, token and sex are taken from the server's user record, not from the form.
			// The account is marked non-anonymous.
			UserCredentials uc = UserCredentials.load(mContext);
			uc.setId(response.user.id);
			uc.setUsername(response.user.name);
			uc.setPassword(mPassword);
			uc.setToken(response.user.session_id);
			uc.setIsAnonymous(false);
			// A null woman flag counts as false.
			uc.setIsWoman(response.user.woman != null && response.user.woman);
			// A null complete flag takes the same branch as false. That branch goes straight to
			// startMain with no confirmation dialog.
			if (response.user.attributes.complete != null && response.user.attributes.complete) {
				uc.setCompleted(true);
				tryConfirmEmail(mEmail);
			} else {
				uc.setCompleted(false);
				startMain();
			}
			// The credentials are saved after navigation has been started or the dialog has been
			// shown, in the same call.
			uc.save();
		}

		@Override
		protected UserRegistrationResponse call() throws IOException {

			return Api.register(mUsername, mPassword, mEmail, mIsWoman, AppUtils.getDeviceId());
		}		
	}
	
	/**
	 * Records the registration metric and then opens the launch screen when AppUtils asks for it,
	 * or the main screen otherwise. After that it finishes the host activity and requests a reload
	 * of the full post feed.
	 */
	private void startMain() {
		AppUtils.sendMetricaEvent("registered");
		if(AppUtils.shouldShowLaunch()){
			startActivity(new Intent(getActivity(), LaunchActivity.class));
		} else {
			startActivity(new Intent(getActivity(), MainActivity.class));
		}
		getActivity().finish();
		DataServiceHelper.startLoadUri(
				getActivity(),
									   UriUtils.postfeed().postFeedType(PostFeedRequest.Type.POST_FEED_ALL).reload()
											   .build());
	}
	/**
	 * Показать диалог подтверждения емейла, после чего перейти на главный экран
	 */
	private void tryConfirmEmail(String email) {
		// Both buttons of the dialog lead to startMain, so the user moves on whether they confirm
		// or dismiss it.
		DialogsMaster.showEmailConfirmationDialog(getActivity(), email, new DialogsMaster.DialogHandler() {
			@Override
			public void onOkay(Context context) {
				startMain();
			}

			@Override
			public void onCancel(Context context) {
				startMain();
			}
		});
	}
}
