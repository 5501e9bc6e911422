/*
 * Shows one knowledge or report entry: its title, formatted post time, source and HTML body in a
 * WebView. On each resume the from extra picks the path. list reads the row straight from the
 * Knowleage content provider. notification binds NetworkDownloadService, starts a download and
 * reads the provider when onDownloadComplete fires. Any other value shows a toast and closes. A
 * Handler drives the progress dialog, which init shows and which is cancelled once the details are
 * drawn or an error arrives. The back key and the return button both go through killSelf, which
 * reopens MainActivity when the screen came from a notification.
 */
package com.garvalor.sale.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.garvalor.sale.R;
import com.garvalor.sale.entity.Knowleage;
import com.garvalor.sale.service.NetworkDownloadService;
import com.garvalor.sale.service.NetworkDownloadService.DownloadType;
import com.garvalor.sale.service.NetworkDownloadService.IDownloadCallback;

import java.text.SimpleDateFormat;
import java.util.Date;

public class ShowNotificationDetailView extends Activity implements
		IDownloadCallback {

	private static final int SHOW_DIALOG = 0;
	private static final int CANCEL_DIALOG = 1;
	private TextView title;
	private TextView postTime;
	private TextView copyFrom;
	private TextView content;
	/**
	 * Column positions into PROJECTION, so ID_INDEX 0 is _id and RICHCONTENT_INDEX 5 is
	 * richContent; the indexes and the array must be reordered together.
	 */
	private static final int ID_INDEX = 0;
	private static final int TITLE_INDEX = 1;
	private static final int POSTTIME_INDEX = 2;
	private static final int COPYFROM_INDEX = 3;
	private static final int CONTENT_INDEX = 4;
	private static final int RICHCONTENT_INDEX = 5;
	private static final String PROJECTION[] = new String[] { "_id",
			"title", "posttime", "copyfrom", "content", "richContent" };
	private ProgressDialog pd;
	private Handler handler;
	private Cursor mCursor;
	private Button btn_return;
	private TextView titleView;
	private String from;
	private WebView wv;

	private String notificationId;
	private NetworkDownloadService mBoundService;
	private boolean isReport;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.showdetail);
		titleView = (TextView) findViewById(R.id.headerBar_title);
		btn_return = (Button) findViewById(R.id.headerBar_return);
		btn_return.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				killSelf();
			}

		});
		// Must exist before init runs, because init posts SHOW_DIALOG; the message is handled on
		// the main thread after onCreate returns.
		handler = new Handler() {
			public void handleMessage(Message msg) {
				if (!Thread.currentThread().isInterrupted()) {
					switch (msg.what) {
					case SHOW_DIALOG:
						pd.show();

						break;
					case CANCEL_DIALOG:
						pd.hide();
						pd.dismiss();

						break;
					}
				}
				super.handleMessage(msg);
			}
		};
		init();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Runs on every resume, so coming back to this screen repeats the query or binds the
		// service again.
		showNews();
	}

	private void showNews() {
		if ("notification".equals(from)) {
			// Only the bindService call happens on the new thread; the connection callbacks below
			// still run on the main thread.
			Thread serviceThread = new Thread(new Runnable() {

				public void run() {
					Intent serviceIntent = new Intent(ShowNotificationDetailView.this,
							NetworkDownloadService.class);
					getApplicationContext().bindService(serviceIntent,
							mNetworkDownloadConnection, Context.BIND_AUTO_CREATE);
				}
			});
			serviceThread.start();
		} else if ("list".equals(from)) {
			// Selects the row whose _id equals the id extra.
			mCursor = managedQuery(Knowleage.CONTENT_URI, PROJECTION, "_id = ?",
					new String[] { notificationId }, "posttime DESC");
			showNewsDetails(mCursor);
		} else {
			handler.sendEmptyMessage(CANCEL_DIALOG);
			Toast toast = Toast.makeText(this, "请填写完整信息",
					Toast.LENGTH_LONG);
			toast.show();
			finish();
		}

	}

	private void showNewsDetails(Cursor cursor) {
		// Only the first row is shown; with no rows the fields stay empty, but the dialog is still
		// cancelled and the cursor closed.
		if (cursor.moveToFirst()) {
			title.setText(cursor.getString(TITLE_INDEX));
			// posttime is multiplied by 1000, so it is treated as seconds: a value of 60 becomes
			// 60000 milliseconds.
			Date date = new java.util.Date(cursor.getLong(POSTTIME_INDEX) * 1000);

			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

			postTime.setText(sdf.format(date));
			copyFrom.setText(cursor.getString(COPYFROM_INDEX));
			String text = cursor.getString(RICHCONTENT_INDEX);
			Log.d("===================","text is = " + text);
			// The richContent column is rendered as UTF-8 HTML with an empty base URL.
			wv.loadDataWithBaseURL("",text,"text/html","utf-8","");
		}
		handler.sendEmptyMessage(CANCEL_DIALOG);
		closeCursor();
	}

	public void init() {
		Intent intent = this.getIntent();
		from = intent.getStringExtra("from");
		isReport = intent.getBooleanExtra("isReport", false);
		notificationId = intent.getStringExtra("id");
		Log.d("===================", "init from is = " + from + " id = "
				+ notificationId);
		titleView.setText(isReport ? R.string.sales_list_title
				: R.string.knowleage_list_title);
		title = (TextView) findViewById(R.id.title);
		title.getPaint().setFakeBoldText(true);
		postTime = (TextView) findViewById(R.id.postTime);
		copyFrom = (TextView) findViewById(R.id.copyFrom);
		wv = (WebView) findViewById(R.id.rich_content);

		wv.getSettings().setJavaScriptEnabled(true);
		wv.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
		pd = new ProgressDialog(this);
		pd.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		pd.setMessage("loading...");
		handler.sendEmptyMessage(SHOW_DIALOG);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean handled = false;
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			killSelf();
			handled = true;
			break;

		default:
			handled = super.onKeyDown(keyCode, event);
			break;
		}
		return handled;
	}

	private void killSelf() {
		if ("notification".equals(from)) {
			Intent intent = new Intent(this, MainActivity.class);
			startActivity(intent);
		}
		finish();
	}

	@Override
	protected void onDestroy() {
		// The callback is cleared before unbinding so the service holds no reference for calling
		// back into this destroyed screen.
		if (mBoundService != null) {
			mBoundService.setCallback(null);
			getApplicationContext().unbindService(mNetworkDownloadConnection);
		}
		super.onDestroy();
		closeCursor();
	}

	/**
	 * Stops the activity from managing the cursor, closes it and nulls the field, so a second call
	 * does nothing; any exception is ignored.
	 */
	public void closeCursor() {
		try {
			if (mCursor != null) {
				// managedQuery的游标，先停止托管再关闭
				stopManagingCursor(mCursor);
				mCursor.close();
				mCursor = null;
			}
		} catch (Exception e) {

		}
	}

	private final ServiceConnection mNetworkDownloadConnection = new ServiceConnection() {
		public void onServiceConnected(ComponentName className,
				IBinder service) {
			// The callback is registered before the query starts so the completion or error
			// reaches this screen; isReport picks the report query over the knowledge query.
			mBoundService = ((NetworkDownloadService.ServiceBinder) service)
					.getService();
			setCallBack();
			if (isReport) {
				mBoundService.startQueryReport();
			} else {
				mBoundService.startQuery();
			}
		}

		public void onServiceDisconnected(ComponentName className) {
			// Called when the connection with the service has been
			// unexpectedly disconnected.
			mBoundService = null;
		}
	};

	private void setCallBack() {
		mBoundService.setCallback(this);
	}

	public void onDownloadComplete(DownloadType type) {
		// A KNOWLEAGE download selects the row by _id; any other type selects rows whose isreaded
		// column equals the id extra. Both cases end in showNewsDetails.
		if (type == DownloadType.KNOWLEAGE) {
			mCursor = managedQuery(Knowleage.CONTENT_URI, PROJECTION, "_id = ?",
					new String[] { notificationId }, "posttime DESC");
		} else {
			mCursor = managedQuery(Knowleage.CONTENT_URI, PROJECTION,
					"isreaded = ?", new String[] { notificationId },
					"posttime DESC");
		}
		showNewsDetails(mCursor);
	}

	@Override
	public void onError(DownloadType type, String errorMessage) {
		handler.sendEmptyMessage(CANCEL_DIALOG);
		Toast toast = Toast.makeText(this, "数据库异常！",
				Toast.LENGTH_LONG);
		toast.show();
		finish();
	}
}
