/*
 * Checks the Help screen. It has five groups with only the first open, and child texts whose
 * placeholders are filled in. A new instance remembers which groups were open, and the button
 * opens a store search and finishes the activity.
 */
package com.evtatro.engine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.Button;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.evtatro.rain.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** Jobs 6 and 8: the help list and its store button. */
@RunWith(RobolectricTestRunner.class)
public class HelpTest {

    @Test
    public void fiveGroupsWithTextsFilledInAndOpenGroupsRemembered() {
        ActivityController<Help> controller = Robolectric.buildActivity(Help.class).setup();
        Help help = controller.get();
        ExpandableListAdapter adapter = help.getExpandableListAdapter();
        ExpandableListView list = help.getExpandableListView();
        assertEquals(5, adapter.getGroupCount());
        assertEquals(help.getString(R.string.help_introduction_title),
                ((TextView) adapter.getGroupView(0, true, null, list)).getText().toString());
        assertTrue(list.isGroupExpanded(0));
        assertFalse(list.isGroupExpanded(1));
        // Text that each group's first child must contain, where null skips the check. Every group
        // is still checked for an unreplaced $1.
        String[] filled = {help.getString(R.string.device_normal), help.getString(R.string.help_manual_normal),
                null, help.getString(R.string.wallpaper_service_label), null};
        for (int group = 0; group < 5; group++) {
            String text = ((TextView) adapter.getChildView(group, 0, true, null, list)).getText().toString();
            assertFalse(text.contains("$1"));
            assertTrue(filled[group] == null || text.contains(filled[group]));
        }

        // Changes which groups are open, then destroys the activity, so the new instance has to
        // restore them from what was saved.
        list.collapseGroup(0);
        list.expandGroup(3);
        controller.pause().stop().destroy();
        Help again = Robolectric.buildActivity(Help.class).setup().get();
        assertFalse(again.getExpandableListView().isGroupExpanded(0));
        assertTrue(again.getExpandableListView().isGroupExpanded(3));

        Button moreApps = (Button) again.findViewById(R.id.help_done);
        assertEquals(again.getString(R.string.help_more_app), moreApps.getText().toString());
        moreApps.performClick();
        Intent store = shadowOf(again).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        // The store URL must match exactly, not just start the same way.
        assertEquals("market://search?q=pub:ExampleApps", store.getDataString());
        assertTrue(again.isFinishing());
    }
}
