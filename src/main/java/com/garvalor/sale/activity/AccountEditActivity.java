/*
 * Creates or edits one account record through a form. onCreate picks insert or edit mode from the
 * launching Intent's action, queries the Intent's data URI when editing, and wires the spinners
 * and buttons. onResume builds the shared entity once, from the cursor's first row or as a new
 * record owned by the logged-in user, and fills the form unless the screen is being restored. The
 * save button copies the form into that same entity, then runs insert or update followed by sync
 * on a background UITask. Saving relies on entity from onResume and service from the end of
 * onCreate.
 */
package com.garvalor.sale.activity;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.garvalor.sale.R;
import com.garvalor.sale.entity.AccountEntity;
import com.garvalor.sale.service.AccountService;
import com.garvalor.sale.ui.UITask;
import com.garvalor.sale.util.DateTime;
import com.garvalor.sale.util.LoginStatus;
import com.garvalor.sale.util.Result;
import com.garvalor.sale.util.StringUtil;

import java.util.Date;

public class AccountEditActivity extends Activity{
	
	 private static final String TAG = "AccountEditActivity";

    // The different distinct states the activity can be run in.
    private static final int STATE_EDIT = 0;
    private static final int STATE_INSERT = 1;

    private int mState;
    private Cursor mCursor;
    private EditText contactNameEditText;
    private EditText accountNameEditText;
	private EditText phoneEditText;
	private EditText mobileEditText;
	private EditText emailEditText;
	private EditText addressEditText;
	private Button saveBtn;
	private Button cancelBtn;
	private Spinner state_spinner;
	private AccountService service;
	private AccountEntity entity;
	private Spinner contactSalutation_spinner;
	private EditText contactStationEditText;
	private Button btn_return;
	private TextView title;
	// A screen rebuilt from saved state (after rotation, say) keeps the texts the user typed.
	private boolean restored;
		
    @Override
	public void onCreate(Bundle savedInstanceState) {
    	// The data string is logged before super.onCreate; for an insert it may be null, which
    	// string concatenation prints as "null".
    	Log.d(TAG, "URI is " + getIntent().getDataString());
		super.onCreate(savedInstanceState);
		// Set from the bundle before any view exists, so onResume can decide later whether to
		// overwrite the fields.
		restored = savedInstanceState != null;
		setContentView(R.layout.account_edit);
		contactNameEditText = (EditText)findViewById(R.id.contactName);
		accountNameEditText = (EditText)findViewById(R.id.accountName);
		phoneEditText = (EditText)findViewById(R.id.phone);
		mobileEditText = (EditText)findViewById(R.id.mobile);
		emailEditText = (EditText)findViewById(R.id.email);
		addressEditText = (EditText)findViewById(R.id.address);
		contactStationEditText = (EditText)findViewById(R.id.contactStation);
		
		//客户状态
		state_spinner=(Spinner) findViewById(R.id.spinner_state);
		// Spinner positions are stored as one-based codes: position 0 is saved as "1", and
		// onResume maps "1" back to position 0.
		ArrayAdapter<CharSequence> adapter_state= ArrayAdapter.createFromResource(this, R.array.account_state, android.R.layout.simple_spinner_item);       
		adapter_state.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);       
		state_spinner.setAdapter(adapter_state); 
		state_spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener(){

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
				
			}}); 
		//称呼
		contactSalutation_spinner=(Spinner) findViewById(R.id.contactSalutation);
		ArrayAdapter<CharSequence> adapter_contactSalutation= ArrayAdapter.createFromResource(this, R.array.account_contactSalutation, android.R.layout.simple_spinner_item);       
		adapter_contactSalutation.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);       
		contactSalutation_spinner.setAdapter(adapter_contactSalutation); 
		contactSalutation_spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener(){

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {}}); 
		//返回按钮
		btn_return =(Button)findViewById(R.id.headerBar_return);
		btn_return.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				AccountEditActivity.this.finish();}});
		//页面标题
		title=(TextView)findViewById(R.id.headerBar_title);
		title.setText("客户");
		
		
		// Figure out our starting mState based on the Intent that launched us.
		final Intent intent = getIntent();
		final String action = intent.getAction();
		if (Intent.ACTION_INSERT.equals(action)) {
			mState = STATE_INSERT;
		
		} else if (Intent.ACTION_EDIT.equals(action)) {
			
			// managedQuery leaves the cursor's lifecycle to the activity; onResume reads only the
			// first row, so the URI is expected to name a single account.
			mState = STATE_EDIT;
			//通过managedQuery()方法获取Cursor对象
			mCursor = managedQuery(getIntent().getData(), null, null, null, null);
		}else {
			// Whoops, unknown action!  Bail.
			Log.e(TAG, "Unknown action, exiting");
			// Returning here skips wiring save and cancel and creating the service, so nothing
			// below runs for an unknown action.
			finish();
			return;
		}
		
		//保存编辑后的实体
		saveBtn = (Button)findViewById(R.id.save);
		saveBtn.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				// Only an exactly empty name is refused; a name of spaces passes and is saved as
				// typed.
				if("".equals(accountNameEditText.getText().toString())){
					Toast toast = Toast.makeText(AccountEditActivity.this, "请输入客户名称", Toast.LENGTH_LONG);
					toast.show();
				}else{
					// Converts positions to the stored one-based codes, e.g. the third state item
					// (position 2) becomes "3".
					int state_index = state_spinner.getSelectedItemPosition()+1;
					int contactSalutation_index = contactSalutation_spinner.getSelectedItemPosition()+1;
					entity.setContactName(contactNameEditText.getText().toString());
					entity.setAccountName(accountNameEditText.getText().toString());
					entity.setPhone(phoneEditText.getText().toString());
					entity.setMobile(mobileEditText.getText().toString());
					entity.setEmail(emailEditText.getText().toString());
					entity.setAddress(addressEditText.getText().toString());
					entity.setState(String.valueOf(state_index));
					entity.setContactSalutation(String.valueOf(contactSalutation_index));
					entity.setContactStation(contactStationEditText.getText().toString());
					// The update time is stamped on every save, for inserts as well as edits,
					// using the local clock at click time.
					entity.setUpdateTime(DateTime.format(new Date()));
					// The entity is always the one built in onResume, so on edit it keeps the
					// record's id and any fields the form does not show.
					if(mState == STATE_INSERT){
						// Progress 1 is published before the write and 2 before sync. Sync and
						// finish happen only after a successful insert, and the returned Result is
						// then the sync result.
						new UITask(AccountEditActivity.this){
							@Override
							protected Result doInBackground(Void... params) {
								publishProgress(1);
								Result ret = service.insert(entity);
								if(ret.isSuccess()){
									publishProgress(2);
									ret = service.sync();
									AccountEditActivity.this.finish();
								}
								return ret;
							}
						}.execute();
					}else if(mState == STATE_EDIT){
						// As in the insert branch, the Result returned here is the sync result
						// once the update succeeds.
						new UITask(AccountEditActivity.this){
							@Override
							protected Result doInBackground(Void... params) {
								publishProgress(1);
								Result ret = service.update(entity);
								if(ret.isSuccess()){
									publishProgress(2);
									ret = service.sync();
									AccountEditActivity.this.finish();
								}
								return ret;
							}
						}.execute();
					}else{
						finish();
					}
				}
			}
			
		});
		
		cancelBtn = (Button)findViewById(R.id.cancel);
		cancelBtn.setOnClickListener(new View.OnClickListener(){
			
			@Override
			public void onClick(View v) {
				AccountEditActivity.this.finish();
			}
			
		});

		// Created last; the click handlers only reach it after onCreate has returned.
		service = new AccountService(this);
	}
	@Override
	protected void onResume() {
		// The form is filled from the cursor or from a new entity on the first resume only, so
		// edits not yet saved survive leaving the screen and coming back.
		super.onResume();
		// A non-null entity means the form was already filled, so a second resume neither re-reads
		// the cursor nor overwrites the fields.
		if(entity != null){
			return;
		}
		// mCursor is non-null only in edit mode; an insert starts from an empty entity.
		if(mCursor != null){
			mCursor.moveToFirst();
			entity = new AccountEntity(mCursor);
		}else{
			entity = new AccountEntity();
			// LoginStatus.ownerUserId must hold a decimal integer here, otherwise parseInt throws
			// and the screen fails to open.
			entity.setOwnerUserId(Integer.parseInt(LoginStatus.ownerUserId));
		}
		// The entity is still built when restoring, because save writes into it, but the fields
		// are left as the saved state put them back.
		if(restored){
			return;
		}
		contactNameEditText.setText(entity.getContactName());
		accountNameEditText.setText(entity.getAccountName());
		// A missing phone shows as an empty field instead of whatever the entity returns for it.
		phoneEditText.setText(StringUtil.isEmpty(entity.getPhone()) ? "" : entity.getPhone());
		mobileEditText.setText(StringUtil.isEmpty(entity.getMobile()) ? "" : entity.getMobile());
		emailEditText.setText(StringUtil.isEmpty(entity.getEmail()) ? "" : entity.getEmail());
		addressEditText.setText(StringUtil.isEmpty(entity.getAddress()) ? "" : entity.getAddress());
		//state 客户状态
		String state = entity.getState();
		if(!StringUtil.isEmpty(state)){
			// Stored code "3" selects position 2; a code that is not a decimal integer makes
			// parseInt throw.
			int index = (Integer.parseInt(state))-1;
			state_spinner.setSelection(index);
		}
		//contactSalutation 联系人称谓
		String contactSalutation = entity.getContactSalutation();
		if(!StringUtil.isEmpty(contactSalutation)){
			int index = (Integer.parseInt(contactSalutation))-1;
			contactSalutation_spinner.setSelection(index);
		}
		//contactStation 职位
		contactStationEditText.setText(StringUtil.isEmpty(entity.getContactStation()) ? "" : entity.getContactStation());
	}

}
