/*
 * Account list screen. It queries id, account name and contact name from the account content URI,
 * shows the two names in each row, and opens a view intent for the tapped row's URI. The add
 * button appears only if LoginStatus.loginFlag is set when the screen is created, and it launches
 * an insert intent on the same URI.
 */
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
import android.widget.ListView;
import android.widget.TextView;

import com.garvalor.sale.R;
import com.garvalor.sale.SimpleCursorAdapterExpend;
import com.garvalor.sale.entity.AccountEntity;
import com.garvalor.sale.util.LoginStatus;

/**
 * Lists accounts with name and contact. Tapping a row opens that account's view screen; logged-in
 * users can add accounts.
 */
public class AccountListActivity extends ListActivity {

	private static final String TAG = "AccountListActivity";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Log.d(TAG, "onCreate");
		super.onCreate(savedInstanceState);
		setContentView(R.layout.account_list);

		// A tab root like the contract list: no back control in the header.
		findViewById(R.id.headerBar_return).setVisibility(View.GONE);
		findViewById(R.id.headerBar_left_arrow).setVisibility(View.GONE);
		TextView title = (TextView) findViewById(R.id.headerBar_title);
		title.setText("客户列表");

		View addNewButton = findViewById(R.id.add_new_button);
		// The flag is read once in onCreate, so logging in later does not show the button until
		// the activity is created again.
		if (LoginStatus.loginFlag) {
			addNewButton.setVisibility(View.VISIBLE);
			addNewButton.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					startActivity(new Intent(Intent.ACTION_INSERT, AccountEntity.Model.CONTENT_URI));
				}
			});
		} else {
			addNewButton.setVisibility(View.GONE);
		}

		// managedQuery ties the cursor to the activity's lifecycle. _id is requested because
		// CursorAdapter requires that column.
		Cursor cursor = managedQuery(AccountEntity.Model.CONTENT_URI,
				new String[] { "_id", "accountName", "contactName" }, null, null, null);

		SimpleCursorAdapterExpend adapter = new SimpleCursorAdapterExpend(this,
				R.layout.account_item, cursor, new String[] { "accountName", "contactName" },
				new int[] { R.id.accountName, R.id.contactName });
		setListAdapter(adapter);

		ListView lv = getListView();
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// id is the row's _id.
				Uri uri = ContentUris.withAppendedId(AccountEntity.Model.CONTENT_URI, id);
				startActivity(new Intent(Intent.ACTION_VIEW, uri));
			}
		});
	}

}
