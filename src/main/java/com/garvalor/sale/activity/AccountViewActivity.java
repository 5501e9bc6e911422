/*
 * Shows one account read-only, loaded from the Intent's data URI, and offers edit, delete, dial,
 * text, email, web, map and links to the account's calendar and contract lists. onCreate hides the
 * action bar for users who are not logged in and runs the query. Each onResume rebuilds entity
 * from the cursor's first row and rebinds the views and listeners, so the screen shows the stored
 * data again when it comes back into view. The public methods taking a View have the shape of
 * click handlers and read entity, so they expect onResume to have run with a cursor.
 */
package com.garvalor.sale.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garvalor.sale.R;
import com.garvalor.sale.entity.AccountEntity;
import com.garvalor.sale.entity.CalendarEntity;
import com.garvalor.sale.entity.ContractEntity;
import com.garvalor.sale.service.AccountService;
import com.garvalor.sale.ui.UITask;
import com.garvalor.sale.util.LoginStatus;
import com.garvalor.sale.util.Result;
import com.garvalor.sale.util.StringUtil;

public class AccountViewActivity extends Activity {
	private final String TAG = "AccountViewActivity";
	private Cursor mCursor;
	private TextView accountNameEditText;
	private TextView contactNameEditText;
	private TextView phoneEditText;
	private TextView mobileEditText;
	private TextView emailEditText;
	private TextView addressText;
	private TextView websiteEditText;
	private TextView noteEditText;
	private TextView contactSalutation;
	private TextView contactStation;
	private TextView accountStateEditText;
	private AccountService service;
	private AccountEntity entity;
	private Button btn_return;
	private Button btn_edit;
	private TextView title;
	private Button btn_delete;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		Log.d(TAG, "URI is " + getIntent().getDataString());
		super.onCreate(savedInstanceState);
		setContentView(R.layout.account_view);
		// Without a login the whole button bar is removed, so edit and delete cannot be reached.
		if(!LoginStatus.loginFlag){
			LinearLayout linear =(LinearLayout)findViewById(R.id.btn_bar);
			linear.setVisibility(View.GONE);
		}
		// The cursor is kept for the activity's lifetime; onResume rebuilds the entity from it on
		// every resume, not just the first.
		mCursor = managedQuery(getIntent().getData(), null, null, null, null);
		service = new AccountService(this);
	}
	@Override
	protected void onResume() {
		super.onResume();
		// With no cursor the screen stays unbound and entity stays null.
		if (mCursor != null) {
			mCursor.moveToFirst();
			entity = new AccountEntity(mCursor);
			
			//客户联系人
			contactNameEditText = (TextView) findViewById(R.id.contactName);
			contactNameEditText.setText(entity.getContactName());
			//客户名称
			accountNameEditText = (TextView) findViewById(R.id.accountName);
			accountNameEditText.setText(entity.getAccountName());
			//客户状态
			accountStateEditText = (TextView)findViewById(R.id.accountState);
			// convertAccountState parses the code with no empty check, so the stored state must be
			// a decimal integer for this screen to load.
			accountStateEditText.setText(convertAccountState(entity.getState()));
			//联系人称谓
			contactSalutation = (TextView)findViewById(R.id.contactSalutation);
			if(!StringUtil.isEmpty(entity.getContactSalutation())){
				contactSalutation.setText(convertcontactSalutation(entity.getContactSalutation()));
			}else{
				contactSalutation.setText("");
			}
			//职位
			contactStation = (TextView)findViewById(R.id.contactStation);
			if(!StringUtil.isEmpty(entity.getContactStation())){
				contactStation.setText(entity.getContactStation());
			}else{
				contactStation.setText("");
			}
			//电话
			View phone_row = findViewById(R.id.phone_row);
			// Phone and mobile text is set only when present; their rows' visibility is left as
			// the layout defines it.
			if (!StringUtil.isEmpty(entity.getPhone())) {
				phoneEditText = (TextView) findViewById(R.id.phone);
				phoneEditText.setText(entity.getPhone());
			}
			View mobile_row = findViewById(R.id.mobile_row);
			if (!StringUtil.isEmpty(entity.getMobile())) {
				mobileEditText = (TextView) findViewById(R.id.mobile);
				mobileEditText.setText(entity.getMobile());	
			}
			View email_row = findViewById(R.id.email_row);
			if (!StringUtil.isEmpty(entity.getEmail())) {
				emailEditText = (TextView) findViewById(R.id.email);
				emailEditText.setText(entity.getEmail());
				// The email row is shown only when there is an email; otherwise its visibility is
				// left as the layout sets it.
				email_row.setVisibility(View.VISIBLE);
			}
			View address_row = findViewById(R.id.address_row);
			if (!StringUtil.isEmpty(entity.getAddress())) {
				// addressText is assigned only here, when an address exists; viewMap reads it.
				addressText = (TextView) address_row.findViewById(R.id.address);
				addressText.setText(entity.getAddress());
				address_row.setVisibility(View.VISIBLE);
			}
			btn_return = (Button)findViewById(R.id.headerBar_return);
			btn_return.setOnClickListener(new View.OnClickListener(){

				@Override
				public void onClick(View v) {
					AccountViewActivity.this.finish();}});
			title = (TextView)findViewById(R.id.headerBar_title);
			title.setText("客户明细");
			btn_edit=(Button)findViewById(R.id.btn_edit);
			// Reopens the same URI with ACTION_EDIT, the action AccountEditActivity treats as edit
			// mode.
			btn_edit.setOnClickListener(new View.OnClickListener(){

				@Override
				public void onClick(View v) {
					Uri	uri = getIntent().getData();
					startActivity(new Intent(Intent.ACTION_EDIT, uri));}});
			btn_delete=(Button)findViewById(R.id.btn_delete);
			btn_delete.setOnClickListener(new View.OnClickListener(){
				
				@Override
				public void onClick(View v) {
					// The dialog cannot be dismissed with back, so the user must choose confirm or
					// cancel.
					new AlertDialog.Builder(AccountViewActivity.this)
					.setTitle("确认删除?").setCancelable(false)
						.setPositiveButton("确定", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int id) {
								new UITask(AccountViewActivity.this){
									@Override
									protected Result doInBackground(Void... params) {
										publishProgress(1);
										// Unlike the edit screen, the sync result is ignored, so
										// the Result returned is the delete result.
										Result ret =   service.delete(entity.getId());
										if(ret.isSuccess()){
											publishProgress(2);
											service.sync();
											AccountViewActivity.this.finish();
										}
										return ret;
									}
								}.execute();}})
								.setNegativeButton("取消", new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
											int id) {
										dialog.cancel();}})
										.create().show();}});
		}
	}

	public void callPhone(View view) {
		String telephone = entity.getPhone();
		// An empty phone dials "tel:", which opens the dialer with no number.
		if(StringUtil.isEmpty(telephone)){
			telephone = "";
		}
		Intent intent = new Intent(Intent.ACTION_DIAL);
		intent.setData(Uri.parse("tel:" + telephone));
		startActivity(intent);
	}

	public void callMobile(View view) {
		Intent intent = new Intent(Intent.ACTION_DIAL);
		String mobile = entity.getMobile();
		if(StringUtil.isEmpty(mobile)){
			mobile = "";
		}
		intent.setData(Uri.parse("tel:" + mobile));
		startActivity(intent);
	}

	public void sendSMS(View view) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		// The mobile number is passed in the "address" extra with the SMS MIME type, not as a tel
		// URI.
		intent.putExtra("address", entity.getMobile());
		intent.setType("vnd.android-dir/mms-sms");
		startActivity(intent);

	}
	
	public void sendEmail(View view){
	  	Intent intent = new Intent(Intent.ACTION_SEND);
	  	// EXTRA_EMAIL takes an array of recipients; here it holds just the account's email.
	  	intent.putExtra(Intent.EXTRA_EMAIL, new String[]{entity.getEmail()});
	  	intent.setType("text/plain");
	  	startActivity(intent);
	}
	
	public void visitSite(View view){
		Intent intent = new Intent(Intent.ACTION_VIEW);
		// The website must parse as a URI an app can view; it is used as stored.
		intent.setData(Uri.parse(entity.getWebsite()));
		startActivity(intent);
	}
	public void viewActivity(View view){
		Intent intent = new Intent();
		intent.setClass(this, CalendarListActivity.class);
		// For account id 7 this opens BASE_URI followed by "account/7", which the calendar list
		// receives as its data.
		intent.setData(Uri.parse(CalendarEntity.Model.BASE_URI + "account/" + entity.getId()));
		startActivity(intent);
	}
	public void viewContract(View view){
		Intent intent = new Intent();
		intent.setClass(this, ContractListActivity.class);
		intent.setData(Uri.parse(ContractEntity.Model.BASE_URI + "account/" + entity.getId()));
		startActivity(intent);
	}
	public void viewMap(View view){
		 // Uses the address as displayed; Uri.encode escapes spaces and other characters so the
		 // address fits in the query string.
		 Uri uri = Uri.parse("http://maps.google.com/maps?f=d" + "&daddr=" + Uri.encode(addressText.getText().toString()) + "&hl=zh-CN"); 
		 Intent intent = new Intent(android.content.Intent.ACTION_VIEW, uri);
	     startActivity(intent);
	}
	/**
	 * Maps a one-based code to the account_state array: "1" gives item 0, "5" gives item 4; any
	 * other number gives "", and a non-numeric code makes parseInt throw.
	 */
	private String convertAccountState(String id){
		int i = Integer.parseInt(id);
		String tempstring="";
		switch(i-1){
		case 0:tempstring=getResources().getStringArray(R.array.account_state)[0];break;
		case 1:tempstring=getResources().getStringArray(R.array.account_state)[1];break;
		case 2:tempstring=getResources().getStringArray(R.array.account_state)[2];break;
		case 3:tempstring=getResources().getStringArray(R.array.account_state)[3];break;
		case 4:tempstring=getResources().getStringArray(R.array.account_state)[4];break;
		default:break;}
			return tempstring;
		}
	/**
	 * "1" gives the first salutation and "2" the second; any other number gives "".
	 */
	private String convertcontactSalutation(String id){
		int i = Integer.parseInt(id);
		String tempstring="";
		switch(i-1){
		case 0:tempstring="先生";break;
		case 1:tempstring="女士";break;
		default:break;}
			return tempstring;
		}
	}
