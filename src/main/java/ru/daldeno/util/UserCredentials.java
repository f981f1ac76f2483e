/*
 * Holds the signed-in user's identity and profile values in memory and persists them in the
 * default SharedPreferences. load() reads the preferences into a new instance, callers change
 * fields through the setters, and save() writes them back in one commit. unset() removes the
 * stored keys without touching any instance. The anonymous flag decides what is stored: an
 * anonymous save writes only that flag and the feed type.
 */
package ru.daldeno.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import ru.daldeno.R;

public class UserCredentials {

	private static final String TAG = "UserCredentials";

	private static final String USERNAME = "username";
	private static final String PASSWORD = "password";
	private static final String TOKEN = "token";
	private static final String USER_ID = "userId";
	private static final String FEED_TYPE = "feedType";
	/**
	 * Whether this key is present in the preferences is what load uses to decide whether
	 * credentials were ever saved (see mWasSet).
	 */
	private static final String ISANONYMOUS = "isanonymous";
	private static final String ISWOMAN = "iswoman";
	private static final String LEVEL = "level";
	private static final String KARMA = "karma";
	private static final String ISCOMPLETED = "iscompleted";

	private String mUsername;
	private String mPassword;
	private String mToken;
	private int mId;
	private int mFeedType;
	private boolean mIsAnonymous;
	private boolean mCompleted;
	/**
	 * True only when load found the anonymous key stored. Instances made through the constructor
	 * keep false.
	 */
	private boolean mWasSet;
	private boolean  mIsWoman;
	private int mLevel;
	private int mKarma;

	Context mContext;


	public int getLevel() {
		return mLevel;
	}

	public void setLevel(int level) {
		this.mLevel = level;
	}

	public int getKarma() {
		return mKarma;
	}

	public void setKarma(int mKarma) {
		this.mKarma = mKarma;
	}

	public boolean getWasSet() {
		return mWasSet;
	}

	public boolean getIsAnonymous() {
		return mIsAnonymous;
	}

	public void setIsAnonymous(boolean isAnonymous) {
		this.mIsAnonymous = isAnonymous;
		// Turning anonymous mode on clears the identity fields and marks the user completed.
		// Turning it off leaves the current values as they are.
		if(mIsAnonymous) {
			mUsername = null;
			mPassword = null;
			mToken = null;
			mId = 0;
			mFeedType = 0;
			mIsWoman = false;
			mLevel = 0;
			mCompleted = true;
		}
	}

	 public void setIsWoman(boolean isWoman) {
		 this.mIsWoman = isWoman;
	}
	public int getId() {
		return mId;
	}

	public void setId(int id) {
		this.mId = id;
	}

	public String getUsername() {
		// An anonymous user gets a placeholder string resource instead of mUsername, which
		// setIsAnonymous has set to null.
		return mIsAnonymous ? mContext.getString(R.string.txt_unknown_username) : mUsername;
	}

	public boolean getIsWoman() {return mIsWoman;
	}
	public void setUsername(String username) {
		this.mUsername = username;
	}

	public String getPassword() {
		return mPassword;
	}

	public void setPassword(String password) {
		this.mPassword = password;
	}

	public String getToken() {
		return mToken;
	}

	public void setToken(String token) {
		this.mToken = token;
	}

	public void setCompleted(boolean c) {
		mCompleted = c;
	}

	public boolean isCompleted() {
		return mCompleted;
	}

	public UserCredentials(Context context) {
		super();
		this.mContext = context;
	}

	public int getFeedFilterType() {
		return mFeedType;
	}

	/**
	 * Erase all saved data.
	 */
	public static void unset(Context c) {
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(c);
		// commit() writes synchronously, so the keys are gone by the time this method returns.
		remove(sp.edit()).commit();
	}

	private static SharedPreferences.Editor remove(SharedPreferences.Editor ed) {
		ed.remove(ISANONYMOUS);
		ed.remove(USER_ID);
		ed.remove(USERNAME);
		ed.remove(PASSWORD);
		ed.remove(TOKEN);
		ed.remove(FEED_TYPE);
		ed.remove(ISWOMAN);
		ed.remove(LEVEL);
		ed.remove(KARMA);
		ed.remove(ISCOMPLETED);
		return ed;
	}

	public static UserCredentials load(Context context) {
		UserCredentials result = new UserCredentials(context);
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
		result.mWasSet = sp.contains(ISANONYMOUS);
		// The default of true makes a device with no stored key load as anonymous, so the block
		// below is skipped and the fields stay cleared.
		result.setIsAnonymous(sp.getBoolean(ISANONYMOUS, true));
		if (!result.getIsAnonymous()) {
			result.setId(sp.getInt(USER_ID, 0));
			// The string defaults are empty rather than null, so a signed-in user with missing
			// keys gets "" for name, password and token.
			result.setUsername(sp.getString(USERNAME, ""));
			result.setPassword(sp.getString(PASSWORD, ""));
			result.setToken(sp.getString(TOKEN, ""));
			result.setIsWoman(sp.getBoolean(ISWOMAN,false));
			result.setLevel(sp.getInt(LEVEL,0));
			result.setKarma(sp.getInt(KARMA, 0));
			result.setCompleted(sp.getBoolean(ISCOMPLETED, true));
		}
		return result;
	}

	public void save() {
		// The old values are removed in the same commit, so a reader on another thread never finds
		// the user unset in between.
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(mContext);
		SharedPreferences.Editor ed = remove(sp.edit());
		ed.putInt(FEED_TYPE, mFeedType);
		ed.putBoolean(ISANONYMOUS, mIsAnonymous);
		// remove() has already dropped the identity keys in this editor, so an anonymous save
		// leaves them absent rather than holding stale values.
		if (!mIsAnonymous) {
			ed.putInt(USER_ID, mId);
			ed.putString(USERNAME, mUsername);
			ed.putString(PASSWORD, mPassword);
			ed.putString(TOKEN, mToken);
			ed.putBoolean(ISWOMAN, mIsWoman);
			ed.putInt(LEVEL, mLevel);
			ed.putInt(KARMA,mKarma);
			ed.putBoolean(ISCOMPLETED, mCompleted);
		}
		ed.commit();
	}
}
