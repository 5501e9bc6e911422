/*
 * Shows two lists backed by cursors from the Knowleage content provider. The knowledge list holds
 * rows with isreaded = 0 and the report list holds the others, newest posttime first. When opened
 * with "fromPrm", it needs a stored username and password from shared preferences. If either is
 * empty it sends the user to LoginActivity; otherwise it flags needLogin for the download service.
 * onResume binds NetworkDownloadService from a worker thread. On connection the activity registers
 * itself as the callback, starts both queries and shows the progress dialog. Each
 * onDownloadComplete or onError call refills the section for its DownloadType from the provider.
 */
package com.garvalor.sale.activity;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.os.IBinder;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.garvalor.SimpleCursorAdapterWithImg;
import com.garvalor.sale.R;
import com.garvalor.sale.entity.Knowleage;
import com.garvalor.sale.service.NetworkDownloadService;
import com.garvalor.sale.service.NetworkDownloadService.DownloadType;

public class KnowleageActivity extends Activity implements NetworkDownloadService.IDownloadCallback{
	  private final String TAG = "KnowleageActivity";
	  /**
	   * "_id" must be in the projection for the cursor adapter. Its value is the id passed to
	   * onItemClick and sent on to the detail screen.
	   */
	  private final static String[] PROJECTION = 
		  		new String[] { "_id", 
		  						"title",
		  						"posttime",
		  						"isreaded",
		  						"copyfrom", 
		  						"url", 
		  						"thumbnail", 
		  						"content",
		  						};
	  
	  /**
	   * These are the preference file and keys read for stored credentials; they are read only
	   * when fromPrm is true.
	   */
	  private static String PREF = "preferences";
	  private static String PREF_USERNAME = "username";
	  private static String PREF_PASSWORD = "password";
	  
	  private ProgressDialog progressDialog = null;
	  private TextView titleView;
	  private Button btn_return;
	  private TextView knowleageTitle;
	  private TextView reportTitle;

	  private boolean knowleageListExpandFlag = true;
	  private boolean reportListExpandFlag = true;

	  private View knowleageList;
	  private View reportList;
	  
	  private View knowleageShowData;
	  private View reportShowData;
	  
	  private ImageView knowleageExpend;
	  private ImageView reportExpend;
	  
	  private ListView knowleageListView;
	  private ListView reportListView;
	  
	  private TextView knowleageNoData;
	  private TextView reportNoData;
	  
	  /**
	   * fromPrm comes from the launching intent and controls both the credential check and whether
	   * the return button shows.
	   */
	  private boolean fromPrm = false;
	  /**
	   * needLogin is passed to the service on connection. It is true only when fromPrm is set and
	   * both stored values are non-empty.
	   */
	  boolean needLogin = false;
	  SharedPreferences sharedPrefs;
	  private String storedUsername;
	  private String storedPassword;
	  
	  /**
	   * mBoundService stays null until onServiceConnected and is set back to null on disconnect.
	   * onDestroy checks it before unbinding.
	   */
	  private NetworkDownloadService mBoundService;
	  
	 @Override
     public void onCreate(Bundle savedInstanceState) {
         super.onCreate(savedInstanceState);

         fromPrm = getIntent().getBooleanExtra("fromPrm", false);
         Log.d(TAG, "fromPrm = " +fromPrm);
         if (fromPrm) {
        	 
        	 /* Get Login Information */
        	 sharedPrefs = getSharedPreferences(PREF, MODE_PRIVATE);
             storedUsername = sharedPrefs.getString(PREF_USERNAME, "");
             storedPassword = sharedPrefs.getString(PREF_PASSWORD, "");
        	 // If validation fails, the method returns before setContentView, so no view field is
        	 // set. Calling finish() inside onCreate makes Android skip onStart and onResume, so
        	 // no service binding is started.
        	 if (validate(storedUsername, storedPassword)) {
        		 needLogin = true;
        	 } else {
        		 //back to login page.
        		 Intent intent = new Intent();
        		 intent.setClass(this, LoginActivity.class);
        	 	 startActivity(intent);
        	 	 finish();
        	 	 return;
        	 }
         }
         
         setContentView(R.layout.knowleage_list);
        
         knowleageListView = (ListView)findViewById(R.id.knowleage_list);
         reportListView = (ListView)findViewById(R.id.report_list);

         knowleageListView.setDivider(getResources().getDrawable(R.drawable.divider_list_view));
         knowleageListView.setDividerHeight(1);
	        
         reportListView.setDivider(getResources().getDrawable(R.drawable.divider_list_view));
         reportListView.setDividerHeight(1);
        
         knowleageList = findViewById(R.id.knowleageList);
         reportList = findViewById(R.id.reportList);
        
         knowleageNoData = (TextView)findViewById(R.id.knowleage_no_data);
         reportNoData = (TextView)findViewById(R.id.report_no_data);
        
         knowleageShowData = findViewById(R.id.knowleage_show_data);
         reportShowData = findViewById(R.id.report_show_data);
        
         titleView = (TextView)findViewById(R.id.headerBar_title);
         titleView.setText(R.string.knowleage_list_title);
        
         knowleageExpend = (ImageView)findViewById(R.id.arrow_show_one);
         knowleageExpend.setBackgroundResource(R.drawable.data_open_pressed);
	        
         reportExpend = (ImageView)findViewById(R.id.arrow_show_two);
         reportExpend.setBackgroundResource(R.drawable.data_open_pressed);
	        
         knowleageList.setOnClickListener(new View.OnClickListener() {
        	 public void onClick(View arg0) {
        		 knowleageShowData.setVisibility(knowleageListExpandFlag ? View.GONE : View.VISIBLE);
        		 knowleageExpend.setBackgroundResource(knowleageListExpandFlag? R.drawable.data_close_pressed : R.drawable.data_open_pressed);
        		 knowleageListExpandFlag=!knowleageListExpandFlag;
        	 }
        });

        reportList.setOnClickListener(new View.OnClickListener() {
        	public void onClick(View arg0) {
        		reportShowData.setVisibility(reportListExpandFlag ? View.GONE : View.VISIBLE);
        		reportExpend.setBackgroundResource(reportListExpandFlag ? R.drawable.data_close_pressed : R.drawable.data_open_pressed);
        		reportListExpandFlag=!reportListExpandFlag;
        	}
        });
        
        knowleageTitle = (TextView)findViewById(R.id.knowleage_title);
		TextPaint tp = knowleageTitle.getPaint();
		tp.setFakeBoldText(true);
		
		reportTitle = (TextView)findViewById(R.id.report_title);
		TextPaint rp = reportTitle.getPaint();
		rp.setFakeBoldText(true);
		
	    btn_return = (Button)findViewById(R.id.headerBar_return);
	    // The return button is shown only when opened with fromPrm, and pressing it just finishes
	    // the activity.
	    btn_return.setVisibility(fromPrm ? View.VISIBLE : View.GONE);
	    btn_return.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				finish();
			}
		});
	    
	    ImageView img = (ImageView)findViewById(R.id.headerBar_left_arrow);
		img.setVisibility(View.GONE);
	    
	    // This indeterminate dialog is shown at once. onServiceConnected shows it again, and the
	    // first download callback dismisses it.
	    progressDialog = ProgressDialog.show(this, "请稍等...", "获取数据中...", true); 
	    
     }

	 @Override
     public void onResume() {
		 super.onResume();
	 	 // Binds on every resume through the application context, unbound in onDestroy.
	 	 // BIND_AUTO_CREATE creates the service if it is not running.
	 	 Thread serviceThread = new Thread(new Runnable(){
	 	 		public void run(){
	 	 			Intent serviceIntent = new Intent(KnowleageActivity.this, NetworkDownloadService.class);
	 	 			getApplicationContext()
	 	 					.bindService(serviceIntent, mNetworkDownloadConnection, Context.BIND_AUTO_CREATE);
	 	 		};
	 	 });
		 
	 		// Only the bind request is made on this thread. ServiceConnection callbacks are
	 		// delivered on the main thread, so onServiceConnected can touch the views.
	 		serviceThread.start();
	 		
			 //bind to service to fetch data from server
	 }

	 @Override
	 protected void onDestroy() {
		 // The callback is cleared before unbinding so the service stops calling back into this
		 // activity. If no connection was made, nothing is unbound.
		 if (mBoundService != null) {
			 mBoundService.setCallback(null);
			 getApplicationContext().unbindService(mNetworkDownloadConnection);
		 }
		 super.onDestroy();
	 }
	 
     private void fillList() {
        
        Cursor cursor = managedQuery(Knowleage.CONTENT_URI, PROJECTION, null, null, "posttime DESC");
        Log.d(TAG, "fillList count "  + cursor.getCount());
        
        knowleageListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
        		public void onItemClick(AdapterView<?> parent, View view, int position,
							long id) {
					// Jump to the knowleage detail view.
        			TextView tv = (TextView)view.findViewById(R.id.url);
					Intent intent = new Intent(KnowleageActivity.this, ShowNotificationDetailView.class);
					intent.putExtra("from", "list");
					intent.putExtra("id", ""+id);
					startActivity(intent);
					
					Log.d(TAG, "url is : " + tv.getText().toString() + " id = " + id);
        		}
        });

      	SimpleCursorAdapterWithImg adapter = new SimpleCursorAdapterWithImg(
      		this,
    		R.layout.knowleage_item,
    		cursor,
    		new String[]{"title", "copyfrom", "posttime", "url", "thumbnail"},
    		new int[]{R.id.title, R.id.copyFrom, R.id.postTime, R.id.url, R.id.left_img}
    		);
    
    	knowleageListView.setAdapter(adapter);
    }
     
     /**
      * The knowledge type selects unread rows (isreaded = 0) and every other type selects rows
      * with isreaded != 0. managedQuery ties the cursor's lifecycle to the activity. A count of 0
      * shows the section's no-data text and hides its list.
      */
     private void fillList(DownloadType type) {
    	 Cursor cursor;
    	 
    	 int count = 0;
         if (type == DownloadType.KNOWLEAGE) {
            cursor = managedQuery(Knowleage.CONTENT_URI, PROJECTION, "isreaded" + "= 0", null, "posttime DESC");
         }        
         else {
            cursor = managedQuery(Knowleage.CONTENT_URI, PROJECTION, "isreaded" + "!= 0", null, "posttime DESC");
         }

         count= cursor.getCount();
	          
         if (type == DownloadType.KNOWLEAGE){
            if (count==0) {
              	knowleageNoData.setVisibility(View.VISIBLE);
              	knowleageListView.setVisibility(View.GONE);
              } else {
              	knowleageNoData.setVisibility(View.GONE);
              	knowleageListView.setVisibility(View.VISIBLE);
            	// isReport is false for the knowledge list; the report branch below passes true.
            	// The detail screen receives this value.
            	fillListWithCursor(knowleageListView, cursor, false);
            }
         }
         else {
            //REPORT
            if (count==0) {
              	reportNoData.setVisibility(View.VISIBLE);
              	reportListView.setVisibility(View.GONE);
              } else {
             	reportNoData.setVisibility(View.GONE);
              	reportListView.setVisibility(View.VISIBLE);
              	fillListWithCursor(reportListView, cursor, true);
            }
         }
     }
     
     /**
      * The click listener sends the detail screen from="list", the isReport flag, and the row's
      * _id converted to a string. The adapter maps title, copyfrom, posttime, url and thumbnail,
      * in that order, to the item's views; thumbnail goes to left_img.
      */
     private void fillListWithCursor(ListView listView, Cursor cursor, final boolean isReport) {

    	 listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
    		 public void onItemClick(AdapterView<?> parent, View view, int position,
    				 long id) {
    			 // Jump to the knowleage detail view.
    			 Intent intent = new Intent(KnowleageActivity.this, ShowNotificationDetailView.class);
    			 intent.putExtra("from", "list");
    			 intent.putExtra("isReport", isReport);
    			 intent.putExtra("id", ""+id);
    			 startActivity(intent);
    		 }
    	 });

    	 SimpleCursorAdapterWithImg adapter = new SimpleCursorAdapterWithImg(
    			 this,
    			 R.layout.knowleage_item,
    			 cursor,
    			 new String[]{"title", "copyfrom", "posttime", "url", "thumbnail"},
    			 new int[]{R.id.title, R.id.copyFrom, R.id.postTime, R.id.url, R.id.left_img}
    	 );

    	 listView.setAdapter(adapter);
     }
     
     @Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean handled;
		switch (keyCode) {
		// Back is consumed here as well, and closing the screen goes through quitDialog.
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
      * Same behavior as the home screen's dialog: it cannot be cancelled, ok finishes the
      * activity, and quit_button only cancels the dialog.
      */
     private void quitDialog() {
		final Dialog dialog = new Dialog(KnowleageActivity.this, R.style.quit_dialog);
		dialog.setCancelable(false);
		dialog.setContentView(R.layout.quit_dialog);
		Button ok = (Button) dialog.findViewById(R.id.ok_button);
		ok.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				dialog.dismiss();
				KnowleageActivity.this.finish();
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
    
    private final ServiceConnection mNetworkDownloadConnection = new ServiceConnection() {
	 
    	 // The callback is registered before either query starts so that results reach this
    	 // activity. setNeedLogin and setUserInfo are called after startQuery and before
    	 // startQueryReport.
    	 public void onServiceConnected(ComponentName className, IBinder service) {
             mBoundService = ((NetworkDownloadService.ServiceBinder)service).getService();
    		 setCallBack();
    		 mBoundService.startQuery();
    		 mBoundService.setNeedLogin(needLogin);
    		 mBoundService.setUserInfo(storedUsername, storedPassword);
    		 mBoundService.startQueryReport();
			 progressDialog.show(); 
	     }
	     
    	 // Only the reference is cleared here; no unbind happens, and onDestroy then skips the
    	 // unbind.
    	 public void onServiceDisconnected(ComponentName className) {
	         // Called when the connection with the service is unexpectedly lost.
	         mBoundService = null;
	     }
	     
     };
	    
     private void setCallBack() {
    	 mBoundService.setCallback(this);
     }

	 /**
	  * The first result from either query dismisses the dialog; the second finds it not showing
	  * and only refills its own section.
	  */
	 public void onDownloadComplete(DownloadType type) {
    	 Log.d(TAG, "onDownloadComplete");
    	 if (progressDialog.isShowing()) {
    		 progressDialog.hide();
    		 progressDialog.dismiss();
    	 }
         fillList(type);
	}

	 /**
	  * errorMessage is only logged. The section is still refilled from the provider, so rows
	  * already stored locally still show.
	  */
	 public void onError(DownloadType type, String errorMessage) {
		 Log.d(TAG, "onError " + errorMessage);
		 if (progressDialog.isShowing()) {
			 progressDialog.hide();
			 progressDialog.dismiss();
    	 }
		 
		 fillList(type);
	}
	 
	 /**
	  * Returns true only when both values are non-empty. TextUtils.isEmpty treats null and "" as
	  * empty, and the "" default from getString counts as missing.
	  */
	 private boolean validate(String uid, String pwd) {
    	if(TextUtils.isEmpty(uid) || 
    	   TextUtils.isEmpty(pwd) ) {
    	 return false;
    	}
		return true;
	}
	
}
