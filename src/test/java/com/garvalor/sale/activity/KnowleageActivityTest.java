/*
 * Robolectric tests of the knowledge screen, which downloads articles and sales bulletins from the
 * stub CRM into local storage, lists them and opens ShowNotificationDetailView for a single item.
 * Downloads go through NetworkDownloadService, so setUp registers that service's binder before any
 * screen binds it. The screens fill their lists asynchronously, which is why most tests wait with
 * TestUtil.until. Other tests cover the content provider's item URI, upgrading an older database,
 * the redirect to login when the screen is opened with fromPrm, opening a detail straight from a
 * notification, and releasing the service when screens close.
 */
package com.garvalor.sale.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.ContentUris;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.garvalor.sale.R;
import com.garvalor.sale.TestUtil;
import com.garvalor.sale.dao.KnowleageProvider;
import com.garvalor.sale.entity.Knowleage;
import com.garvalor.sale.service.NetworkDownloadService;
import com.garvalor.stub.CrmServer;

import java.util.concurrent.Callable;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class KnowleageActivityTest {

	private CrmServer crm;

	@Before
	public void setUp() throws Exception {
		crm = TestUtil.crm();
		// the binder the app gets when it binds NetworkDownloadService
		Application app = RuntimeEnvironment.getApplication();
		// Robolectric does not start a service on bindService.
		// setComponentNameAndServiceForBindService hands the binder of this set-up service to
		// every bind for its component, so downloads run inside the test.
		NetworkDownloadService service = Robolectric.setupService(NetworkDownloadService.class);
		shadowOf(app).setComponentNameAndServiceForBindService(
				new ComponentName(app, NetworkDownloadService.class), service.onBind(null));
	}

	private KnowleageActivity open() throws Exception {
		final KnowleageActivity a = Robolectric.setupActivity(KnowleageActivity.class);
		// Both adapters are set only once the lists are filled, so waiting for both means the
		// first download has finished.
		TestUtil.until(new Callable<Boolean>() {
			public Boolean call() {
				return list(a, R.id.knowleage_list).getAdapter() != null
						&& list(a, R.id.report_list).getAdapter() != null;
			}
		});
		return a;
	}

	private static ListView list(Activity a, int id) {
		return (ListView) a.findViewById(id);
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	@Test
	public void openDownloadsArticlesAndBulletinsAndLaterOnlyNewer() throws Exception {
		KnowleageActivity a = open();
		assertEquals(3, list(a, R.id.knowleage_list).getCount());
		assertEquals(2, list(a, R.id.report_list).getCount());
		final ListView articles = list(a, R.id.knowleage_list);
		// Row images arrive later than the row texts, so the test waits until the first visible
		// row has a drawable in left_img before reading that row.
		TestUtil.until(new Callable<Boolean>() {
			public Boolean call() {
				View row = articles.getChildAt(0);
				return row != null && ((ImageView) row.findViewById(R.id.left_img)).getDrawable() != null;
			}
		});
		assertEquals("新产品线介绍", ((TextView) articles.getChildAt(0).findViewById(R.id.title)).getText().toString());
		assertEquals("2026-05-18 10:15:00", ((TextView) articles.getChildAt(0).findViewById(R.id.postTime)).getText().toString());

		// an old article changed on the server is not fetched again; new ones are
		crm.table("knowledge").getJSONObject(2).put("title", "改过的标题");
		// The new article is dated after every seeded one, so it should be listed first and push
		// the previously newest article to position 1.
		crm.table("knowledge").put(new JSONObject().put("id", 4).put("title", "季度激励政策")
				.put("posttime", "2026-05-20 09:00:00").put("copyfrom", "人事部").put("content", "激励")
				.put("richContent", "<p>激励</p>"));
		crm.table("bulletins").put(new JSONObject().put("mreportId", 103).put("subject", "【手机销售快报】五月第四周")
				.put("content", "<p>第四周</p>").put("createTime", "2026-05-25 18:00:00"));
		// The second screen uses the same database and stub, so only what changed since the first
		// download can come in: one new article and one new bulletin.
		KnowleageActivity b = open();
		ListView again = list(b, R.id.knowleage_list);
		assertEquals(4, again.getCount());
		assertEquals(3, list(b, R.id.report_list).getCount());
		// Column 1 of the row at position 1 still holds the title the first screen showed at row
		// 0, not a text changed on the server.
		assertEquals("新产品线介绍", ((Cursor) again.getItemAtPosition(1)).getString(1));
	}

	@Test
	public void articlesStillDownloadAfterUpgradeFromFirstDatabase() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		// the table as an earlier version left it
		SQLiteDatabase db = app.openOrCreateDatabase("knowleage.db", 0, null);
		// The old table has only three columns. Closing the database at version 1 means the
		// provider started next must upgrade it before it can store the full articles.
		db.execSQL("CREATE TABLE knowleages (_id INTEGER PRIMARY KEY, title TEXT, posttime INTEGER)");
		db.setVersion(1);
		db.close();
		// the device starts the provider with the app
		Robolectric.setupContentProvider(KnowleageProvider.class);
		assertEquals(3, list(open(), R.id.knowleage_list).getCount());
	}

	@Test
	public void tapOnArticleAndOnBulletinOpensDetail() throws Exception {
		KnowleageActivity a = open();
		// Position 0 is the newest article, so its detail repeats the title and time read from row
		// 0 in the first test.
		shadowOf(list(a, R.id.knowleage_list)).performItemClick(0);
		ShowNotificationDetailView detail = Robolectric.buildActivity(ShowNotificationDetailView.class,
				shadowOf(a).getNextStartedActivity()).setup().get();
		assertEquals("知识宝典", text(detail, R.id.headerBar_title));
		assertEquals("新产品线介绍", text(detail, R.id.title));
		assertEquals("2026-05-18 10:15:00", text(detail, R.id.postTime));
		assertEquals("产品部", text(detail, R.id.copyFrom));
		assertTrue(richContent(detail).contains("本季度新上市三款产品"));

		// Bulletin position 1 is the second week's report, one week older than the third week's
		// report used in a later test.
		shadowOf(list(a, R.id.report_list)).performItemClick(1);
		detail = Robolectric.buildActivity(ShowNotificationDetailView.class,
				shadowOf(a).getNextStartedActivity()).setup().get();
		assertEquals("手机销售快报", text(detail, R.id.headerBar_title));
		assertEquals("【手机销售快报】五月第二周", text(detail, R.id.title));
		assertEquals("2026-05-11 18:00:00", text(detail, R.id.postTime));
		assertTrue(richContent(detail).contains("回款 38 万元"));
	}

	@Test
	public void itemUriQueriesThatArticleAlone() throws Exception {
		Cursor c = open().getContentResolver().query(ContentUris.withAppendedId(Knowleage.CONTENT_URI, 2),
				new String[] { "title" }, null, null, null);
		assertEquals(1, c.getCount());
		c.moveToFirst();
		assertEquals("大客户谈判的五个步骤", c.getString(0));
	}

	private static String richContent(Activity detail) {
		// The detail screen hands its rich content to WebView.loadDataWithBaseURL, and the shadow
		// keeps the last data string it was given.
		return shadowOf((WebView) detail.findViewById(R.id.rich_content)).getLastLoadDataWithBaseURL().data;
	}

	@Test
	public void fromPrmWithoutStoredLoginGoesToLogin() {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), KnowleageActivity.class)
				.putExtra("fromPrm", true);
		// Only create() is run, because the redirect already happens there; the test then checks
		// that the activity finished itself.
		KnowleageActivity a = Robolectric.buildActivity(KnowleageActivity.class, intent).create().get();
		assertEquals(LoginActivity.class.getName(),
				shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		assertTrue(a.isFinishing());
	}

	@Test
	public void fromPrmWithRejectedStoredLoginGoesToLogin() throws Exception {
		// These stored credentials are rejected by the stub. The screen tries them, and on the
		// failed answer it sends the user to login and shows the login error toast.
		RuntimeEnvironment.getApplication().getSharedPreferences("preferences", 0).edit()
				.putString("username", "zhangsan").putString("password", "wrong").commit();
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), KnowleageActivity.class)
				.putExtra("fromPrm", true);
		Robolectric.buildActivity(KnowleageActivity.class, intent).setup();
		final Application app = RuntimeEnvironment.getApplication();
		// The wait reads the application's record of started activities. peek leaves the intent in
		// place, so getNextStartedActivity can take it afterwards.
		TestUtil.until(new Callable<Boolean>() {
			public Boolean call() {
				return shadowOf(app).peekNextStartedActivity() != null;
			}
		});
		assertEquals(LoginActivity.class.getName(),
				shadowOf(app).getNextStartedActivity().getComponent().getClassName());
		assertEquals(app.getString(R.string.login_error_msg), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void detailFromNotificationDownloadsAndShowsTheItem() throws Exception {
		// as NotificationReceiver and NotificationPacketListener send it
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ShowNotificationDetailView.class)
				.putExtra("from", "notification").putExtra("id", "2");
		// A screen opened from a notification fills its views only after loading the item by id,
		// so the test waits for a non-empty title.
		final ShowNotificationDetailView detail = Robolectric.buildActivity(ShowNotificationDetailView.class, intent)
				.setup().get();
		TestUtil.until(new Callable<Boolean>() {
			public Boolean call() {
				return text(detail, R.id.title).length() > 0;
			}
		});
		assertEquals("大客户谈判的五个步骤", text(detail, R.id.title));
		assertEquals("营销培训中心", text(detail, R.id.copyFrom));
		assertTrue(richContent(detail).contains("探询需求"));

		// The same intent is reused: id 102 with isReport=true asks for a bulletin instead of an
		// article, and the bulletin shows its own title and date.
		intent.putExtra("id", "102").putExtra("isReport", true);
		final ShowNotificationDetailView report = Robolectric.buildActivity(ShowNotificationDetailView.class, intent)
				.setup().get();
		TestUtil.until(new Callable<Boolean>() {
			public Boolean call() {
				return text(report, R.id.title).length() > 0;
			}
		});
		assertEquals("【手机销售快报】五月第三周", text(report, R.id.title));
		assertEquals("2026-05-18 18:00:00", text(report, R.id.postTime));
	}

	@Test
	public void detailOfAnItemNotStoredOpensWithoutCrash() {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ShowNotificationDetailView.class)
				.putExtra("from", "list").putExtra("id", "999");
		// With from=list and an id the database does not hold, the screen leaves its title empty
		// instead of failing.
		ShowNotificationDetailView detail = Robolectric.buildActivity(ShowNotificationDetailView.class, intent)
				.setup().get();
		assertEquals("", text(detail, R.id.title));
	}

	@Test
	public void closedScreensUnbindTheDownloadService() throws Exception {
		final ActivityController<KnowleageActivity> list = Robolectric.buildActivity(KnowleageActivity.class).setup();
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ShowNotificationDetailView.class)
				.putExtra("from", "notification").putExtra("id", "2");
		final ActivityController<ShowNotificationDetailView> detail = Robolectric
				.buildActivity(ShowNotificationDetailView.class, intent).setup();
		// Both screens bind the download service. Waiting until both have loaded ensures both
		// bindings are made before the screens are destroyed.
		TestUtil.until(new Callable<Boolean>() {
			public Boolean call() {
				return list(list.get(), R.id.report_list).getAdapter() != null
						&& text(detail.get(), R.id.title).length() > 0;
			}
		});
		list.pause().stop().destroy();
		detail.pause().stop().destroy();
		// With both screens destroyed the application holds no bound connection, so each screen
		// unbinds during its own teardown.
		assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getBoundServiceConnections().isEmpty());
	}

	@Test
	public void webViewLoadsTheGivenUrl() throws Exception {
		final String url = "http://www.vendor.example/do/news/1.html";
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ShowWebView.class).putExtra("url", url);
		final ShowWebView a = Robolectric.buildActivity(ShowWebView.class, intent).setup().get();
		// The URL comes in the url extra and may be loaded after setup, so the test waits until
		// the shadow WebView's last loaded URL equals it.
		TestUtil.until(new Callable<Boolean>() {
			public Boolean call() {
				return url.equals(shadowOf((WebView) a.findViewById(R.id.wv)).getLastLoadedUrl());
			}
		});
	}
}
