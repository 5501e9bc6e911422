/*
 * Runs the home screen, which has two sections that the user can fold away: upcoming calendar
 * events and birthday alerts. onCreate looks up the views and wires each section header to show or
 * hide its content. It runs sync() only when the launching intent has "fromLogin" set to true; the
 * sync menu item also runs it. sync() runs the account, calendar and contract service syncs in the
 * background. If all three succeed, birthday() and calendar() fill both sections from server
 * requests. The back key opens a confirmation dialog instead of closing the screen directly.
 */
package com.garvalor.sale.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextPaint;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.garvalor.sale.BirthdayListAdapter;
import com.garvalor.sale.CalendarListAdapter;
import com.garvalor.sale.R;
import com.garvalor.sale.service.AccountService;
import com.garvalor.sale.service.CalendarService;
import com.garvalor.sale.service.ContractService;
import com.garvalor.sale.ui.UITask;
import com.garvalor.sale.util.DateTime;
import com.garvalor.sale.util.JSONUtil;
import com.garvalor.sale.util.Network;
import com.garvalor.sale.util.Result;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class IndexActivity extends Activity {
	private static final String TAG = "IndexActivity";
	private TextView titleView;
	
	private TextView calendarTitle;
	private TextView birthdayTitle;
	
	private View calendarList;
	private View birthdayList;
	
	private View calendarShowData;
	private View birthdayShowData;
	
	private ImageView calendarExpend;
	private ImageView birthdayExpend;
	
	private ListView calendarListView;
	private ListView birthdayListView;
	
	private TextView calendarNoData;
	private TextView birthdayNoData;
	
	/**
	 * Both flags start true, matching the visible sections and the open arrow set in onCreate.
	 * Each header click uses the old flag value to pick the visibility and the arrow, and only
	 * then flips the flag.
	 */
	private boolean calendarListExpandFlag = true;
	private boolean birthdayListExpandFlag = true;
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
    	// getDataString() is null when the intent has no data URI, and string concatenation then
    	// logs "null".
    	Log.d(TAG, "URI is "+getIntent().getDataString());
    	// Dismiss the keyguard while this activity is shown
    	getWindow().addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.index_view);
        
        birthdayListView = (ListView) findViewById(R.id.birthday_list);
        calendarListView = (ListView) findViewById(R.id.calendar_list);
        
        // Both lists use the same divider drawable with a height of 1 pixel.
        birthdayListView.setDivider(getResources().getDrawable(R.drawable.divider_list_view));
        birthdayListView.setDividerHeight(1); 
        
        calendarListView.setDivider(getResources().getDrawable(R.drawable.divider_list_view));
        calendarListView.setDividerHeight(1); 
        
        calendarList = findViewById(R.id.calendarList);
        birthdayList = findViewById(R.id.birthdayList);
        
        calendarNoData = (TextView)findViewById(R.id.calendar_no_data);
        birthdayNoData = (TextView)findViewById(R.id.birthday_no_data);
        
        calendarShowData = findViewById(R.id.calendar_show_data);
        birthdayShowData = findViewById(R.id.birthday_show_data);
        
        
        titleView = (TextView)findViewById(R.id.headerBar_title);
        titleView.setText(R.string.app_name);
        
        // The header's return button and arrow are hidden on this screen, so leaving it goes
        // through the back key's quit dialog.
        Button returnButton = (Button) findViewById(R.id.headerBar_return);
		returnButton.setVisibility(View.GONE);
		
		ImageView returnView = (ImageView) findViewById(R.id.headerBar_left_arrow);
		returnView.setVisibility(View.GONE);

        calendarExpend = (ImageView)findViewById(R.id.arrow_show_one);
        calendarExpend.setBackgroundResource(R.drawable.data_open_pressed);
        
        birthdayExpend = (ImageView)findViewById(R.id.arrow_show_two);
        birthdayExpend.setBackgroundResource(R.drawable.data_open_pressed);
        
        calendarList.setOnClickListener(new View.OnClickListener() {

        	// Trace: on the first click the flag is true, so the data view goes GONE, the close
        	// arrow is shown and the flag becomes false. The next click restores VISIBLE and the
        	// open arrow.
        	public void onClick(View arg0) {
    			calendarShowData.setVisibility(calendarListExpandFlag ? View.GONE : View.VISIBLE);
    			calendarExpend.setBackgroundResource(calendarListExpandFlag? R.drawable.data_close_pressed : R.drawable.data_open_pressed);
    			calendarListExpandFlag=!calendarListExpandFlag;
    		}

        });

        birthdayList.setOnClickListener(new View.OnClickListener() {

        	public void onClick(View arg0) {
    			birthdayShowData.setVisibility(birthdayListExpandFlag ? View.GONE : View.VISIBLE);
    			birthdayExpend.setBackgroundResource(birthdayListExpandFlag ? R.drawable.data_close_pressed : R.drawable.data_open_pressed);
    			birthdayListExpandFlag=!birthdayListExpandFlag;
    		}
           
        });
        
        birthdayTitle = (TextView)findViewById(R.id.birthday_title);
		TextPaint tp = birthdayTitle.getPaint();
		tp.setFakeBoldText(true);
		
		calendarTitle = (TextView)findViewById(R.id.calendar_title);
		TextPaint ctp = calendarTitle.getPaint();
		ctp.setFakeBoldText(true);
		
		// Without this extra the lists keep their layout state until the user picks the sync menu
		// item.
		if (getIntent().getBooleanExtra("fromLogin", false)) {
			sync();
		}

    }

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.index_menu, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled;
		switch (item.getItemId()) {
		case R.id.index_sync:
			sync();
			handled = true;
			break;
			
		default:
			handled = super.onOptionsItemSelected(item);
			break;
		}
		return handled;
	}
	

	/**
	 * Each background stage first publishes a stage number from 1 to 3, and onProgressUpdate turns
	 * that number into the progress dialog message. progressDialog is not declared in this class,
	 * so it comes from UITask.
	 */
	private void sync() {
		Log.d(TAG, "sync");
		new UITask(this) {
			@Override
			protected Result doInBackground(Void... params) {
				publishProgress(1);
				AccountService as = new AccountService(IndexActivity.this);
				Result result = as.sync();
				publishProgress(2);
				CalendarService calendarService = new CalendarService(IndexActivity.this);
				// The calendar service is put in login mode before its sync.
				calendarService.setIsLogin(true);
				Result calendarResult = calendarService.sync();
				
				publishProgress(3);
				ContractService cs = new ContractService(IndexActivity.this);
				Result contractResult = cs.sync();
				// The first failed sync's result is returned; when all three succeed, the last success.
				return !result.isSuccess() ? result : !calendarResult.isSuccess() ? calendarResult : contractResult;
			}
			protected void onProgressUpdate(Integer... values) {
				// A stage number with no matching case leaves the current message unchanged.
				switch (values[0]) {
				case 1:
					progressDialog.setMessage("同步客户列表");
					break;
				case 2:
					progressDialog.setMessage("同步日程列表");
					break;
				case 3:
					progressDialog.setMessage("同步订单列表");
					break;
				case 4:
					progressDialog.setMessage("同步销售状态");
					break;
				}
			};
			// If any one of the three syncs fails, both reloads are skipped and the sections keep
			// what they showed before. The superclass handler runs after the reloads.
			protected void onPostExecute(Result result) {
				if (result.isSuccess()) {
					birthday();
					calendar();
				}
				super.onPostExecute(result);
			};
		}.execute();
	}

	/**
	 * The View parameter is not read. viewContract below follows the same pattern for the contract
	 * list.
	 */
	public void viewAccount(View view) {
		Intent intent = new Intent();
		intent.setClass(this, AccountListActivity.class);
		startActivity(intent);
	}

	public void viewContract(View view) {
		Intent intent = new Intent();
		intent.setClass(this, ContractListActivity.class);
		startActivity(intent);
	}
	
	/**
	 * Posts a request for the first three alerts (start 0, limit 3), with a JSON object whose
	 * startTime is getToday(true). Each entry becomes a map with accountName, contactName and
	 * birthday for BirthdayListAdapter. Any exception from the request or the parsing is printed
	 * and caught.
	 */
	private void birthday(){
		List<Map<String, String>> data = new ArrayList<Map<String, String>>();
		try {
			JSONObject jParam = new JSONObject();
			jParam.put("startTime", getToday(true));
            Map<String, String> parm = new HashMap<String, String>();
            parm.put("start", "0");
            parm.put("limit", "3");
            parm.put("jsonObject", jParam.toString());
            String response = Network.getInstance().post("/account/getAlert.do", parm);
            JSONObject jsonObj = JSONUtil.toObj(response);
            // getJSONArray throws when "list" is missing; the catch below takes it before any view
            // is changed.
            JSONArray entitys = jsonObj.getJSONArray("list");
            for (int j = 0; j < entitys.length(); j++) {
                Map<String, String> map = new HashMap<String, String>();
                JSONObject account = entitys.getJSONObject(j);
                // getString throws when a key is missing, so a single incomplete entry drops the
                // whole batch before any view is updated.
                String accountName = account.getString("accountName");
                String contactName = account.getString("contactName");
                String birthday = account.getString("birthday");
                map.put("accountName", accountName);
                map.put("contactName", contactName);
                map.put("birthday", birthday);
                data.add(map);
            }
            // With no entries, the no-data text is shown and the list is hidden. Any adapter set
            // earlier stays attached, just invisible.
            if (data.size() == 0) {
            	birthdayNoData.setVisibility(View.VISIBLE);
            	birthdayListView.setVisibility(View.GONE);
            	return;
            }
            birthdayNoData.setVisibility(View.GONE);
        	birthdayListView.setVisibility(View.VISIBLE);
			birthdayListView.setAdapter(new BirthdayListAdapter(getApplicationContext(), getLayoutInflater(),
					data));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
    
    /**
     * Asks for at most 4 events, from 00:00:00 today to 23:59:59 of the date three days on as
     * given by DateTime.getDateBeforeOrAfter. A failed request leaves both views as they were.
     */
    private void calendar(){
    	List<Map<String, String>> data = new ArrayList<Map<String, String>>();
    	try {
            Map<String, String> parm = new HashMap<String, String>();
            parm.put("start", "0");
            parm.put("limit", "4");
            // The date-only strings get fixed times appended, for example "<today> 00:00:00" and
            // "<day> 23:59:59", which makes the range cover whole days.
            parm.put("startDay", getToday(false) +" 00:00:00");
            parm.put("endDay", getDayAfterToday() +" 23:59:59");
            String response = Network.getInstance().post("/calendar/loadEvent.do", parm);
            JSONObject jsonObj = JSONUtil.toObj(response);
            JSONArray entitys = jsonObj.getJSONArray("list");
            for (int j = 0; j < entitys.length(); j++) {
                Map<String, String> map = new HashMap<String, String>();
                JSONObject calendar = entitys.getJSONObject(j);
                String subject = calendar.getString("subject");
                String startTime = calendar.getString("startTime");
                String endTime = calendar.getString("endTime");
                map.put("subject", subject);
                map.put("startTime", startTime);
                map.put("endTime", endTime);
                data.add(map);
            }
        } catch (Exception e) {
                e.printStackTrace();
                return;
        }
    	if (data.size() == 0){
    		calendarNoData.setVisibility(View.VISIBLE);
    		calendarListView.setVisibility(View.GONE);
    	}
    	else{
    		calendarNoData.setVisibility(View.GONE);
    		calendarListView.setVisibility(View.VISIBLE);
    		calendarListView.setAdapter(new CalendarListAdapter(getApplicationContext(), getLayoutInflater(),
					data));
    	}
    }
    
    /**
     * true uses DateTime.format, false uses DateTime.formatDate. The calendar request appends times
     * to the formatDate result, so formatDate must yield a date with no time part.
     */
    private String getToday(boolean hour){
    	// For the calendar range this method is called with false, because a time part is appended
    	// to the result afterwards.
    	String today;
    	if (hour){
    		today = DateTime.format(new Date());
    	}
    	else{
    		today = DateTime.formatDate(new Date());
    	}
		return today;
	}
    
    private String getDayAfterToday(){
    	// A positive offset of 3 is passed, and only the date part of the result is used.
    	Date date = DateTime.getDateBeforeOrAfter(new Date(), 3);
		return DateTime.formatDate(date);
	}
    
    @Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean handled;
		switch (keyCode) {
		// Back is always consumed and super is never called for it. The screen closes only through
		// the dialog's ok button.
		case KeyEvent.KEYCODE_BACK:
			quitDialog();
			handled = true;
			break;

		default:
			handled = super.onKeyDown(keyCode, event);
			break;
		}
		return handled;
	}

	/**
	 * setCancelable(false) stops the back key from closing the dialog. ok dismisses it and
	 * finishes the activity; quit_button only cancels the dialog, so the activity stays open.
	 */
	private void quitDialog() {
		final Dialog dialog = new Dialog(IndexActivity.this, R.style.quit_dialog);
		dialog.setCancelable(false);
		dialog.setContentView(R.layout.quit_dialog);
		Button ok = (Button) dialog.findViewById(R.id.ok_button);
		ok.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				dialog.dismiss();
				IndexActivity.this.finish();
			}
		});
		Button quit = (Button) dialog.findViewById(R.id.quit_button);
		quit.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				dialog.cancel();
			}
		});
		dialog.show();
	}
}
