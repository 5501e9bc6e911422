/*
 * Robolectric test of the main tab screen. It checks which activity each of the six tags opens,
 * and that the chosen tab is stored in the static Constants.SELECTEDTAB and reused by the next
 * main screen.
 */
package com.garvalor.sale.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TabHost;

import com.garvalor.sale.util.Constants;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowTabHost;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	@After
	public void tearDown() {
		// SELECTEDTAB is static and the test leaves it at "order"; restoring "index" keeps later
		// tests from opening on that tab.
		Constants.SELECTEDTAB = "index";
	}

	private MainActivity main() {
		return Robolectric.buildActivity(MainActivity.class, new Intent().putExtra("fromLogin", true)).setup().get();
	}

	@Test
	public void sixTabsWithTheirScreensAndTheChosenTabIsRemembered() {
		TabHost tabHost = main().getTabHost();
		ShadowTabHost tabs = shadowOf(tabHost);
		String[] tags = { "index", "account", "activity", "report", "knowleage", "order" };
		Class<?>[] screens = { IndexActivity.class, AccountListActivity.class, CalendarActivity.class,
				StatisticsListActivity.class, KnowleageActivity.class, ContractListActivity.class };
		for (int i = 0; i < tags.length; i++) {
			Intent intent = shadowOf(tabs.getSpecByTag(tags[i])).getContentAsIntent();
			assertEquals(screens[i].getName(), intent.getComponent().getClassName());
		}
		// Only the index tab is checked for the fromLogin extra, copied from the main screen's own
		// intent.
		assertTrue(shadowOf(tabs.getSpecByTag("index")).getContentAsIntent().getBooleanExtra("fromLogin", false));

		// "order" is the sixth tag, so a later screen reopening on it shows tab index 5.
		tabHost.setCurrentTabByTag("order");
		assertEquals("order", Constants.SELECTEDTAB);
		// a new main screen opens on the remembered tab
		assertEquals(5, main().getTabHost().getCurrentTab());
	}
}
