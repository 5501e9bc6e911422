/*
 * Creates or edits one calendar event through a form. onCreate fills the account spinner, picks
 * insert or edit mode from the intent action and wires the buttons. onResume then builds the
 * CalendarEntity, either from the queried row or as a new entity with defaults taken from the data
 * URI, and seeds the start and end fields. The picker dialogs write those fields and updateDisplay
 * prints them on the date and time buttons. The save handler reads that button text back, checks
 * it and copies it into the entity before a background insert or update followed by a sync.
 */
package com.garvalor.sale.activity;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.SimpleCursorAdapter;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.garvalor.sale.R;
import com.garvalor.sale.dao.CalendarProvider;
import com.garvalor.sale.entity.AccountEntity;
import com.garvalor.sale.entity.CalendarEntity;
import com.garvalor.sale.service.CalendarService;
import com.garvalor.sale.ui.UITask;
import com.garvalor.sale.util.DateTime;
import com.garvalor.sale.util.LoginStatus;
import com.garvalor.sale.util.Result;
import com.garvalor.sale.util.StringUtil;

import java.util.Calendar;

public class CalendarEditActivity extends Activity {

	/**
	 * Dialog ids passed to showDialog and switched on in onCreateDialog and onPrepareDialog.
	 */
	static final int START_TIME = 0;
	static final int START_DATE = 1;
	static final int END_TIME = 2;
	static final int END_DATE = 3;
	/**
	 * End date and time parts, with the month zero-based like Calendar.MONTH; set in onResume and
	 * by the end pickers.
	 */
	private int end_mYear;
	private int end_mMonth;
	private int end_mDay;
	private int end_mHour;
	private int end_mMinute;

	/**
	 * Start date and time parts, zero-based month; set in onResume and by the start pickers.
	 */
	private int start_mYear;
	private int start_mMonth;
	private int start_mDay;
	private int start_mHour;
	private int start_mMinute;

	private Spinner accountSpinner;
	private Button saveButton;
	private Button cancelButton;
	private Button startDate;
	private Button startTime;
	private Button endDate;
	private Button endTime;
	private EditText calendar_subjectEditText;
	private EditText calendar_noteEditText;
	private Button btn_return;
	private TextView title;
	private CalendarService service;

	private static final String TAG = "CalendarFormActivity";

	private static final int STATE_EDIT = 0;
	private static final int STATE_INSERT = 1;

	/**
	 * Set once in onCreate from the intent action; mCursor is queried only in edit mode, and
	 * onResume uses whether it is null to choose how to build entity.
	 */
	private int mState;
	private Cursor mCursor;
	/**
	 * Rebuilt on each onResume and filled in by the save handler, so it exists before any button
	 * click reaches it.
	 */
	private CalendarEntity entity;

	@Override
	public void onCreate(Bundle savedInstanceState) {

		Log.d(TAG, "URI is " + getIntent().getDataString());

		super.onCreate(savedInstanceState);
		setContentView(R.layout.calendar_edit);
		service = new CalendarService(this);
		calendar_subjectEditText = (EditText) this
				.findViewById(R.id.calendar_subjectEditText);
		calendar_noteEditText = (EditText) this
				.findViewById(R.id.calendar_noteEditText);
		saveButton = (Button) this.findViewById(R.id.save);
		cancelButton = (Button) this.findViewById(R.id.cancel);
		startDate = (Button) this.findViewById(R.id.startDate);
		endDate = (Button) this.findViewById(R.id.endDate);
		endTime = (Button) this.findViewById(R.id.endTime);
		startTime = (Button) this.findViewById(R.id.startTime);

		accountSpinner = (Spinner) this.findViewById(R.id.spinner_calendar_account);

		String[] from = new String[] { "_id", "contactName", "accountName" };
		Cursor cursor = managedQuery(AccountEntity.Model.CONTENT_URI, from, null,
				null, "updateTime DESC");
		// The account rows are copied into a MatrixCursor with the same three columns so an extra
		// row can sit at position 0. That row has a null _id and empty names, and the save handler
		// reads columns 0 to 2 of whichever row is selected.
		MatrixCursor mc = new MatrixCursor(from);
		// 第一行为空，表示未选择客户
		mc.addRow(new Object[] { null, "", "" });

		cursor.moveToFirst();
		while (!cursor.isAfterLast()) {
			mc.addRow(new Object[] { cursor.getInt(0), cursor.getString(1),
					cursor.getString(2) });
			cursor.moveToNext();
		}
		// Only accountName is shown, in both the closed spinner and its dropdown.
		SimpleCursorAdapter adapter = new SimpleCursorAdapter(this,
				R.layout.simple_spinner_item, mc,
				new String[] { "accountName" },
				new int[] { R.id.accountName });
		adapter.setDropDownViewResource(R.layout.simple_spinner_dropdown_item);
		accountSpinner.setAdapter(adapter);

		Intent intent = getIntent();
		final String action = intent.getAction();

		// Any action other than insert or edit finishes the activity and returns before the
		// listeners are set.
		if (Intent.ACTION_INSERT.equals(action)) {
			mState = STATE_INSERT;
		} else if (Intent.ACTION_EDIT.equals(action)) {
			mState = STATE_EDIT;
			mCursor = managedQuery(getIntent().getData(), null, null, null, null);
		} else {
			Log.e(TAG, "Unknown action, exiting");
			finish();
			return;
		}

		saveButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {

				// Only an exactly empty subject is refused; a subject of spaces passes.
				if ("".equals(calendar_subjectEditText.getText().toString())) {
					Toast toast = Toast.makeText(CalendarEditActivity.this,
							"请输入主题", Toast.LENGTH_LONG);
					toast.show();
				} else {
					// Times come from the button text, not from the int fields: a start time
					// button reading 08:30 gives the start date, a space and 08:30:00. So
					// updateDisplay's format is what strToAllDate must parse.
					String startDT = startDate.getText() + " " + startTime.getText()
							+ ":00";
					String endDT = endDate.getText() + " " + endTime.getText()
							+ ":00";
					// Equal start and end times are refused, as well as an end before the start.
					if (DateTime.strToAllDate(startDT).getTime() 
							>= DateTime.strToAllDate(endDT).getTime()) {
						Toast toast = Toast.makeText(CalendarEditActivity.this,
								"结束时间必须比开始时间晚", Toast.LENGTH_LONG);
						toast.show();
					} else {
						entity.setStartTime(startDT);
						entity.setEndTime(endDT);
						entity.setSubject(calendar_subjectEditText.getText()
								.toString());
						entity.setNote(calendar_noteEditText.getText()
								.toString());
						// The spinner item is the MatrixCursor positioned on the chosen row;
						// choosing the blank row sets a null account id and empty names.
						Cursor selectedAccount = (Cursor) accountSpinner
								.getSelectedItem();
						Log.d(TAG, "selected account is " + selectedAccount);
						entity.setAccountId(selectedAccount.getString(0));
						entity.setContactName(selectedAccount.getString(1));
						entity.setAccountName(selectedAccount.getString(2));
						// Both branches publish progress 1, call the service off the UI thread,
						// and only on success publish 2, sync and finish; a failed Result goes
						// back to UITask and the form stays open.
						if (mState == STATE_INSERT) {
							new UITask(CalendarEditActivity.this) {
								@Override
								protected Result doInBackground(Void... params) {
									publishProgress(1);
									Result ret = service.insert(entity);
									if (ret.isSuccess()) {
										publishProgress(2);
										service.sync();
										CalendarEditActivity.this.finish();
									}
									return ret;
								}

							}.execute();
						} else if (mState == STATE_EDIT) {
							new UITask(CalendarEditActivity.this) {
								@Override
								protected Result doInBackground(Void... params) {
									publishProgress(1);
									Result ret = service.update(entity);
									if (ret.isSuccess()) {
										publishProgress(2);
										service.setIsLogin(false);
										service.sync();
										CalendarEditActivity.this.finish();
									}
									return ret;
								}

							}.execute();
						} else {
							CalendarEditActivity.this.finish();
						}
					}
				}
			}
		});

		cancelButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				CalendarEditActivity.this.finish();
			}
		});

		startDate.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				showDialog(START_DATE);
			}
		});

		startTime.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				showDialog(START_TIME);
			}
		});

		endDate.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				showDialog(END_DATE);
			}
		});

		endTime.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				showDialog(END_TIME);
			}
		});

	}

	@Override
	protected void onResume() {
		super.onResume();

		// The entity is rebuilt on every resume, and the subject and note fields are then set from
		// it again.
		if (mCursor != null) {
			mCursor.moveToFirst();
			entity = new CalendarEntity(mCursor);
		} else {
			entity = new CalendarEntity();
			// ownerUserId must hold a number; parseInt throws otherwise.
			entity.setOwnerUserId(Integer.parseInt(LoginStatus.ownerUserId));
			Uri uri = getIntent().getData();
			// A date URI carries a day in path segment 1, and gets a default 08:00–09:00 slot.
			// An account URI carries an account id in segment 1. Any other URI leaves both times null.
			switch (CalendarProvider.sUriMatcher.match(uri)) {
			case CalendarProvider.ACTIVITY_BY_DATE:
				String day = uri.getPathSegments().get(1);
				entity.setStartTime(day + " 08:00:00");
				entity.setEndTime(day + " 09:00:00");
				break;
			case CalendarProvider.ACTIVITY_BY_ACCOUNT:
				String accountId = uri.getPathSegments().get(1);
				entity.setAccountId(accountId);
				break;
			}
		}
		calendar_subjectEditText.setText(entity.getSubject());
		calendar_noteEditText.setText(entity.getNote());

		btn_return = (Button) findViewById(R.id.headerBar_return);
		btn_return.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				CalendarEditActivity.this.finish();
			}
		});
		title = (TextView) findViewById(R.id.headerBar_title);
		title.setText("日程");

		Calendar c;
		// A missing start or end falls back to the current time. With neither a day nor an account
		// in the URI, both buttons normally show the same minute, and save refuses the form until
		// one of them is moved.
		if (entity.getStartTime() == null) {
			c = Calendar.getInstance();
		} else {
			c = DateTime.parse(entity.getStartTime());
		}
		this.start_mYear = c.get(Calendar.YEAR);
		this.start_mMonth = c.get(Calendar.MONTH);
		this.start_mDay = c.get(Calendar.DAY_OF_MONTH);
		this.start_mHour = c.get(Calendar.HOUR_OF_DAY);
		this.start_mMinute = c.get(Calendar.MINUTE);
		if (entity.getEndTime() == null) {
			c = Calendar.getInstance();
		} else {
			c = DateTime.parse(entity.getEndTime());
		}
		this.end_mYear = c.get(Calendar.YEAR);
		this.end_mMonth = c.get(Calendar.MONTH);
		this.end_mDay = c.get(Calendar.DAY_OF_MONTH);
		this.end_mHour = c.get(Calendar.HOUR_OF_DAY);
		this.end_mMinute = c.get(Calendar.MINUTE);

		// Selection starts at the blank row and then scans for the row whose _id equals the
		// entity's account id; with no match the blank row stays chosen. A non-numeric account id
		// makes parseLong throw.
		if (!StringUtil.isEmpty(entity.getAccountId())) {
			accountSpinner.setSelection(0);
			long accountId = Long.parseLong(entity.getAccountId());
			for (int i =  0; i < accountSpinner.getCount(); i++) {
				long id = ((Cursor)accountSpinner.getItemAtPosition(i)).getLong(0);
				if (id == accountId) {
					accountSpinner.setSelection(i);
					break;
				}
			}
		} else {
			accountSpinner.setSelected(false);
		}
		// The buttons must be refreshed here, since save reads the times from their text.
		updateDisplay();
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		// Called once per id; the Activity keeps the built dialog and calls onPrepareDialog before
		// each later show.
		Dialog dialog = null;

		switch (id) {
		case START_DATE:
			dialog = new DatePickerDialog(this, mDateSetListener, start_mYear,
					start_mMonth, start_mDay);
			break;
		case START_TIME:
			dialog = new TimePickerDialog(this, mTimeSetListener, start_mHour,
					start_mMinute, true);
			break;
		case END_DATE:
			dialog = new DatePickerDialog(this, endDateSetListener, end_mYear,
					end_mMonth, end_mDay);
			break;
		case END_TIME:
			dialog = new TimePickerDialog(this, endTimeSetListener, end_mHour,
					end_mMinute, true);
			break;
		}
		return dialog;
	}

	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		// Resets the kept picker to the current fields, which may have changed since it was built,
		// e.g. after a resume re-read them.
		switch (id) {
		case START_DATE:
			((DatePickerDialog) dialog).updateDate(start_mYear, start_mMonth,
					start_mDay);
			break;
		case START_TIME:
			((TimePickerDialog) dialog).updateTime(start_mHour, start_mMinute);
			break;
		case END_DATE:
			((DatePickerDialog) dialog).updateDate(end_mYear, end_mMonth,
					end_mDay);
			break;
		case END_TIME:
			((TimePickerDialog) dialog).updateTime(end_mHour, end_mMinute);
			break;
		}
	}

	// 注册“设置日期”事件
	private DatePickerDialog.OnDateSetListener mDateSetListener = new DatePickerDialog.OnDateSetListener() {
		public void onDateSet(DatePicker view, int year, int monthOfYear,
				int dayOfMonth) {
			// Only the start date parts change; the start time and all end fields keep their
			// values, and start against end is checked only at save.
			start_mYear = year;
			start_mMonth = monthOfYear;
			start_mDay = dayOfMonth;
			updateDisplay();
		}
	};
	// 注册结束“设置日期”事件
	private DatePickerDialog.OnDateSetListener endDateSetListener = new DatePickerDialog.OnDateSetListener() {
		public void onDateSet(DatePicker view, int year, int monthOfYear,
				int dayOfMonth) {
			end_mYear = year;
			end_mMonth = monthOfYear;
			end_mDay = dayOfMonth;
			updateDisplay();
		}
	};

	// 注册“设置时间”事件
	private TimePickerDialog.OnTimeSetListener mTimeSetListener = new TimePickerDialog.OnTimeSetListener() {
		// Only the start hour and minute change; the picker runs in 24-hour mode, so hourOfDay is
		// 0 to 23.
		public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
			start_mHour = hourOfDay;
			start_mMinute = minute;
			updateDisplay();
		}
	};

	// 注册结束“设置时间”事件
	private TimePickerDialog.OnTimeSetListener endTimeSetListener = new TimePickerDialog.OnTimeSetListener() {
		public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
			end_mHour = hourOfDay;
			end_mMinute = minute;
			updateDisplay();
		}
	};

	// 刷新开始、结束日期和时间按钮上的显示
	private void updateDisplay() {
		String sMonth = "";
		String eMonth = "";
		// The month is padded by hand: field 2 becomes "03", field 11 becomes "12". The date text
		// is year-month-day and the time text hour:minute, the shape the save handler appends
		// ":00" to before parsing.
		if (start_mMonth + 1 < 10) {
			sMonth = "0" + String.valueOf(start_mMonth + 1);
		} else {
			sMonth = String.valueOf(start_mMonth + 1);
		}
		if (end_mMonth + 1 < 10) {
			eMonth = "0" + String.valueOf(end_mMonth + 1);
		} else {
			eMonth = String.valueOf(end_mMonth + 1);
		}
		this.startDate.setText(new StringBuffer().append(start_mYear)
				.append("-").append(sMonth).append("-").append(DateTime.pad(start_mDay)));
		this.startTime.setText(new StringBuffer().append(DateTime.pad(start_mHour))
				.append(":").append(DateTime.pad(start_mMinute)));
		this.endDate.setText(new StringBuffer().append(end_mYear).append("-")
				.append(eMonth).append("-").append(DateTime.pad(end_mDay)));
		this.endTime.setText(new StringBuffer().append(DateTime.pad(end_mHour))
				.append(":").append(DateTime.pad(end_mMinute)));
	}
}
