package com.garvalor.sale.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentUris;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.garvalor.sale.R;
import com.garvalor.sale.TestUtil;
import com.garvalor.sale.entity.AccountEntity;
import com.garvalor.sale.service.AccountService;
import com.garvalor.sale.util.LoginStatus;
import com.garvalor.stub.CrmServer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AccountActivityTest {

	/**
	 * Reset in setUp; its "accounts" table is what server() scans and what the refusal test
	 * counts.
	 */
	private CrmServer crm;
	/**
	 * Kept for the whole test: rows() reads its adapter, and its content resolver is used to query
	 * the local account store.
	 */
	private AccountListActivity list;

	@Before
	public void setUp() throws Exception {
		crm = TestUtil.crm();
		// These statics are set before any activity starts; the added-account test expects the
		// saved row's ownerUserId to be this 1.
		LoginStatus.loginFlag = true;
		LoginStatus.ownerUserId = "1";
		// the accounts tab, synced as the home screen does
		list = Robolectric.setupActivity(AccountListActivity.class);
		// The sync runs in the background, so the list only fills later; the wait blocks until
		// exactly six rows are shown.
		new AccountService(list).sync();
		TestUtil.until(rows(6));
	}

	/**
	 * Compares the adapter count with an exact n, so the tests can wait for 7 rows after an add or
	 * 5 after a delete.
	 */
	private Callable<Boolean> rows(final int n) {
		return new Callable<Boolean>() {
			public Boolean call() {
				return list.getListView().getAdapter().getCount() == n;
			}
		};
	}

	/**
	 * Builds the item URI by appending the id to the account provider's content URI, e.g. id 6
	 * gives ".../6".
	 */
	private static Uri uri(int id) {
		return ContentUris.withAppendedId(AccountEntity.Model.CONTENT_URI, id);
	}

	/**
	 * Sets data and type together, with the type taken from the content resolver, so that filters
	 * declaring a mimeType can match. The answer is the class name of the activity the manifest
	 * routes the intent to. If nothing matches, info is null and the call throws.
	 */
	private String resolve(Intent intent) {
		Intent typed = new Intent(intent).setDataAndType(intent.getData(), intent.resolveType(list));
		ResolveInfo info = list.getPackageManager().resolveActivity(typed, 0);
		return info.activityInfo.name;
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	private static void waitForToast() throws Exception {
		TestUtil.until(new Callable<Boolean>() {
			public Boolean call() {
				return ShadowToast.getLatestToast() != null;
			}
		});
	}

	private JSONObject server(int id) throws Exception {
		for (int i = 0; i < crm.table("accounts").length(); i++) {
			JSONObject row = crm.table("accounts").getJSONObject(i);
			if (row.getInt("accountId") == id) {
				return row;
			}
		}
		return null;
	}

	@Test
	public void listShowsSyncedAccountsAndTapOpensView() {
		ListView lv = list.getListView();
		// latest changed first
		View row = lv.getAdapter().getView(0, null, lv);
		assertEquals("天津海港机械制造厂", ((TextView) row.findViewById(R.id.accountName)).getText().toString());
		assertEquals("孙伟", ((TextView) row.findViewById(R.id.contactName)).getText().toString());
		// Passes the adapter's item id, which the list turns into the data URI of the started
		// intent.
		lv.performItemClick(row, 0, lv.getAdapter().getItemId(0));
		Intent intent = shadowOf(list).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		assertEquals(uri(6), intent.getData());
		assertEquals(AccountViewActivity.class.getName(), resolve(intent));
	}

	@Test
	public void viewShowsFieldsAndHandlersStartIntents() {
		// Opens account 1 directly by its item URI, as the list would, then checks every bound
		// field.
		AccountViewActivity view = Robolectric.buildActivity(AccountViewActivity.class,
				new Intent(Intent.ACTION_VIEW, uri(1))).setup().get();
		assertEquals("北京华信科技有限公司", text(view, R.id.accountName));
		assertEquals("王建国", text(view, R.id.contactName));
		assertEquals("先生", text(view, R.id.contactSalutation));
		assertEquals("总经理", text(view, R.id.contactStation));
		assertEquals("成交客户", text(view, R.id.accountState));
		assertEquals("010-62345678", text(view, R.id.phone));
		assertEquals("wangjg@huaxin.example", text(view, R.id.email));
		assertEquals("北京市海淀区中关村大街1号", text(view, R.id.address));

		// every android:onClick button, in layout order
		List<String> started = new ArrayList<String>();
		// Each click is expected to start exactly one activity; getNextStartedActivity removes it
		// from the queue, so the next click reads only its own intent.
		for (View button : handlers(view.findViewById(android.R.id.content), new ArrayList<View>())) {
			button.performClick();
			Intent i = shadowOf(view).getNextStartedActivity();
			started.add(i.getAction() + " " + i.getData() + " " + i.getType()
					+ (i.getComponent() == null ? "" : " " + i.getComponent().getShortClassName()));
			// The email intent carries the address in EXTRA_EMAIL. The only other typed intent is
			// the SMS one, which carries the mobile number in its "address" extra.
			if (Intent.ACTION_SEND.equals(i.getAction())) {
				assertEquals("wangjg@huaxin.example", i.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
			} else if (i.getType() != null) {
				assertEquals("13800000001", i.getStringExtra("address"));
			}
		}
		// Layout order gives phone and mobile dials, SMS, email, a map search with the URL-encoded
		// address, and the website. The last two are explicit-component intents with no action
		// that open the calendar and contract lists for account 1.
		assertEquals(Arrays.asList(
				"android.intent.action.DIAL tel:010-62345678 null",
				"android.intent.action.DIAL tel:13800000001 null",
				"android.intent.action.VIEW null vnd.android-dir/mms-sms",
				"android.intent.action.SEND null text/plain",
				"android.intent.action.VIEW http://maps.google.com/maps?f=d&daddr="
						+ Uri.encode("北京市海淀区中关村大街1号") + "&hl=zh-CN null",
				"android.intent.action.VIEW http://www.huaxin.example null",
				"null content://com.garvalor.sale.activities/account/1 null .activity.CalendarListActivity",
				"null content://com.garvalor.sale.contracts/account/1 null .activity.ContractListActivity"),
				started);
	}

	/**
	 * Depth-first walk from the content root, so views are found in layout order. Views that have
	 * an id are skipped, so the id-bearing buttons such as btn_edit and btn_delete, which other
	 * tests click directly, are not included.
	 */
	private static List<View> handlers(View v, List<View> found) {
		if (v.getId() == View.NO_ID && v.hasOnClickListeners()) {
			found.add(v);
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				handlers(((ViewGroup) v).getChildAt(i), found);
			}
		}
		return found;
	}

	private AccountEditActivity addForm() {
		// The add button must start an ACTION_INSERT intent that resolves to the edit form; the
		// form is then built from that same intent.
		list.findViewById(R.id.add_new_button).performClick();
		Intent intent = shadowOf(list).getNextStartedActivity();
		assertEquals(Intent.ACTION_INSERT, intent.getAction());
		assertEquals(AccountEditActivity.class.getName(), resolve(intent));
		return Robolectric.buildActivity(AccountEditActivity.class, intent).setup().get();
	}

	@Test
	public void addingWithEmptyNameIsRefused() throws Exception {
		// Only the contact name is filled, so the save is refused at once with a toast. The form
		// stays open, and the store still holds its six accounts.
		AccountEditActivity edit = addForm();
		((EditText) edit.findViewById(R.id.contactName)).setText("周新");
		edit.findViewById(R.id.save).performClick();
		assertEquals("请输入客户名称", ShadowToast.getTextOfLatestToast());
		assertFalse(edit.isFinishing());
		assertEquals(6, crm.table("accounts").length());
	}

	@Test
	public void addingSavesOnServerAndListShowsIt() throws Exception {
		AccountEditActivity edit = addForm();
		((EditText) edit.findViewById(R.id.accountName)).setText("深圳新创电子有限公司");
		((EditText) edit.findViewById(R.id.contactName)).setText("周新");
		edit.findViewById(R.id.save).performClick();
		waitForToast();
		assertEquals("操作成功", ShadowToast.getTextOfLatestToast());
		JSONObject saved = server(7);
		assertEquals("深圳新创电子有限公司", saved.getString("accountName"));
		assertEquals(1, saved.getInt("ownerUserId"));
		// The list refreshes asynchronously after the save; once it has 7 rows, the new account is
		// first because it changed last.
		TestUtil.until(rows(7));
		View row = list.getListView().getAdapter().getView(0, null, list.getListView());
		assertEquals("深圳新创电子有限公司", ((TextView) row.findViewById(R.id.accountName)).getText().toString());
	}

	@Test
	public void editingChangesIt() throws Exception {
		// Reaches the form through the view's edit button. The form is prefilled with account 2's
		// mobile, and only that field is changed.
		AccountViewActivity view = Robolectric.buildActivity(AccountViewActivity.class,
				new Intent(Intent.ACTION_VIEW, uri(2))).setup().get();
		view.findViewById(R.id.btn_edit).performClick();
		Intent intent = shadowOf(view).getNextStartedActivity();
		assertEquals(AccountEditActivity.class.getName(), resolve(intent));
		AccountEditActivity edit = Robolectric.buildActivity(AccountEditActivity.class, intent).setup().get();
		EditText mobile = (EditText) edit.findViewById(R.id.mobile);
		assertEquals("13800000002", mobile.getText().toString());
		mobile.setText("13900000002");
		edit.findViewById(R.id.save).performClick();
		waitForToast();
		assertEquals("13900000002", server(2).getString("mobile"));
		// The untouched account name survives the save, so the form sends the whole record back
		// and not just the edited field.
		assertEquals("上海东方贸易公司", server(2).getString("accountName"));
		// The local provider row is updated too, and is read back through AccountEntity's cursor
		// constructor.
		Cursor c = list.getContentResolver().query(uri(2), null, null, null, null);
		c.moveToFirst();
		assertEquals("13900000002", new AccountEntity(c).getMobile());
		c.close();
	}

	@Test
	public void editsSurviveLeavingAndRotating() throws Exception {
		// Opens the edit form directly with ACTION_EDIT, without going through the view screen.
		ActivityController<AccountEditActivity> form = Robolectric.buildActivity(AccountEditActivity.class,
				new Intent(Intent.ACTION_EDIT, uri(2))).setup();
		((EditText) form.get().findViewById(R.id.mobile)).setText("13900000002");
		// The edited text must survive the activity being left and resumed.
		form.pause().stop().restart().start().resume();
		assertEquals("13900000002", text(form.get(), R.id.mobile));
		// recreate() stands for a configuration change such as rotation and replaces the activity,
		// so form.get() is read again afterwards.
		form.recreate();
		assertEquals("13900000002", text(form.get(), R.id.mobile));
		form.get().findViewById(R.id.save).performClick();
		waitForToast();
		assertEquals("13900000002", server(2).getString("mobile"));
	}

	@Test
	public void deletingRemovesItFromList() throws Exception {
		// The delete button asks for confirmation first; only the positive button carries out the
		// delete.
		AccountViewActivity view = Robolectric.buildActivity(AccountViewActivity.class,
				new Intent(Intent.ACTION_VIEW, uri(3))).setup().get();
		view.findViewById(R.id.btn_delete).performClick();
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitForToast();
		assertEquals(1, server(3).getInt("isDel"));
		// The local row is removed, so the list drops to 5 and the provider has no row with _id 3.
		TestUtil.until(rows(5));
		Cursor c = list.getContentResolver().query(AccountEntity.Model.CONTENT_URI, null,
				"_id = ?", new String[] { "3" }, null);
		assertFalse(c.moveToFirst());
		c.close();
	}
}
