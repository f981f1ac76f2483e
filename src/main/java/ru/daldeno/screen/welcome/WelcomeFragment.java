/*
 * Shows the welcome screen: a randomly chosen greeting phrase, a two-coloured EULA line, and the
 * login, registration and one-tap auto-registration buttons. A single click listener handles every
 * tappable view. The EULA line opens its own activity. Login and registration replace the activity
 * content with their fragment and add that step to the back stack, so Back returns here.
 * Auto-registration needs the device user's email: without one it falls back to the registration
 * form, and with one it asks for confirmation first.
 */
package ru.daldeno.screen.welcome;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.Random;

import ru.daldeno.R;
import ru.daldeno.dialog.DialogsMaster;
import ru.daldeno.dialog.DialogsMaster.DialogHandler;
import ru.daldeno.screen.eula.EULAActivity;
import ru.daldeno.util.AppUtils;
import ru.daldeno.util.FontUtils;

public class WelcomeFragment extends Fragment {
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater
				.inflate(R.layout.fragment_welcome, null);
		FontUtils.setFont(view);
		return view;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		FontUtils.setFont(view);
		TextView mTextLogin = (TextView) view.findViewById(R.id.textLogin);
		FontUtils.setFont(mTextLogin, 1);
		mTextLogin.setAllCaps(true);
		mTextLogin.setOnClickListener(onClickListener);

		TextView mTextRegistration = (TextView) view
				.findViewById(R.id.textRegistration);
		FontUtils.setFont(mTextRegistration, 1);
		mTextRegistration.setAllCaps(true);
		mTextRegistration.setOnClickListener(onClickListener);

		TextView mTextGo = (TextView) view.findViewById(R.id.textGo);
		FontUtils.setFont(mTextGo, 1);
		
		TextView mTextModernRegistration = (TextView) view.findViewById(R.id.textModernRegistration);
		FontUtils.setFont(mTextModernRegistration, 1);
		mTextModernRegistration.setAllCaps(true);
		
		final View mLayoutAutoRegistration = view.findViewById(R.id.layoutAutoRegistation);
		mLayoutAutoRegistration.setOnClickListener(onClickListener);

		TextView mTextEULA = (TextView) view.findViewById(R.id.textEULA);
		mTextEULA.setOnClickListener(onClickListener);
		FontUtils.setFont(mTextEULA, 0);
		// The EULA text is built from two strings: part one in grey, then a space and part two in
		// the pressed-blue colour, appended so that both spans stay on one TextView.
		String mText = getResources().getString(R.string.txt_welcome_eula_part1);
		String mTextLocked = " "+getResources().getString(R.string.txt_welcome_eula_part2);
		Spannable mSpannable = new SpannableString(mText);
		mSpannable.setSpan(new ForegroundColorSpan(getResources().getColor(
				R.color.colorGrey)), 0, mText.length(),
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		mTextEULA.setText(mSpannable);
		mSpannable = new SpannableString(mTextLocked);
		mSpannable.setSpan(
				new ForegroundColorSpan(getResources().getColor(
						R.color.colorBlueTextPressed)), 0, mTextLocked
						.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		mTextEULA.append(mSpannable);
		TextView mTextWelcome = (TextView) view.findViewById(R.id.textWelcome);
		FontUtils.setFont(mTextWelcome, 0);
		// nextInt(length) picks an index from 0 to length minus one, so with three phrases it
		// returns 0, 1 or 2. The array must not be empty, because nextInt rejects a bound of 0.
		String[] arrayWellcomePhrases = getResources().getStringArray(R.array.array_txt_welcome_phrases);
		Random generator = new Random();
		mTextWelcome.setText(""+arrayWellcomePhrases[generator.nextInt(arrayWellcomePhrases.length)]);
	}

	private OnClickListener onClickListener = new OnClickListener() {

		@Override
		public void onClick(final View v) {

			// The transaction and its animations are prepared for every click, but only the
			// branches that swap fragments commit it.
			FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
			fragmentTransaction.setCustomAnimations(
					R.anim.transform_right_to_left_out,
					R.anim.transform_right_to_left_in,
					R.anim.transform_left_to_right_in,
					R.anim.transform_left_to_right_out);

			Intent intent;
			switch (v.getId()) {
			// The EULA opens as a separate activity and leaves the fragment stack unchanged.
			case R.id.textEULA:
				intent = new Intent(getActivity(), EULAActivity.class);
				startActivity(intent);
				break;			
			case R.id.textLogin:
				fragmentTransaction.replace(android.R.id.content, new LoginFragment());
				fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
				fragmentTransaction.addToBackStack(null);
				fragmentTransaction.commit();
				break;
			case R.id.textRegistration:
				fragmentTransaction.replace(android.R.id.content,
						new RegisterFragment());
				fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
				fragmentTransaction.addToBackStack(null);
				fragmentTransaction.commit();
				break;
			// A null email means auto-registration cannot run. A toast explains this and the
			// manual registration form opens in the same way as the registration button.
			case R.id.layoutAutoRegistation:
				String email = AppUtils.getUserEmail(getActivity());
				if(email == null){
					AppUtils.showMessage(getResources().getString(R.string.txt_toast_autoregistration_failed));
					fragmentTransaction.replace(android.R.id.content,
							new RegisterFragment());
					fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
					fragmentTransaction.addToBackStack(null);
					fragmentTransaction.commit();
				} else {
					// Auto-registration starts only when the dialog is confirmed. Cancelling does
					// nothing and leaves the welcome screen in place.
					DialogsMaster.showAutoRegistrationDialog(getActivity(), new DialogHandler() {
						@Override
						public void onOkay(Context context) {
							AppUtils.autoregister(getActivity(), null);
						}
						@Override
						public void onCancel(Context context) {
						}
					});
				
				}
				break;
			}
		}
	};

}
