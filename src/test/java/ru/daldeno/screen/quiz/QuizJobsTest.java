/*
 * Tests answering a quiz on the map and rejecting it. openQuiz signs in, finds the feed card with
 * the given bonus and opens QuizActivity from its photo. Each test then answers right, wrong or
 * with the server unreachable, or rejects the quiz, and checks the toast, whether the activity
 * finishes, and the quiz_completed column of the local Posts provider. drag builds a touch gesture
 * that moves the map so that a screen point comes under the aim view.
 */
package ru.daldeno.screen.quiz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;
import android.graphics.Point;
import android.graphics.PointF;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import ru.daldeno.AppTestCase;
import ru.daldeno.DataProvider;
import ru.daldeno.R;
import ru.daldeno.api.Api;
import ru.daldeno.screen.main.MainActivity;
import ru.daldeno.view.AimView;
import ru.yandex.maps.mapkit.MapView;
import ru.yandex.maps.mapkit.geometry.GeoPoint;
import server.ApiServer;

public class QuizJobsTest extends AppTestCase {

    /** The seed's quiz with bonus 7: its answer point, kept by the server (300 m count as right). */
    private static final GeoPoint ANSWER = new GeoPoint(55.749300, 37.609000);

    @Test
    public void rightAnswerOnTheMapEarnsTheBonus() throws Exception {
        // Bonus "7" picks this card; the expected toast is formatted with the same 7.
        QuizActivity quiz = openQuiz("7");
        click(quiz, R.id.imageLocate);
        MapView map = (MapView) quiz.findViewById(R.id.mapView);
        AimView aim = (AimView) quiz.findViewById(R.id.aimView);
        // The user drags the map until the answer point lies under the aim.
        drag((View) map.getParent(), map.getMap().getCameraModel().worldToScreen(ANSWER), aim.getCoords());

        click(quiz, R.id.textThisIs);
        waitFor("the bonus", () -> ShadowToast.getLatestToast() != null);
        assertEquals(quiz.getString(R.string.txt_quiz_correct, 7), ShadowToast.getTextOfLatestToast());
        assertTrue(quiz.isFinishing());
        // The post id is the QuizActivity.ID extra of the intent (0 if absent); a right answer
        // sets quiz_completed to 1.
        assertEquals(1, quizCompleted(quiz.getIntent().getIntExtra(QuizActivity.ID, 0)));
    }

    @Test
    public void wrongAnswerShowsTheServersMessage() throws Exception {
        QuizActivity quiz = openQuiz("5");
        click(quiz, R.id.imageLocate);
        // The aim stays on the map's start, the city centre, far from the answer.
        click(quiz, R.id.textThisIs);
        waitFor("the refusal", () -> ShadowToast.getLatestToast() != null);
        assertEquals(quiz.getString(R.string.txt_error_wrong_answer), ShadowToast.getTextOfLatestToast());
        assertTrue(quiz.isFinishing());
    }

    @Test
    public void withoutAnAnswerFromTheServerTheQuizStaysOpen() throws Exception {
        QuizActivity quiz = openQuiz("5");
        click(quiz, R.id.imageLocate);
        // With the server unreachable and the connection dropped, the answer call fails; finally
        // restores reachability even if the wait fails, so later tests can reach the server.
        ApiServer.setReachable(false);
        Api.killConnection();
        try {
            click(quiz, R.id.textThisIs);
            waitFor("the failure", () -> ShadowToast.getLatestToast() != null);
        } finally {
            ApiServer.setReachable(true);
        }
        // A failed call leaves the quiz open and not completed.
        assertFalse(quiz.isFinishing());
        assertEquals(0, quizCompleted(quiz.getIntent().getIntExtra(QuizActivity.ID, 0)));
    }

    @Test
    public void rejectingAQuizDropsIt() throws Exception {
        QuizActivity quiz = openQuiz("4");
        click(quiz, R.id.imageDiscard);
        // Passing the positive button itself works because View.findViewById returns the view when
        // its own id matches.
        click(ShadowDialog.getLatestDialog().findViewById(R.id.textPositive), R.id.textPositive);
        waitFor("the quiz closed", quiz::isFinishing);
        // Rejecting also sets quiz_completed to 1.
        assertEquals(1, quizCompleted(quiz.getIntent().getIntExtra(QuizActivity.ID, 0)));
    }

    /** Signs in, waits for the idle feed's quiz card with the given bonus and opens its photo. */
    private QuizActivity openQuiz(String bonus) throws Exception {
        signIn("secret1");
        MainActivity main = show(MainActivity.class);
        ListView list = (ListView) main.findViewById(R.id.listView);
        // A one-element array lets the lambda store the found card, since a lambda can capture
        // only effectively final locals.
        View[] card = new View[1];
        waitFor("quiz card " + bonus, () -> (card[0] = quizCard(list, bonus)) != null);
        click(card[0], R.id.imagePhoto);
        return showNext(QuizActivity.class);
    }

    private View quizCard(ListView list, String bonus) {
        // A ListView has child views only for rows that fit its layout; a 20000 px height makes
        // many rows children at once, so cards further down are found.
        list.layout(0, 0, 1080, 20000);
        for (int i = 0; i < list.getChildCount(); i++) {
            View child = list.getChildAt(i);
            // A quiz card is a row that has imageAim and whose textKarma equals the bonus.
            if (child.findViewById(R.id.imageAim) != null && bonus.equals(text(child, R.id.textKarma))) return child;
        }
        return null;
    }

    /** A finger put down on the map beside the aim drags it so that the point now at from comes under the aim. */
    private void drag(View screen, Point from, PointF aim) {
        float x = aim.x, y = aim.y + 100;
        // Moving the finger by (dx, dy) moves the map by the same amount. With the aim at (540,
        // 900) and from at (300, 700), dx = 240 and dy = 200, and the finger goes from (540, 1000)
        // to (780, 1200).
        float dx = aim.x - from.x, dy = aim.y - from.y;
        long t = SystemClock.uptimeMillis();
        screen.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        screen.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, x + dx, y + dy, 0));
        screen.dispatchTouchEvent(MotionEvent.obtain(t, t + 200, MotionEvent.ACTION_UP, x + dx, y + dy, 0));
    }

    private int quizCompleted(int postId) {
        // Looks up the post by source_id; try-with-resources closes the cursor.
        try (Cursor c = app.getContentResolver().query(DataProvider.Posts.CONTENT_URI, new String[]{"quiz_completed"},
                "source_id = ?", new String[]{Integer.toString(postId)}, null)) {
            // Fails the test if the post is not in the provider.
            assertTrue(c.moveToFirst());
            return c.getInt(0);
        }
    }
}
