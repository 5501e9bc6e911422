/*
 * Base for background tasks that end with a Result: when one finishes, its message is shown as a
 * long Toast, with a failure prefix when it did not succeed, and the result is then passed on to
 * BaseAsyncTask's onPostExecute.
 */
package com.garvalor.sale.ui;

import android.content.Context;
import android.widget.Toast;

import com.garvalor.sale.util.Result;

public abstract class UITask extends BaseAsyncTask<Void, Integer, Result> {
	
	public UITask(Context ctx) {
		super(ctx);
	}

	@Override
	protected void onProgressUpdate(Integer... values) {
	}

	@Override
	protected void onPostExecute(Result result) {
		
		String msg = null;
		if(result.isSuccess()){
			msg = result.getMsg();
		}else{
			msg  = "操作失败："+result.getMsg();
		}
		Toast toast = Toast.makeText(ctx, msg, Toast.LENGTH_LONG);
		toast.show();
		super.onPostExecute(result);
	}
}
