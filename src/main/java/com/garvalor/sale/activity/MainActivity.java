/*
 * Hosts six tabs, each running its own activity, and keeps the chosen tab in the shared static
 * Constants.SELECTEDTAB. onCreate adds the tabs in a fixed order and passes the login flag only to
 * the first tab. Every tab change records the tab's tag and repaints the tab backgrounds. onResume
 * reads the stored tag back, maps it to a position with getSelectedTabIndex and selects that tab
 * again, so the tags used in addTab and in that mapping must stay in step.
 */
package com.garvalor.sale.activity;

import android.app.TabActivity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TabHost;
import android.widget.TabHost.OnTabChangeListener;
import android.widget.TabWidget;

import com.garvalor.sale.R;
import com.garvalor.sale.util.Constants;

public class MainActivity extends TabActivity {
    private static final String TAG = "MainActivity";
    private TabHost tabHost;
    private TabWidget tabWidget;
    /**
     * Stays false unless the launching intent carries a true fromLogin extra.
     */
    private boolean fromLoginFlag = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // 判断是否通过登录进入该页面，并传给首页
        Intent intent = getIntent();
        if (intent != null) {
            fromLoginFlag = intent.getBooleanExtra("fromLogin", false);
        }

        setContentView(R.layout.main);

        tabHost = getTabHost();

        // Tabs are added in the order index, account, activity, report, knowleage, order, which
        // gives them positions 0 to 5; getSelectedTabIndex relies on this order.
        TabHost.TabSpec spec = tabHost.newTabSpec("index");
        Intent indexIntent = new Intent(this, IndexActivity.class);
        // Only the first tab receives the login flag; the other tabs get plain intents.
        indexIntent.putExtra("fromLogin", fromLoginFlag);
        spec.setContent(indexIntent);
        spec.setIndicator("首页",
                getResources().getDrawable(R.drawable.tab_index_selector));
        tabHost.addTab(spec);

        spec = tabHost.newTabSpec("account");
        spec.setContent(new Intent(this, AccountListActivity.class));
        spec.setIndicator("客户",
                getResources().getDrawable(R.drawable.tab_account_selector));
        tabHost.addTab(spec);

        spec = tabHost.newTabSpec("activity");
        spec.setContent(new Intent(this, CalendarActivity.class));
        spec.setIndicator("日程",
                getResources().getDrawable(R.drawable.tab_calendar_selector));
        tabHost.addTab(spec);

        spec = tabHost.newTabSpec("report");
        spec.setContent(new Intent(this, StatisticsListActivity.class));
        spec.setIndicator("报表",
                getResources().getDrawable(R.drawable.tab_report_selector));
        tabHost.addTab(spec);

        spec = tabHost.newTabSpec("knowleage");
        spec.setContent(new Intent(this, KnowleageActivity.class));
        spec.setIndicator("宝典",
                getResources().getDrawable(R.drawable.tab_knowleage_selector));
        tabHost.addTab(spec);

        spec = tabHost.newTabSpec("order");
        spec.setContent(new Intent(this, ContractListActivity.class));
        spec.setIndicator("订单",
                getResources().getDrawable(R.drawable.tab_order_selector));
        tabHost.addTab(spec);

        tabWidget = tabHost.getTabWidget();

        // Storing the tag on each change lets onResume restore the same tab later, and
        // setTabBackground reads that stored value to repaint.
        tabHost.setOnTabChangedListener(new OnTabChangeListener() {

            @Override
            public void onTabChanged(String tabId) {
                Constants.SELECTEDTAB = tabId;
                setTabBackground();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // 每次从其他界面回到主界面 重置tab
        tabHost.setCurrentTab(getSelectedTabIndex(Constants.SELECTEDTAB));
        setTabBackground();
    }

    /**
     * Maps a tab tag to its position by comparing it against the tags used in onCreate; an unknown
     * tag falls back to 0, so "report" gives 3 and "other" gives 0.
     */
    private int getSelectedTabIndex(String selectedTab) {
        int selectedTabIndex = 0;
        if (selectedTab.equals("index")) {
            selectedTabIndex = 0;
        } else if (selectedTab.equals("account")) {
            selectedTabIndex = 1;
        } else if (selectedTab.equals("activity")) {
            selectedTabIndex = 2;
        } else if (selectedTab.equals("report")) {
            selectedTabIndex = 3;
        } else if (selectedTab.equals("knowleage")) {
            selectedTabIndex = 4;
        } else if (selectedTab.equals("order")) {
            selectedTabIndex = 5;
        }
        return selectedTabIndex;
    }

    /**
     * Gives the tab at the stored position the tab_selected background and every other tab
     * tab_bar, so exactly one tab looks selected after each change or resume.
     */
    private void setTabBackground() {
        int count = tabWidget.getTabCount();
        for (int i = 0; i < count; i++) {
            if (i == getSelectedTabIndex(Constants.SELECTEDTAB)) {
                tabWidget.getChildAt(i).setBackgroundResource(
                        R.drawable.tab_selected);
            } else {
                tabWidget.getChildAt(i)
                        .setBackgroundResource(R.drawable.tab_bar);
            }

        }
    }
}
