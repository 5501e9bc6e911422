/*
 * Shows the login screen, prefilling the saved user name and password when one is stored, and
 * leads to the main screen either after a successful online login or directly in local mode. A
 * login runs in a background UITask. On success it rewrites or clears the saved credentials
 * according to the checkbox, sets the shared LoginStatus.loginFlag, starts the XMPP and phone
 * services and then opens MainActivity. Both paths end in enterMain, which finishes this activity.
 */
package com.garvalor.sale.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Toast;

import com.garvalor.push.Constants;
import com.garvalor.sale.R;
import com.garvalor.sale.service.LoginService;
import com.garvalor.sale.service.PhoneService;
import com.garvalor.sale.ui.UITask;
import com.garvalor.sale.util.LoginStatus;
import com.garvalor.sale.util.Result;
import com.garvalor.sale.util.StringUtil;

/**
 * 登录界面：在线登录、记住用户名密码、本地进入、注册
 */
public class LoginActivity extends Activity {
	/**
	 * Name of the private SharedPreferences file. onCreate reads the saved user name and password
	 * from it, and a successful login writes or removes both of them together.
	 */
	private static final String PREF = "preferences";
	private EditText usernameEditText;
	private EditText passwordEditText;
	private CheckBox rememberInfo;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login);

		usernameEditText = (EditText) findViewById(R.id.username);
		passwordEditText = (EditText) findViewById(R.id.password);
		rememberInfo = (CheckBox) findViewById(R.id.remember_info);

		SharedPreferences settings = getSharedPreferences(PREF, MODE_PRIVATE);
		String username = settings.getString("username", "");
		// The password is restored and the checkbox ticked only when a user name was saved, since
		// login always stores or removes the two keys as a pair.
		if (!StringUtil.isEmpty(username)) {
			usernameEditText.setText(username);
			passwordEditText.setText(settings.getString("password", ""));
			rememberInfo.setChecked(true);
		}

		findViewById(R.id.login).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				login();
			}
		});
		findViewById(R.id.local).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Local entry clears the flag before opening MainActivity, so a true value left by
				// an earlier online login does not carry over.
				LoginStatus.loginFlag = false;
				enterMain(false);
			}
		});
	}

	private void login() {
		// Only the user name is trimmed; the password is sent exactly as typed, spaces included.
		final String username = usernameEditText.getText().toString().trim();
		final String password = passwordEditText.getText().toString();
		if (StringUtil.isEmpty(username)) {
			Toast.makeText(this, R.string.error_name_empty, Toast.LENGTH_LONG).show();
			return;
		}
		if (StringUtil.isEmpty(password)) {
			Toast.makeText(this, R.string.error_password_empty, Toast.LENGTH_LONG).show();
			return;
		}
		new UITask(this) {
			@Override
			protected Result doInBackground(Void... params) {
				return new LoginService(LoginActivity.this).login(username, password);
			}

			@Override
			protected void onPostExecute(Result result) {
				super.onPostExecute(result);
				// On failure nothing is saved or started, and the login screen stays open.
				if (result.isSuccess()) {
					SharedPreferences.Editor editor = getSharedPreferences(PREF, MODE_PRIVATE).edit();
					if (rememberInfo.isChecked()) {
						editor.putString("username", username);
						editor.putString("password", password);
					} else {
						editor.remove("username");
						editor.remove("password");
					}
					// commit writes synchronously, so the stored values are in place before the
					// activity finishes.
					editor.commit();
					LoginStatus.loginFlag = true;
					// setPackage limits the action intent to a service in this app's own package.
					startService(new Intent(Constants.XMPP_INTENT).setPackage(getPackageName()));
					startService(new Intent(LoginActivity.this, PhoneService.class));
					enterMain(true);
				}
			}
		}.execute();
	}

	private void enterMain(boolean fromLogin) {
		Intent intent = new Intent(this, MainActivity.class);
		intent.putExtra("fromLogin", fromLogin);
		startActivity(intent);
		// Finishing removes the login screen from the back stack; the fromLogin extra records
		// which of the two paths was taken.
		finish();
	}

	/**
	 * Opens registration without finishing, so this screen stays beneath it and reappears when
	 * RegisterActivity finishes.
	 */
	public void register(View view) {
		startActivity(new Intent(this, RegisterActivity.class));
	}
}
