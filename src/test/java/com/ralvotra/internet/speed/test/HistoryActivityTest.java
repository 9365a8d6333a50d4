/*
 * Robolectric tests of the history screen: runs are inserted through Database, the screen is
 * reached by clicking btnHistory on MainActivity, and the rows shown, a long-press delete and the
 * empty case are checked against both the list and the table.
 */
package com.ralvotra.internet.speed.test;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class HistoryActivityTest {

    private static ListView openHistory() {
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        main.findViewById(R.id.btnHistory).performClick();
        // Robolectric records the started intent without opening the activity, so the test builds
        // HistoryActivity from that same intent and idles the main looper so the list has laid out
        // its children before they are read.
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(HistoryActivity.class.getName(), intent.getComponent().getClassName());
        HistoryActivity history = Robolectric.buildActivity(HistoryActivity.class, intent).setup().get();
        shadowOf(getMainLooper()).idle();
        return history.findViewById(R.id.listHistory);
    }

    /**
     * The expected values come in the order date, download, upload, the same order in which the
     * inserts below pass them.
     */
    private static void assertRow(ListView list, int pos, String date, String down, String up) {
        View row = list.getChildAt(pos);
        assertEquals(date, ((TextView) row.findViewById(R.id.txtDate)).getText().toString());
        assertEquals(down, ((TextView) row.findViewById(R.id.txtDownload)).getText().toString());
        assertEquals(up, ((TextView) row.findViewById(R.id.txtUpload)).getText().toString());
    }

    @Test
    public void listsSavedRunsAndLongPressDeletesOne() {
        Database db = new Database(RuntimeEnvironment.getApplication());
        db.insertItem("01 Dec, 2026", "10.5 Mbps", "2.25 Mbps");
        db.insertItem("02 Dec, 2026", "20.0 Mbps", "4.75 Mbps");

        ListView list = openHistory();
        assertEquals(2, list.getChildCount());
        assertRow(list, 0, "01 Dec, 2026", "10.5 Mbps", "2.25 Mbps");
        assertRow(list, 1, "02 Dec, 2026", "20.0 Mbps", "4.75 Mbps");

        // The listener is called directly for position 0, and HistoryActivity's listener does not
        // read the id argument.
        list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(0), 0, 0);
        shadowOf(getMainLooper()).idle();
        assertEquals(1, list.getAdapter().getCount());
        assertRow(list, 0, "02 Dec, 2026", "20.0 Mbps", "4.75 Mbps");
        List<WifiHistory> rows = db.getHistory();
        assertEquals(1, rows.size());
        assertEquals("02 Dec, 2026", rows.get(0).getDt_date());
    }

    @Test
    public void emptyHistoryAndAMissingRun() {
        assertEquals(0, openHistory().getAdapter().getCount());
        // No row has id 42 in the empty table, so deleteHistory gives false.
        assertFalse(new Database(RuntimeEnvironment.getApplication()).deleteHistory(42));
    }
}
