/*
 * Lists the fixed report titles with the header's return button and arrow hidden, and opens
 * StatisticsActivity for the tapped report, passing its row position as the report number.
 */
package com.garvalor.sale.activity;

import android.app.ListActivity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.garvalor.sale.R;

/**
 * 报表列表，点击一项以其 selectedID 打开 StatisticsActivity
 */
public class StatisticsListActivity extends ListActivity {
	/**
	 * Order matters: a title's index becomes the report number in the selectedID extra.
	 */
	private static final String[] REPORTS = { "客户类型分布", "客户类型阶段分布",
			"客户行业阶段分布", "客户规模阶段分布", "客户地区阶段分布", "每月新增客户" };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.statistics_list);

		findViewById(R.id.headerBar_return).setVisibility(View.GONE);
		findViewById(R.id.headerBar_left_arrow).setVisibility(View.GONE);
		((TextView) findViewById(R.id.headerBar_title)).setText(R.string.statistics);

		setListAdapter(new ArrayAdapter<String>(this, R.layout.simple_spinner_item, REPORTS));
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		Intent intent = new Intent(this, StatisticsActivity.class);
		// The id is "0_" followed by the row index, so tapping the third title sends "0_2".
		intent.putExtra("selectedID", "0_" + position);
		startActivity(intent);
	}
}
