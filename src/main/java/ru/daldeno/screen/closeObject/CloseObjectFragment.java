/*
 * Shows a pull-to-refresh grid of nearby posts and quests around the device location and routes
 * taps to post details, post creation or quest completion. Loading runs through LoadItemListTask:
 * call fetches items, their top posts and (when no quest id was passed in) the quest list, and
 * onOkay filters quests by distance and state and installs a fresh ItemAdapter. The adapter copies
 * the load status at construction to pick the header text, so every load result replaces the
 * adapter instead of changing mStatus alone. The shared mLocation is set before each
 * location-based load, and mItemsWithinRange, counted in onOkay, later picks the screen that
 * follows a completed mini quest.
 */
package ru.daldeno.screen.closeObject;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.CardView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.makeramen.RoundedImageView;
import com.squareup.picasso.Picasso;
import com.tonicartos.widget.stickygridheaders.StickyGridHeadersBaseAdapter;
import com.tonicartos.widget.stickygridheaders.StickyGridHeadersGridView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import ru.daldeno.KrvdApplication;
import ru.daldeno.MediaUploadService;
import ru.daldeno.R;
import ru.daldeno.api.Api;
import ru.daldeno.dialog.DialogsMaster;
import ru.daldeno.proto.ItemRangeRequest;
import ru.daldeno.proto.ItemRangeResponse;
import ru.daldeno.proto.PostBestResponse;
import ru.daldeno.proto.QuestListResponse;
import ru.daldeno.proto.entities.Geo;
import ru.daldeno.proto.entities.Item;
import ru.daldeno.proto.entities.Post;
import ru.daldeno.proto.entities.Quest;
import ru.daldeno.screen.createPost.CreatePostActivity;
import ru.daldeno.screen.geo.GeoActivity;
import ru.daldeno.screen.postDetail.PostDetailActivity;
import ru.daldeno.tasks.ApiTask;
import ru.daldeno.util.AppLog;
import ru.daldeno.util.AppUtils;
import ru.daldeno.util.FontUtils;
import ru.daldeno.util.GeoUtils;
import ru.yandex.maps.mapkit.geometry.GeoPoint;
import ru.yandex.maps.mapkit.location.Location;
import ru.yandex.maps.mapkit.location.LocationListener;

public class CloseObjectFragment extends Fragment implements LocationListener, SwipeRefreshLayout.OnRefreshListener {
    private static final String TAG = "CloseListActivity";

    /**
     * View type codes returned by getItemViewType; the three used ones lie in 0..2 so they fit
     * VIEW_TYPE_COUNT.
     */
    private static final int TYPE_QUEST = 0;
    private static final int TYPE_POST = 1;
    private static final int TYPE_WALK = 2;
    private static final int TYPE_HEADER = 3;

    private StickyGridHeadersGridView mGridView;
    private LinearLayout mLayoutCreateNew;
    private SwipeRefreshLayout mLayoutSwipeRefresh;

    private Toolbar mToolbar;
    private TextView mTextTitle;

    /**
     * Position used by call and onOkay for the item query and distance filtering; while null, no
     * items are requested and only quests with state 0 are listed.
     */
    private Location mLocation;

    /**
     * Metres: entries farther than this are out of reach, both when filtering quests and when
     * long-pressing a post.
     */
    private static final int SEARCH_DISTANCE = 250;
    /**
     * Metres: a quest between this and SEARCH_DISTANCE is listed with a distance warning instead
     * of being completable at once.
     */
    private static final int QUEST_DISTANCE = 100;

    public int mItemsWithinRange = 0; //кол-во объектов в радиусе поиска

    /**
     * Extra key shared with the next screen; when the activity intent carries it, call skips
     * loading the quest list.
     */
    private static final String QUEST_ID = "quest_id";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {


        // The spinner starts only when a usable location already exists; otherwise refresh waits
        // for onLocationChanged.
        View mRootView = inflater.inflate(R.layout.fragment_close_object, null);
        mLayoutSwipeRefresh = (SwipeRefreshLayout) mRootView.findViewById(R.id.layoutSwipeRefresh);
        mLayoutSwipeRefresh.setOnRefreshListener(this);
        mLayoutSwipeRefresh.setColorScheme(R.color.colorProgressBar1,
                R.color.colorProgressBar2, R.color.colorProgressBar3, R.color.colorProgressBar4);

        mLayoutCreateNew = (LinearLayout) mRootView.findViewById(R.id.layoutCreateNew);
        mLayoutCreateNew.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent;
                intent = new Intent(getActivity(), GeoActivity.class);
                // The incoming extras are forwarded so GeoActivity gets the same context (such as
                // image_uri); this activity is finished before the new one starts.
                intent.putExtras(getActivity().getIntent().getExtras());
                getActivity().finish();
                startActivity(intent);
            }
        });
        FontUtils.setFont((TextView) mRootView.findViewById(R.id.textCreateNew), 0);

        mGridView = (StickyGridHeadersGridView) mRootView.findViewById(R.id.gridView);
        List<ItemOrQuest> data = new ArrayList<>();

        // mStatus is still LOADING here, so the header first shows the loading text over an empty
        // grid.
        ItemAdapter mAdapter = new ItemAdapter(getActivity(), R.layout.item_close_object, data, mStatus);

        mGridView.setAdapter(mAdapter);
        mGridView.setAreHeadersSticky(false);

        // A cached location is reused only if it is recent: its timestamp must be at least (now in
        // ms − 10,000) × 1000, a thousand times the millisecond scale.
        Location location = ((KrvdApplication) getActivity().getApplication()).getLocationManager().getLastLocation();
        if (location == null || location.getAbsoluteTimestamp() < (System.currentTimeMillis() - 10 * 1000) * 1000) {
            Toast.makeText(getActivity(), getResources().getString(R.string.txt_toast_get_location),
                    Toast.LENGTH_LONG).show();
            // This first load runs with mLocation null, so it lists only quests with state 0; the
            // single location update then triggers a full reload through onLocationChanged.
            new LoadItemListTask(getActivity()).execute();
            ((KrvdApplication) getActivity().getApplication()).getLocationManager()
                    .requestSingleUpdate(Location.AccuracyClass.FINE, this);
        } else {
            mLocation = location;
            mLayoutSwipeRefresh.setRefreshing(true);
            new LoadItemListTask(getActivity()).execute();
        }
        return mRootView;
    }

    /**
     * Load state shown in the grid header; LOADING at start, then RESULT, EMPTY_RESULT or FAIL
     * after each load.
     */
    protected enum Status {
        RESULT,
        FAIL,
        EMPTY_RESULT,
        LOADING
    }

    private Status mStatus = Status.LOADING;

    /**
     * Binds ItemOrQuest entries to three card layouts under a single header that spans the whole
     * list.
     */
    public class ItemAdapter extends ArrayAdapter<ItemOrQuest> implements StickyGridHeadersBaseAdapter {
        private static final String TAG = "ItemAdapter";

        private static final int VIEW_TYPE_COUNT = 3;

        int mLayoutResourceId;
        /**
         * Snapshot of the load status taken at construction; later changes to mStatus do not reach
         * an existing adapter.
         */
        private Status status;

        public ItemAdapter(Context context, int layoutResourceId, List<ItemOrQuest> data, Status status) {
            super(context, layoutResourceId, data);
            this.mLayoutResourceId = layoutResourceId;
            this.status = status;
        }

        @Override
        public int getViewTypeCount() {
            return VIEW_TYPE_COUNT;
        }

        @Override
        public int getItemViewType(int position) {
            ItemOrQuest itemOrQuest = getItem(position);
            // Entries with no item, or an item id below zero, are quests: the default quest type
            // maps to TYPE_QUEST and any other type to TYPE_WALK; entries with a real item are
            // posts.
            return itemOrQuest.item == null || itemOrQuest.item.id < 0 ? (itemOrQuest.quest.type == Quest.Type.QUEST_TYPE_DEFAULT ? TYPE_QUEST : TYPE_WALK) : TYPE_POST;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            final ItemOrQuest itemOrQuest = getItem(position);
            // Same classification as getItemViewType; because the grid recycles views per view
            // type, a non-null convertView already has the layout for this itemType.
            int itemType = itemOrQuest.item == null || itemOrQuest.item.id < 0 ? (itemOrQuest.quest.type == Quest.Type.QUEST_TYPE_DEFAULT ? TYPE_QUEST : TYPE_WALK) : TYPE_POST;
            ViewHolder holder;
            if (convertView == null) {
                holder = new ViewHolder();
                LayoutInflater inflater = LayoutInflater.from(getContext());


                switch (itemType) {

                    case TYPE_QUEST:
                        convertView = inflater.inflate(R.layout.item_close_object_quest, parent, false);
                        break;
                    case TYPE_POST:
                        convertView = inflater.inflate(R.layout.item_close_object_post, parent, false);
                        break;
                    case TYPE_WALK:
                        convertView = inflater.inflate(R.layout.item_close_object_walk, parent, false);
                        break;
                }

                // All three card layouts are read through the same view ids, so one ViewHolder
                // serves every type.
                holder.mCard = (CardView) convertView.findViewById(R.id.cardView);
                holder.mImagePhoto = (RoundedImageView) convertView.findViewById(R.id.imagePhoto);
                holder.mTextTitle = (TextView) convertView.findViewById(R.id.textTitle);
                holder.mTextAddress = (TextView) convertView.findViewById(R.id.textAddress);


                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            FontUtils.setFont(holder.mTextTitle, 1);
            holder.mTextTitle.setAllCaps(true);


            switch (itemType) {
                case TYPE_QUEST:
                    holder.mTextTitle.setText(getResources().getString(R.string.txt_object_quest));
                    FontUtils.setFont(holder.mTextAddress, 0);
                    // A warned quest hides its address and asks the user to come closer; otherwise
                    // the address passes through AppUtils.checkForMystery first.
                    if (itemOrQuest.hasDistanceWarning) {
                        holder.mTextAddress.setText(getResources().getString(R.string.txt_object_come_closer));
                    } else {
                        String addressQuest = AppUtils.checkForMystery(itemOrQuest.quest.item.geo.address, getActivity());
                        holder.mTextAddress.setText(addressQuest);
                    }
                    break;
                case TYPE_POST:
                    Item item = itemOrQuest.item;
                    holder.mTextTitle.setText(item.caption);
                    // Post cards show the preview of the post paired with the item by index in
                    // onOkay.
                    String imageUri = itemOrQuest.post.preview;
                    Log.d(TAG, "PREVIEW " + imageUri);
                    Picasso.with(getActivity()).load(imageUri).into(holder.mImagePhoto);
                    break;
                case TYPE_WALK:
                    holder.mTextTitle.setText(getResources().getString(R.string.txt_object_walk));
                    FontUtils.setFont(holder.mTextAddress, 0);
                    if (itemOrQuest.hasDistanceWarning) {
                        holder.mTextAddress.setText(getResources().getString(R.string.txt_object_come_closer));
                    } else {
                        String addressQuest = AppUtils.checkForMystery(itemOrQuest.quest.item.geo.address, getActivity());
                        holder.mTextAddress.setText(addressQuest);
                    }
                    break;
            }

            holder.mCard.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Quest entries open the completion dialog; post entries open the post details
                    // screen.
                    if (itemOrQuest.quest != null) {
                        // The warning was computed from the location at load time, so the distance
                        // is rechecked against the current last location: beyond SEARCH_DISTANCE
                        // (250) or beyond QUEST_DISTANCE (100) only a toast is shown, and 100 m or
                        // less opens the dialog.
                        if (itemOrQuest.hasDistanceWarning) {
                            GeoPoint postGeo = new GeoPoint(itemOrQuest.quest.item.geo.lat, itemOrQuest.quest.item.geo.lon);
                            Location me = ((KrvdApplication) getActivity().getApplication()).getLocationManager().getLastLocation();
                            if (me == null) {
                                Toast.makeText(getActivity(), getResources().getString(R.string.txt_toast_undefined_location),
                                        Toast.LENGTH_LONG).show();
                            } else if (GeoUtils.distance(postGeo, me.getPos()) > SEARCH_DISTANCE) {
                                // The literal "250" and "100" in these toasts match
                                // SEARCH_DISTANCE and QUEST_DISTANCE.
                                Toast.makeText(getActivity(),
                                        getResources().getString(R.string.txt_toast_distance_from_object_part1)
                                                + "250" +
                                        getResources().getString(R.string.txt_toast_distance_from_object_part2),
                                        Toast.LENGTH_LONG).show();
                            } else if (GeoUtils.distance(postGeo, me.getPos()) > QUEST_DISTANCE) {
                                Toast.makeText(getActivity(),
                                        getResources().getString(R.string.txt_toast_distance_from_quest_part1)
                                                + "100" + getResources().getString(R.string.txt_toast_distance_from_quest_part2),
                                        Toast.LENGTH_LONG).show();
                            } else {
                                showQuestDialog(itemOrQuest);
                            }

                        } else {
                            showQuestDialog(itemOrQuest);
                        }
                    } else {
                        Intent intent = new Intent(getActivity(), PostDetailActivity.class);
                        intent.putExtras(getActivity().getIntent().getExtras());
                        // The post id, item id and, when present, the quest id from this
                        // activity's intent are passed on together with the original extras.
                        intent.putExtra("source_id", itemOrQuest.post.id);
                        if (getActivity().getIntent().hasExtra(QUEST_ID)) {
                            intent.putExtra("quest_id", getActivity().getIntent().getIntExtra(QUEST_ID, 0));
                        }
                        intent.putExtra("item_id", itemOrQuest.item.id);
                        startActivity(intent);
                    }
                }
            });
            holder.mCard.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    // Long press applies only to post entries. It returns true when it handles
                    // the press.
                    if (itemOrQuest.item != null && itemOrQuest.quest == null) {
                        // The post's own item position is measured against the current last
                        // location; only within SEARCH_DISTANCE can a new post be created for this
                        // item.
                        GeoPoint postGeo = new GeoPoint(itemOrQuest.item.geo.lat, itemOrQuest.item.geo.lon);
                        Location me = ((KrvdApplication) getActivity().getApplication()).getLocationManager().getLastLocation();
                        if (me == null) {
                            Toast.makeText(getActivity(), getResources().getString(R.string.txt_toast_undefined_location),
                                    Toast.LENGTH_LONG).show();
                            return true;
                        } else if (GeoUtils.distance(postGeo, me.getPos()) > SEARCH_DISTANCE) {
                            Toast.makeText(getActivity(),
                                    getResources().getString(R.string.txt_toast_distance_from_object_part1)
                                            + SEARCH_DISTANCE
                                            + getResources().getString(R.string.txt_toast_distance_from_object_part2),
                                    Toast.LENGTH_LONG).show();
                            return true;
                        } else {
                            Intent intent = new Intent(getActivity(), CreatePostActivity.class);
                            intent.putExtras(getActivity().getIntent().getExtras());
                            // CreatePostActivity receives the item caption and id so the new post
                            // attaches to the same item.
                            intent.putExtra("caption", itemOrQuest.item.caption);
                            intent.putExtra("itemId", itemOrQuest.item.id);
                            startActivity(intent);
                            return true;

                        }
                    }
                    return false;
                }
            });
            return convertView;
        }


        @Override
        public int getCountForHeader(int i) {
            // With one header, every entry belongs to it.
            return getCount();
        }

        @Override
        public int getNumHeaders() {
            return 1;
        }

        @Override
        public View getHeaderView(int i, View convertView, ViewGroup viewGroup) {
            // The header is built only once, for index 0; a recycled header view is returned as
            // is, keeping the text chosen when it was first inflated.
            if (convertView == null && i == 0) {
                convertView = LayoutInflater.from(getActivity()).inflate(R.layout.header_close_object, viewGroup, false);
                TextView mTextSupportMessage = (TextView) convertView.findViewById(R.id.textSupportMessage);
                FontUtils.setFont(mTextSupportMessage, 0);
                switch (status) {
                    case EMPTY_RESULT:
                        mTextSupportMessage.setText(getActivity().getResources()
                                .getString(R.string.txt_object_support_message_empty_result));
                        break;
                    case FAIL:
                        mTextSupportMessage.setText(getActivity().getResources()
                                .getString(R.string.txt_object_support_message_fail));
                        break;
                    case RESULT:
                        mTextSupportMessage.setText(getActivity().getResources()
                                .getString(R.string.txt_object_support_message_result));
                        break;
                    case LOADING:
                        mTextSupportMessage.setText(getActivity().getResources()
                                .getString(R.string.txt_object_support_message_loading));
                        break;
                }

            }

            return convertView;
        }

        private class ViewHolder {
            public CardView mCard;
            public RoundedImageView mImagePhoto;
            public TextView mTextTitle;
            public TextView mTextAddress;
        }


    }

    /**
     * Default quests use the full completion dialog, other types the mini dialog. In both, Okay
     * marks the quest done, finishes this activity and starts the next screen with the original
     * extras plus QUEST_ID, so the new screen skips the quest list; Cancel marks it done, uploads
     * the image_uri extra for the quest and finishes.
     */
    public void showQuestDialog(final ItemOrQuest itemOrQuest) {
        if (itemOrQuest.quest.type == Quest.DEFAULT_TYPE) {
            DialogsMaster.showQuestCompletedDialog(getActivity(), new DialogsMaster.DialogHandler() {
                @Override
                public void onOkay(Context context) {
                    AppUtils.markQuestAsDone(getActivity(), itemOrQuest.quest.id);
                    Intent intent;
                    // Both branches open CloseObjectActivity for default quests.
                    if (mItemsWithinRange > 0) {
                        intent = new Intent(getActivity(), CloseObjectActivity.class);
                    } else {
                        intent = new Intent(getActivity(), CloseObjectActivity.class);
                    }
                    intent.putExtras(getActivity().getIntent().getExtras());
                    intent.putExtra(CloseObjectFragment.QUEST_ID, itemOrQuest.quest.id);
                    getActivity().finish();
                    startActivity(intent);
                }

                @Override
                public void onCancel(Context context) {
                    // The image_uri extra is parsed before the quest is marked done; it is
                    // uploaded as the quest's media.
                    Uri fileUri = Uri.parse(getActivity().getIntent().getStringExtra("image_uri"));
                    itemOrQuest.hasDistanceWarning = false;
                    AppUtils.markQuestAsDone(getActivity(), itemOrQuest.quest.id);
                    MediaUploadService.startUploadForQuest(getActivity(), fileUri, itemOrQuest.quest);
                    getActivity().finish();
                }
            }, itemOrQuest.quest);
        } else {
            //quest type != default
            DialogsMaster.showMiniQuestCompletedDialog(getActivity(), new DialogsMaster.DialogHandler() {
                @Override
                public void onOkay(Context context) {
                    AppUtils.markQuestAsDone(getActivity(), itemOrQuest.quest.id);
                    Intent intent;
                    // After a mini quest, the post list is shown again if the last load found
                    // items within SEARCH_DISTANCE; with none, the user goes straight to creating
                    // a post.
                    if (mItemsWithinRange > 0) {
                        intent = new Intent(getActivity(), CloseObjectActivity.class);
                    } else {
                        intent = new Intent(getActivity(), CreatePostActivity.class);
                    }
                    intent.putExtras(getActivity().getIntent().getExtras());
                    intent.putExtra(CloseObjectFragment.QUEST_ID, itemOrQuest.quest.id);
                    getActivity().finish();
                    startActivity(intent);
                }

                @Override
                public void onCancel(Context context) {
                    // Same cancel steps as for default quests, with the quest marked done before
                    // the image URI is read.
                    AppUtils.markQuestAsDone(getActivity(), itemOrQuest.quest.id);
                    Uri fileUri = Uri.parse(getActivity().getIntent().getStringExtra("image_uri"));
                    itemOrQuest.hasDistanceWarning = false;
                    MediaUploadService.startUploadForQuest(getActivity(), fileUri, itemOrQuest.quest);
                    getActivity().finish();
                }
            }, itemOrQuest.quest);
        }
    }

    /**
     * Reached from requestSingleUpdate in onCreateView; stores the fix and reloads with it.
     */
    @Override
    public void onLocationChanged(Location location) {
        mLocation = location;
        mLayoutSwipeRefresh.setRefreshing(true);
        new LoadItemListTask(getActivity()).execute();
    }

    @Override
    public void onStatusChanged(boolean b) {

    }

    /**
     * Pull-to-refresh reloads with whatever mLocation currently holds, which may still be null.
     */
    @Override
    public void onRefresh() {
        mLayoutSwipeRefresh.setRefreshing(true);
        new LoadItemListTask(getActivity()).execute();

    }

    /**
     * A grid entry: either a post (item and post set, quest null) or a quest (quest set, item
     * null).
     */
    private static class ItemOrQuest {
        Item item;
        Post post;
        Quest quest;
        /**
         * True for quests listed between QUEST_DISTANCE and SEARCH_DISTANCE; tapping such a quest
         * rechecks the distance before the dialog.
         */
        boolean hasDistanceWarning;

        public ItemOrQuest(Item item, Post post) {
            this.item = item;
            this.post = post;
        }

        public ItemOrQuest(Quest q) {

            this.quest = q;
        }
    }

    /**
     * Carries the three API results from call to onOkay; each may be null when its request was
     * skipped.
     */
    private static class ItemsAndQuests {
        ItemRangeResponse itemsResponse;
        PostBestResponse topPosts;
        QuestListResponse questsResponse;
    }

    private class LoadItemListTask extends ApiTask<ItemsAndQuests> {

        public LoadItemListTask(Context context) {
            super(context);
        }

        @Override
        protected void onFinally() {
            super.onFinally();
            // Stops the refresh indicator started by the callers of this task.
            mLayoutSwipeRefresh.setRefreshing(false);
        }

        @Override
        protected void onFail() {
            // The adapter is rebuilt so that the header shows the failure text.
            mStatus = CloseObjectFragment.Status.FAIL;
            // The fragment may be detached by the time the task ends, in which case getActivity is
            // null and the grid is left untouched.
            if (getActivity() != null) {
                mGridView.setAdapter(new ItemAdapter(getActivity(), R.layout.item_close_object, new ArrayList<ItemOrQuest>(), mStatus));
            }

        }

        @Override
        protected void onOkay(ItemsAndQuests response) {

            List<ItemOrQuest> data = new ArrayList<>();
            // Reset per load, so the count reflects only the latest result.
            mItemsWithinRange=0;
            // generate items from response objects

            if (response.itemsResponse != null) {
                // Items and top posts are paired by index, so topPosts.posts must hold at least as
                // many entries as items; both are set together in call.
                for (int i = 0; i < response.itemsResponse.items.size(); i++) {
                    Item item = response.itemsResponse.items.get(i);
                    Post post = response.topPosts.posts.get(i);
                    data.add(new ItemOrQuest(item, post));

                    // Items strictly closer than SEARCH_DISTANCE are counted; every item is listed
                    // regardless of distance.
                    if (mLocation != null) {
                        if (GeoUtils.distance(
                                GeoUtils.toGeoPoint(item.geo),
                                mLocation.getPos()) < SEARCH_DISTANCE) {
                            mItemsWithinRange++;
                        }
                    }
                }
            }

            if (response.questsResponse != null) {

                // Only one mini quest is ever considered: quests are sorted by ascending id, and
                // after the first mini quest is processed, later ones are skipped even if that
                // first one was not added.
                boolean hasMiniquest = false;
                // sort quests
                ArrayList<Quest> quests = new ArrayList<>(response.questsResponse.quests);

                Collections.sort(quests, new Comparator<Quest>() {
                    @Override
                    public int compare(Quest q1, Quest q2) {
                        return q1.id - q2.id;
                    }
                });

                for (Quest quest : quests) {
                    AppLog.d(TAG, "quest " + quest.type.toString());
                    if (quest.type != Quest.Type.QUEST_TYPE_MINI || !hasMiniquest) {
                        if (mLocation != null) {
                            double distance = GeoUtils.distance(GeoUtils.toGeoPoint(quest.item.geo), mLocation.getPos());
                            AppLog.d(TAG, "distance = " + distance);

                            // With a location, quests within SEARCH_DISTANCE are listed, warned
                            // when beyond QUEST_DISTANCE; for example 180 m gives a warned entry
                            // and 80 m a plain one. A quest at 400 m is listed without warning
                            // only when its state is 0.
                            if (distance <= SEARCH_DISTANCE) {
                                ItemOrQuest ioq = new ItemOrQuest(quest);
                                ioq.hasDistanceWarning = distance > QUEST_DISTANCE;
                                data.add(ioq);
                            } else {
                                if (quest.state != null && quest.state == 0) {
                                    ItemOrQuest ioq = new ItemOrQuest(quest);
                                    ioq.hasDistanceWarning = false;
                                    data.add(ioq);
                                }
                            }
                        } else {
                            // Without a location no distance is known, so only quests with state 0
                            // are listed, never warned.
                            if (quest.state != null && quest.state == 0) {
                                ItemOrQuest ioq = new ItemOrQuest(quest);
                                ioq.hasDistanceWarning = false;
                                data.add(ioq);
                            }
                        }

                        if (quest.type == Quest.Type.QUEST_TYPE_MINI) {
                            hasMiniquest = true;
                        }
                    } // if

                }// for

            }

            // Status follows the filtered list: no posts and no quests gives EMPTY_RESULT.
            if (data.size() == 0) {
                mStatus = CloseObjectFragment.Status.EMPTY_RESULT;
            } else {
                mStatus = CloseObjectFragment.Status.RESULT;
            }
            if (getActivity() != null) {
                // A new adapter is required because ItemAdapter reads the status only in its
                // constructor.
                mGridView.setAdapter(new ItemAdapter(getActivity(), R.layout.item_close_object, data, mStatus));
            }
        }

        @Override
        protected ItemsAndQuests call() throws IOException {
            ItemsAndQuests result = new ItemsAndQuests();

            // Items and their top posts are requested only with a location; the range 0.0025 is
            // sent as is with azimuth set to 0.
            if (mLocation != null) {
                Geo geo = GeoUtils.toGeoBuilder(mLocation).azimuth(0.0).build();
                ItemRangeRequest request = new ItemRangeRequest.Builder()
                        .geo(geo)
                        .range(0.0025)
                        .build();
                result.itemsResponse = Api.getItemRange(request);

                // getting posts by their ItemsId property for avatars in list
                result.topPosts = Api.getTopRatedPost(result.itemsResponse.items);
            }
            // The quest list is fetched only when the activity was not opened after a completed
            // quest, independently of the location.
            if (!getActivity().getIntent().hasExtra(QUEST_ID)) {
                result.questsResponse = Api.getQuestListByPositions(null);
            }
            return result;
        }
    }
}
