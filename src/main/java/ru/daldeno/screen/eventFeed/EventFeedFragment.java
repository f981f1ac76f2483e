/*
 * Shows the app's event feed as a list of cards, with one layout per event type, filled from a
 * content-provider cursor. getUri builds the query URI from three filter flags kept in shared
 * preferences. addToMergeAdapter appends a filter header whose dialog, on cancel, restarts loader
 * 0 and refreshes the list. The inner EventsAdapter maps each row's event_type column to an
 * Event.Type, and that type picks the view type, the layout in newView and the branch in bindView
 * that fills the card and attaches its click handler. bindView stores a ContentValues copy of the
 * row on the card, so click handlers read the row without depending on where the shared cursor
 * sits. Walk events get a grid of photo rows built at bind time with createHorizontalLayout.
 */
package ru.daldeno.screen.eventFeed;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.widget.CursorAdapter;
import android.support.v7.widget.CardView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.commonsware.cwac.merge.MergeAdapter;
import com.squareup.picasso.Picasso;

import ru.daldeno.DataProvider;
import ru.daldeno.R;
import ru.daldeno.dialog.DialogsMaster;
import ru.daldeno.fragments.AbstractFeedFragment;
import ru.daldeno.proto.entities.Event;
import ru.daldeno.proto.entities.Media;
import ru.daldeno.screen.fullPhoto.FullPhotoActivity;
import ru.daldeno.screen.misters.MisterUtils;
import ru.daldeno.screen.misters.MistersActivity;
import ru.daldeno.screen.postDetail.PostDetailActivity;
import ru.daldeno.screen.statistics.StatisticsActivity;
import ru.daldeno.util.AppLog;
import ru.daldeno.util.AppUtils;
import ru.daldeno.util.FontUtils;
import ru.daldeno.util.TimestampUtils;
import ru.daldeno.util.UriUtils;

/**
 * The fragment also serves as the loader callbacks for loader 0, as the filter dialog's cancel
 * handler shows by passing EventFeedFragment.this to restartLoader.
 */
public class EventFeedFragment extends AbstractFeedFragment {

    private static final String TAG = "EventListFragment";
    /**
     * Local tags for the source of a level-up, chosen in the EVENT_LEVEL branch of bindView by
     * which id column is non-null. They are written as offsets from UNKNOWN, so they stay distinct
     * from one another (0 to 4), and they are only compared inside that one switch.
     */
    private static final int LEVEL_TYPE_UNKNOWN = 0;
    private static final int LEVEL_TYPE_QUEST = LEVEL_TYPE_UNKNOWN + 1;
    private static final int LEVEL_TYPE_POST = LEVEL_TYPE_UNKNOWN + 2;
    private static final int LEVEL_TYPE_STRIPES = LEVEL_TYPE_UNKNOWN + 3;
    private static final int LEVEL_TYPE_WALK = LEVEL_TYPE_UNKNOWN + 4;

    /**
     * Dismiss requests from the list are ignored, so no row is ever removed from the feed this
     * way.
     */
    @Override
    public void onDismiss(ViewGroup listView, int[] reverseSortedPositions) {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The root view built by the base class is returned unchanged; the only change this screen
        // makes is to hide the base toolbar.
        View rootView = super.onCreateView(inflater, container, savedInstanceState);
        getViewToolbar().setVisibility(View.GONE);
        return rootView;
    }

    @Override
    protected Uri getUri()
    {
        // The preferences are read on every call, so whatever flags are stored when the loader
        // asks for its URI take effect. Each flag defaults to true, so with nothing stored all
        // three filters are set.
        SharedPreferences mPref = getActivity().getSharedPreferences("DALDENO_PREFERENCES", Context.MODE_PRIVATE);
        boolean isPostActive = mPref.getBoolean("IS_FILTER_POST_ACTIVE", true);
        boolean isQuestActive = mPref.getBoolean("IS_FILTER_QUEST_ACTIVE", true);
        boolean isQuizActive = mPref.getBoolean("IS_FILTER_QUIZ_ACTIVE", true);

        // Each enabled flag adds its filter to the same builder before build(). For example, post
        // on, quest off and quiz on calls setPostFilter and setQuizFilter only.
        UriUtils mUriUtils = new UriUtils(DataProvider.FullEventFeed.CONTENT_URI);
        if (isPostActive)
            mUriUtils.setPostFilter();
        if (isQuestActive)
            mUriUtils.setQuestFilter();
        if(isQuizActive)
            mUriUtils.setQuizFilter();

        return mUriUtils.build();
    }

    @Override
    protected void addToMergeAdapter(MergeAdapter mergeAdapter, final LayoutInflater inflater) {
        // super runs first, so the merge adapter shows the base class's pieces before this filter
        // header, because MergeAdapter keeps pieces in the order they are added.
        super.addToMergeAdapter(mergeAdapter, inflater);

        // The header is inflated with no parent, so its root view does not get layout params from
        // the XML attributes; the merge adapter owns the view from here on.
        View mViewFilter = inflater.inflate(R.layout.item_event_filter, null);
        LinearLayout mLayoutFilter = (LinearLayout) mViewFilter.findViewById(R.id.layoutFilter);
        mLayoutFilter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                // Only the cancel path reloads; onOkay is empty, so confirming the dialog leaves
                // the current query in place.
                DialogsMaster.showEventFilter(getActivity(), new DialogsMaster.DialogHandler() {
                    @Override
                    public void onOkay(Context context)
                    {
                    }

                    @Override
                    public void onCancel(Context context)
                    {
                        // Restarting loader 0 drops the old query and has the loader created
                        // again. onRefresh then runs the base class's refresh, so the list
                        // reflects the filters as they stand after the dialog closes.
                        getLoaderManager().restartLoader(0, null, EventFeedFragment.this);
                        onRefresh();
                    }
                });
            }
        });
        TextView mTextFilter = (TextView) mViewFilter.findViewById(R.id.textFilter);
        // Font index 1 plus all caps gives the header the same style that bindView gives card
        // titles.
        FontUtils.setFont(mTextFilter, 1);
        mTextFilter.setAllCaps(true);
        mergeAdapter.addView(mViewFilter);


    }

    @Override
    protected CursorAdapter createAdapter() {
        // The adapter starts with no cursor and flags 0, which means no auto-requery and no
        // content observer of its own. Rows appear only once a cursor is handed to it.
        return new EventsAdapter(getActivity(), null, 0);
    }

    /**
     * Binds one feed row per cursor row. The view type, the layout and the bind branch are all
     * keyed by the row's Event.Type, so a recycled view is only ever rebound with a row of the
     * same type.
     */
    class EventsAdapter extends CursorAdapter {

        /**
         * Reads the event_type string column and turns it into the enum constant of that exact
         * name. A value that matches no constant makes valueOf throw IllegalArgumentException, and
         * a null value makes it throw NullPointerException.
         */
        private Event.Type getType(Cursor c) {
            return Event.Type.valueOf(c.getString(c.getColumnIndex("event_type")));
        }

        public EventsAdapter(Context context, Cursor c, int flags) {
            super(context, c, flags);
        }

        @Override
        public int getViewTypeCount() {
            // ListView keeps one recycle bin per view type and needs every value from
            // getItemViewType to be below this count. The count is one more than the number of
            // Event.Type constants, so every getValue() result must fall in that range.
            return Event.Type.values().length + 1;
        }

        @Override
        public int getItemViewType(int position) {
            // CursorAdapter.getItem returns the shared cursor moved to that position, so getType
            // reads the row at position without copying it.
            Cursor c = (Cursor) getItem(position);
            return getType(c).getValue();
        }

        @Override
        public View newView(Context context, Cursor cursor, ViewGroup parent) {
            // Builds an empty card from the layout for the row's type. bindView fills it later,
            // and the same layout must hold every id that bindView uses for that type.
            View view = null;
            LayoutInflater inflater = LayoutInflater.from(context);
            AppLog.d("maxLog","EVENT " + getType(cursor));
            switch (getType(cursor)) {
                case EVENT_QUEST_COMPLETED:
                    view = inflater.inflate(R.layout.item_event_quest_completed, parent, false);
                    break;
                case EVENT_MINI_QUEST_COMPLETED:
                    view = inflater.inflate(R.layout.item_event_walk_completed, parent, false);
                    break;
                case EVENT_QUIZ_SUCCESS:
                    view = inflater.inflate(R.layout.item_event_quiz_success, parent, false);
                    break;
                case EVENT_QUIZ_FAILURE:
                    view = inflater.inflate(R.layout.item_event_quiz_fail, parent, false);
                    break;
                case EVENT_POST:
                    view = inflater.inflate(R.layout.item_event_post, parent, false);
                    break;
                case EVENT_TOP_POST:
                    view = inflater.inflate(R.layout.item_event_post_top, parent, false);
                    break;
                case EVENT_COLOR:
                    view = inflater.inflate(R.layout.item_event_color, parent, false);
                    break;
                case EVENT_LEVEL:
                    view = inflater.inflate(R.layout.item_event_level, parent, false);
                    break;
                case EVENT_GENERIC:
                    view = inflater.inflate(R.layout.item_event_system, parent, false);
                    break;
                case EVENT_COMMENT:
                    view = inflater.inflate(R.layout.item_event_comment, parent, false);
                    break;
                case EVENT_KARMA_DIGEST:
                    view = inflater.inflate(R.layout.item_event_karma_karma, parent, false);
                    break;
            }
            return view;
        }

        @Override
        public void bindView(View convertView,  final Context context, final Cursor cursor) {
            // A copy of the whole row is taken now because the cursor is moved to other rows after
            // binding. The copy is stored as the card's tag, so click handlers read the values of
            // this row and not those of whatever row the cursor is on at click time.
            final ContentValues values = new ContentValues();
            DatabaseUtils.cursorRowToContentValues(cursor, values);

            // findViewById returns null for ids that the inflated layout lacks. Every layout is
            // looked up for every id here, so each switch case below may only touch views that its
            // own type's layout contains.
            CardView mCardView = (CardView) convertView.findViewById(R.id.cardView);

            TextView mTextTitle = (TextView)convertView.findViewById(R.id.textTitle);
            TextView mTextTimeStamp = (TextView)convertView.findViewById(R.id.textTimeStamp);
            TextView mTextAddress = (TextView)convertView.findViewById(R.id.textAddress);
            ImageView mImagePhoto = (ImageView)convertView.findViewById(R.id.imagePhoto);

            TextView mTextKarma = (TextView)convertView.findViewById(R.id.textKarma);

            TextView mTextLevel = (TextView) convertView.findViewById(R.id.textLevel);

            TextView mTextTries = (TextView) convertView.findViewById(R.id.textTries);

            TextView mTextName = (TextView) convertView.findViewById(R.id.textName);
            TextView mTextComments = (TextView) convertView.findViewById(R.id.textComments);
            TextView mTextRating = (TextView) convertView.findViewById(R.id.textRating);

            TextView mTextMessage = (TextView) convertView.findViewById(R.id.textMessage);

            ImageView mImageIcon = (ImageView) convertView.findViewById(R.id.imageIcon);

            TextView mTextUserName = (TextView) convertView.findViewById(R.id.textUserName);
            ImageView mImageUserPic = (ImageView) convertView.findViewById(R.id.imageUserPic);

            LinearLayout mLayoutPhotos = (LinearLayout) convertView.findViewById(R.id.layoutPhotos);

            TextView mTextKarmaWalking = (TextView) convertView.findViewById(R.id.textKarmaWalking);
            TextView mTextKarmaWalkingValue = (TextView) convertView.findViewById(R.id.textKarmaWalkingValue);
            TextView mTextKarmaSocial = (TextView) convertView.findViewById(R.id.textKarmaSocial);
            TextView mTextKarmaSocialValue = (TextView) convertView.findViewById(R.id.textKarmaSocialValue);
            TextView mTextKarmaQuiz = (TextView) convertView.findViewById(R.id.textKarmaQuiz);
            TextView mTextKarmaQuizValue = (TextView) convertView.findViewById(R.id.textKarmaQuizValue);

            LinearLayout mLayoutKarmaDetail = (LinearLayout) convertView.findViewById(R.id.layoutKarmaDetail);

            TextView mTextKarmaQuestLevel = (TextView) convertView.findViewById(R.id.textQuestLevel);
            TextView mTextKarmaQuestLevelValue = (TextView) convertView.findViewById(R.id.textQuestLevelValue);
            TextView mTextKarmaQuestWalk = (TextView) convertView.findViewById(R.id.textQuestWalk);
            TextView mTextKarmaQuestWalkValue = (TextView) convertView.findViewById(R.id.textQuestWalkValue);
            TextView mTextKarmaQuestReset = (TextView) convertView.findViewById(R.id.textQuestReset);
            TextView mTextKarmaQuestResetValue = (TextView) convertView.findViewById(R.id.textQuestResetValue);
            TextView mTextKarmaQuestExtended = (TextView) convertView.findViewById(R.id.textQuestExtended);
            TextView mTextKarmaQuestExtendedValue = (TextView) convertView.findViewById(R.id.textQuestExtendedValue);
            TextView mTextKarmaPostMy = (TextView) convertView.findViewById(R.id.textPostMy);
            TextView mTextKarmaPostMyValue = (TextView) convertView.findViewById(R.id.textPostMyValue);
            TextView mTextKarmaCommentMy = (TextView) convertView.findViewById(R.id.textCommentMy);
            TextView mTextKarmaCommentMyValue = (TextView) convertView.findViewById(R.id.textCommentMyValue);
            TextView mTextKarmaPostForeign = (TextView) convertView.findViewById(R.id.textPostForeign);
            TextView mTextKarmaPostForeignValue = (TextView) convertView.findViewById(R.id.textPostForeignValue);
            TextView mTextKarmaCommentForeign = (TextView) convertView.findViewById(R.id.textCommentForeign);
            TextView mTextKarmaCommentForeignValue = (TextView) convertView.findViewById(R.id.textCommentForeignValue);
            TextView mTextKarmaQuizGuessed = (TextView) convertView.findViewById(R.id.textQuizGuessed);
            TextView mTextKarmaQuizGuessedValue = (TextView) convertView.findViewById(R.id.textQuizGuessedValue);
            TextView mTextKarmaQuizMy = (TextView) convertView.findViewById(R.id.textQuizMy);
            TextView mTextKarmaQuizMyValue = (TextView) convertView.findViewById(R.id.textQuizMyValue);

            TextView mTextKarmaFinally = (TextView) convertView.findViewById(R.id.textFinally);
            TextView mTextKarmaFinallyValue = (TextView) convertView.findViewById(R.id.textFinallyValue);

            FrameLayout mLayoutBorder = (FrameLayout) convertView.findViewById(R.id.layoutBorder);

            // Title and timestamp styling is applied for every type before the switch. So each
            // layout is expected to contain textTitle, textTimeStamp and cardView.
            mTextTitle.setAllCaps(true);
            FontUtils.setFont(mTextTitle, 1);
            FontUtils.setFont(mTextTimeStamp, 2);
            // Appending "" turns the converted timestamp into a string for setText.
            mTextTimeStamp.setText(TimestampUtils.convertToDateTime(cursor.getString
                    (cursor.getColumnIndex("event_timestamp"))) +"");
            // The tag has to be set before any branch adds a listener, because the listeners fetch
            // it back with v.getTag().
            mCardView.setTag(values);

            // The same url variable is reused by every branch and, for walk events, by each photo
            // in the grid.
            String url;

            switch (getType(cursor))
            {
                // Quest completion shows a thumbnail of the quest photo, the address, the bonus
                // and a fixed "+1" level gain. Because of the "" prefix, a null column shows as
                // the text null.
                case EVENT_QUEST_COMPLETED:
                    url = cursor.getString
                            (cursor.getColumnIndex("quest_media_url"));
                    if(url != null)
                    {
                        url = AppUtils.getResizedMediaUri(url, Media.Size.MEDIA_SIZE_THUMBNAIL);
                        Picasso.with(getActivity()).load(url).into(mImagePhoto);
                    }
                    FontUtils.setFont(mTextAddress, 0);
                    mTextAddress.setText(""+cursor.getString
                            (cursor.getColumnIndex("quest_address")));

                    FontUtils.setFont(mTextKarma, 0);
                    mTextKarma.setText(""+cursor.getString
                            (cursor.getColumnIndex("bonus")));

                    FontUtils.setFont(mTextLevel, 0);
                    mTextLevel.setText("+1");

                    // Clicking the card opens the full photo using the original quest_media_url
                    // taken from the tag, not the resized thumbnail URL.
                    mCardView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v)
                        {
                            final ContentValues values = (ContentValues) v.getTag();
                            Intent mIntent = new Intent(v.getContext(), FullPhotoActivity.class);
                            mIntent.putExtra("media_url", values.getAsString("quest_media_url"));
                            v.getContext().startActivity(mIntent);

                        }
                    });
                    break;
                case EVENT_MINI_QUEST_COMPLETED:
                    FontUtils.setFont(mTextAddress, 0);
                    mTextAddress.setText(""+cursor.getString
                            (cursor.getColumnIndex("event_address")));

                    FontUtils.setFont(mTextKarma, 0);
                    mTextKarma.setText(""+cursor.getInt
                            (cursor.getColumnIndex("event_karma")));

                    // A recycled walk card still holds the photo rows from its previous row, so
                    // they must be cleared first or the new rows would be added after the old
                    // ones.
                    mLayoutPhotos.removeAllViews();

                    // event_walk_media holds several URLs separated by single spaces. Each piece
                    // becomes one photo, and its index in arrayURL is also the order in which the
                    // grid places it.
                    final String[] arrayURL = cursor.getString
                            (cursor.getColumnIndex("event_walk_media")).split(" ");

                    // Photos go in rows of four; the last row shares the full width among the rest
                    int imageCount =arrayURL.length;
                    int linesCount;

                    // This rounds the row count up. For example, 8 photos give 2 full rows, while
                    // 9 photos give 9/4 + 1 = 3 rows, the last holding one photo.
                    if(imageCount % 4 == 0)
                        linesCount = imageCount/4;
                    else
                        linesCount = imageCount/4 + 1;

                    // i counts photos placed so far across all rows, and x counts rows. Photo
                    // height is capped at 192 dp, and the gap between photos is 8 dp.
                    int i = 0,
                            x = 0,
                            if_length,
                            col,
                            imageMaxHeight = AppUtils.dp2px(192),
                            divider = AppUtils.dp2px(8);

                    LinearLayout layoutCurrent;
                    ImageView imagePhoto;
                    LinearLayout.LayoutParams params;
                    // The usable row width is the screen width minus four gaps. For example, with
                    // a 1080 px screen and a 16 px divider, layoutWidth = 1080 - 64 = 1016.
                    int layoutWidth = getResources().getDisplayMetrics().widthPixels - 4*divider;

                    while (x<linesCount)
                    {
                        layoutCurrent = createHorizontalLayout();
                        // Every row except the last holds exactly four photos, so only the last
                        // row can be short.
                        if(x!=linesCount-1)
                        {
                            // Four photos share the width less three gaps between them. With
                            // layoutWidth 1016 and divider 16, each side is (1016 - 48) / 4 = 242
                            // px.
                            if_length = (layoutWidth - 3*divider)/4;
                            for(col=0;col<4;col++)
                            {
                                imagePhoto = new ImageView(getActivity());
                                imagePhoto.setScaleType(ImageView.ScaleType.CENTER_CROP);
                                   // Width is always the computed side, while height is limited to
                                   // imageMaxHeight. On a very wide screen the tiles become wider
                                   // than they are tall and CENTER_CROP trims them.
                                   params = new LinearLayout.LayoutParams(if_length, if_length > imageMaxHeight ? imageMaxHeight:if_length);
                                   params.rightMargin = divider;
                                   params.bottomMargin = divider;
                                   imagePhoto.setLayoutParams(params);
                                   url = arrayURL[i];
                                   // index is copied into a final local so that each click
                                   // listener keeps the position of its own photo after i moves
                                   // on.
                                   final int index = i;
                                   // The placeholder background shows while Picasso loads, or
                                   // stays in place if nothing is loaded.
                                   imagePhoto.setBackgroundResource(R.drawable.ph_x);
                                   if(url != null)
                                   {
                                       url = AppUtils.getResizedMediaUri(url, Media.Size.MEDIA_SIZE_THUMBNAIL);
                                       // If the resized URL comes back empty, the placeholder
                                       // drawable is loaded through Picasso instead of a network
                                       // image.
                                       if(!url.isEmpty())
                                           Picasso.with(getActivity()).load(url).into(imagePhoto);
                                       else
                                           Picasso.with(getActivity()).load(R.drawable.ph_x).into(imagePhoto);
                                   }
                                   imagePhoto.setOnClickListener(new View.OnClickListener() {
                                       @Override
                                       public void onClick(View v) {
                                           Intent mIntent = new Intent(v.getContext(), FullPhotoActivity.class);
                                           // The full-photo screen gets the original URL from the
                                           // split string, not the thumbnail URL.
                                           mIntent.putExtra("media_url", arrayURL[index]);
                                           v.getContext().startActivity(mIntent);
                                       }
                                   });
                                layoutCurrent.addView(imagePhoto);
                                i++;
                            }
                        }
                        else
                        {
                            // Whatever photos remain after the full rows go into the last row. For
                            // example, with 6 photos, i is 4 after the first row, so 2 photos
                            // remain.
                            int lastLineImagesCount =imageCount-i;
                            // The remaining photos share the whole width. With 2 photos,
                            // layoutWidth 1016 and divider 16, each is (1016 - 16) / 2 = 500 px
                            // wide, and the height is capped at imageMaxHeight.
                            if_length = (layoutWidth - (lastLineImagesCount-1)*divider)/lastLineImagesCount;
                            for(col=0;col<lastLineImagesCount;col++)
                            {
                                imagePhoto = new ImageView(getActivity());
                                imagePhoto.setScaleType(ImageView.ScaleType.CENTER_CROP);
                                params = new LinearLayout.LayoutParams(if_length, if_length > imageMaxHeight ? imageMaxHeight:if_length);
                                // Only a right margin is set here: the last row gets no bottom
                                // margin, so the grid ends without a trailing gap.
                                params.rightMargin = divider;
                                imagePhoto.setLayoutParams(params);
                                url = arrayURL[i];
                                final int index = i;
                                imagePhoto.setBackgroundResource(R.drawable.ph_x);
                                if(url != null)
                                {
                                    url = AppUtils.getResizedMediaUri(url, Media.Size.MEDIA_SIZE_THUMBNAIL);
                                    if(!url.isEmpty())
                                        Picasso.with(getActivity()).load(url).into(imagePhoto);
                                    else
                                        Picasso.with(getActivity()).load(R.drawable.ph_x).into(imagePhoto);
                                }

                                imagePhoto.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        Intent mIntent = new Intent(v.getContext(), FullPhotoActivity.class);
                                        mIntent.putExtra("media_url", arrayURL[index]);
                                        v.getContext().startActivity(mIntent);
                                    }
                                });
                                layoutCurrent.addView(imagePhoto);
                                i++;
                            }
                        }
                        // Each finished row is attached after its photos have been added; x then
                        // advances until all linesCount rows are placed.
                        x++;
                        mLayoutPhotos.addView(layoutCurrent);
                    }

                    break;
                // A quiz success shows the quiz thumbnail, the address and the karma earned.
                // Clicking opens the full quiz photo from the tag's media_url.
                case EVENT_QUIZ_SUCCESS:
                    url = cursor.getString
                            (cursor.getColumnIndex("media_url"));
                    if(url != null)
                    {
                        url = AppUtils.getResizedMediaUri(url, Media.Size.MEDIA_SIZE_THUMBNAIL);
                        Picasso.with(getActivity()).load(url).into(mImagePhoto);
                    }
                    FontUtils.setFont(mTextAddress, 0);
                    mTextAddress.setText(""+cursor.getString
                            (cursor.getColumnIndex("event_address")));

                    FontUtils.setFont(mTextKarma, 0);
                    mTextKarma.setText(""+cursor.getInt
                            (cursor.getColumnIndex("event_karma")));

                    mCardView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v)
                        {
                            final ContentValues values = (ContentValues) v.getTag();
                            Intent mIntent = new Intent(v.getContext(), FullPhotoActivity.class);
                            mIntent.putExtra("media_url", values.getAsString("media_url"));
                            v.getContext().startActivity(mIntent);
                        }
                    });
                    break;
                // A quiz failure shows the same photo and address, plus a guessed-out-of-total
                // line instead of karma.
                case EVENT_QUIZ_FAILURE:
                    url = cursor.getString
                            (cursor.getColumnIndex("media_url"));
                    if(url != null)
                    {
                        url = AppUtils.getResizedMediaUri(url, Media.Size.MEDIA_SIZE_THUMBNAIL);
                        Picasso.with(getActivity()).load(url).into(mImagePhoto);
                    }
                    FontUtils.setFont(mTextAddress, 0);
                    mTextAddress.setText(""+cursor.getString
                            (cursor.getColumnIndex("event_address")));

                    FontUtils.setFont(mTextTries, 0);
                    // total counts every attempt. For example, 2 successes and 3 failures give the
                    // text "2 <part1> 5 <part2>", built from the two string resources.
                    final int total = cursor.getInt
                            (cursor.getColumnIndex("failures"))
                            +
                            cursor.getInt
                            (cursor.getColumnIndex("successes"));
                    final int success = cursor.getInt
                            (cursor.getColumnIndex("successes"));
                    mTextTries.setText(""+success
                             + " " + getResources().getString(R.string.txt_event_guessed_count_part1)
                             + " " + total
                             + " " + getResources().getString(R.string.txt_event_guessed_count_part2) );

                    mCardView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v)
                        {

                            final ContentValues values = (ContentValues) v.getTag();
                            Intent mIntent = new Intent(v.getContext(), FullPhotoActivity.class);
                            mIntent.putExtra("media_url", values.getAsString("media_url"));
                            v.getContext().startActivity(mIntent);
                        }
                    });
                    break;
                // A post card shows the thumbnail, address, caption, comment count and rating. The
                // comment count and rating are read as ints, so a null column shows as 0.
                case EVENT_POST:
                    url = cursor.getString
                            (cursor.getColumnIndex("media_url"));
                    if(url != null)
                    {
                        url = AppUtils.getResizedMediaUri(url, Media.Size.MEDIA_SIZE_THUMBNAIL);
                        Picasso.with(getActivity()).load(url).into(mImagePhoto);
                    }
                    FontUtils.setFont(mTextAddress, 0);
                    mTextAddress.setText(""+cursor.getString
                            (cursor.getColumnIndex("item_address")));

                    FontUtils.setFont(mTextName, 1);
                    mTextName.setText(""+cursor.getString
                            (cursor.getColumnIndex("caption")));

                    FontUtils.setFont(mTextComments, 0);
                    mTextComments.setText(""+cursor.getInt
                            (cursor.getColumnIndex("comments_count")));

                    FontUtils.setFont(mTextRating, 0);
                    mTextRating.setText(""+cursor.getInt
                            (cursor.getColumnIndex("rating")));
                    mCardView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v)
                        {
                            ContentValues values = (ContentValues) v.getTag();
                            // mContext is the context that CursorAdapter stores. The detail screen
                            // gets event_post_id as source_id and post_item_id as item_id, both
                            // read from the row copy on the tag.
                            Intent intent = new Intent(mContext, PostDetailActivity.class);
                            intent.putExtra("source_id",values.getAsInteger("event_post_id"));
                            intent.putExtra("item_id",values.getAsInteger("post_item_id"));
                            mContext.startActivity(intent);
                        }
                    });
                    break;
                // A top post is bound exactly like EVENT_POST. Only the layout chosen in newView
                // differs.
                case EVENT_TOP_POST:
                    url = cursor.getString
                            (cursor.getColumnIndex("media_url"));
                    if(url != null)
                    {
                        url = AppUtils.getResizedMediaUri(url, Media.Size.MEDIA_SIZE_THUMBNAIL);
                        Picasso.with(getActivity()).load(url).into(mImagePhoto);
                    }
                    FontUtils.setFont(mTextAddress, 0);
                    mTextAddress.setText(""+cursor.getString
                            (cursor.getColumnIndex("item_address")));

                    FontUtils.setFont(mTextName, 1);
                    mTextName.setText(""+cursor.getString
                            (cursor.getColumnIndex("caption")));

                    FontUtils.setFont(mTextComments, 0);
                    mTextComments.setText(""+cursor.getInt
                            (cursor.getColumnIndex("comments_count")));

                    FontUtils.setFont(mTextRating, 0);
                    mTextRating.setText(""+cursor.getInt
                            (cursor.getColumnIndex("rating")));
                    mCardView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v)
                        {
                            ContentValues values = (ContentValues) v.getTag();
                            Intent intent = new Intent(mContext, PostDetailActivity.class);
                            intent.putExtra("source_id",values.getAsInteger("event_post_id"));
                            intent.putExtra("item_id",values.getAsInteger("post_item_id"));
                            mContext.startActivity(intent);
                        }
                    });
                    break;
                // Colour events show a mister icon and colour name, with an orange border while
                // the event is unread and a white one once it has been read.
                case EVENT_COLOR:
                    final boolean isUnreadColor = AppUtils.isTrue(cursor.getInt
                            (cursor.getColumnIndex("event_unread")));

                    AppLog.d("maxLog", "isUnreadColor "+isUnreadColor);
                    // Both branches set the background because views are recycled: without the
                    // else, a read event could keep the orange border of an earlier unread row.
                    if(isUnreadColor)
                        mLayoutBorder.setBackgroundResource(R.drawable.view_with_rounded_corners_orange);
                    else
                        mLayoutBorder.setBackgroundResource(R.drawable.view_with_rounded_corners_white);

                    int color = MisterUtils.fromString
                            (cursor.getString
                                    (cursor.getColumnIndex("event_color")));
                    // The gender argument is 1 only when user1_gender is exactly the string "1";
                    // null or any other value gives 0.
                    mImageIcon.setImageResource
                            (MisterUtils.getMisterResourceId
                                    (color, "1".equals
                                            (cursor.getString
                                                    (cursor.getColumnIndex("user1_gender"))) ? 1 : 0));
                    FontUtils.setFont(mTextMessage, 0);
                    mTextMessage.setText(
                            MisterUtils.getColorName
                                    (getActivity(), color, 0)
                    );
                    // Clicking opens the misters screen, started from the fragment rather than
                    // from the view's context.
                    mCardView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent mIntent = new Intent(v.getContext(), MistersActivity.class);
                            startActivity(mIntent);
                        }
                    });
                    break;
                // Level events show the new level number and, where known, what the level came
                // from.
                case EVENT_LEVEL:
                    final  boolean isUnreadLevel = AppUtils.isTrue(cursor.getInt
                            (cursor.getColumnIndex("event_unread")));

                    AppLog.d("maxLog", "isUnreadLevel "+isUnreadLevel);

                    if(isUnreadLevel)
                        mLayoutBorder.setBackgroundResource(R.drawable.view_with_rounded_corners_orange);
                    else
                        mLayoutBorder.setBackgroundResource(R.drawable.view_with_rounded_corners_white);

                    FontUtils.setFont(mTextMessage, 0);
                    int levelType;
                    // The source is chosen by the first non-null id, checked in this order: post,
                    // quest, comment, walk. For example, a row with both event_post_id and
                    // event_quest_id set counts as a post level.
                    if(!cursor.isNull
                            (cursor.getColumnIndex("event_post_id")))
                        levelType = LEVEL_TYPE_POST;
                    else if(!cursor.isNull
                            (cursor.getColumnIndex("event_quest_id")))
                        levelType = LEVEL_TYPE_QUEST;
                    else if(!cursor.isNull
                            (cursor.getColumnIndex("event_comment_id")))
                        levelType = LEVEL_TYPE_STRIPES;
                    else if(!cursor.isNull
                            (cursor.getColumnIndex("event_walk_id")))
                        levelType = LEVEL_TYPE_WALK;
                    else
                        levelType = LEVEL_TYPE_UNKNOWN;
                    // Every case except UNKNOWN sets VISIBLE again, because a recycled card may
                    // carry GONE from an earlier unknown-source row.
                    switch (levelType)
                    {
                        case LEVEL_TYPE_UNKNOWN:
                            mTextMessage.setText("");
                            mTextMessage.setVisibility(View.GONE);
                            break;
                        case LEVEL_TYPE_QUEST:
                            mTextMessage.setVisibility(View.VISIBLE);
                            mTextMessage.setText(getResources().getString(R.string.txt_event_level_from_quests) + " "+cursor.getString
                                            (cursor.getColumnIndex("event_address")));
                            break;
                        case LEVEL_TYPE_POST:
                            mTextMessage.setVisibility(View.VISIBLE);
                            mTextMessage.setText(getResources().getString(R.string.txt_event_level_from_posts) + " "+cursor.getString
                                    (cursor.getColumnIndex("event_cities")));
                            break;
                        case LEVEL_TYPE_STRIPES:
                            mTextMessage.setVisibility(View.VISIBLE);
                            mTextMessage.setText(getResources().getString(R.string.txt_event_level_from_stripe) + " "+cursor.getString
                                    (cursor.getColumnIndex("caption")));
                            break;
                        case LEVEL_TYPE_WALK:
                            mTextMessage.setVisibility(View.VISIBLE);
                            mTextMessage.setText(getResources().getString(R.string.txt_event_level_from_walk));
                            break;
                    }


                    // Font index 5 is used only for the level number. The number is read as an
                    // int, so a null level shows as 0.
                    FontUtils.setFont(mTextLevel, 5);
                    mTextLevel.setText(""+cursor.getInt
                            (cursor.getColumnIndex("event_level")));
                    // Clicking a level card opens the statistics screen.
                    mCardView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v)
                        {
                            Intent mIntent = new Intent(getActivity(), StatisticsActivity.class);
                            startActivity(mIntent);
                        }
                    });
                    break;
                // System events show their raw text, with the same unread border rule as the other
                // system-style cards.
                case EVENT_GENERIC:
                    final boolean isUnreadSystem = AppUtils.isTrue(cursor.getInt
                            (cursor.getColumnIndex("event_unread")));

                    AppLog.d("maxLog", "isUnreadSystem "+isUnreadSystem);
                    if(isUnreadSystem)
                        mLayoutBorder.setBackgroundResource(R.drawable.view_with_rounded_corners_orange);
                    else
                        mLayoutBorder.setBackgroundResource(R.drawable.view_with_rounded_corners_white);
                    FontUtils.setFont(mTextMessage, 0);
                    mTextMessage.setText(cursor.getString
                            (cursor.getColumnIndex("event_text"))+"");

                    // The card gets a listener that does nothing, so clicking a system event has
                    // no effect.
                    mCardView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v)
                        {
                        }
                    });
                    break;
                // Comment events show the post's thumbnail and caption, the commenter and the
                // comment text. Clicking opens the post's detail screen, as for posts.
                case EVENT_COMMENT:
                    FontUtils.setFont(mTextMessage, 0);
                    FontUtils.setFont(mTextName, 1);
                    FontUtils.setFont(mTextUserName, 1);

                    url = cursor.getString
                            (cursor.getColumnIndex("media_url"));
                    if(url != null)
                    {
                        url = AppUtils.getResizedMediaUri(url, Media.Size.MEDIA_SIZE_THUMBNAIL);
                        Picasso.with(getActivity()).load(url).into(mImagePhoto);
                    }

                    mTextName.setText(cursor.getString
                            (cursor.getColumnIndex("caption")) + "");

                    // With no source user id the comment is shown as anonymous, with a fixed male
                    // label and a fixed male icon.
                    if(cursor.isNull(cursor.getColumnIndex("event_source_user_id")))
                    {
                        mTextUserName.setText(context.getResources().getString(R.string.txt_anonymous_post_male));
                        mImageUserPic.setImageResource(R.drawable.icon_post_user_male_blue);
                    }
                    else
                    {
                        mTextUserName.setText(cursor.getString
                                (cursor.getColumnIndex("user2_name")) + "");
                        // The commenter's picture is looked up from their colour string and their
                        // int gender column.
                        mImageUserPic.setImageResource(MisterUtils.getFeedResourceId
                                (
                                        MisterUtils.fromString
                                                (cursor.getString
                                                        (cursor.getColumnIndex("user2_color"))),
                                        cursor.getInt
                                                (cursor.getColumnIndex("user2_gender"))
                                ));
                    }
                    mTextMessage.setText(cursor.getString
                            (cursor.getColumnIndex("comment_text"))+"");

                    mCardView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v)
                        {
                            ContentValues values = (ContentValues) v.getTag();
                            Intent intent = new Intent(mContext, PostDetailActivity.class);
                            intent.putExtra("source_id",values.getAsInteger("event_post_id"));
                            intent.putExtra("item_id",values.getAsInteger("post_item_id"));
                            mContext.startActivity(intent);
                        }
                    });
                    break;
                // The karma digest shows three summary totals, a hidden breakdown and a final
                // balance.
                case EVENT_KARMA_DIGEST:
                    final boolean isUnreadKarma = AppUtils.isTrue(cursor.getInt
                            (cursor.getColumnIndex("event_unread")));

                    AppLog.d("maxLog", "isUnreadKarma "+isUnreadKarma);
                    if(isUnreadKarma)
                        mLayoutBorder.setBackgroundResource(R.drawable.view_with_rounded_corners_orange);
                    else
                        mLayoutBorder.setBackgroundResource(R.drawable.view_with_rounded_corners_white);

                    FontUtils.setFont(mTextKarmaWalking, 0);
                    FontUtils.setFont(mTextKarmaSocial, 0);
                    FontUtils.setFont(mTextKarmaQuiz, 0);
                    FontUtils.setFont(mTextKarmaWalkingValue, 1);
                    FontUtils.setFont(mTextKarmaSocialValue, 1);
                    FontUtils.setFont(mTextKarmaQuizValue, 1);

                    FontUtils.setFont(mTextKarmaQuestLevel, 0);
                    FontUtils.setFont(mTextKarmaQuestReset, 0);
                    FontUtils.setFont(mTextKarmaQuestWalk, 0);
                    FontUtils.setFont(mTextKarmaQuestExtended, 0);

                    FontUtils.setFont(mTextKarmaQuestLevelValue, 1);
                    FontUtils.setFont(mTextKarmaQuestResetValue, 1);
                    FontUtils.setFont(mTextKarmaQuestWalkValue, 1);
                    FontUtils.setFont(mTextKarmaQuestExtendedValue, 1);

                    FontUtils.setFont(mTextKarmaPostMy, 0);
                    FontUtils.setFont(mTextKarmaCommentMy, 0);
                    FontUtils.setFont(mTextKarmaPostForeign, 0);
                    FontUtils.setFont(mTextKarmaCommentForeign, 0);

                    FontUtils.setFont(mTextKarmaPostMyValue, 1);
                    FontUtils.setFont(mTextKarmaCommentMyValue, 1);
                    FontUtils.setFont(mTextKarmaPostForeignValue, 1);
                    FontUtils.setFont(mTextKarmaCommentForeignValue, 1);

                    FontUtils.setFont(mTextKarmaQuizGuessed, 0);
                    FontUtils.setFont(mTextKarmaQuizMy, 0);

                    FontUtils.setFont(mTextKarmaQuizGuessedValue, 1);
                    FontUtils.setFont(mTextKarmaQuizMyValue, 1);

                    FontUtils.setFont(mTextKarmaFinally, 1);
                    FontUtils.setFont(mTextKarmaFinallyValue, 1);

                    mTextKarmaWalkingValue.setText(""+cursor.getInt(cursor.getColumnIndex("karma_walk_summary")));
                    mTextKarmaSocialValue.setText(""+cursor.getInt(cursor.getColumnIndex("karma_social_summary")));
                    mTextKarmaQuizValue.setText(""+cursor.getInt(cursor.getColumnIndex("karma_quiz_summary")));

                    mTextKarmaQuestLevelValue.setText(""+cursor.getInt(cursor.getColumnIndex("karma_quests")));
                    mTextKarmaQuestWalkValue.setText(""+cursor.getInt(cursor.getColumnIndex("karma_walks")));
                    mTextKarmaQuestResetValue.setText(""+cursor.getInt(cursor.getColumnIndex("karma_quests_reset")));
                    mTextKarmaQuestExtendedValue.setText(""+cursor.getInt(cursor.getColumnIndex("karma_quests_extend")));

                    mTextKarmaPostMyValue.setText(""+cursor.getInt(cursor.getColumnIndex("karma_my_posts")));
                    mTextKarmaCommentMyValue.setText(""+cursor.getInt(cursor.getColumnIndex("karma_my_comments")));
                    mTextKarmaPostForeignValue.setText(""+cursor.getInt(cursor.getColumnIndex("karma_other_posts")));
                    mTextKarmaCommentForeignValue.setText(""+cursor.getInt(cursor.getColumnIndex("karma_other_comments")));

                    mTextKarmaQuizGuessedValue.setText(""+cursor.getInt(cursor.getColumnIndex("karma_quiz_successes")));
                    mTextKarmaQuizMyValue.setText(""+cursor.getInt(cursor.getColumnIndex("karma_my_quizzes")));

                    // The balance is the sum of the three summaries shown above it, not of the
                    // detail lines. For example, walk 10, social 5 and quiz 3 give 18.
                    final int balans = cursor.getInt(cursor.getColumnIndex("karma_walk_summary")) +
                            cursor.getInt(cursor.getColumnIndex("karma_social_summary")) +
                            cursor.getInt(cursor.getColumnIndex("karma_quiz_summary"));

                    mTextKarmaFinallyValue.setText(balans+"");
                    mTextKarmaFinallyValue.setAllCaps(true);

                    // The breakdown is collapsed on every bind, so an expanded card reverts to
                    // collapsed when it is rebound after scrolling.
                    mLayoutKarmaDetail.setVisibility(View.GONE);

                    mCardView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v)
                        {
                            // Each click flips the breakdown between shown and hidden on this card
                            // only.
                            if(mLayoutKarmaDetail.getVisibility() == View.GONE)
                                mLayoutKarmaDetail.setVisibility(View.VISIBLE);
                            else
                                mLayoutKarmaDetail.setVisibility(View.GONE);
                        }
                    });
                    break;
            }
        }

        @Override
        public long getItemId(int position) {
            // Ids are list positions rather than database ids, so an id follows the row's place in
            // the list and not the event itself.
            return position;
        }
    }

    /**
     * Builds an empty full-width, wrap-height horizontal row for the walk photo grid. bindView
     * makes a fresh one for each grid row.
     */
    private LinearLayout createHorizontalLayout() {
        LinearLayout layout = new LinearLayout(getActivity());
        LinearLayout.LayoutParams paramsLine = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        layout.setLayoutParams(paramsLine);
        layout.setOrientation(LinearLayout.HORIZONTAL);
        layout.removeAllViews();
        return layout;
    }
}
