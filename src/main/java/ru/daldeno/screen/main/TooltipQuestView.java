/*
 * Shows a map tooltip for one quest and lets the user reset, extend, drop or photograph it.
 * setData takes a ContentValues row, picks one of two layouts by quest type, fills the labels, and
 * stores the quest id and position used later. A Mode field selects which panel is visible: the
 * info panel with its bottom buttons, or a shared confirm panel. Each confirm action asks the
 * server for a price, then runs the chosen Api call and closes the tooltip. setUserLocation feeds
 * the distance shown in the label and the distance the camera button checks, while a
 * handler-driven timer keeps the remaining-time label current whenever the view is attached.
 */
package ru.daldeno.screen.main;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.io.IOException;

import ru.daldeno.DataProvider;
import ru.daldeno.QuestService;
import ru.daldeno.R;
import ru.daldeno.activity.CameraActivity;
import ru.daldeno.api.Api;
import ru.daldeno.proto.QuestCompleteResponse;
import ru.daldeno.proto.QuestExtendResponse;
import ru.daldeno.proto.QuestResetResponse;
import ru.daldeno.proto.entities.Quest;
import ru.daldeno.tasks.ViewBlockingApiTask;
import ru.daldeno.util.FontUtils;
import ru.daldeno.util.GeoUtils;
import ru.daldeno.util.TimestampUtils;
import ru.daldeno.view.TextViewWithImages;
import ru.yandex.maps.mapkit.geometry.GeoPoint;
import ru.yandex.maps.mapkit.location.Location;

/**
 * All views are looked up again on every init call, so any field holding a view refers to the
 * layout most recently inflated.
 */
public class TooltipQuestView extends RelativeLayout {

    /**
     * INFO shows quest details; each other value shows the confirm panel for one server action.
     */
    private enum Mode {
        INFO, RESET, ADDTIME, DELETE
    }

    private static final String TAG = "QuestTooltipView";

    /**
     * Quest id sent to every Api call; set by setQuestId or overwritten from "source_id" in
     * setData.
     */
    private int mQuestId;

    private double mLat;
    private double mLon;
    /**
     * Expiry in seconds, because it is multiplied by 1000 before being compared with
     * System.currentTimeMillis().
     */
    private long mExpires;

    /**
     * Row from the last setData call; null means no quest data yet, which showPending treats as a
     * pending state.
     */
    private ContentValues mContentValues;
    /**
     * Last known user position; stays null until setUserLocation gets a non-null location, and the
     * distance label shows "?" until then.
     */
    private GeoPoint mPosition;
    private GeoPoint mQuestPosition;

    private TextViewWithImages mTextMessage;
    private RelativeLayout mLayoutTooltipRoot;
    private RelativeLayout mLayoutContent;

    private LinearLayout mLayoutBottomButtons;
    private RelativeLayout mLayoutQuestInfo;
    private RelativeLayout mLayoutQuestConfirm;
    private TextView mTextConfirm;
    private TextView mTextReject;

    private TextView mTextTime;
    private TextView mTextQuest;
    private TextView mTextKarma;
    private TextView mTextDistance;
    private TextView mTextLevel;

    /**
     * Survives re-inflation in setData, so a mode chosen earlier is shown again unless open()
     * resets it to INFO.
     */
    private Mode mCurrentMode = Mode.INFO;

    private ImageButton mButtonRefresh;
    private ImageButton mButtonCamera;
    private ImageButton mButtonAddTime;
    private ImageButton mButtonDelete;

    /**
     * Raw quest type value, compared with Quest.Type values to choose the layout and the message
     * wording.
     */
    private int mQuestType;

    public void setQuestId(int questId) {
        this.mQuestId = questId;
    }

    /**
     * The two layouts differ in which views they contain, which is why most lookups below are
     * null-checked before use.
     */
    public void init(boolean isMiniQuest) {
        // Clears the previous inflation so two layouts never stack inside this view.
        removeAllViews();

        if (!isMiniQuest) {
            inflate(getContext(), R.layout.view_map_quest_tooltip, this);
        } else {
            inflate(getContext(), R.layout.view_map_walk_tooltip, this);
        }

        mLayoutTooltipRoot = (RelativeLayout) findViewById(R.id.layoutTooltipRoot);
        mLayoutContent = (RelativeLayout) findViewById(R.id.layoutContent);
        // Content stays hidden until setData has filled every label.
        mLayoutContent.setVisibility(GONE);

        mTextKarma = (TextView) findViewById(R.id.textKarma);
        mTextDistance = (TextView) findViewById(R.id.textDistance);
        // Placeholder shown until both the user and quest positions are known.
        mTextDistance.setText("?");
        mTextTime = (TextView) findViewById(R.id.textTime);
        mTextLevel = (TextView) findViewById(R.id.textLevel);
        mTextConfirm = (TextView) findViewById(R.id.textConfirm);
        mTextReject = (TextView) findViewById(R.id.textReject);
        mTextMessage = (TextViewWithImages) findViewById(R.id.textMessage);

        mTextConfirm.setAllCaps(true);
        mTextReject.setAllCaps(true);
        FontUtils.setFont(this.mTextConfirm, 1);
        FontUtils.setFont(this.mTextReject, 1);


        mLayoutQuestInfo = (RelativeLayout) findViewById(R.id.layoutQuestInfo);
        mLayoutQuestConfirm = (RelativeLayout) findViewById(R.id.layoutQuestConfirm);
        mLayoutBottomButtons = (LinearLayout) findViewById(R.id.layoutBottomButtons);

        mTextQuest = (TextView) findViewById(R.id.textQuest);
        FontUtils.setFont(this.mTextQuest, 1);
        if (mTextQuest != null)
            mTextQuest.setAllCaps(true);
        FontUtils.setFont(this.mTextKarma, 0);
        FontUtils.setFont(this.mTextDistance, 0);
        FontUtils.setFont(this.mTextLevel, 0);
        FontUtils.setFont(this.mTextTime, 0);

        FontUtils.setFont(this.mTextMessage, 0);

        mButtonRefresh = (ImageButton) findViewById(R.id.buttonRefresh);
        mButtonCamera = (ImageButton) findViewById(R.id.buttonCamera);
        mButtonAddTime = (ImageButton) findViewById(R.id.buttonAddTime);
        mButtonDelete = (ImageButton) findViewById(R.id.buttonDelete);

        // The three mode buttons only change the mode; the panel's own methods then wire the
        // confirm and reject actions.
        if (mButtonAddTime != null)
        mButtonAddTime.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                mCurrentMode = Mode.ADDTIME;
                showCurrentMode();
            }
        });
        if (mButtonDelete != null)
        mButtonDelete.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                mCurrentMode = Mode.DELETE;
                showCurrentMode();
            }
        });

        if (mButtonRefresh != null)
        mButtonRefresh.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                mCurrentMode = Mode.RESET;
                showCurrentMode();
            }
        });

        if (mButtonCamera != null)
        mButtonCamera.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // the tag holds the last known distance to the quest point
                if (v.getTag() == null) {
                    return;
                }

                // The tag is a boxed Double set by setCameraEnabled, so a tag of any other type
                // would fail this cast.
                double distance = (Double) v.getTag();
                // Example: at 87.6 the camera activity opens; at 100.4 only the toast is shown.
                if (distance > 100.0) {
                    Toast.makeText(getContext(), getResources().getString(R.string.txt_toast_distance_from_object_more_100), Toast.LENGTH_LONG).show();
                    return;
                } else {
                    Intent mIntent = new Intent(getContext(), CameraActivity.class);
                    mIntent.putExtra("HAS_TO_RETURN", true);
                    // The quest id comes from the stored row, not from mQuestId, so a tooltip
                    // without data would fail here; the null tag check above normally stops that
                    // first.
                    int id = mContentValues.getAsInteger("source_id");
                    mIntent.putExtra("QUEST_ID", id);
                    ((Activity) getContext()).startActivityForResult(mIntent, 1);
                    QuestService.start(v.getContext());
                }
            }
        });
    }

    /**
     * Every constructor inflates the full quest layout, so views exist before any setData call.
     */
    public TooltipQuestView(Context context) {
        super(context);
        init(false);
    }

    public TooltipQuestView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(false);
    }

    public TooltipQuestView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(false);
    }

    /**
     * Example: 12.5 rounds to 13 and gives "13"; a null price gives an empty string.
     */
    private static String priceAsString(Double price) {
        return (price == null) ? "" : String.format("%d", Math.round(price));
    }

    /**
     * Shows the confirm panel, wires confirm to a reset request and reject back to INFO, then
     * fetches the reset price to fill the question text.
     */
    protected void showQuestRefresh() {
        if (this.mLayoutQuestInfo != null)
        this.mLayoutQuestInfo.setVisibility(View.GONE);
        if (this.mLayoutBottomButtons != null)
        this.mLayoutBottomButtons.setVisibility(View.GONE);
        if (this.mLayoutQuestConfirm != null)
        this.mLayoutQuestConfirm.setVisibility(View.VISIBLE);

        if (this.mTextConfirm != null)
        this.mTextConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The clicked view is handed to the task, which holds it while the request is
                // running.
                new ViewBlockingApiTask<QuestResetResponse>(getContext(), v) {
                    @Override
                    protected QuestResetResponse call() throws IOException {
                        return Api.resetQuest(mQuestId);
                    }

                    @Override
                    protected void onOkay(QuestResetResponse response) {
                        if (!response.status.success) {
                            showMessage(response.status.message);
                        }

                        // Removes every row of the Walks table, with no selection filter, before
                        // QuestService is started again.
                        getContext().getContentResolver().delete(DataProvider.Walks.CONTENT_URI, null, null);
                        QuestService.start(getContext());

                        // commit() writes the flag synchronously before the tooltip closes.
                        SharedPreferences mPref = getContext().getSharedPreferences("DALDENO_PARAMS", Context.MODE_PRIVATE);
                        SharedPreferences.Editor editor = mPref.edit();
                        editor.putBoolean("ISMINIQUESTSENABLED", true);
                        editor.commit();

                        close();
                    }
                }.execute();
            }
        });
        if (this.mTextReject != null)
        this.mTextReject.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                mCurrentMode = Mode.INFO;
                showCurrentMode();
            }
        });

        // Runs as soon as the panel is shown, so the message stays empty or stale until the price
        // reply arrives or if it fails.
        new ViewBlockingApiTask<QuestResetResponse>(getContext(), null) {
            @Override
            protected QuestResetResponse call() throws IOException {
                return Api.getQuestResetPrice(mQuestId);
            }

            @Override
            protected void onOkay(QuestResetResponse response) {
                if (response.status.success) {
                    QuestService.start(getContext());

                    if (mQuestType == Quest.Type.QUEST_TYPE_DEFAULT.getValue()) {
                        // The bracketed img tag is markup left in the text for TextViewWithImages;
                        // the price is rounded by priceAsString.
                        if (mTextMessage != null)
                        mTextMessage.setText(String.format(getResources().getString(R.string.txt_walk_reset_quests) + " %s [img src=icon_startscreen_karma/]?", priceAsString(response.price)));
                    } else {
                        if (mTextMessage != null)
                        mTextMessage.setText(String.format(getResources().getString(R.string.txt_walk_reset_walk) + " %s [img src=icon_startscreen_karma/]?", priceAsString(response.price)));
                    }

                }
            }
        }.execute();
    }

    /**
     * Same confirm flow as reset, but for extending the quest; these views are used without null
     * checks, so the inflated layout must contain them.
     */
    protected void showQuestAddtime() {
        if (mTextMessage != null)
        mTextMessage.setText("");

        this.mLayoutQuestInfo.setVisibility(View.GONE);
        this.mLayoutBottomButtons.setVisibility(View.GONE);
        this.mLayoutQuestConfirm.setVisibility(View.VISIBLE);

        this.mTextConfirm.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                new ViewBlockingApiTask<QuestExtendResponse>(getContext(), v) {
                    @Override
                    protected QuestExtendResponse call() throws IOException {
                        return Api.prolongQuest(mQuestId);
                    }

                    @Override
                    protected void onOkay(QuestExtendResponse response) {
                        // The tooltip closes whether or not the extension succeeded; QuestService
                        // is started only on success.
                        if (!response.status.success) {
                            showMessage(response.status.message);
                        } else {
                            QuestService.start(getContext());
                        }

                        close();
                    }
                }.execute();
            }
        });

        this.mTextReject.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                mCurrentMode = Mode.INFO;
                showCurrentMode();
            }
        });

        // Fetches the extension price; on success it fills the question with that price and starts
        // QuestService.
        new ViewBlockingApiTask<QuestExtendResponse>(getContext(), null) {
            @Override
            protected QuestExtendResponse call() throws IOException {
                return Api.getQuestExtendPrice(mQuestId);
            }

            @Override
            protected void onOkay(QuestExtendResponse response) {
                if (response.status.success) {
                    if (mQuestType == Quest.Type.QUEST_TYPE_DEFAULT.getValue()) {
                        mTextMessage.setText(String.format(getResources().getString(R.string.txt_walk_continue_quests) + " %s [img src=icon_startscreen_karma/]?", priceAsString(response.price)));
                    } else {
                        mTextMessage.setText(String.format(getResources().getString(R.string.txt_walk_continue_quest) + " %s [img src=icon_startscreen_karma/]?", priceAsString(response.price)));
                    }

                    QuestService.start(getContext());
                }
            }
        }.execute();

    }

    /**
     * The drop question needs no price, so the message is set straight from a string resource.
     */
    protected void showQuestDelete() {
        mTextMessage.setText(getResources().getString(R.string.txt_walk_remove_quest));


        this.mLayoutQuestInfo.setVisibility(View.GONE);
        this.mLayoutBottomButtons.setVisibility(View.GONE);
        this.mLayoutQuestConfirm.setVisibility(View.VISIBLE);

        this.mTextConfirm.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // After the drop reply, QuestService is started and the tooltip closes even when
                // the reply reports failure.
                new ViewBlockingApiTask<QuestCompleteResponse>(getContext(), v) {
                    @Override
                    protected QuestCompleteResponse call() throws IOException {
                        return Api.dropQuest(mQuestId);
                    }

                    @Override
                    protected void onOkay(QuestCompleteResponse response) {
                        if (!response.status.success) {
                            showMessage(response.status.message);
                        }

                        QuestService.start(getContext());
                        close();
                    }
                }.execute();
            }
        });

        if (this.mTextReject != null)
        this.mTextReject.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                mCurrentMode = Mode.INFO;
                showCurrentMode();
            }
        });
    }

    /**
     * Holds the repeating tick; setting it to null is what ends the rescheduling loop.
     */
    Runnable mTimerRunnable = null;

    /**
     * getHandler() is only non-null while attached, which is why this is called from
     * onAttachedToWindow.
     */
    protected void startTimer() {
        mTimerRunnable = new Runnable() {
            @Override
            public void run() {
                mTextTime.post(new Runnable() {
                    @Override
                    public void run() {
                        long currentms = System.currentTimeMillis();
                        // Example: mExpires = 1000 and now = 995500 ms gives 1000000 − 995500 =
                        // 4500 ms left for prettyTime.
                        if (TooltipQuestView.this.mTextTime != null)
                            TooltipQuestView.this.mTextTime.setText(TimestampUtils.prettyTime(mExpires * 1000 - currentms));
                    }
                });

                // Each tick schedules the next one 500 ms later, so the label refreshes about
                // twice a second.
                if (mTimerRunnable != null) {
                    getHandler().postDelayed(mTimerRunnable, 500);
                }
            }
        };

        getHandler().post(mTimerRunnable);
    }

    /**
     * Clearing the field also stops a tick that is already running from scheduling another.
     */
    protected void stopTimer() {
        getHandler().removeCallbacks(mTimerRunnable);
        mTimerRunnable = null;
    }

    /**
     * Starting and stopping the timer on attach and detach keeps the handler loop from running
     * while the view is not in a window.
     */
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        startTimer();
    }

    @Override
    protected void onDetachedFromWindow() {
        stopTimer();
        super.onDetachedFromWindow();
    }

    /**
     * Hides the content first, so when the view is shown again it stays blank until setData runs.
     */
    public void close() {
        mLayoutContent.setVisibility(GONE);
        this.setVisibility(GONE);
    }

    private void showQuestInfo() {
        if (this.mLayoutQuestConfirm != null)
        this.mLayoutQuestConfirm.setVisibility(View.GONE);
        if (this.mLayoutQuestInfo != null)
        this.mLayoutQuestInfo.setVisibility(View.VISIBLE);
        if (this.mLayoutBottomButtons != null)
        this.mLayoutBottomButtons.setVisibility(View.VISIBLE);
    }

    private void showCurrentMode() {
        if (mCurrentMode == Mode.INFO) {
            showQuestInfo();
        } else if (mCurrentMode == Mode.RESET) {
            showQuestRefresh();
        } else if (mCurrentMode == Mode.ADDTIME) {
            showQuestAddtime();
        } else if (mCurrentMode == Mode.DELETE) {
            showQuestDelete();
        }
    }


    /**
     * Without data only the bottom buttons are shown; with data the current mode decides which
     * panel appears.
     */
    private void showPending() {
        if (mContentValues == null) {
            if (this.mLayoutQuestConfirm != null)
            this.mLayoutQuestConfirm.setVisibility(View.GONE);
            if (this.mLayoutQuestInfo != null)
            this.mLayoutQuestInfo.setVisibility(View.GONE);
            if (this.mLayoutBottomButtons != null)
            this.mLayoutBottomButtons.setVisibility(View.VISIBLE);
        } else {
            showCurrentMode();
        }
    }

    /**
     * Always returns to the info panel, discarding any confirm panel left open before.
     */
    public void open() {
        mCurrentMode = Mode.INFO;
        showPending();
        setVisibility(VISIBLE);
    }

    /**
     * Null values leave the tooltip in the pending state with the content hidden.
     */
    public void setData(ContentValues values) {
        mLayoutContent.setVisibility(GONE);
        mContentValues = values;

        // This runs against the old views, before init below inflates the layout for the new quest
        // type.
        showPending();

        if (values != null) {
            // getAsInteger and getAsLong return boxed values, so a row missing source_id,
            // quest_type, expires, lat or lon throws when unboxed.
            mQuestId = values.getAsInteger("source_id");
            mQuestType = values.getAsInteger("quest_type");
            boolean isMiniQuest = (mQuestType == Quest.Type.QUEST_TYPE_MINI.getValue());
            // Re-inflates and rewires every listener, which also hides mLayoutContent again until
            // the end of this method.
            init(isMiniQuest);

            // Shows the panel for the kept mode on the new views; a RESET or ADDTIME mode starts a
            // new price request.
            showCurrentMode();
            if (mTextKarma != null)
            mTextKarma.setText("+" + values.getAsString("bonus"));

            if (mTextLevel != null)
            if (isMiniQuest) {
                mTextLevel.setText("");
            } else {
                mTextLevel.setText("+1");
            }

            if (mTextQuest != null) {
                if (isMiniQuest) {
                    mTextQuest.setText(getResources().getString(R.string.txt_walk_quest));
                } else {
                    mTextQuest.setText(getResources().getString(R.string.txt_walk_level_quest));
                }
            }

            if (mLayoutTooltipRoot != null)
            mLayoutTooltipRoot.setBackgroundResource(R.drawable.tooltip);

            mExpires = values.getAsLong("expires");
            mQuestPosition = new GeoPoint(values.getAsDouble("lat"), values.getAsDouble("lon"));

            // INVISIBLE keeps the hidden button's space, so the bottom row keeps the same spacing
            // for both quest types.
            if (mButtonAddTime != null)
            mButtonAddTime.setVisibility(isMiniQuest ? View.INVISIBLE : View.VISIBLE);
            if (mButtonDelete != null)
            mButtonDelete.setVisibility(isMiniQuest ? View.VISIBLE : View.INVISIBLE);

            // Sets the time label at once instead of waiting for the next timer tick.
            long currentms = System.currentTimeMillis();
            if (mTextTime != null)
            mTextTime.setText(TimestampUtils.prettyTime(mExpires * 1000 - currentms));
            updateDistance();
            mLayoutContent.setVisibility(VISIBLE);
        }
    }

    /**
     * Sets the camera tag only when a distance is known, so the camera button ignores clicks until
     * then.
     */
    private void updateDistance() {
        if (mTextDistance == null)
            return;

        if (mPosition != null && mQuestPosition != null) {
            double distance = GeoUtils.distance(mPosition, mQuestPosition);
            setCameraEnabled(distance);
            // Example: a distance of 87.6 is shown as "88" followed by the metres string.
            mTextDistance.setText(String.format("%d " + getResources().getString(R.string.txt_walk_metres), Math.round(distance)));
        } else {
            mTextDistance.setText("?");
        }
    }

    /**
     * A null location is ignored and the previous position is kept.
     */
    public void setUserLocation(Location location) {
        if (location != null) {
            mPosition = location.getPos();
            updateDistance();
        }
    }

    /**
     * Only stores the distance for the camera click handler to check; the button itself stays
     * enabled whatever the value.
     */
    public void setCameraEnabled(double distance) {
        if (mButtonCamera != null)
        mButtonCamera.setTag(distance);
    }

}
