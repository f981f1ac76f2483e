/*
 * Edits a post draft made of a photo, a name, a description and a set of tags, and stores it
 * through the content resolver as a row under DataProvider.Drafts. On view creation the state
 * comes from saved instance state, from the draft named by the intent's draft URI, or from the
 * intent extras, and in that last case a new draft row is inserted at once. Pausing saves the row
 * again as a plain draft unless the post was sent. The send button checks the location and input,
 * marks the row for sending, starts SendPostService with the draft URI and opens the main feed.
 * Tag tokens are mirrored into mTagsSet, and that set is what gets saved and checked.
 */
package ru.daldeno.screen.createPost;

import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.squareup.picasso.Picasso;
import com.tokenautocomplete.TokenCompleteTextView;

import java.util.HashSet;
import java.util.Set;

import ru.daldeno.DataProvider;
import ru.daldeno.KrvdApplication;
import ru.daldeno.R;
import ru.daldeno.SendPostService;
import ru.daldeno.screen.main.MainActivity;
import ru.daldeno.util.AppUtils;
import ru.daldeno.util.FontUtils;
import ru.daldeno.util.Joiner;
import ru.daldeno.view.TagCompletion;
import ru.daldeno.view.TagsCompletionView;
import ru.yandex.maps.mapkit.location.Location;
import ru.yandex.maps.mapkit.location.LocationListener;

/**
 * Fragment for creating new post.
 */
public class CreatePostFragment extends Fragment implements LocationListener,
        TokenCompleteTextView.TokenListener, View.OnFocusChangeListener {
    private static final String TAG = "NewPostActivity";
    private static final String IMAGE_URI = "image_uri";
    private static final String CAPTION = "caption";
    private static final String TAGS = "tags";
    private static final String ITEM_ID = "itemId";
    public static final String DRAFT_URI = "draft_uri";
    public static final String LAT = "lat";
    public static final String LON = "lon";

    /**
     * Description of new post
     */
    private EditText mEditDescription;

    /**
     * Name of object
     */
    private EditText mEditName;

    /**
     * Tags
     */
    private TagsCompletionView mEditTags;

    /**
     * ImageView holding photography
     */
    private ImageView mImagePhoto;

    private EditText mTextEditTags;
    private ArrayAdapter<TagCompletion> mAdapter;

    // object's id
    private Integer mItemId = null;
    // object's latitude
    private Double mItemLat = null;
    // object's longitude
    private Double mItemLon = null;
    // photography's latitude
    private Double mMediaLat = null;
    // photography's longitude
    private Double mMediaLon = null;
    /**
     * Caption from the bundle, intent or draft; displayFact treats the literal string "null" as no
     * caption.
     */
    private String mItemCaption = null;
    private Uri mMediaUri = null;
    /**
     * Null until saveDraft inserts a row, which stores the returned URI here; every later save
     * updates that same row.
     */
    private Uri mDraftUri;
    /**
     * Description text read from a draft's post_text column and put into the description field by
     * displayFact.
     */
    private String mTextFact = null;
    /**
     * Set once the send starts, so the onPause that runs while the activity finishes does not
     * overwrite the row's draft_status 1 with 0.
     */
    private boolean mWasSent = false;

    /**
     * Tag strings kept in step with the token callbacks; being a set, two tokens with the same
     * text count as one tag.
     */
    private Set<String> mTagsSet;

    /**
     * Initializes views, displays fact.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView;
        rootView = inflater.inflate(R.layout.fragment_create_post, container, false);
        // A fresh set is made on each view creation, before any state is loaded into the fields.
        mTagsSet = new HashSet<>();
        mEditDescription = (EditText) rootView.findViewById(R.id.editDescription);
        FontUtils.setFont(mEditDescription, 0);
        mEditName = (EditText) rootView.findViewById(R.id.editName);
        FontUtils.setFont(mEditName, 1);
        mEditTags = (TagsCompletionView) rootView.findViewById(R.id.editTags);
        FontUtils.setFont(mEditTags, 0);
        mImagePhoto = (ImageView) rootView.findViewById(R.id.imagePhoto);
        // Sources are tried in order: saved state first, then an existing draft from the intent,
        // otherwise the intent extras for a new post.
        if (savedInstanceState != null) {
            loadFromBundle(savedInstanceState);
        }  else if (getActivity().getIntent().hasExtra(DRAFT_URI)) {
            mDraftUri = getActivity().getIntent().getParcelableExtra(DRAFT_URI);
            loadDraft(mDraftUri);
        } else {
            // For a new post the extras are read and a draft is inserted immediately, so mDraftUri
            // is set before any later save or send.
            loadFromBundle(getActivity().getIntent().getExtras());
            saveDraft();
        }
        // Runs after loading, so the image, description and name come from whichever source was
        // used.
        displayFact();
        mEditDescription.setOnFocusChangeListener(this);
        mEditName.setOnFocusChangeListener(this);
        mAdapter = new TagsAutoCompleteAdapter(getActivity(), R.layout.item_completion_list);
        mEditTags.setAdapter(mAdapter);
        mEditTags.setTokenClickStyle(TokenCompleteTextView.TokenClickStyle.Delete);
        mEditTags.setTokenListener(this);
        mEditTags.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {

                if (!hasFocus) {
                    mEditTags.performCompletion();
                    mEditTags.setHint(getResources().getString(R.string.txt_hint_tags));
                } else {
                    mEditTags.setHint("");
                }
            }
        });

        // Requests focus for the root layout after displayFact has already requested it for one of
        // the text fields.
        rootView.findViewById(R.id.layoutRoot).requestFocus();

        TextView mTextSendPost = (TextView) rootView.findViewById(R.id.textSendPost);
        FontUtils.setFont(mTextSendPost, 1);
        mTextSendPost.setAllCaps(true);
        mTextSendPost.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sending needs the last known location from the application's location manager;
                // when there is none a toast is shown and nothing is sent.
                Location myLocation = ((KrvdApplication) getActivity().getApplication())
                        .getLocationManager().getLastLocation();

                if (myLocation == null) {
                    Toast.makeText(getActivity(), getResources().getString(R.string.txt_toast_undefined_location), Toast.LENGTH_LONG).show();
                } else {
                    // The current position is kept as the media coordinates, which
                    // saveDraftForSending stores in the row.
                    mMediaLat = myLocation.getPos().getLatitude();
                    mMediaLon = myLocation.getPos().getLongitude();
                    // Completion turns any typed, untokenized tag text into a token before the
                    // tags are checked.
                    mEditTags.performCompletion();
                    AppUtils.hideKeyBoard(getActivity(), (EditText) getActivity().findViewById(R.id.editDescription));
                    String text = mEditDescription.getText().toString();
                    String caption = mEditName.getText().toString();

                    // Checks run in order name, description, tags, and the first failure shows a
                    // toast and stops; the name must have at least 3 characters after trimming, so
                    // "  ab " (length 5, trimmed "ab") is rejected.
                    if (TextUtils.isEmpty(caption) || caption.length() < 3 || caption.trim().length() < 3) {

                        Toast.makeText(getActivity(), getResources().getString(R.string.txt_toast_name_length_warning), Toast.LENGTH_LONG).show();

                    } else if (TextUtils.isEmpty(text) || text.length() < 40 || text.trim().length() < 40) {

                        // The description failed: it has fewer than 40 characters once surrounding
                        // whitespace is trimmed.
                        Toast.makeText(getActivity(), getResources().getString(R.string.txt_toast_line_length_warning), Toast.LENGTH_LONG).show();

                    } else {
                        // Tags come from the set, so their order is not the order they were
                        // entered.
                        String[] tags = mTagsSet.toArray(new String[0]);
                        if (tags.length == 0) {
                            Toast.makeText(getActivity(), getResources().getString(R.string.txt_toast_tags_warning), Toast.LENGTH_LONG).show();
                        } else {

                            // The row is saved with draft_status 1 and the current field contents
                            // before the service is started with its URI; since mDraftUri is
                            // already set this is an update.
                            saveDraftForSending();
                            Intent intent = new Intent(getActivity(), SendPostService.class);
                            intent.putExtra("uri", mDraftUri);
                            getActivity().startService(intent);
                            // Must be set before finish(), because finishing pauses the fragment
                            // and onPause checks this flag.
                            mWasSent = true;
                            Intent mainActivityIntent = new Intent(getActivity(), MainActivity.class);
                            mainActivityIntent.putExtra("tab", "feed");
                            startActivity(mainActivityIntent);
                            getActivity().finish();
                        }
                    }
                }
            }
        });

        return rootView;
    }

    /**
     * Subscribes for fine-accuracy updates while started and unsubscribes in onStop; the listener
     * callbacks are empty and the send button reads getLastLocation instead.
     */
    @Override
    public void onStart() {
        super.onStart();
        ((KrvdApplication) getActivity().getApplication()).getLocationManager().subscribeForLocationUpdates(
                Location.AccuracyClass.FINE, 0, 0, this);

    }

    @Override
    public void onStop() {
        ((KrvdApplication) getActivity().getApplication()).getLocationManager().unsubscribeFromLocationUpdates(this);
        super.onStop();
    }

    @Override
    public void onLocationChanged(Location location) {
    }

    @Override
    public void onStatusChanged(boolean b) {
    }

    /**
     * Tokens whose text is empty are ignored; a repeated tag adds nothing new to the set.
     */
    @Override
    public void onTokenAdded(Object token) {
        if(token.toString().length() > 0){
            mTagsSet.add(token.toString());
        }
    }

    @Override
    public void onTokenRemoved(Object token) {
        // Removal goes by text, so removing one of two tokens with the same text drops the tag
        // from the set entirely.
        mTagsSet.remove(token.toString());
    }

    /**
     * Clears a field's hint while it has focus and restores the hint text when focus leaves.
     */
    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        switch (v.getId()) {
            case R.id.editTags:
                if (hasFocus) {
                    mTextEditTags.setHint("");
                } else {
                    mTextEditTags.setHint(getResources().getString(R.string.txt_hint_tags));
                }
                break;

            case R.id.editDescription:
                if (hasFocus) {
                    mEditDescription.setHint("");
                } else {
                    mEditDescription.setHint(getResources().getString(R.string.txt_hint_something_interesting));
                }
                break;

            case R.id.editName:
                if (hasFocus) {
                    mEditName.setHint("");
                } else {
                    mEditName.setHint(getResources().getString(R.string.txt_hint_object_name));
                }
                break;

        }
    }

    /**
     * Writes the keys loadFromBundle reads back; LAT and LON are written only when set, and
     * loadFromBundle reads them only when both are present.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString(IMAGE_URI, mMediaUri.toString());
        outState.putInt(ITEM_ID, mItemId);
        if (mItemLat != null) {
            outState.putDouble(LAT, mItemLat);
        }
        if (mItemLon != null) {
            outState.putDouble(LON, mItemLon);

        }
        outState.putString(CAPTION, mItemCaption);

        String tagAllString = Joiner.join(mTagsSet, " ");
        outState.putString(TAGS, tagAllString);

        outState.putParcelable(DRAFT_URI, mDraftUri);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Every pause saves the fields as a plain draft (status 0, with a toast) unless the post has
     * been sent.
     */
    @Override
    public void onPause() {
        if (!mWasSent) {
            saveDraft();
        }
        super.onPause();
    }

    /**
     * Reads the first row of the draft; tags are stored as one space-separated string, so " a  b "
     * trims to "a  b", splits into "a", "" and "b", and only "a" and "b" become tokens.
     */
    private void loadDraft(Uri uri) {
        if (uri != null) {
            Log.d(TAG, "Loading " + uri.toString());
            Cursor cursor = getActivity().getContentResolver().query(uri, DataProvider.BaseColumns.ALL, null, null, null);
            try {
                if (cursor.moveToNext()) {
                    mTextFact = cursor.getString(cursor.getColumnIndex("post_text"));
                    mItemCaption = cursor.getString(cursor.getColumnIndex(CAPTION));
                    String tagsAllString = cursor.getString(cursor.getColumnIndex(TAGS));
                    Log.d(TAG, "loading tags " + tagsAllString);
                    String[] tags = tagsAllString.trim().split(" ");
                    for (String tag: tags) {
                        if (!TextUtils.isEmpty(tag.trim())) {
                            mEditTags.addObject(new TagCompletion(tag), tag);
                        }

                    }
                    mItemId = cursor.getInt(cursor.getColumnIndex("item_id"));
                    mMediaUri = Uri.parse(cursor.getString(cursor.getColumnIndex("media_url")));
                    mItemLat = cursor.getDouble(cursor.getColumnIndex("item_lat"));
                    mItemLon = cursor.getDouble(cursor.getColumnIndex("item_lon"));
                }
            } finally {
                // Closed in finally so the cursor is released even if reading a column throws.
                cursor.close();
            }
        }
    }

    private void saveDraft() {
        saveDraft(0);
    }

    private void saveDraftForSending() {
        saveDraft(1);
    }

    // draftStatus: 0 - plain draft, 1 - queued for sending
    private void saveDraft(int draftStatus) {
        // Each call writes every column from the current field text and state, and "created" is
        // reset to the current time on each save, whether insert or update.
        ContentValues values = new ContentValues();
        values.put("post_text", mEditDescription.getText().toString());
        values.put(CAPTION, mEditName.getText().toString());
        String tagsAllString = Joiner.join(mTagsSet, " ");
        Log.d(TAG, "saving tags " + tagsAllString);
        values.put(TAGS, tagsAllString);
        values.put("item_id", mItemId);
        values.put("media_url", mMediaUri.toString());
        values.put("created", System.currentTimeMillis());
        values.put("item_lat", mItemLat);
        values.put("item_lon", mItemLon);
        values.put("media_position", mMediaLat);
        values.put("media_lon", mMediaLon);
        values.put("draft_status", draftStatus);
        // The first save inserts and keeps the returned URI; all later saves update that row.
        if (mDraftUri == null) {
            Log.d(TAG, "creating new draft");
            mDraftUri = getActivity().getContentResolver().insert(DataProvider.Drafts.CONTENT_URI, values);
        } else {
            Log.d(TAG, "updating existing draft");
            getActivity().getContentResolver().update(mDraftUri, values, null, null);
        }

        Log.d(TAG, mDraftUri.toString());

        // Only plain draft saves show the confirmation toast; the save made for sending is silent.
        if (draftStatus == 0) {
            Toast.makeText(getActivity(), getResources().getString(R.string.txt_toast_draft_saved), Toast.LENGTH_SHORT).show();
        }
    }

    private void loadFromBundle(Bundle bundle) {
        String uri = bundle.getString(IMAGE_URI);
        if (!uri.startsWith("file://")) uri = "file://" + uri;
        mMediaUri = Uri.parse(uri);
        mItemId = bundle.getInt(ITEM_ID, 0);
        if (bundle.containsKey(LAT) && bundle.containsKey(LON)) {
            mItemLat = bundle.getDouble(LAT, 0);
            mItemLon = bundle.getDouble(LON, 0);
        }
        mItemCaption = bundle.getString(CAPTION);
        if (bundle.containsKey(DRAFT_URI)) {
            mDraftUri = (Uri) bundle.getParcelable(DRAFT_URI);
        }
    }


    /**
     * Loads the photo with Picasso, center-cropped, only when a media URI exists, then fills the
     * description field.
     */
    public void displayFact() {
        mImagePhoto.setScaleType(ImageView.ScaleType.CENTER_CROP);
        if (mMediaUri != null) {
            Picasso.with(getActivity())
                    .load(mMediaUri)
                    .into(mImagePhoto);
        }

        mEditDescription.setText(mTextFact);


        // A caption of "null" leaves the name empty and focuses it for typing; otherwise the
        // caption is filled in and focus moves to the description.
        if ("null".equals(mItemCaption)) {
            mEditName.requestFocus();
        } else {
            mEditName.setText(mItemCaption);
            mEditDescription.requestFocus();
        }
    }

}
