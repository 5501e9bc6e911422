/*
 * Collects five trimmed registration fields, refuses to submit while any of them is empty, and
 * sends them to RegisterService in a background UITask. The activity finishes only when the result
 * reports success, which returns to the screen that opened it. On failure the form stays filled
 * for another try.
 */
package com.garvalor.sale.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.garvalor.sale.R;
import com.garvalor.sale.service.RegisterService;
import com.garvalor.sale.ui.UITask;
import com.garvalor.sale.util.Constants;
import com.garvalor.sale.util.Result;

/**
 * 注册新用户
 */
public class RegisterActivity extends Activity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.register);

		findViewById(R.id.submit).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				final String username = text(R.id.username);
				final String password = text(R.id.password);
				final String email = text(R.id.email);
				final String mobile = text(R.id.mobile);
				final String enterpriseName = text(R.id.enterpriseName);
				// Because text() trims, a field holding only spaces counts as empty here.
				if (username.length() == 0 || password.length() == 0 || email.length() == 0
						|| mobile.length() == 0 || enterpriseName.length() == 0) {
					Toast.makeText(RegisterActivity.this, Constants.MSG_FIELD_COMPLETE, Toast.LENGTH_LONG).show();
					return;
				}
				new UITask(RegisterActivity.this) {
					@Override
					protected Result doInBackground(Void... params) {
						// The fifth argument is always an empty string; the form has no input for
						// it.
						return new RegisterService(RegisterActivity.this).register(
								username, password, email, mobile, "", enterpriseName);
					}

					@Override
					protected void onPostExecute(Result result) {
						super.onPostExecute(result);
						if (result.isSuccess()) {
							finish();
						}
					}
				}.execute();
			}
		});
	}

	/**
	 * Looks the view up and casts it on every call, so each id passed must belong to an EditText
	 * in the register layout.
	 */
	private String text(int id) {
		return ((EditText) findViewById(id)).getText().toString().trim();
	}
}
