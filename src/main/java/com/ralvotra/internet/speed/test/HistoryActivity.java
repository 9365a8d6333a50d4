/*
 * Lists the runs that Database.getHistory returns in a ListView through HistoryAdapter, and on a
 * long press deletes a run, first from the database and then from the adapter, so the list and the
 * table stay in step.
 */
package com.ralvotra.internet.speed.test;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

public class HistoryActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_history);

        final Database db = new Database(this);
        final HistoryAdapter adapter = new HistoryAdapter(this, db.getHistory());

        ListView listHistory = findViewById(R.id.listHistory);
        listHistory.setAdapter(adapter);

        // A long press deletes the run; the list item goes only once its row is gone.
        listHistory.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int pos, long id) {
                if (db.deleteHistory(adapter.getItem(pos).getId()))
                    adapter.removeItem(pos);
                // Returning true consumes the long press, so a plain item click does not follow
                // it.
                return true;
            }
        });
    }
}
