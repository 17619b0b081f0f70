/*
 * Exercises the search screen against the stub server. Before typing, it shows the server's hot
 * words; a typed keyword lists matching videos in the first tab. Tapping a match opens the preview
 * detail, and clearing the text brings the hot words back. Both tests poll allTab because the
 * suggestion list fills asynchronously. The second test types two keywords in quick succession and
 * checks that no video appears twice.
 */
package com.baidu.vrbrowser2d.ui.search;

import static com.baidu.vrbrowser2d.AppLauncher.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.vrbrowser2d.R;
import com.baidu.vrbrowser2d.ui.video.VideoPreviewDetailActivity;

import java.util.concurrent.Callable;

import local.server.StubServerRule;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SearchActivityTest {
    @Rule
    public final StubServerRule server = new StubServerRule();

    /**
     * Scans the activity's fragments for the SearchTagBase whose tagId argument is 0 and returns
     * its suggestion list; it returns null while no such fragment is attached, which the polls
     * treat as not ready yet.
     */
    private static ListView allTab(SearchActivity activity) {
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            // getArguments() and getView() are used without null checks, so every SearchTagBase
            // reached here must have arguments and a created view.
            if (f instanceof SearchTagBase && f.getArguments().getInt("tagId") == 0) {
                return (ListView) f.getView().findViewById(R.id.search_sug_list);
            }
        }
        return null;
    }

    @Test
    public void showsTheServersHotWordsAndListsTheVideosMatchingAKeyword() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SearchActivity.class).putExtra("searchFrom", 1);
        final SearchActivity activity = Robolectric.buildActivity(SearchActivity.class, intent).setup().get();
        final TextView firstWord = (TextView) activity.findViewById(R.id.search_hot_word_1);
        // Hot words load asynchronously, so the test polls until the first slot reads Ocean; slot
        // 5 holding Lake and slot 6 being gone show the stub supplies exactly five words.
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return "Ocean".equals(firstWord.getText().toString());
            }
        });
        assertEquals("Lake", ((TextView) activity.findViewById(R.id.search_hot_word_5)).getText().toString());
        assertEquals(View.GONE, activity.findViewById(R.id.search_hot_word_6).getVisibility());

        ((EditText) activity.findViewById(R.id.search_bar_edit)).setText("dive");
        // This check follows setText directly, so the switch to the suggestion layout must happen
        // synchronously on the text change, before any answer arrives.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.search_list_sug_layout).getVisibility());
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                ListView list = allTab(activity);
                // Each step is null-checked because the fragment, and then its adapter, may not
                // exist yet when the poll runs.
                return list != null && list.getAdapter() != null && list.getAdapter().getCount() > 0;
            }
        });
        ListView list = allTab(activity);
        // Exactly one video matches dive; its name is held in three parts (text before the
        // keyword, the keyword, text after), which rejoin to the full title.
        assertEquals(1, list.getAdapter().getCount());
        SearchPresenter.SearchSugData hit = (SearchPresenter.SearchSugData) list.getAdapter().getItem(0);
        assertEquals("Ocean Dive", hit.getmBeforeKeyWord() + hit.getmKeyWord() + hit.getmAfterKeyWord());

        // performItemClick needs a row view, so one is built from the adapter; the click must
        // start the preview detail with the hit's id, 3.
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        Intent detail = shadowOf(activity).getNextStartedActivity();
        assertEquals(VideoPreviewDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(3, detail.getIntExtra("videoId", 0));

        ((EditText) activity.findViewById(R.id.search_bar_edit)).setText("");
        // Emptying the box must swap the suggestion list back out for the hot words.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.search_bar_hot_words_layout).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.search_list_sug_layout).getVisibility());
    }

    @Test
    public void typingOnBeforeAnAnswerArrivesListsEachVideoOnce() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SearchActivity.class).putExtra("searchFrom", 1);
        final SearchActivity activity = Robolectric.buildActivity(SearchActivity.class, intent).setup().get();
        EditText edit = (EditText) activity.findViewById(R.id.search_bar_edit);
        // Two quick edits send two queries; if the answer to div were added to the one for dive,
        // the same video would be listed twice.
        edit.setText("div");
        edit.setText("dive");
        waitFor(new Callable<Boolean>() {
            public Boolean call() throws Exception {
                // The sleep inside the poll gives both answers time to arrive, so the wait cannot
                // end on a single early row before a duplicate could land.
                Thread.sleep(1000);
                ListView list = allTab(activity);
                return list != null && list.getAdapter() != null && list.getAdapter().getCount() > 0;
            }
        });
        assertEquals(1, allTab(activity).getAdapter().getCount());
    }
}
