package ru.daldeno.screen.eventFeed;

import android.os.Bundle;

import ru.daldeno.R;
import ru.daldeno.activity.TitledFragmentActivity;
import ru.daldeno.util.Definitions;

/**
 * Feed of the user's events. The fragment hides its own toolbar, so the title is shown here.
 */
public class EventFeedActivity extends TitledFragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitledContentView();
        mTextTitle.setText(R.string.txt_activity_event_feed);

        // Only on a fresh start; after recreation the fragment manager restores the fragment
        // itself, so adding it again would stack a second copy.
        if (savedInstanceState == null) {
            getSupportFragmentManager()
                    .beginTransaction()
                    .add(R.id.container, new EventFeedFragment(), Definitions.FRAGMENT_EVENT_FEED)
                    .commit();
        }
    }
}
