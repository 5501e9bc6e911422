/*
 * Robolectric tests of login and registration against the stub CRM. login() fills in and submits
 * the form. waitForStart waits for either outcome of the server round trip, a started screen or a
 * toast, and returns the started intent or null. The checks cover the static LoginStatus fields
 * that a successful login sets, server and local error messages, remembered credentials, entering
 * without the server, and registering a user who can then log in. Registration runs in
 * RegisterActivity, built from the intent that LoginActivity starts.
 */
package com.garvalor.sale.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.CheckBox;
import android.widget.EditText;

import com.garvalor.sale.R;
import com.garvalor.sale.TestUtil;
import com.garvalor.sale.util.Constants;
import com.garvalor.sale.util.LoginStatus;
import com.garvalor.stub.CrmServer;

import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

	@Before
	public void setUp() throws Exception {
		TestUtil.crm();
	}

	private LoginActivity login(String name, String password, boolean remember) {
		// Each call sets up a new LoginActivity, so a test that logs in twice works on two
		// separate screens.
		LoginActivity activity = Robolectric.setupActivity(LoginActivity.class);
		((EditText) activity.findViewById(R.id.username)).setText(name);
		((EditText) activity.findViewById(R.id.password)).setText(password);
		((CheckBox) activity.findViewById(R.id.remember_info)).setChecked(remember);
		activity.findViewById(R.id.login).performClick();
		return activity;
	}

	private Intent waitForStart(final LoginActivity activity) throws Exception {
		TestUtil.until(new Callable<Boolean>() {
			public Boolean call() {
				// A failed login only shows a toast, so waiting for a started activity alone would
				// never end; on failure the method returns null.
				return shadowOf(activity).peekNextStartedActivity() != null || ShadowToast.getLatestToast() != null;
			}
		});
		return shadowOf(activity).getNextStartedActivity();
	}

	@Test
	public void loginStartsMainFromLogin() throws Exception {
		// LoginStatus fields are static and outlive a single test, so the flag is cleared first to
		// show that this login set it.
		LoginStatus.loginFlag = false;
		Intent started = waitForStart(login("zhangsan", "123456", false));
		assertEquals(MainActivity.class.getName(), started.getComponent().getClassName());
		assertTrue(started.getBooleanExtra("fromLogin", false));
		assertTrue(LoginStatus.loginFlag);
		// ownerUserId is kept as a string; the stub's user zhangsan has the id "1".
		assertEquals("1", LoginStatus.ownerUserId);
	}

	@Test
	public void wrongPasswordShowsServerMessage() throws Exception {
		assertNull(waitForStart(login("zhangsan", "bad", false)));
		assertEquals("操作失败：用户名或密码错误", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void emptyNameIsRefusedLocally() throws Exception {
		LoginActivity activity = login("", "123456", false);
		// The empty name is refused before any request is sent, so the toast is already present
		// and no wait is needed.
		assertEquals(activity.getString(R.string.error_name_empty), ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(activity).getNextStartedActivity());
	}

	@Test
	public void rememberedCredentialsAreFilledIn() throws Exception {
		waitForStart(login("zhangsan", "123456", true));
		// A fresh screen fills both fields and the checkbox from what the earlier login stored
		// with remember_info checked.
		LoginActivity next = Robolectric.setupActivity(LoginActivity.class);
		assertEquals("zhangsan", ((EditText) next.findViewById(R.id.username)).getText().toString());
		assertEquals("123456", ((EditText) next.findViewById(R.id.password)).getText().toString());
		assertTrue(((CheckBox) next.findViewById(R.id.remember_info)).isChecked());
	}

	@Test
	public void localEntersWithoutServer() {
		LoginActivity activity = Robolectric.setupActivity(LoginActivity.class);
		activity.findViewById(R.id.local).performClick();
		// Local entry starts MainActivity at once, with no wait, and the login flag stays false.
		Intent started = shadowOf(activity).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), started.getComponent().getClassName());
		assertFalse(LoginStatus.loginFlag);
	}

	@Test
	public void registerThenLogInAsNewUser() throws Exception {
		LoginActivity login = Robolectric.setupActivity(LoginActivity.class);
		// register is the screen's button handler, called here directly with a null view.
		login.register(null);
		Intent intent = shadowOf(login).getNextStartedActivity();
		assertEquals(RegisterActivity.class.getName(), intent.getComponent().getClassName());
		// Every RegisterActivity is built from this same intent, as if the login screen had
		// started it each time.
		register(intent, "wangwu");
		assertEquals("操作成功", ShadowToast.getTextOfLatestToast());
		// the name is now taken
		ShadowToast.reset();
		register(intent, "wangwu");
		assertEquals("操作失败：用户名已存在", ShadowToast.getTextOfLatestToast());

		ShadowToast.reset();
		// The new account logs in with "secret", the password the two-argument register used.
		Intent started = waitForStart(login("wangwu", "secret", false));
		assertEquals(MainActivity.class.getName(), started.getComponent().getClassName());
	}

	@Test
	public void registerRefusesIncompleteForm() throws Exception {
		// The user count is read before submitting. The form lacks only the password, and the
		// count read through CrmServer.shared() afterwards is unchanged, so no user was added.
		int users = TestUtil.crm().table("users").length();
		register(new Intent(), "zhaoliu", "");
		assertEquals(Constants.MSG_FIELD_COMPLETE, ShadowToast.getTextOfLatestToast());
		assertEquals(users, CrmServer.shared().table("users").length());
	}

	private void register(Intent intent, String name) throws Exception {
		register(intent, name, "secret");
	}

	private void register(Intent intent, String name, String password) throws Exception {
		// Each call builds a new RegisterActivity, fills every field and submits. It then waits
		// for the toast the screen shows on success, on a server refusal or on a failed local
		// check.
		RegisterActivity activity = Robolectric.buildActivity(RegisterActivity.class, intent).setup().get();
		((EditText) activity.findViewById(R.id.username)).setText(name);
		((EditText) activity.findViewById(R.id.password)).setText(password);
		((EditText) activity.findViewById(R.id.email)).setText(name + "@test.example");
		((EditText) activity.findViewById(R.id.mobile)).setText("13900000000");
		((EditText) activity.findViewById(R.id.enterpriseName)).setText("测试公司");
		activity.findViewById(R.id.submit).performClick();
		TestUtil.until(new Callable<Boolean>() {
			public Boolean call() {
				return ShadowToast.getLatestToast() != null;
			}
		});
	}
}
