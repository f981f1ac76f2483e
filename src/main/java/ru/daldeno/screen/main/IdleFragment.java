/*
 * Shows a feed of fact posts and quizzes from a content provider, on top of AbstractFeedFragment's
 * list, loader and refresh handling. getUri builds the provider URI from the filter flags in
 * "DALDENO_PREFERENCES" and from the activity's last known location. A header row opens the filter
 * dialog, and cancelling it restarts loader 0 and refreshes. The cursor adapter picks a layout
 * from each row's post_type and fills it through IdlePostBinder or IdleQuizBinder, with the last
 * row showing a progress bar while more may load. The scroll listener shows a post hint and a quiz
 * hint once each, recording each as shown in the preferences before it appears.
 */
package ru.daldeno.screen.main;

import android.app.ActionBar;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.net.Uri;
import android.support.v4.app.FragmentManager;
import android.support.v4.widget.CursorAdapter;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.commonsware.cwac.merge.MergeAdapter;
import com.makeramen.RoundedImageView;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

import ru.daldeno.DataProvider;
import ru.daldeno.R;
import ru.daldeno.activity.BaseActivity;
import ru.daldeno.dialog.DialogsMaster;
import ru.daldeno.fragments.AbstractFeedFragment;
import ru.daldeno.hint.HintMaster;
import ru.daldeno.proto.PostFeedRequest;
import ru.daldeno.proto.entities.Media;
import ru.daldeno.proto.entities.Post;
import ru.daldeno.screen.postDetail.PostDetailActivity;
import ru.daldeno.util.AppLog;
import ru.daldeno.util.AppUtils;
import ru.daldeno.util.FontUtils;
import ru.daldeno.util.UriUtils;
import ru.yandex.maps.mapkit.location.Location;

public class IdleFragment extends AbstractFeedFragment
    implements ActionBar.OnNavigationListener {

  private static final float IMAGE_HEIGHT_SCALE_FACTOR = 1.1f;
  /**
   * Changed by getUri, setActiveFilter and onNavigationItemSelected; getUri keeps the previous
   * value when none of its flags is set.
   */
  private PostFeedRequest.Type mFeedType = PostFeedRequest.Type.POST_FEED_ALL;
  private ArrayAdapter<String> mSpinnerAdapter;
  private ArrayList<String> mArrayData;

  public IdleFragment() {
  }

  @Override
  public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {

    super.onCreateOptionsMenu(menu, inflater);

  }

  @Override
  protected void addToMergeAdapter(MergeAdapter mergeAdapter, LayoutInflater inflater) {
    // The filter row is added after whatever the base class adds, so it follows those views in the
    // merged list.
    super.addToMergeAdapter(mergeAdapter, inflater);

    View mViewFilter = inflater.inflate(R.layout.item_idle_filter, null);
    LinearLayout mLayoutFilter = (LinearLayout) mViewFilter.findViewById(R.id.layoutFilter);
    mLayoutFilter.setOnClickListener(new View.OnClickListener() {

      @Override
      public void onClick(View view) {

        DialogsMaster.showIdleFilter(getActivity(), new DialogsMaster.DialogHandler() {
          @Override
          public void onOkay(Context context) {
          }

          @Override
          public void onCancel(Context context) {

            // Only the cancel path reloads; onOkay leaves the feed unchanged. The loader is
            // restarted with this fragment as its callbacks, and the list is then refreshed.
            getLoaderManager().restartLoader(0, null, IdleFragment.this);

            onRefresh();
          }
        });
      }
    });

    TextView mTextFilter = (TextView) mViewFilter.findViewById(R.id.textFilter);
    FontUtils.setFont(mTextFilter, 1);
    mTextFilter.setAllCaps(true);

    mergeAdapter.addView(mViewFilter);
  }

  @Override
  public void onDismiss(ViewGroup listView, int[] reverseSortedPositions) {
  }

  @Override
  protected Uri getUri() {
    SharedPreferences mPref = getActivity().getSharedPreferences("DALDENO_PREFERENCES", Context.MODE_PRIVATE);
    // With nothing saved, only "nearby" is true, so a fresh install requests POST_FEED_ALL.
    boolean isNearbyActive = mPref.getBoolean("IS_FILTER_NEARBY_ACTIVE", true);
    boolean isNewActive = mPref.getBoolean("IS_FILTER_NEW_ACTIVE", false);
    boolean isQuizzesActive = mPref.getBoolean("IS_FILTER_QUIZZES_ACTIVE", false);

    Uri uri = DataProvider.FullNewPostFeed.CONTENT_URI;
    UriUtils uu = new UriUtils(uri);

    // The cast assumes the hosting activity is a BaseActivity. lat/lon are added only while the
    // fragment is attached and a last location exists; otherwise the URI has no position.
    BaseActivity parent = (BaseActivity) getActivity();

    if (parent != null) {
      Location location = parent.getLocationManager().getLastLocation();
      if (location != null) {
        uu.lat(location.getPos().getLatitude()).lon(location.getPos().getLongitude());
      }
    }

    // Later checks overwrite earlier ones, so nearby beats new, which beats quizzes. Example:
    // nearby=false, new=true, quizzes=true gives POST_FEED_RATING. If all three are false, no
    // feedType is added to the URI.
    if (isQuizzesActive) {
      mFeedType = PostFeedRequest.Type.POST_FEED_QUIZ;
      uu.feedType(mFeedType.name());
    }

    if (isNewActive) {
      mFeedType = PostFeedRequest.Type.POST_FEED_RATING;
      uu.feedType(mFeedType.name());
    }

    if (isNearbyActive) {
      mFeedType = PostFeedRequest.Type.POST_FEED_ALL;
      uu.feedType(mFeedType.name());
    }

    return uu.build();
  }

  @Override
  protected CursorAdapter createAdapter() {
    // The adapter starts with no cursor, so it reports zero rows until a cursor is supplied.
    return new Adapter(getActivity(), null, 0);
  }

  private boolean isEntityOpen(Cursor cursor) {
    // A quiz counts as open while its quiz_completed column is null; bindView hides quizzes that
    // are not open.
    return cursor.isNull(cursor.getColumnIndex("quiz_completed"));
  }

  public void setActiveFilter(int position) {
    // position indexes PostFeedRequest.Type.values(). It must be within range and follow the
    // enum's declaration order. The value is saved to the "settings" file, while getUri() reads
    // "DALDENO_PREFERENCES".
    mFeedType = PostFeedRequest.Type.values()[position];

    SharedPreferences prefs = getActivity().getSharedPreferences(
        "settings", Context.MODE_PRIVATE);
    SharedPreferences.Editor editor = prefs.edit();
    editor.putInt("feedType", position);
    editor.commit();

    onRefresh();
  }

  @Override
  public boolean onNavigationItemSelected(int itemPosition, long itemId) {
    // Same as setActiveFilter: itemPosition must be a valid index into
    // PostFeedRequest.Type.values().
    mFeedType = PostFeedRequest.Type.values()[itemPosition];

    SharedPreferences prefs = getActivity().getSharedPreferences(
        "settings", Context.MODE_PRIVATE);
    SharedPreferences.Editor editor = prefs.edit();
    editor.putInt("feedType", itemPosition);
    editor.commit();

    onRefresh();
    // Returning false reports the navigation event as not handled.
    return false;
  }

  @Override
  public void onRefresh() {
    super.onRefresh();
  }

  @Override
  public void onResume() {
    super.onResume();
  }

  @Override public void setUserVisibleHint(boolean isVisibleToUser) {
    super.setUserVisibleHint(isVisibleToUser);
    // The event is sent every time the fragment becomes visible, not only the first time.
    if (isVisibleToUser == true) {
      AppUtils.sendMetricaEvent("idlefragment opened");
    }
  }

  @Override public AutoloadScrollListener getScrollListenerInstance() {
    return new IdleFragmentAutoloadScrollListener();
  }

  @Override public void setupToolbar() {
    super.setupToolbar();
    mViewToolbar.setBackgroundResource(R.color.colorIdleToolbar);
  }

  class Adapter extends CursorAdapter {

    private static final String TAG = "IdleFragmentAdapter";

    public Adapter(Context context, Cursor c, int flags) {
      super(context, c, flags);
    }

    @Override
    public int getViewTypeCount() {
      // getItemViewType returns Post.Type.getValue(), which must fall in 0..1 for the ListView to
      // recycle views correctly.
      return 2;
    }

    @Override
    public int getItemViewType(int position) {
      Cursor item = (Cursor) getItem(position);
      return getItemType(item).getValue();
    }

    public Post.Type getItemType(Cursor cursor) {
      String type = cursor.getString(cursor.getColumnIndex("post_type"));
      if (type == null) {
        AppLog.e(TAG, "type is null");
      }
      // A missing post_type falls back to POST_FACT. A string that is not a Post.Type name makes
      // valueOf throw IllegalArgumentException.
      return (type == null) ? Post.Type.POST_FACT : Post.Type.valueOf(type);
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
      // Every type other than POST_FACT gets the quiz layout.
      return (getItemType(cursor) == Post.Type.POST_FACT)
          ? LayoutInflater.from(context).inflate(R.layout.item_idle_post, parent, false)
          : LayoutInflater.from(context).inflate(R.layout.item_idle_quiz, parent, false);
    }

    @Override
    public void bindView(View convertView, Context context, Cursor cursor) {

      // Rows whose cursor lacks a user_id column are shown with both the card and the progress bar
      // hidden.
      if (cursor.getColumnIndex("user_id") == -1) {
        convertView.findViewById(R.id.cardView).setVisibility(View.GONE);
        convertView.findViewById(R.id.progressBar).setVisibility(View.GONE);
      } else {
        convertView.findViewById(R.id.cardView).setVisibility(View.VISIBLE);
        convertView.findViewById(R.id.progressBar).setVisibility(View.GONE);

        // Only the last row, for example position 9 of 10, gets the progress bar and extra bottom
        // padding. The bar stays hidden when source_id is -1 or the status column is missing, null
        // or 1.
        if (cursor.getPosition() == getCount() - 1) {
          int source_id = cursor.getInt(cursor.getColumnIndex("source_id"));

          int status_id_index = cursor.getColumnIndex("status");
          if (source_id == -1
              || status_id_index == -1
              || cursor.isNull(status_id_index)
              || cursor.getInt(status_id_index) == 1) {
            convertView.findViewById(R.id.progressBar).setVisibility(View.GONE);
          } else {
            convertView.findViewById(R.id.progressBar).setVisibility(View.VISIBLE);
          }

          convertView.setPadding(0,
              0,
              0,
              context.getResources().getDimensionPixelSize(R.dimen.app_logo_bnt_height));
        } else {
          // Views are recycled, so a row that was last before must lose its padding and progress
          // bar here.
          convertView.setPadding(0, 0, 0, 0);
          convertView.findViewById(R.id.progressBar).setVisibility(View.GONE);
        }

        RoundedImageView mImagePhoto = (RoundedImageView)convertView.findViewById(R.id.imagePhoto);
        // The IDs are copied into final locals so the click listener keeps this row's values after
        // the cursor moves on.
        final int postId = cursor.getInt(cursor.getColumnIndex("source_id"));
        final int item_id = cursor.getInt(cursor.getColumnIndex("item_id"));
        mImagePhoto.setOnClickListener(new View.OnClickListener() {
          @Override public void onClick(View v) {
            Intent intent = new Intent(mContext, PostDetailActivity.class);

            intent.putExtra("source_id", postId);
            intent.putExtra("item_id", item_id);

            mContext.startActivity(intent);
          }
        });
        String imageUrl = cursor.getString(cursor.getColumnIndex("media_url"));
        // With no media_url, no image request is made for this row.
        if (imageUrl != null) {
          imageUrl = AppUtils.getResizedMediaUri(imageUrl, Media.Size.MEDIA_SIZE_THUMBNAIL);
          Picasso.with(getActivity())
              .load(imageUrl)
              .into(mImagePhoto);
        }
        convertView.findViewById(R.id.cardView).setVisibility(View.VISIBLE);

        ContentValues values = new ContentValues();
        // The whole row is copied into ContentValues so the binders no longer depend on the
        // cursor's position.
        DatabaseUtils.cursorRowToContentValues(cursor, values);

        if (getItemType(cursor) == Post.Type.POST_FACT) {
          IdlePostBinder binder = new IdlePostBinder();
          binder.bind(convertView, context, values);
        } else if (isEntityOpen(cursor)) {
          convertView.findViewById(R.id.cardView).setVisibility(View.VISIBLE);

          IdleQuizBinder binder = new IdleQuizBinder();
          binder.bind(convertView, context, values);
        } else {
          convertView.findViewById(R.id.cardView).setVisibility(View.GONE);
        }
      }
    }
  }

  protected class IdleFragmentAutoloadScrollListener extends AutoloadScrollListener {

    protected IdleFragmentAutoloadScrollListener() {
      super();
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
      SharedPreferences mPref = getActivity().getSharedPreferences("DALDENO_PREFERENCES", Context.MODE_PRIVATE);
      boolean isPostHintShown = mPref.getBoolean("IS_POST_HINT_SHOWN", false);
      boolean isQuizHintShown = mPref.getBoolean("IS_QUIZ_HINT_SHOWN", false);
      // All the hint logic is skipped once both hints are recorded as shown.
      if (!isPostHintShown || !isQuizHintShown) {

        // currentItem stays -1 when no pager is found, so neither hint can show.
        int currentItem = -1;
        FragmentManager fm = getActivity().getSupportFragmentManager();
        PagerFragment mFragmentPager = (PagerFragment) fm.findFragmentByTag("FRAGMENT_PAGER");
        if (mFragmentPager != null) {
          currentItem = mFragmentPager.getViewPager().getCurrentItem();
        }

        // The post hint needs the list at its top and the pager on page 0. Its vertical offset is
        // the screen height minus 56dp and 48dp and the height of list child 1, plus 38dp.
        if (firstVisibleItem == 0 && currentItem == 0) {
          View mViewItem = mListView.getChildAt(1);
          if (mViewItem != null && !isPostHintShown) {
            int mHeightViewItem = mViewItem.getHeight();
            int mScreenHeight = getResources().getDisplayMetrics().heightPixels;
            int mHeightOffset = mScreenHeight - AppUtils.dp2px(56) - AppUtils.dp2px(48) -
                mHeightViewItem + AppUtils.dp2px(38);
            SharedPreferences.Editor mEditor = mPref.edit();
            // The flag is committed before the hint is shown, so repeated onScroll calls during
            // the same gesture cannot show it twice.
            mEditor.putBoolean("IS_POST_HINT_SHOWN", true);
            mEditor.commit();
            HintMaster.showPostHint(getActivity(), mHeightOffset, new HintMaster.HintDialogHandler() {
              @Override
              public void onOkay(Context context) {
                // setSelection is posted to run after the current dialog callback. Moving to
                // position 2 makes firstVisibleItem 2, which meets the quiz hint's condition
                // below.
                mListView.post(new Runnable() {
                  @Override
                  public void run() {
                    mListView.setSelection(2);
                  }
                });
              }

              @Override
              public void onCancel(Context context) {

              }
            });
          }
        }
        if (firstVisibleItem == 2 && currentItem == 0) {
          if (!isQuizHintShown) {
            SharedPreferences.Editor mEditor = mPref.edit();
            mEditor.putBoolean("IS_QUIZ_HINT_SHOWN", true);
            mEditor.commit();
            HintMaster.showQuizHint(getActivity(), new HintMaster.HintDialogHandler() {
              @Override
              public void onOkay(Context context) {

              }

              @Override
              public void onCancel(Context context) {

              }
            });
          }
        }
      }

      // The base listener runs on every scroll, whether or not a hint was handled.
      super.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
    }
  }
}
