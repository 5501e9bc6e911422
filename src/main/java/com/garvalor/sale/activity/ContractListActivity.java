package com.garvalor.sale.activity;

import android.app.ListActivity;
import android.content.ContentUris;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.garvalor.sale.R;
import com.garvalor.sale.SimpleCursorAdapterExpend;
import com.garvalor.sale.entity.ContractEntity;

/**
 * Lists contracts from the intent's URI, falling back to ContractEntity.Model.CONTENT_URI when
 * none is given, with the header's return button and arrow hidden. Each row shows the subject,
 * contractDate and amount columns, and a tap opens a view intent for that row's id.
 */
public class ContractListActivity extends ListActivity {

    private static final String TAG = "ContractListActivity";

    private Button btn_return;

    private TextView title;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Log.d(TAG, "URI is " + getIntent().getDataString());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.contract_list);

        Intent intent = getIntent();
        // setData changes the activity's own intent, so the later getIntent().getData() in the
        // query sees this default URI.
        if (intent.getData() == null) {
            intent.setData(ContractEntity.Model.CONTENT_URI);
        }

        btn_return = (Button) findViewById(R.id.headerBar_return);
        // Both the return button and the left arrow are hidden, and neither gets a listener.
        btn_return.setVisibility(View.GONE);
        title = (TextView) findViewById(R.id.headerBar_title);
        title.setText("订单列表");

        ImageView returnView = (ImageView) findViewById(R.id.headerBar_left_arrow);
        returnView.setVisibility(View.GONE);

        // A null projection returns all columns, including the _id column that the adapter needs
        // and that supplies the click id.
        Cursor cursor = managedQuery(getIntent().getData(), null, null, null, null);

        // Columns and view ids pair by position: subject, contractDate and amount fill the three
        // views in each contract_item row.
        SimpleCursorAdapterExpend adapter = new SimpleCursorAdapterExpend(this,
                R.layout.contract_item, cursor, new String[] {
                        "subject", "contractDate", "amount"
                }, new int[] {
                        R.id.subject, R.id.contractDate, R.id.amount
                });

        setListAdapter(adapter);

        ListView lv = getListView();
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The item URI is always built on ContractEntity.Model.CONTENT_URI, whatever URI
                // the list itself was queried from; _id 5 gives that URI with /5 appended.
                Uri uri = ContentUris.withAppendedId(ContractEntity.Model.CONTENT_URI, id);
                startActivity(new Intent(Intent.ACTION_VIEW, uri));
            }
        });

    }

}
