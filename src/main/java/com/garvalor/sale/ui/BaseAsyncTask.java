/*
 * Shows an indeterminate progress dialog on the given context while the task runs and dismisses it
 * when the result arrives. Subclasses that override onPostExecute must call super to close the
 * dialog.
 */
package com.garvalor.sale.ui;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

/**
 * 后台任务：运行期间显示进度框，结束后关闭
 */
public abstract class BaseAsyncTask<Params, Progress, Result> extends
		AsyncTask<Params, Progress, Result> {
	protected Context ctx;
	protected ProgressDialog progressDialog;

	public BaseAsyncTask(Context ctx) {
		this.ctx = ctx;
	}

	@Override
	protected void onPreExecute() {
		progressDialog = ProgressDialog.show(ctx, "请稍等...", "处理中...", true);
	}

	@Override
	protected void onPostExecute(Result result) {
		// Skips dismissal when the dialog was never shown or has already closed.
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
	}
}
