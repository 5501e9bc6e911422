/*
 * Binds a list of schedule maps to rows that show a subject and a start-to-end time range, striped
 * blue and white by position. Rows are recycled only when their id is item_layout. Child views are
 * looked up once and kept in a holder set as the view's tag.
 */
package com.garvalor.sale;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;
import java.util.Map;

public class CalendarListAdapter extends BaseAdapter {

	/**
	 * Each element must be a Map with non-null "subject", "startTime" and "endTime" values; the
	 * time strings need at least 16 characters.
	 */
	private List list;
	private LayoutInflater inflater;
	private Context context;

	public CalendarListAdapter(Context context, LayoutInflater inflater,
			List list) {
		this.context = context;
		this.inflater = inflater;
		this.list = list;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView,
			ViewGroup parent) {
		Map map = (Map) list.get(position);
		View view = null;

		// Reuse depends on the recycled view's own id, and anything else is replaced by a newly
		// inflated row.
		if (null != convertView && convertView.getId() == R.id.item_layout) {
			view = convertView;
		} else {
			view = inflater.inflate(R.layout.index_calendar_item,
					parent, false);
		}

		MyListViewHolder holder = (MyListViewHolder) view.getTag();
		if (holder == null) {
			holder = new MyListViewHolder();
			holder.linearLayout = (LinearLayout) view
					.findViewById(R.id.index_calendar_layout);
			holder.subject = (TextView) view.findViewById(R.id.index_subject);
			holder.start = (TextView) view.findViewById(R.id.index_start);
			view.setTag(holder);
		}

		// Odd positions get the blue drawable and even ones white, and both cases are set
		// explicitly for recycled rows.
		if (position % 2 != 0) {
			holder.linearLayout.setBackgroundResource(R.drawable.list_bg_blue);
		} else {
			holder.linearLayout.setBackgroundColor(Color.WHITE);
		}

		holder.subject.setText("主题："+map.get("subject").toString());
		// substring(0, 16) keeps the first 16 characters, so a "yyyy-MM-dd HH:mm:ss" value drops
		// ":ss"; a shorter string throws StringIndexOutOfBoundsException.
		holder.start.setText("时间：" + map.get("startTime").toString().substring(0, 16)+" 至 "+map.get("endTime").toString().substring(0, 16));

		return view;
	}

	protected class MyListViewHolder {
		public LinearLayout linearLayout;
		public TextView subject;
		public TextView start;
		public TextView end;
	}
}
