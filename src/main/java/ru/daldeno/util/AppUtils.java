/*
 * Collects static helpers that the app's screens and tasks call directly; the only field is the
 * log tag. Several groups share stored state: the registration-id methods read and write one
 * private preferences file keyed by app version, the item-feed flag and the launch-screen time
 * live in the default shared preferences, and the quest methods query and update rows through the
 * app's content provider. Sign-out runs through exit, which clears credentials and the listed
 * provider tables before restarting at the splash screen. autoregister chains two network tasks
 * and stores credentials before opening the next screen. Other helpers convert units, format
 * numbers and distances, translate server error text, rescale and rotate photos, and build resized
 * image URLs.
 */
package ru.daldeno.util;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v4.app.TaskStackBuilder;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Patterns;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.androidquery.AQuery;
import com.androidquery.util.Constants;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.yandex.metrica.YandexMetrica;

import fr.castorflex.android.circularprogressbar.CircularProgressBar;
import fr.castorflex.android.circularprogressbar.CircularProgressDrawable;
import fr.castorflex.android.smoothprogressbar.SmoothProgressBar;
import fr.castorflex.android.smoothprogressbar.SmoothProgressDrawable;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.UUID;
import java.util.regex.Pattern;

import ru.daldeno.DataProvider;
import ru.daldeno.DataServiceHelper;
import ru.daldeno.KrvdApplication;
import ru.daldeno.R;
import ru.daldeno.api.Api;
import ru.daldeno.proto.PostFeedRequest;
import ru.daldeno.proto.RandomNameResponse;
import ru.daldeno.proto.UserRegistrationResponse;
import ru.daldeno.proto.entities.FeedUnit;
import ru.daldeno.proto.entities.Media;
import ru.daldeno.proto.entities.Quest;
import ru.daldeno.screen.launch.LaunchActivity;
import ru.daldeno.screen.main.MainActivity;
import ru.daldeno.screen.map.MapActivity;
import ru.daldeno.screen.splash.SplashScreenActivity;
import ru.daldeno.tasks.ViewBlockingApiTask;

public class AppUtils {

    /**
     * Tag passed to AppLog by the quest, registration-id and Play services helpers below.
     */
    private static final String TAG = "AppUtils";

    /**
     * Hide keyboard in the given activity
     *
     * @param activity given activity
     * @param editText given EditText
     */
    public static void hideKeyBoard(Activity activity, EditText editText) {
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);

        // The keyboard is hidden only when the window currently has a focused view. The window
        // token comes from editText, so that field must be attached to a window for the call to
        // have an effect.
        if (activity.getWindow().getCurrentFocus() != null) {
            imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
        }
    }

    /**
     * Convert density-independent pixels to pixels.
     *
     * @param dp density-independent pixels to be converted.
     * @return result of converting.
     */
    public static int dp2px(int dp) {
        // Density is read from the default display through the application context, so the result
        // does not depend on any activity being alive.
        WindowManager wm = (WindowManager) KrvdApplication.getInstance().getApplicationContext().
                getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();

        DisplayMetrics displayMetrics = new DisplayMetrics();
        display.getMetrics(displayMetrics);

        float scale = displayMetrics.density;

        // Adding 0.5 before the int cast rounds to nearest for positive input: 2 dp at density 1.5
        // gives 3.0 + 0.5 = 3.5, truncated to 3, and 4 dp at density 2.625 gives 10.5 + 0.5 = 11.
        return (int) (dp * scale + 0.5f);
    }


    /**
     * Scans device accounts in the order AccountManager returns them. It returns the first account
     * name that matches the platform email pattern, or null when none does; autoregister sends
     * this value as the registration email.
     */
    public static String getUserEmail(Context context) {
        Pattern emailPattern = Patterns.EMAIL_ADDRESS;
        Account[] accounts = AccountManager.get(context).getAccounts();

        for (Account account : accounts) {
            if (emailPattern.matcher(account.name).matches()) {
                String possibleEmail = account.name;

                return possibleEmail;
            }
        }
        return null;
    }

    /**
     * If the address contains no comma, appends the mystery place
     * text to it after a comma.
     *
     * @param address address what should be checked.
     * @return corrected string with address.
     */
    public static String checkForMystery(String address, Context context) {
        // A null address is returned as null, and an address that already contains a comma is
        // returned unchanged. Example: "Main Street" becomes "Main Street, " followed by the
        // localized txt_mystery_place text.
        String result = address;
        if (address != null && !address.contains(",")) {
            result = address + ", " + context.getResources().getString(R.string.txt_mystery_place);
        }

        return result;
    }

    /**
     * Method for rotating picture according to Orientation field of image's EXIF
     *
     * @param file file to process
     * @return true if the picture was rewritten, false if an error occurred
     */
    public static boolean rotatePictureByExif(File file, Context mContext) {
        // Longest side allowed for the rewritten image, in pixels; result stays true unless a
        // decode or I/O step fails.
        int maxSize = 2560;
        boolean result = true;

        Bitmap bitmap;
        ExifInterface exif;

        // Any FileNotFoundException, IOException or OutOfMemoryError raised in this block is
        // printed and turned into a false result instead of propagating. FileNotFoundException is
        // caught before its superclass IOException.
        try {
            exif = new ExifInterface(file.getPath());

            BitmapFactory.Options options = new BitmapFactory.Options();
            // The first decode, with inJustDecodeBounds set, reads only the header into options
            // and allocates no pixels. The flag is then cleared so the second decode returns a
            // full ARGB_8888 bitmap.
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(file.getPath(), options);

            options.inJustDecodeBounds = false;
            options.inPreferredConfig = Bitmap.Config.ARGB_8888;
            options.inDither = false;

            bitmap = BitmapFactory.decodeFile(file.getPath(), options);
            // decodeFile returns null rather than throwing when the file is not a decodable image,
            // so that case is reported as false and the file is left untouched.
            if (bitmap == null) {
                AppLog.d("rotatePictureByExif", "can't decode bitmap from " + file.getPath());
                result = false;
            } else {
                float bitmapHeight = (float) bitmap.getHeight();
                float bitmapWidth = (float) bitmap.getWidth();

                // Width is checked first, and the other side is divided by the same factor to keep
                // the aspect ratio. A 4000x3000 photo gives coeff 1.5625 and becomes 2560x1920; a
                // 1800x3200 photo fails the width test, gets coeff 1.25 and becomes 1440x2560.
                if (bitmapWidth > maxSize) {
                    float coeff = bitmapWidth / (float) maxSize;
                    bitmap = Bitmap.createScaledBitmap(bitmap, maxSize, (int) (bitmapHeight / coeff), false);
                } else if (bitmapHeight > maxSize) {
                    float coeff = bitmapHeight / (float) maxSize;
                    bitmap = Bitmap.createScaledBitmap(bitmap, (int) (bitmapWidth / coeff), maxSize, false);
                }

                // A missing tag reads as ORIENTATION_NORMAL. The normal case still passes through
                // rotateBitmap with 0 degrees, while mirrored and undefined orientations fall to
                // default and keep their pixels as decoded.
                int imageOrientation = exif.getAttributeInt(ExifInterface
                        .TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
                switch (imageOrientation) {
                    case ExifInterface.ORIENTATION_NORMAL:
                        bitmap = rotateBitmap(bitmap, 0);
                        break;
                    case ExifInterface.ORIENTATION_ROTATE_90:
                        bitmap = rotateBitmap(bitmap, 90);
                        break;
                    case ExifInterface.ORIENTATION_ROTATE_180:
                        bitmap = rotateBitmap(bitmap, 180);
                        break;
                    case ExifInterface.ORIENTATION_ROTATE_270:
                        bitmap = rotateBitmap(bitmap, 270);
                        break;
                    default:
                        break;
                }

                // The rotated image is written as a quality-100 JPEG over the source file in
                // place, so the original pixels are gone once this write starts.
                FileOutputStream out = new FileOutputStream(file.getPath());
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
                out.close();

                // The file is reopened after writing and its orientation tag is set to "0".
                // Viewers that honour EXIF then do not rotate the already rotated pixels a second
                // time.
                ExifInterface exifInterface = new ExifInterface(file.getPath());
                exifInterface.setAttribute(ExifInterface.TAG_ORIENTATION, "0");
                exifInterface.saveAttributes();

                // Only the final bitmap, which has just been written, is recycled here.
                bitmap.recycle();
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            result = false;
        } catch (IOException e) {
            e.printStackTrace();
            result = false;
        } catch (OutOfMemoryError outOfMemoryError) {
            outOfMemoryError.printStackTrace();
            result = false;
        }
        return result;
    }

    /**
     * Builds a new bitmap by drawing the whole source through a rotation matrix with filtering on.
     * For 90 and 270 degrees the result's width and height swap, so 2560x1920 becomes 1920x2560.
     * The source bitmap is not recycled by this method.
     */
    private static Bitmap rotateBitmap(Bitmap bitmap, int degree) {
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();

        Matrix mtx = new Matrix();
        mtx.postRotate(degree);

        return Bitmap.createBitmap(bitmap, 0, 0, w, h, mtx, true);
    }

    /**
     * Signs out in a fixed order: it records the exit time, clears the stored credentials, empties
     * the provider tables and closes the API connection before the splash screen is launched, so
     * the new screen finds no user data. A failure to close the connection is printed and does not
     * stop the restart.
     */
    public static void exit(Context context) {
        KrvdApplication.setExitTime();
        UserCredentials.unset(context);

        dropDatabase(context);

        try {
            Api.killConnection();
        } catch (IOException ignored) {
            ignored.printStackTrace();
        }
        // TaskStackBuilder.startActivities adds new-task and clear-task flags to the first intent.
        // The splash screen therefore replaces the whole existing back stack instead of sitting on
        // top of it.
        Intent intent = new Intent(context, SplashScreenActivity.class);
        TaskStackBuilder.create(context)
                .addNextIntent(intent)
                .startActivities();
    }

    /**
     * Replaces the bar's indeterminate drawable with one using the colors from
     * arrayProgressBarColors, four sections, 2 dp separators and stroke, and reversed, mirrored
     * animation at speed 1.3. Indeterminate mode is switched on afterwards so the new drawable is
     * the one animated.
     */
    public static void setupSmoothProgressBar(Context context, SmoothProgressBar smoothProgress) {
        smoothProgress.setIndeterminateDrawable(new SmoothProgressDrawable.Builder(context)
                .colors(context.getResources().getIntArray(R.array.arrayProgressBarColors))
                .interpolator(new AccelerateDecelerateInterpolator())
                .sectionsCount(4)
                .separatorLength(AppUtils.dp2px(2))
                .strokeWidth(AppUtils.dp2px(2)).speed(1.3f)
                .reversed(true)
                .mirrorMode(true)
                .build());
        smoothProgress.setIndeterminate(true);
    }

    private static String modifyUri(String uri, int size) {

        String basicUri = uri.substring(0, uri.length() - 5);
        if (basicUri.charAt(basicUri.length() - 2) == '@') {
            // already resized
            basicUri = basicUri.substring(0, basicUri.length() - 2);
        }
        String extension = uri.substring(uri.length() - 5);

        return basicUri + "@" + Integer.toString(size) + extension;
    }

    /**
     * Null or empty uris, and the MEDIA_SIZE_ORIGINAL size, return the uri unchanged; every other
     * size goes through modifyUri with the enum's numeric value. mediaSize must be non-null,
     * because a switch on a null enum throws NullPointerException.
     */
    public static String getResizedMediaUri(String uri, Media.Size mediaSize) {
        if (!TextUtils.isEmpty(uri)) {

            switch (mediaSize) {
                case MEDIA_SIZE_ORIGINAL:
                    return uri;
                default:
                    return modifyUri(uri, mediaSize.getValue());
            }
        }

        return uri;
    }

    /**
     * Maps exact, case-sensitive server error texts to localized string resources from the
     * application's resources. Any text not listed is returned unchanged. Each comparison calls
     * equals on the literal, so a null message does not throw and comes back as null.
     */
    public static String getTranslatedMessage(String message) {
        Resources resources = KrvdApplication.getInstance().getResources();
        if ("wrong answer".equals(message)) {
            message = resources.getString(R.string.txt_error_wrong_answer);
        } else if ("already subscribed".equals(message)) {
            message = resources.getString(R.string.txt_error_already_subscribed);
        } else if ("already voted".equals(message)) {
            message = resources.getString(R.string.txt_error_already_voted);
        } else if ("ambiguous results".equals(message)) {
            message = resources.getString(R.string.txt_error_ambiguous_result);
        } else if ("authentication error".equals(message)) {
            message = resources.getString(R.string.txt_error_authentication_error);
        } else if ("caption already exist".equals(message)) {
            message = resources.getString(R.string.txt_error_caption_already_exists);
        } else if ("caption not found".equals(message)) {
            message = resources.getString(R.string.txt_error_caption_not_found);
        } else if ("comment not found".equals(message)) {
            message = resources.getString(R.string.txt_error_comment_not_found);
        } else if ("confirmation not found".equals(message)) {
            message = resources.getString(R.string.txt_error_confirmation_not_found);
        } else if ("email already confirmed".equals(message)) {
            message = resources.getString(R.string.txt_error_email_already_confirmed);
        } else if ("email already exists".equals(message)) {
            message = resources.getString(R.string.txt_error_email_already_exists);
        } else if ("insufficient karma".equals(message)) {
            message = resources.getString(R.string.txt_error_insufficient_karma);
        } else if ("invalid caption".equals(message)) {
            message = resources.getString(R.string.txt_error_invalid_caption);
        } else if ("invalid comment".equals(message)) {
            message = resources.getString(R.string.txt_error_invalid_comment);
        } else if ("invalid confirmation code".equals(message)) {
            message = resources.getString(R.string.txt_error_invalid_confirmation_code);
        } else if ("invalid confirmation type".equals(message)) {
            message = resources.getString(R.string.txt_error_invalid_confirmation_type);
        } else if ("invalid credentials".equals(message)) {
            message = resources.getString(R.string.txt_error_invalid_credentials);
        } else if ("invalid email".equals(message)) {
            message = resources.getString(R.string.txt_error_invalid_email);
        } else if ("invalid feed params".equals(message)) {
            message = resources.getString(R.string.txt_error_invalid_feed_params);
        } else if ("invalid feed type".equals(message)) {
            message = resources.getString(R.string.txt_error_invalid_feed_type);
        } else if ("invalid geo".equals(message)) {
            message = resources.getString(R.string.txt_error_invalid_geo);
        } else if ("invalid item id".equals(message)) {
            message = resources.getString(R.string.txt_error_invalid_item_id);
        } else if ("invalid item".equals(message)) {
            message = resources.getString(R.string.txt_error_invalid_item);
        } else if ("invalid login".equals(message)) {
            message = resources.getString(R.string.txt_error_invalid_login);
        } else if ("invalid media content".equals(message)) {
            message = resources.getString(R.string.txt_error_invalid_media_content);
        } else if ("invalid media".equals(message)) {
            message = resources.getString(R.string.txt_error_invalid_media);
        } else if ("invalid params".equals(message)) {
            message = resources.getString(R.string.txt_error_invalid_params);
        } else if ("invalid password".equals(message)) {
            message = resources.getString(R.string.txt_error_invalid_password);
        } else if ("invalid permissions".equals(message)) {
            message = resources.getString(R.string.txt_error_invalid_permissions);
        } else if ("invalid post body".equals(message)) {
            message = resources.getString(R.string.txt_error_invalid_post_body);
        } else if ("invalid post".equals(message)) {
            message = resources.getString(R.string.txt_error_invalid_post);
        } else if ("invalid quest".equals(message)) {
            message = resources.getString(R.string.txt_error_invalid_quest);
        } else if ("invalid subscription target".equals(message)) {
            message = resources.getString(R.string.txt_error_invalid_subscription_target);
        } else if ("invalid vote direction".equals(message)) {
            message = resources.getString(R.string.txt_error_invalid_vote_direction);
        } else if ("item not found".equals(message)) {
            message = resources.getString(R.string.txt_error_item_not_found);
        } else if ("media not found".equals(message)) {
            message = resources.getString(R.string.txt_error_media_not_found);
        } else if ("post not found".equals(message)) {
            message = resources.getString(R.string.txt_error_post_not_found);
        } else if ("quest already completed".equals(message)) {
            message = resources.getString(R.string.txt_error_quest_already_completed);
        } else if ("quest already expired".equals(message)) {
            message = resources.getString(R.string.txt_error_quest_already_expired);
        } else if ("quest not found".equals(message)) {
            message = resources.getString(R.string.txt_error_quest_not_found);
        } else if ("self voting".equals(message)) {
            message = resources.getString(R.string.txt_error_self_voting);
        } else if ("subscription not found".equals(message)) {
            message = resources.getString(R.string.txt_error_subscription_not_found);
        } else if ("tag not found".equals(message)) {
            message = resources.getString(R.string.txt_error_tag_not_found);
        } else if ("target not found".equals(message)) {
            message = resources.getString(R.string.txt_error_target_not_found);
        } else if ("try again".equals(message)) {
            message = resources.getString(R.string.txt_error_try_again);
        } else if ("user already exists".equals(message)) {
            message = resources.getString(R.string.txt_error_user_already_exists);
        } else if ("user is not post owner".equals(message)) {
            message = resources.getString(R.string.txt_error_user_is_not_post_owner);
        } else if ("user not found".equals(message)) {
            message = resources.getString(R.string.txt_error_user_not_found);
        } else if ("internal server error".equals(message)) {
            message = resources.getString(R.string.txt_error_internal_server_error);
        } else if ("invalid walk distance".equals(message)) {
            message = resources.getString(R.string.txt_error_invalid_walk_distance);
        } else if ("active walk found".equals(message)) {
            message = resources.getString(R.string.txt_error_active_walk_found);
        }
        return message;
    }

    /**
     * Posts the toast to the main looper, so the method can be called from a background thread.
     * The int is a string resource id, and the application context is used, so the toast does not
     * depend on any activity.
     */
    public static void showMessage(final int message) {
        Handler mainThread = new Handler(Looper.getMainLooper());
        mainThread.post(new Runnable() {
            @Override
            public void run() {
                Context context = KrvdApplication.getInstance().getApplicationContext();
                Toast.makeText(context, message, Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * Same as the resource-id version, but the server text is passed through getTranslatedMessage
     * inside the posted runnable, on the main thread.
     */
    public static void showMessage(final String message) {
        Handler mainThread = new Handler(Looper.getMainLooper());
        mainThread.post(new Runnable() {
            @Override
            public void run() {
                Context context = KrvdApplication.getInstance().getApplicationContext();

                Toast.makeText(context, getTranslatedMessage(message), Toast.LENGTH_LONG).show();
            }
        });
    }


    /**
     * Queries current quests that are not done (done is null or 0) and whose expires value is
     * later than the current time in milliseconds. More than one row centres the map on all of
     * them, exactly one row opens that quest, and no rows shows a long toast; the cursor is closed
     * after every branch.
     */
    public static void showQuests(Context context) {
        Cursor myQuests = context.getContentResolver().query(
                DataProvider.FullCurrentQuests.CONTENT_URI,
                new String[]{"source_id", "lat", "lon"},
                "(" + "done" + " is null or " +
                        "done" + " = 0" + ")" + " and " +
                        "expires" + " > ?",
                new String[]{Long.toString(System.currentTimeMillis())},
                null);

        if (myQuests.getCount() > 1) {

            Double avgLat = 0.0;
            Double avgLon = 0.0;

            Double minLat = null, maxLat = null, minLon = null, maxLon = null;
            // A fresh cursor sits before the first row, so moveToNext visits every row. Column 1
            // is lat and column 2 is lon, matching the projection order; the sums build the mean
            // and the min/max pairs build the bounding box.
            while (myQuests.moveToNext()) {
                final Double lat = myQuests.getDouble(1),
                        lon = myQuests.getDouble(2);
                avgLat += lat;
                avgLon += lon;
                if (minLat == null || minLat > lat) minLat = lat;
                if (maxLat == null || maxLat < lat) maxLat = lat;
                if (minLon == null || minLon > lon) minLon = lon;
                if (maxLon == null || maxLon < lon) maxLon = lon;
            }

            // Dividing by the row count turns the sums into the mean latitude and longitude, which
            // become the map centre.
            avgLat /= myQuests.getCount();
            avgLon /= myQuests.getCount();

            // alpha and beta are the latitude and longitude spans of the bounding box, the inputs
            // to the zoom below.
            Double alpha = maxLat - minLat;
            Double beta = maxLon - minLon;

            // span crosses the antimeridian
            if (beta > 180) {
                // Example: longitudes 170 and -170 give beta 340, which becomes 20. Their mean, 0,
                // is not above 0, so it moves by +180 to 180, the point between them across the
                // date line.
                beta = 360.0 - beta;
                if (avgLon > 0) {
                    avgLon -= 180;
                } else {
                    avgLon += 180;
                }
            }

            // The larger of the latitude and longitude spans sets the zoom. The floor of 0.001°
            // keeps the log below finite when every quest sits on the same point.
            Double a = Math.max(0.001, Math.max(alpha, beta));

            // Zoom is log2(180 / span), capped at 17, minus 1, and at least 1, so it stays between
            // 1 and 16. A span of 0.5 degrees gives log2(360) ≈ 8.49 and a zoom of about 7.49; the
            // 0.001 floor gives log2(180000) ≈ 17.46, capped to 17, so a zoom of 16.
            Double z = Math.max(Math.min(
                    Math.log(180.0 / a) / Math.log(2), 17) - 1, 1);

            MainActivity.showPoint(context, avgLat, avgLon, z);

        } else if (myQuests.getCount() == 1) {

            // With a single row, the cursor must be moved onto it before reading. Column 0,
            // source_id, is passed as the quest id together with its coordinates.
            myQuests.moveToNext();

            MainActivity.showQuest(context,
                    myQuests.getInt(0),
                    myQuests.getDouble(1),
                    myQuests.getDouble(2));
        } else {
            Toast.makeText(context, context.getResources().getString(
                    R.string.txt_toast_creating_username), Toast.LENGTH_LONG).show();
        }

        myQuests.close();
    }

    /**
     * Copies each feed unit's id in list order and keeps duplicates; a null list throws
     * NullPointerException in the for-each.
     */
    public static List<Integer> extractIdsFromFeed(List<FeedUnit> content) {
        List<Integer> result = new ArrayList<Integer>();
        for (FeedUnit feedItem : content) {
            result.add(feedItem.id);
        }
        return result;
    }

    /**
     * A missing user id is the only sign of an anonymous user; any non-null id, including 0,
     * counts as registered.
     */
    public static boolean isAnonymous(Integer user_id) {
        return user_id == null;
    }

    /**
     * Returns the platform's ANDROID_ID secure setting, which autoregister sends as the device id.
     */
    public static String getDeviceId() {
        return android.provider.Settings.Secure.getString(KrvdApplication.getInstance().getContentResolver(), android.provider.Settings.Secure.ANDROID_ID);
    }

    /**
     * Runs two view-blocking API tasks in sequence. The first fetches a random name, and only its
     * onOkay starts the second, which registers that name with the first email-like account name
     * and the device id. The inner task is built from the outer task's mContext and mControl, so
     * both requests block the same view.
     */
    public static void autoregister(final Activity activity, View control) {
        new ViewBlockingApiTask<RandomNameResponse>(activity, control) {
            @Override
            protected RandomNameResponse call() throws IOException {
                return Api.getRandomName();
            }

            @Override
            protected void onOkay(RandomNameResponse response) {
                // name is captured as a final local so the inner anonymous task can still read it
                // after the outer callback returns.
                final String name = response.name;
                new ViewBlockingApiTask<UserRegistrationResponse>(mContext, mControl) {

                    @Override
                    protected UserRegistrationResponse call() throws IOException {
                        String email = null;
                        // email stays null when mContext is null or when no account name looks
                        // like an email address.
                        if (mContext != null) {
                            email = AppUtils.getUserEmail(mContext);
                        }
                        return Api.register(name, null, email, false, AppUtils.getDeviceId());
                    }

                    @Override
                    protected void onOkay(UserRegistrationResponse response) {

                        // Credentials are saved before the next screen starts, so that screen
                        // loads the new id, name and session token; a null woman flag is stored as
                        // false.
                        UserCredentials userCredentials = UserCredentials.load(mContext);
                        userCredentials.setId(response.user.id);
                        userCredentials.setUsername(response.user.name);
                        userCredentials.setToken(response.user.session_id);
                        userCredentials.setIsAnonymous(false);
                        userCredentials.setIsWoman(response.user.woman != null && response.user.woman);
                        userCredentials.setCompleted(false);

                        userCredentials.save();



                        // moving to launch screen or main activity
                        if (shouldShowLaunch()) {
                            // shouldShowLaunch picks the launch screen when it was last selected
                            // more than 24 hours ago or never. The calling activity is finished in
                            // both cases, so back does not return to it.
                            mContext.startActivity(new Intent(mContext, LaunchActivity.class));
                        } else {
                            mContext.startActivity(new Intent(mContext, MainActivity.class));
                        }
                        activity.finish();

                        // download all posts
                        DataServiceHelper.startLoadUri(mContext,
                                UriUtils.postfeed()
                                        .postFeedType(PostFeedRequest.Type.POST_FEED_ALL)
                                        .reload()
                                        .build());
                    }
                }.execute();
            }
        }.execute();
    }

    /**
     * Asynchronously loads the image from the uri in the given size,
     * unless the view already shows that uri.
     * @param imagePhoto - image view that should get the image
     * @param imageUri - the image url
     * @param mediaSize - media size
     */
    public static void showImage(ImageView imagePhoto, String imageUri, Media.Size mediaSize) {
        // Only non-empty uris are resized; a null or empty uri skips resizing but still reaches
        // the tag check and AQuery.
        if (!TextUtils.isEmpty(imageUri)) {
            imageUri = getResizedMediaUri(imageUri, mediaSize);
        }
        // tag key under which AQuery stores the loaded url
        if (imagePhoto.getTag(Constants.TAG_URL) == null ||
                !imagePhoto.getTag(Constants.TAG_URL).equals(imageUri)) {
            // This runs only when the view's stored url differs from the target, so rebinding a
            // view to the same image does not reload it. AQuery gets memory and file caching on,
            // the view's current width as the target width, no fallback or preset image, and the
            // fade_in animation.
            AQuery photoQuery = new AQuery(imagePhoto);
            photoQuery.image(imageUri, true, true, imagePhoto.getWidth(), 0, null, R.anim.fade_in);
        }
    }

    /**
     * Null karma shows as "?"; otherwise formatInteger groups the digits with spaces, so 12345
     * becomes "12 345".
     */
    public static CharSequence karmaToString(Integer karma) {
        return karma == null ? "?" : formatInteger(karma);
    }

    /**
     * Reads every quest id of the default type from FullCurrentQuests, closes that cursor, then
     * sets done = 1 in CurrentQuests one id at a time. Collecting the ids first closes the cursor
     * before any write. When no quest matches, no update runs.
     */
    public static void markDefaultQuestsAsDone(Context context) {
        Cursor questIds = context.getContentResolver().query(DataProvider.FullCurrentQuests.CONTENT_URI,
                new String[]{"quest_id"},
                "quest_type" + " = ?",
                new String[]{Integer.toString(Quest.Type.QUEST_TYPE_DEFAULT.getValue())},
                null, null);

        List<Integer> ids = new ArrayList<Integer>();
        while (questIds.moveToNext()) {
            ids.add(questIds.getInt(0));
        }
        questIds.close();

        ContentValues values = new ContentValues();
        values.put("done", 1);
        for (Integer id : ids)
            context.getContentResolver().update(DataProvider.CurrentQuests.CONTENT_URI,
                    values, "quest_id" + " = ?",
                    new String[]{id.toString()});
    }

    /**
     * Marks one quest done by quest_id. updated is 0 when no row has that id, and the count is
     * only logged.
     */
    public static void markQuestAsDone(Context context, int questId) {

        ContentValues values = new ContentValues();
        values.put("done", 1);
        int updated = context.getContentResolver().update(DataProvider.CurrentQuests.CONTENT_URI,
                values, "quest_id" + " = ?",
                new String[]{Integer.toString(questId)});

        AppLog.d(TAG, "quests updated = " + updated);
    }

    /**
     * Deletes all rows from twelve provider tables, because a null selection matches every row.
     * exit calls this after the credentials are cleared.
     */
    private static void dropDatabase(Context context) {
        context.getContentResolver().delete(DataProvider.CurrentQuests.CONTENT_URI, null, null);
        context.getContentResolver().delete(DataProvider.Subscriptions.CONTENT_URI, null, null);
        context.getContentResolver().delete(DataProvider.Drafts.CONTENT_URI, null, null);
        context.getContentResolver().delete(DataProvider.EventFeed.CONTENT_URI, null, null);
        context.getContentResolver().delete(DataProvider.Feeds.CONTENT_URI, null, null);
        context.getContentResolver().delete(DataProvider.GenericQuestFeed.CONTENT_URI, null, null);
        context.getContentResolver().delete(DataProvider.NewPostFeed.CONTENT_URI, null, null);
        context.getContentResolver().delete(DataProvider.QuestsHistory.CONTENT_URI, null, null);
        context.getContentResolver().delete(DataProvider.QuizesHistory.CONTENT_URI, null, null);
        context.getContentResolver().delete(DataProvider.PostFeed.CONTENT_URI, null, null);
        context.getContentResolver().delete(DataProvider.Walks.CONTENT_URI, null, null);
        context.getContentResolver().delete(DataProvider.CompletedQuests.CONTENT_URI, null, null);
    }

    /**
     * Returns the installed versionCode, or 0 if the package lookup fails; the registration-id
     * methods store and compare this number.
     */
    public static int getAppVersion() {
        PackageManager pm = KrvdApplication.getInstance().getPackageManager();
        int result = 0;
        try {
            PackageInfo info = pm.getPackageInfo(KrvdApplication.getInstance().getPackageName(), 0);
            result = info.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return result;
    }

    public static String getRegistrationId(Context context) {
        // Returns the stored id only when it was saved under the current versionCode. A missing
        // appVersion reads as Integer.MIN_VALUE, so an id stored without a version is treated as
        // stale and an empty string is returned.
        final SharedPreferences prefs = getGCMPreferences(context);
        String registrationId = prefs.getString("registration_id", "");
        if (registrationId.isEmpty()) {
            AppLog.d(TAG, "Registration not found.");
            registrationId = "";
        } else {
            // Check if app was updated; if so, it must clear the registration ID
            // since the existing regID is not guaranteed to work with the new
            // app version.
            int registeredVersion = prefs.getInt("appVersion", Integer.MIN_VALUE);
            int currentVersion = getAppVersion();
            if (registeredVersion != currentVersion) {
                AppLog.i(TAG, "App version changed.");
                registrationId = "";
            }
        }
        return registrationId;
    }

    public static String getKnownRegistrationId(Context context) {

        // Reads the separate known_registration_id entry with no version check; an absent entry
        // returns an empty string.
        final SharedPreferences prefs = getGCMPreferences(context);
        String registrationId = prefs.getString("known_registration_id", "");
        if (registrationId.isEmpty()) {
            AppLog.d(TAG, "Registration not found.");
            registrationId = "";
        }
        return registrationId;
    }

    public static void storeRegistrationId(Context context, String regId) {
        // Writes the id together with the current versionCode in one synchronous commit, so
        // getRegistrationId accepts it until the app version changes.
        final SharedPreferences prefs = AppUtils.getGCMPreferences(context);
        int appVersion = getAppVersion();
        AppLog.i(TAG, "Saving regId on app version " + appVersion);

        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("registration_id", regId);
        editor.putInt("appVersion", appVersion);
        editor.commit();
    }

    public static void storeKnownRegistrationId(Context context, String regId) {
        // Shares the appVersion key with storeRegistrationId, so storing a known id also refreshes
        // the version that getRegistrationId compares against.
        final SharedPreferences prefs = AppUtils.getGCMPreferences(context);
        int appVersion = getAppVersion();
        AppLog.i(TAG, "Saving known regId on app version " + appVersion);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("known_registration_id", regId);
        editor.putInt("appVersion", appVersion);
        editor.commit();
    }

    private static SharedPreferences getGCMPreferences(Context context) {
        // The preferences file is named after SplashScreenActivity's simple class name. Renaming
        // that class points these methods at a different, empty file.
        return context.getSharedPreferences(SplashScreenActivity.class.getSimpleName(),
                Context.MODE_PRIVATE);
    }


    /**
     * Returns true only when Play services report SUCCESS. A user-recoverable error shows the
     * platform's error dialog with the local request code, and any other error is only logged;
     * both return false.
     */
    public static boolean checkPlayServices(Activity activity) {
        final int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;
        int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(activity);
        if (resultCode != ConnectionResult.SUCCESS) {
            if (GooglePlayServicesUtil.isUserRecoverableError(resultCode)) {
                GooglePlayServicesUtil.getErrorDialog(resultCode, activity,
                        PLAY_SERVICES_RESOLUTION_REQUEST).show();
            } else {
                AppLog.d(TAG, "This device is not supported.");
            }
            return false;
        }
        return true;
    }

    public static void startMap(Context applicationContext) {
        // Starts MainActivity with MapActivity on top as a fresh task, so pressing back on the map
        // returns to the main screen.
        TaskStackBuilder.create(applicationContext)
                .addNextIntent(new Intent(applicationContext, MainActivity.class))
                .addNextIntent(new Intent(applicationContext, MapActivity.class))
                .startActivities();
    }

    public static void spanText(TextView tv, String header, String text) {
        // Delegates to FontUtils to build the header-plus-text spannable and sets it on the view.
        tv.setText(FontUtils.getSpannableTextWithHeader(header, text));
    }

    public static String formatDistance(double distanceLeft) {
        Resources resources = KrvdApplication.getInstance().getResources();
        // Distances above 5000 m are shown in whole kilometres, and anything up to and including
        // 5000 in whole metres, both rounded by %.0f. 7400 gives "7" plus txt_km, 12600 gives
        // "13", and 5000 gives "5000" plus txt_m.
        if (distanceLeft > 5000) {
            return String.format("%.0f " + resources.getString(R.string.txt_km), distanceLeft / 1000);
        } else {
            return String.format("%.0f " + resources.getString(R.string.txt_m), distanceLeft);
        }
    }

    public static float calculateWinRate(int success, int total) {
        // The cast happens before dividing, which avoids integer division: 3 of 4 gives 75.0. A
        // total of 0 yields NaN when success is 0 and Infinity otherwise, because float division
        // does not throw.
        return (float) success / total * 100;
    }

    public static void setupCircularProgressBar(Context context, CircularProgressBar circularProgressBar) {
        // Builds a rounded circular drawable in the same palette as the smooth bar, with a 4 dp
        // stroke and sweep speed 1.0, then switches the bar to indeterminate so that drawable
        // animates.
        CircularProgressDrawable progressDrawable = new CircularProgressDrawable.Builder(context)
                .colors(context.getResources().getIntArray(R.array.arrayProgressBarColors))
                .sweepSpeed(1.f).strokeWidth(AppUtils.dp2px(4))
                .style(CircularProgressDrawable.Style.ROUNDED)
                .build();
        circularProgressBar.setIndeterminateDrawable(progressDrawable);
        circularProgressBar.setIndeterminate(true);
    }

    public static String formatNumber(int number) {
        // Sets the process-wide default locale to Polish before formatting, so "%,d" groups
        // thousands with that locale's separator. The default stays changed for every later call
        // that formats with the default locale.
        Locale.setDefault(new Locale("pl", "PL"));

        return String.format("%,d", number);
    }

    public static boolean shouldReloadItemFeed() {
        // Reads the item-feed reload flag from the default shared preferences, false when never
        // set. markItemFeedAsDirty sets it and markItemFeedAsReloaded clears it, each with a
        // synchronous commit.
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(KrvdApplication.getInstance());
        return sharedPreferences.getBoolean("shouldReloadItemFeed", false);
    }

    public static void markItemFeedAsReloaded() {
        SharedPreferences sharedPref = PreferenceManager
                .getDefaultSharedPreferences(KrvdApplication.getInstance());
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putBoolean("shouldReloadItemFeed", false);
        editor.commit();
    }

    public static void markItemFeedAsDirty() {
        SharedPreferences sharedPref = PreferenceManager
                .getDefaultSharedPreferences(KrvdApplication.getInstance());
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putBoolean("shouldReloadItemFeed", true);
        editor.commit();
    }

    public static String formatInteger(int value) {
        // Keeps the default locale's number pattern but replaces its symbols with '.' for decimals
        // and a space for grouping, so 1234567 becomes "1 234 567".
        DecimalFormat formatter = (DecimalFormat) NumberFormat.getInstance();
        DecimalFormatSymbols symbol = new DecimalFormatSymbols();
        symbol.setDecimalSeparator('.');
        symbol.setGroupingSeparator(' ');
        formatter.setDecimalFormatSymbols(symbol);
        return formatter.format(value);
    }

    /**
     * @return The last time when launch was selected.
     */
    public static long getLastTimeSelected() {

        // Returns 0 when the launch time was never stored, which makes shouldShowLaunch true.
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(KrvdApplication.getInstance());
        return sp.getLong("lastTimeLaunchScreen", 0);
    }

    public static boolean shouldShowLaunch() {
        // 86400000 ms is 24 hours, so the launch screen is due when the stored time is more than a
        // day old. A time stored 25 hours ago passes; one stored 23 hours ago does not.
        return getLastTimeSelected() < System.currentTimeMillis() - 86400000;
    }

    public static void sendMetricaEvent(String eventName) {
        // Reports one event whose name packs four semicolon-separated fields: the current time as
        // a full English date in UTC, the epoch milliseconds, the stored username and the given
        // event name. The two clock reads are separate calls and can differ slightly, and a null
        // username is printed as "null".
        DateFormat dateFormat = DateFormat.getDateTimeInstance(
                DateFormat.FULL, DateFormat.FULL, Locale.ENGLISH);
        dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
        String timeUntil = dateFormat.format(System.currentTimeMillis());

        UserCredentials userCredentials = UserCredentials.load(KrvdApplication.getInstance());
        String username = userCredentials.getUsername();
        YandexMetrica.reportEvent(String.format("%s;%d;%s;%s",
                timeUntil,
                System.currentTimeMillis(),
                username,
                eventName));
    }

    public static String getLanguages() {
        SharedPreferences preferences = KrvdApplication.getInstance().
                getSharedPreferences("DALDENO_PREFERENCES", Context.MODE_PRIVATE);
        List<String> languages = new ArrayList<String>();
        // Both language flags default to true, so with nothing stored the result is "ru;en"; when
        // Russian is active it always comes first.
        if (preferences.getBoolean("IS_LANGUAGE_RUSSIAN_ACTIVE", true)) {
            languages.add("ru");
        }
        if (preferences.getBoolean("IS_LANGUAGE_ENGLISH_ACTIVE", true)) {
            languages.add("en");
        }
        return Joiner.join(languages, ";");
    }

    public static boolean isTrue(Integer bool) {
        // Only a non-null value equal to 1 counts as true; 0, 2 and null are all false.
        return bool != null && bool == 1;
    }


    public static Quest.Type questTypeFromInt(int type) {
        // Linear search over the enum constants for the one whose numeric value matches. It
        // returns null when none does, so callers must handle an unknown type.
        for (Quest.Type t : Quest.Type.values()) {
            if (t.getValue() == type) {
                return t;
            }
        }

        return null;
    }

    public static String getUniquePsuedoID() {
        // Builds a string from the fixed prefix "35" followed by seven digits, each the length mod
        // 10 of one Build field. Its hash becomes the high half of a UUID, and the hash of
        // Build.SERIAL, read through reflection, becomes the low half. The same device fields
        // always give the same id.
        String m_szDevIDShort = "35"
                + (Build.BOARD.length() % 10) + (Build.BRAND.length() % 10)
                + (Build.CPU_ABI.length() % 10) + (Build.DEVICE.length() % 10)
                + (Build.MANUFACTURER.length() % 10) + (Build.MODEL.length() % 10)
                + (Build.PRODUCT.length() % 10);
        String serial;
        String m_szDevIDShortAndSerial;
        try {
            serial = Build.class.getField("SERIAL").get(null)
                    .toString();
            // hashCode returns an int, which widens to long with sign extension, so only 32 bits
            // of information go into each UUID half.
            m_szDevIDShortAndSerial = new UUID(m_szDevIDShort.hashCode(),
                    ((long) serial.hashCode())).toString();

        } catch (Exception e) {
            // If reading SERIAL throws, a fixed fallback string is hashed instead, so the id then
            // depends only on the Build field lengths.
            serial = "serial"; // some value

            m_szDevIDShortAndSerial = new UUID(m_szDevIDShort.hashCode(),
                    ((long) serial.hashCode())).toString();
        }
        return m_szDevIDShortAndSerial;
    }
}
