/*
 * Lets the player answer a location quiz by placing an aim marker over a satellite map and
 * submitting the point under it, or reject the quiz. Setup in onCreateView centres the map on the
 * LAT and LON arguments and wires two actions. The submit action turns the aim view's screen
 * coordinates into a geographic point, sends it with the quiz ID, and, when a reply comes back,
 * marks the matching post as completed, reloads active user jobs and finishes the activity. The
 * reject action asks for confirmation and then runs IgnoreQuizTask, which also marks the post
 * completed and finishes the activity.
 */
package ru.daldeno.screen.quiz;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.graphics.Point;
import android.graphics.PointF;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import fr.castorflex.android.smoothprogressbar.SmoothProgressBar;

import java.io.IOException;

import ru.daldeno.DataProvider;
import ru.daldeno.DataServiceHelper;
import ru.daldeno.R;
import ru.daldeno.api.Api;
import ru.daldeno.dialog.DialogsMaster;
import ru.daldeno.proto.QuizCheckResponse;
import ru.daldeno.proto.QuizIgnoreResponse;
import ru.daldeno.tasks.ApiTask;
import ru.daldeno.tasks.ViewBlockingApiTask;
import ru.daldeno.util.AppUtils;
import ru.daldeno.util.FontUtils;
import ru.daldeno.view.AimView;
import ru.yandex.maps.mapkit.MapType;
import ru.yandex.maps.mapkit.MapView;
import ru.yandex.maps.mapkit.NightMode;
import ru.yandex.maps.mapkit.geometry.GeoBounds;
import ru.yandex.maps.mapkit.geometry.GeoPoint;

public class QuizMapFragment extends Fragment {

    /**
     * When this fragment is opened from the photo screen it gets the photo fragment's arguments,
     * so this still returns QUIZ_PHOTO, not QUIZ_MAP.
     */
    public int getType() {
        return getArguments().getInt(QuizActivity.QUIZ_TYPE);
    }

    private ListView mListPhotos;
    private SmoothProgressBar mSmoothProgress;

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View mRootView = inflater.inflate(R.layout.fragment_quiz_map, container, false);

        mSmoothProgress = (SmoothProgressBar) mRootView.findViewById(R.id.smoothProgressBar);
        AppUtils.setupSmoothProgressBar(getActivity(), mSmoothProgress);
        mSmoothProgress.progressiveStop();

        //setup fonts
        TextView mTextThisIs = (TextView) mRootView.findViewById(R.id.textThisIs);
        FontUtils.setFont(mTextThisIs, 1);
        mTextThisIs.setAllCaps(true);

        // Captured as final so the reject dialog's callback can pass it to IgnoreQuizTask.
        final int id = getArguments().getInt(QuizActivity.ID);

        ImageView mImageTrash = (ImageView) mRootView.findViewById(R.id.imageTrash);
        mImageTrash.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Nothing is sent unless the player confirms; cancelling leaves the quiz open.
                DialogsMaster.showRejectQuiz(getActivity(), new DialogsMaster.DialogHandler() {
                    @Override
                    public void onOkay(Context c) {
                        new IgnoreQuizTask(getActivity(), id).execute();
                    }

                    @Override
                    public void onCancel(Context c) {
                    }
                });
            }
        });

        final AimView mAimView = (AimView) mRootView.findViewById(R.id.aimView);
        final MapView mMapView = (MapView) mRootView.findViewById(R.id.mapView);
        mMapView.getMap().setNightMode(NightMode.OFF);
        // Satellite imagery with night mode off, so the player matches the real look of the place.
        mMapView.getMap().setMapType(MapType.SAT);
        final GeoPoint startPoint;
        final double lat = getArguments().getDouble(QuizActivity.LAT);
        final double lon = getArguments().getDouble(QuizActivity.LON);
        startPoint = new GeoPoint(lat, lon);

        // A box 0.025 degrees each way around the start point; for example, lat 55.0 gives corners
        // at 54.975 and 55.025.
        final GeoBounds mBounds = new GeoBounds();
        final double COEFFICIENT = 0.025;
        mBounds.setNorthEast(new GeoPoint(lat - COEFFICIENT, lon - COEFFICIENT));
        mBounds.setSouthWest(new GeoPoint(lat + COEFFICIENT, lon + COEFFICIENT));
        // The camera starts on the quiz point at zoom 16.5, so the answer must be found by panning
        // from there.
        mMapView.getMap().getCameraUpdater().moveTo(startPoint, 16.5f, true);

        mTextThisIs.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The progress bar spins until onFinally stops it, whatever the request's outcome.
                mSmoothProgress.progressiveStart();
                final Context context = getActivity();
                if (context == null) return;
                // The task is created on each tap, so every submission reads the aim position and
                // camera state at that moment.
                new ViewBlockingApiTask<QuizCheckResponse>(context, null) {
                    // Set when no answer came back (no network), so the quiz stays open for another try.
                    boolean mNoAnswer;

                    @Override
                    protected void onFail() {
                        mNoAnswer = true;
                    }

                    @Override
                    protected void onOkay(QuizCheckResponse response) {
                        // The message is filled from the BONUS argument through the format in
                        // txt_quiz_correct.
                        showMessage(String.format(getActivity().getString(R.string.txt_quiz_correct), getArguments().getInt(QuizActivity.BONUS)));
                    }

                    @Override
                    protected void onFinally() {
                        super.onFinally();
                        mSmoothProgress.progressiveStop();
                        // A failed request leaves the screen and the stored post as they were, so
                        // the player can submit again.
                        if (mNoAnswer) return;
                        //set quiz completed
                        ContentValues cv = new ContentValues();
                        // quiz_completed is set to 1 on the Posts row whose source_id equals the
                        // quiz ID, so the quiz is stored as done.
                        cv.put("quiz_completed", 1);
                        mContext.getContentResolver().update(DataProvider.Posts.CONTENT_URI,
                                cv, "source_id = ?", new String[]{Integer.toString(getArguments().getInt(QuizActivity.ID))});
                        // After a completed check, the active user jobs are reloaded from the data
                        // service.
                        DataServiceHelper.startLoadUri(mContext, DataProvider.ActiveUserJobs.CONTENT_URI);

                        // The fragment may already be detached when the request ends, so the
                        // activity is finished only if it is still attached.
                        final Activity gameActivity = getActivity();
                        if (gameActivity != null)
                            gameActivity.finish();
                    }

                    @Override
                    protected QuizCheckResponse call() throws IOException {
                        PointF coords = mAimView.getCoords();
                        // The aim's float screen coordinates are truncated to whole pixels; for
                        // example, (120.7, 340.2) becomes (120, 340).
                        Point a = new Point((int) coords.x, (int) coords.y);
                        // The pixel under the aim is converted into a geographic point using the
                        // map camera's current position and zoom, so the submitted answer follows
                        // any panning the player did.
                        GeoPoint p = mMapView.getMap().getCameraModel().screenToWorld(a);
                        return Api.checkQuizes(getArguments().getInt(QuizActivity.ID),
                                p.getLatitude(), p.getLongitude());
                    }
                }.execute();
            }
        });

        return mRootView;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Sends a refusal for quiz mId. Only a successful reply marks the post completed and closes
     * the screen.
     */
    class IgnoreQuizTask extends ApiTask<QuizIgnoreResponse> {
        int mId;

        public IgnoreQuizTask(Context context, int id) {
            super(context);
            mId = id;
        }

        @Override
        protected void onOkay(QuizIgnoreResponse response) {
            //set quiz completed
            ContentValues cv = new ContentValues();
            cv.put("quiz_completed", 1);
            // Same completion mark as a checked answer, keyed by source_id; unlike the check path,
            // it does not reload active user jobs.
            mContext.getContentResolver().update(DataProvider.Posts.CONTENT_URI, cv, "source_id = ?", new String[]{Integer.toString(mId)});

            Activity activity = getActivity();
            if (activity != null)
                activity.finish();

        }

        @Override
        protected QuizIgnoreResponse call() throws IOException {
            return Api.ignoreQuiz(mId);
        }
    }

}
