/*
 * Shows one contract. onCreate wires the header's return button and title and opens a managed
 * cursor on the intent's URI. onResume rebuilds a ContractEntity from that cursor's first row,
 * fills the subject, amount and contract date, and shows the related-account row only when an
 * account name is present. viewAccount opens that account through a view intent, reading the
 * entity built in onResume.
 */
package com.garvalor.sale.activity;

import android.app.Activity;
import android.content.ContentUris;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.garvalor.sale.R;
import com.garvalor.sale.entity.AccountEntity;
import com.garvalor.sale.entity.ContractEntity;
import com.garvalor.sale.util.StringUtil;

public class ContractViewActivity extends Activity {
    private static final String TAG = "ContractViewActivity";

    private Button btn_return;

    private TextView title;

    private Cursor cursor;

    private ContractEntity entity;
    private TextView subjectEditText;

    private TextView amountEditText;

    private TextView contractDateEditText;

    private TextView accountNameEditText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Log.d(TAG, "URI is " + getIntent().getDataString());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.contract_view);

        btn_return = (Button) findViewById(R.id.headerBar_return);
        btn_return.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        title = (TextView) findViewById(R.id.headerBar_title);
        title.setText("订单明细");

        // All columns of the intent's URI; when the cursor is null, onResume leaves every view
        // unfilled.
        cursor = managedQuery(getIntent().getData(), null, null, null, null);

    }

    @Override
    protected void onResume() {
        super.onResume();
        if (cursor != null) {
            // Runs on every resume, so the views are refilled from the cursor's first row each
            // time the screen comes back.
            cursor.moveToFirst();

            entity = new ContractEntity(cursor);

            subjectEditText = (TextView) findViewById(R.id.subject);
            subjectEditText.setText(entity.getSubject());

            amountEditText = (TextView) findViewById(R.id.amount);
            amountEditText.setText(entity.getAmount());

            contractDateEditText = (TextView) findViewById(R.id.contractDate);
            contractDateEditText.setText(entity.getContractDate());

            View relative_account_view = findViewById(R.id.relative_account_row);
            // The row's visibility depends on the account name, not the id: a non-empty name fills
            // and shows the row, and an empty one hides it.
            if (!StringUtil.isEmpty(entity.getAccountName())) {
                accountNameEditText = (TextView) relative_account_view
                        .findViewById(R.id.accountName);
                accountNameEditText.setText(entity.getAccountName());
                relative_account_view.setVisibility(View.VISIBLE);
            } else {
                relative_account_view.setVisibility(View.GONE);
            }

        }

    }

    /**
     * Takes a View so it can serve as a click handler. It appends the entity's account id to
     * AccountEntity.Model.CONTENT_URI, so id 12 opens that URI with /12.
     */
    public void viewAccount(View v) {
        Intent i = new Intent(Intent.ACTION_VIEW, ContentUris.withAppendedId(
                AccountEntity.Model.CONTENT_URI, entity.getAccountId()));
        startActivity(i);
    }

}
