/*
 * Captures one photo with the system camera app and passes it on. onCreate creates a temporary
 * JPEG and starts the camera with it as output. onActivityResult then starts LoadImageAsyncTask,
 * which runs AppUtils.rotatePictureByExif off the main thread. Back on the main thread, the task
 * adds the file to the gallery and either returns the path to the caller or opens
 * CloseObjectActivity. The path lives in mCurrentPhotoPath, which onSaveInstanceState saves and
 * onCreate restores, so it survives recreation while the camera is open.
 */
package ru.daldeno.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.FragmentActivity;
import android.widget.Toast;

import com.yandex.metrica.YandexMetrica;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

import ru.daldeno.R;
import ru.daldeno.screen.closeObject.CloseObjectActivity;
import ru.daldeno.util.AppUtils;
import ru.yandex.maps.mapkit.location.Location;
import ru.yandex.maps.mapkit.location.LocationListener;

public class CameraActivity extends FragmentActivity implements LocationListener {

    /**
     * Request code used for the camera; onActivityResult ignores any other code.
     */
    static public final int TAKE_PHOTO = 1;

    /**
     * Absolute path of the photo file. It is null after file creation fails, after processing
     * fails, or once the photo has been handed to CloseObjectActivity.
     */
    private String mCurrentPhotoPath;
    /**
     * Holds this same activity; the async task and helpers use it for toasts, intents and finish.
     */
    private Context mContext;
    private ProgressDialog mDialogProgress;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mDialogProgress = new ProgressDialog(this);

        mContext = this;

        // After recreation only the path is restored. The camera is not started again because its
        // result arrives in onActivityResult for the request already made.
        if (null != savedInstanceState) {
            mCurrentPhotoPath = savedInstanceState.getString("mCurrentPhotoPath");
        } else {
            Intent mIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

            // resolveActivity is null when no installed app handles the capture intent. That case
            // and a file error both fall through to the toast and finish below.
            if (mIntent.resolveActivity(getPackageManager()) != null) {
                File photoFile = null;
                try {
                    photoFile = createImageFile();
                    // This runs after createImageFile, so the "file:"-prefixed value stored there
                    // is replaced by the plain absolute path that later goes into new File(...).
                    mCurrentPhotoPath = photoFile.getAbsolutePath();
                } catch (IOException ex) {
                    // Error occurred while creating the File
                    ex.printStackTrace();
                    photoFile = null;
                    mCurrentPhotoPath = null;
                }
                // Continue only if the File was successfully created
                if (photoFile != null) {
                    // The camera writes the full-size image to this file instead of returning a
                    // thumbnail in the result intent.
                    mIntent.putExtra(MediaStore.EXTRA_OUTPUT,
                            Uri.fromFile(photoFile));
                    startActivityForResult(mIntent, TAKE_PHOTO);
                    // Returning here skips the error toast; reaching this line means the camera
                    // was launched.
                    return;
                }
            }
            Toast.makeText(this, getString(R.string.txt_camera_processing_error), Toast.LENGTH_LONG).show();
            finish();
        }
    }

    /**
     * Returns the Li folder under the public Pictures directory, or null when external storage is
     * not mounted or the folder cannot be created. mkdirs returns false for a folder that already
     * exists, hence the exists check before giving up.
     */
    private File getAlbumDir() {
        File storageDir = null;

        if (Environment.MEDIA_MOUNTED.equals(Environment
                .getExternalStorageState())) {

            storageDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "Li");

            if (storageDir != null) {
                if (!storageDir.mkdirs()) {
                    if (!storageDir.exists()) {
                        return null;
                    }
                }
            }

        }

        return storageDir;
    }

    /**
     * Generates a temporary file name of the bitmap image file taken by camera
     *
     * @return File object to save the image taken by camera
     * @throws java.io.IOException
     */
    private File createImageFile() throws IOException {
        // Create an image file name
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        // createTempFile appends random characters to this prefix, giving names of the form
        // Picture_<yyyyMMdd_HHmmss>_<random>.jpg, so two shots in the same second still get
        // distinct files.
        String imageFileName = "Picture_" + timeStamp + "_";
        File storageDir = getAlbumDir();

        // When getAlbumDir returns null, createTempFile falls back to the default temporary-file
        // directory.
        File image = File.createTempFile(imageFileName, /* prefix */
                ".jpg", /* suffix */
                storageDir /* directory */
        );

        mCurrentPhotoPath = "file:" + image.getAbsolutePath();

        return image;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Non-OK results, such as the user backing out of the camera, close this screen without
        // setting a result.
        switch (requestCode) {
            case TAKE_PHOTO:
                if (resultCode == RESULT_OK) {
                    new LoadImageAsyncTask().execute();
                } else {
                    finish();
                }
                break;
        }
    }

    /**
     * Processes the captured file while a non-cancelable progress dialog is on screen.
     * doInBackground runs off the main thread, and the routing in onPostExecute runs back on it.
     */
    private class LoadImageAsyncTask extends AsyncTask<Void, Void, Boolean> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            mDialogProgress.show();
            mDialogProgress.setTitle(getString(R.string.txt_camera_loading));
            mDialogProgress.setMessage(getString(R.string.txt_camera_processing));
            mDialogProgress.setCancelable(false);
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            return handleBigCameraPhoto();
        }

        @Override
        protected void onPostExecute(Boolean result) {

            mDialogProgress.dismiss();

            if (result) {
                galleryAddPic();
                // Routing depends on the caller's extras. If HAS_TO_RETURN is true, the photo goes
                // back as this activity's result. Otherwise, including when there are no extras at
                // all, CloseObjectActivity takes over.
                Bundle bundle = CameraActivity.this.getIntent().getExtras();
                if (bundle != null) {
                    if (bundle.getBoolean("HAS_TO_RETURN", false)) {
                        Intent returnIntent = new Intent();
                        Bundle bundleToPass = getIntent().getExtras();
                        // The result carries every original extra plus PHOTO_URI and QUEST_ID;
                        // QUEST_ID reads as 0 if the caller did not pass one.
                        returnIntent.putExtras(bundleToPass);
                        returnIntent.putExtra("PHOTO_URI", new File(mCurrentPhotoPath).toString());
                        returnIntent.putExtra("QUEST_ID",bundle.getInt("QUEST_ID"));
                        CameraActivity.this.setResult(RESULT_OK, returnIntent);
                        finish();
                    } else {
                        startCloseObjectScreen();
                    }
                } else {
                    startCloseObjectScreen();
                }
            } else {
                Toast.makeText(mContext, getString(R.string.txt_camera_processing_error), Toast.LENGTH_LONG).show();
                // On failure, a HAS_TO_RETURN caller gets RESULT_CANCELED with an empty intent;
                // any other caller just sees the screen close.
                mCurrentPhotoPath = null;

                Bundle bundle = CameraActivity.this.getIntent().getExtras();
                if (bundle != null) {
                    if (bundle.getBoolean("HAS_TO_RETURN", false)) {
                        Intent returnIntent = new Intent();
                        CameraActivity.this.setResult(RESULT_CANCELED, returnIntent);
                        finish();
                    } else {
                        ((Activity) mContext).finish();
                    }
                } else {
                    ((Activity) mContext).finish();
                }


            }

        }
    }

    /**
     * Passes the path as image_uri. With the dialog extra set, the intent is handed back as the
     * result rather than started. The path is cleared only after it has been read here.
     */
    private void startCloseObjectScreen() {
        Intent intent = new Intent(mContext, CloseObjectActivity.class);

        intent.putExtra("image_uri", new File(mCurrentPhotoPath).toString());

        if (((Activity) mContext).getIntent().getBooleanExtra("dialog", false)) {
            ((Activity) mContext).setResult(Activity.RESULT_OK, intent);
        } else {
            mContext.startActivity(intent);
        }

        ((Activity) mContext).finish();
        mCurrentPhotoPath = null;
    }

    /**
     * Returns false when no path is known, for example after file creation failed; otherwise the
     * boolean from AppUtils.rotatePictureByExif decides success.
     */
    private boolean handleBigCameraPhoto() {
        boolean result = false;
        if (null != mCurrentPhotoPath) {
            result = AppUtils.rotatePictureByExif(new File(mCurrentPhotoPath), mContext);
        }
        return result;
    }

    /**
     * Helper method to add the photo to system photo gallery so it can be seen
     * by other apps.
     */
    private void galleryAddPic() {
        // The media scanner broadcast takes a file URI pointing at the saved photo.
        Intent mediaScanIntent = new Intent("android.intent.action.MEDIA_SCANNER_SCAN_FILE");
        File f = new File(mCurrentPhotoPath);
        Uri contentUri = Uri.fromFile(f);
        mediaScanIntent.setData(contentUri);
        this.sendBroadcast(mediaScanIntent);
    }

    @Override
    public void onLocationChanged(Location location) {
    }

    @Override
    public void onStatusChanged(boolean available) {
    }

    @Override
    protected void onResume() {
        super.onResume();
        YandexMetrica.onResumeActivity(this);
    }

    @Override
    protected void onPause() {
        YandexMetrica.onPauseActivity(this);
        super.onPause();
    }

    /**
     * Stores the path under the same key that onCreate reads back.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        outState.putString("mCurrentPhotoPath", mCurrentPhotoPath);
        super.onSaveInstanceState(outState);
    }

    /**
     * Returns the DISPLAY_NAME of the first row for the given content URI. It returns null when
     * there are no rows or when any exception is thrown, including from a failed query. The cursor
     * is closed in finally.
     */
    protected String getName(Uri uri) {
        String filename = null;
        try {
            String[] projection = {MediaStore.MediaColumns.DISPLAY_NAME};

            Cursor cursor = getContentResolver().query(uri, projection, null, null, null);
            try {
                if (cursor.moveToFirst()) {
                    int column_index = cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.DISPLAY_NAME);
                    filename = cursor.getString(column_index);
                }
            } finally {
                cursor.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return filename;
    }

}
