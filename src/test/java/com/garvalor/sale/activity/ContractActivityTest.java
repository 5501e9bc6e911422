/*
 * Robolectric tests of the contract screens against the stub CRM that TestUtil.crm() prepares
 * before each test. The first test follows the app's own route. The home screen, opened after
 * login, syncs the data. Its contract button starts the list, and a row tap sends an ACTION_VIEW
 * of a contract URI that the manifest must resolve to the detail screen. The detail screen's
 * account row then links on to the account. The second test drives ContractService and the content
 * provider directly, with no list or detail screen.
 */
package com.garvalor.sale.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Intent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.garvalor.sale.R;
import com.garvalor.sale.TestUtil;
import com.garvalor.sale.entity.AccountEntity;
import com.garvalor.sale.entity.ContractEntity;
import com.garvalor.sale.service.ContractService;

import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ContractActivityTest {

	@Before
	public void setUp() throws Exception {
		TestUtil.crm();
	}

	private String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	/** The activity the manifest gives for a started ACTION_VIEW of a content URI. */
	private String resolve(Activity from, Intent started) {
		// The started intent carries only a content URI. setDataAndType adds the MIME type the
		// resolver reports for that URI, so manifest filters that declare a type can match, and
		// the package manager then names the activity it would pick.
		Intent typed = new Intent(started).setDataAndType(started.getData(), started.resolveType(from));
		return from.getPackageManager().resolveActivity(typed, 0).activityInfo.name;
	}

	@Test
	public void listShowsSyncedContractsAndOpensOneWithItsAccount() throws Exception {
		IndexActivity index = Robolectric.buildActivity(IndexActivity.class,
				new Intent().putExtra("fromLogin", true)).setup().get();
		// The sync started by fromLogin=true ends with a toast, so any toast means the contracts
		// are stored before the list screen is opened.
		TestUtil.until(new Callable<Boolean>() {
			public Boolean call() {
				return ShadowToast.getLatestToast() != null;
			}
		});
		index.viewContract(null);
		ContractListActivity list = Robolectric.buildActivity(ContractListActivity.class,
				shadowOf(index).getNextStartedActivity()).setup().get();

		// the cancelled contract stays hidden, the newest comes first
		ListView lv = list.getListView();
		ListAdapter adapter = lv.getAdapter();
		assertEquals(3, adapter.getCount());
		// Row 0 is the newest contract; the URI started by tapping it below shows its id is 3.
		View row = adapter.getView(0, null, lv);
		assertEquals("年度运维服务", text(row, R.id.subject));
		assertEquals("2026-04-02", text(row, R.id.contractDate));
		assertEquals("36000.00", text(row, R.id.amount));

		lv.performItemClick(row, 0, adapter.getItemId(0));
		Intent open = shadowOf(list).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, open.getAction());
		assertEquals(ContentUris.withAppendedId(ContractEntity.Model.CONTENT_URI, 3), open.getData());
		assertEquals(ContractViewActivity.class.getName(), resolve(list, open));

		// setClass makes the intent explicit so Robolectric can build the screen; the implicit
		// route was already checked through resolve.
		ContractViewActivity screen = Robolectric.buildActivity(ContractViewActivity.class,
				open.setClass(list, ContractViewActivity.class)).setup().get();
		View view = screen.getWindow().getDecorView();
		assertEquals("年度运维服务", text(view, R.id.subject));
		assertEquals("36000.00", text(view, R.id.amount));
		assertEquals("2026-04-02", text(view, R.id.contractDate));
		assertEquals("北京华信科技有限公司", text(view, R.id.accountName));

		// The account row of contract 3 starts a view of account 1, and the manifest must resolve
		// that URI to AccountViewActivity.
		view.findViewById(R.id.relative_account_row).performClick();
		Intent account = shadowOf(screen).getNextStartedActivity();
		assertEquals(ContentUris.withAppendedId(AccountEntity.Model.CONTENT_URI, 1), account.getData());
		assertEquals(AccountViewActivity.class.getName(), resolve(screen, account));
	}

	@Test
	public void deleteByItemUriRemovesThatContractAlone() {
		Activity a = Robolectric.setupActivity(Activity.class);
		new ContractService(a).sync();
		ContentResolver cr = a.getContentResolver();
		// Deleting the item URI of id 3 reports one row removed, and the whole-table query then
		// counts 2, so no other row went with it.
		assertEquals(1, cr.delete(ContentUris.withAppendedId(ContractEntity.Model.CONTENT_URI, 3), null, null));
		assertEquals(2, cr.query(ContractEntity.Model.CONTENT_URI, null, null, null, null).getCount());
	}
}
