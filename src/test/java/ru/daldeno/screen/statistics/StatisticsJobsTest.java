package ru.daldeno.screen.statistics;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

import ru.daldeno.AppTestCase;
import ru.daldeno.R;
import ru.daldeno.api.Api;
import ru.daldeno.proto.entities.Quest;
import ru.daldeno.screen.feed.FeedActivity;

public class StatisticsJobsTest extends AppTestCase {

    @Test
    public void leaderboardsByKarmaQuizAndLevelShowMyPlaceAndOpenAFeed() throws Exception {
        String me = signIn("secret1").getUsername();
        // The three default quests done this week: 35 karma earned and level 3, so the user is on each board's first page.
        for (Quest quest : Api.getQuestListByPositions(null).quests) {
            Api.completeQuest(quest.id);
        }
        StatisticsActivity stats = openFromSideMenu(R.string.txt_drawer_menu_statistic_item, StatisticsActivity.class);
        ListView list = (ListView) stats.findViewById(R.id.listView);
        waitFor("the karma board", () -> showsMe(list, me, "35", ""));

        stats.getSpinner().setSelection(2);
        // Right answers and their share (none of 0 answers).
        waitFor("the quiz board", () -> showsMe(list, me, "0", "(NaN%)"));

        stats.getSpinner().setSelection(1);
        waitFor("the level board", () -> showsMe(list, me, "3", ""));
        // The seed's highest level: boris, 5.
        assertEquals(Arrays.asList("1", "boris", "5", ""), rows(list).get(1));

        click(list.getChildAt(1), R.id.textUsername);
        FeedActivity feed = showNext(FeedActivity.class);
        waitFor("boris's feed", () -> "boris".equals(text(feed.getWindow().getDecorView(), R.id.textUserName)));
    }

    /**
     * The header (first row) holds the user's place and value, the board holds the user with that value at that
     * place, and the board runs from place 1 in the order of the values shown.
     */
    private boolean showsMe(ListView list, String me, String value, String share) {
        List<List<String>> rows = rows(list);
        if (rows.size() < 2 || !rows.get(0).subList(1, 3).equals(Arrays.asList(me, value)) || rows.get(0).get(0).isEmpty()) {
            return false;
        }
        int place = Integer.parseInt(rows.get(0).get(0));
        if (place >= rows.size() || !rows.get(place).equals(Arrays.asList("" + place, me, value, share))) {
            return false;
        }
        for (int i = 1; i < rows.size(); i++) {
            if (!rows.get(i).get(0).equals("" + i)
                    || i > 1 && Integer.parseInt(rows.get(i).get(2)) > Integer.parseInt(rows.get(i - 1).get(2))) {
                return false;
            }
        }
        return true;
    }

    /** The rows as place, name, value and share: the header (the user's own) first, then the board. */
    private List<List<String>> rows(ListView list) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 4000);
        List<List<String>> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (row.findViewById(R.id.textUsername) != null) {
                rows.add(Arrays.asList(text(row, R.id.textPosition), text(row, R.id.textUsername),
                        text(row, R.id.textValue), text(row, R.id.textSupportValue)));
            }
        }
        return rows;
    }
}
