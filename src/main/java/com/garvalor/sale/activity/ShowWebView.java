/*
 * Loads the page named by the url extra into a WebView and keeps every followed link inside that
 * view. Each load shows a spinner through the Handler, and the WebChromeClient hides it when
 * progress reaches 100. The back key walks back through the page history before leaving the
 * screen.
 */
package com.garvalor.sale.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.TextView;

import com.garvalor.sale.R;

public class ShowWebView extends Activity {
	private static final int SHOW_DIALOG = 0;
	private static final int CANCEL_DIALOG = 1;
	private WebView wv;
	private ProgressDialog pd;
	private Handler handler;
	private Button btn_return;
	private TextView titleView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.webview);

		titleView = (TextView) findViewById(R.id.headerBar_title);
		titleView.setText(R.string.knowleage_list_title);
		btn_return = (Button) findViewById(R.id.headerBar_return);
		btn_return.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				finish();
			}

		});
		// init can run before the handler exists because its clients only use the handler from
		// later callbacks.
		init();
		handler = new Handler() {
			public void handleMessage(Message msg) {
				if (!Thread.currentThread().isInterrupted()) {
					switch (msg.what) {
					case SHOW_DIALOG:
						pd.show();

						break;
					case CANCEL_DIALOG:
						pd.hide();

						break;
					}
				}
				super.handleMessage(msg);
			}
		};
		// 加载会用到handler，须在其创建之后调用
		loadurl(wv, this.getIntent().getStringExtra("url"));
	}

	@SuppressWarnings("static-access")
	public void init() {
		wv = (WebView) findViewById(R.id.wv);
		wv.getSettings().setJavaScriptEnabled(true);
		wv.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
		wv.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Routing links through loadurl shows the spinner again; returning true tells the
				// WebView this load is already handled.
				loadurl(view, url);
				return true;
			}
		});
		wv.setWebChromeClient(new WebChromeClient() {
			/*
			 * 加载进度改变时回调，newProgress的取值范围为[0,100]，
			 * 若==100，则说明网页全部加载完毕。
			 */
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				// Progress below 100 leaves the spinner up. The dialog is only hidden, so the next
				// load can show it again.
				if (newProgress == 100) {
					handler.sendEmptyMessage(CANCEL_DIALOG);
				}
				super.onProgressChanged(view, newProgress);
			}
		});
		pd = new ProgressDialog(this);
		pd.setProgressStyle(pd.STYLE_SPINNER);
		pd.setMessage("loading...");
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean handled = false;
		// With history, back goes to the previous page without showing the spinner; with no
		// history, the default key handling runs.
		if (keyCode == KeyEvent.KEYCODE_BACK && wv.canGoBack()) {
			wv.goBack();
			handled = true;
		} else {
			handled = super.onKeyDown(keyCode, event);
		}
		return handled;
	}

	public void loadurl(final WebView view, final String url) {
		// WebView须在UI线程调用，对话框在加载完毕时关闭
		handler.sendEmptyMessage(SHOW_DIALOG);
		view.loadUrl(url);
	}

	@Override
	protected void onDestroy() {
		// The dialog is dismissed here because CANCEL_DIALOG only hides it.
		pd.dismiss();
		super.onDestroy();
	}

}
