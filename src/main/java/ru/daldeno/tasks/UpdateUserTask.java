/*
 * Sends edited user data to the Api while a smooth progress bar animates; the bar starts before
 * the call and stops once the result is handled, whether it succeeded or failed. On success the
 * returned name and gender flag are saved into the stored credentials and a confirmation is shown.
 */
package ru.daldeno.tasks;

import android.content.Context;

import fr.castorflex.android.smoothprogressbar.SmoothProgressBar;

import java.io.IOException;

import ru.daldeno.R;
import ru.daldeno.api.Api;
import ru.daldeno.proto.UserResponse;
import ru.daldeno.proto.entities.User;
import ru.daldeno.util.UserCredentials;

public class UpdateUserTask extends ApiTask<UserResponse> {
	User mUser;
	private SmoothProgressBar mSmoothProgress;

	public UpdateUserTask(Context context, User user, SmoothProgressBar smoothProgressBar) {
		super(context);

		mUser = user;
		mSmoothProgress = smoothProgressBar;
		
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		mSmoothProgress.progressiveStart();

	}

	@Override
	protected UserResponse call() throws IOException {
		return Api.updateUser(mUser);
	}
	

	@Override
	protected void onFinally() {
		mSmoothProgress.progressiveStop();
	}
	
	@Override
	protected void onOkay(UserResponse response) {
		UserCredentials uc = UserCredentials.load(mContext);
		uc.setUsername(response.user.name);
		// A null woman value is saved as false.
		uc.setIsWoman(response.user.woman == null ? false : response.user.woman);
		uc.save();

		showMessage(R.string.txt_user_successfully_updated);
	}

}
