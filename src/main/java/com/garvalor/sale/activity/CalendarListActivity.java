/*
 * Shows a list of calendar entries, sorted by start time, from the content URI in the launching
 * intent, and turns taps into intents for other activities. onCreate builds the whole screen. It
 * queries subject and startTime, binds them to each row through SimpleCursorAdapterExpend, and
 * makes a row tap send a view intent for that row's id. When LoginStatus.loginFlag is set, it also
 * dismisses the keyguard and shows an add button; the button starts an insert intent on the same
 * URI and closes the list. The options menu offers the same insert but leaves the list open.
 */
package com.garvalor.sale.activity;

import android.app.ListActivity;
import android.content.ContentUris;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.garvalor.sale.R;
import com.garvalor.sale.SimpleCursorAdapterExpend;
import com.garvalor.sale.entity.CalendarEntity;
import com.garvalor.sale.util.LoginStatus;

public class CalendarListActivity extends ListActivity {
    private static final String TAG = "CalendarListActivity";
    private Button backButton;
    private ImageButton addNewButton;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Log.d(TAG, "URI is " + getIntent().getDataString());
        if (LoginStatus.loginFlag) {
            // The window flag is added before super.onCreate and setContentView, so the window
            // carries it from its first display.
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
        }
        super.onCreate(savedInstanceState);
        setContentView(R.layout.calendar_list_view);

        backButton = (Button) findViewById(R.id.headerBar_return);

        // managedQuery ties the cursor to the activity's lifecycle. The projection includes "_id"
        // because the cursor adapter needs that column, and its value becomes the id passed to the
        // row click listener.
        Cursor cursor = managedQuery(getIntent().getData(),
                new String[]{"_id", "subject", "startTime"}, null, null,
                "startTime ASC");

        ListView lv = getListView();
        Drawable divider = getResources().getDrawable(R.drawable.divider_list_view);
        lv.setDivider(divider);
        lv.setDividerHeight(1);

        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {
                // id is the tapped row's _id, so an entry with _id 7 opens
                // CalendarEntity.Model.CONTENT_URI with /7 appended.
                Uri uri = ContentUris.withAppendedId(CalendarEntity.Model.CONTENT_URI, id);
                startActivity(new Intent(Intent.ACTION_VIEW, uri));
            }
        });

        // Columns and view ids pair by position: subject fills R.id.subject and startTime fills
        // R.id.start_time in each calendar_item row.
        SimpleCursorAdapterExpend adapter = new SimpleCursorAdapterExpend(this,
                R.layout.calendar_item, cursor, new String[]{"subject",
                "startTime"}, new int[]{R.id.subject, R.id.start_time});
        setListAdapter(adapter);

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        TextView headerBar_title = (TextView) findViewById(R.id.headerBar_title);
        headerBar_title.setText(R.string.calendar_list);

        if (LoginStatus.loginFlag) {
            addNewButton = (ImageButton) findViewById(R.id.add_new_button);
            addNewButton.setVisibility(View.VISIBLE);

            addNewButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // The insert reuses the URI this list was opened with. finish() closes the
                    // list, so it does not stay on the back stack behind the new-entry screen.
                    Intent i = new Intent(Intent.ACTION_INSERT, getIntent()
                            .getData());
                    startActivity(i);
                    finish();
                }
            });
        }


    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.calendar_list_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = true;
        switch (item.getItemId()) {
            case R.id.calendar_add:
                // Unlike the add button, this insert keeps the list open underneath.
                Intent i = new Intent(Intent.ACTION_INSERT, getIntent().getData());
                startActivity(i);
                break;

            default:
                // Any other item falls through to the superclass, whose answer becomes the return
                // value.
                result = super.onOptionsItemSelected(item);
        }

        return result;
    }

}
