/*
 * Binds a list of maps to birthday rows, showing contact name, account name and birthday on
 * alternating blue and white backgrounds. getView reuses a recycled row only when its id is
 * item_layout, and otherwise inflates a new one. It caches the child lookups in a holder stored as
 * the view's tag, so findViewById runs once per row view.
 */
package com.garvalor.sale;

import android.content.Context;
import android.graphics.Color;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;
import java.util.Map;

public class BirthdayListAdapter extends BaseAdapter {

	private final String TAG = "MyAdapter";
	/**
	 * Each element must be a Map holding non-null "contactName", "accountName" and "birthday"
	 * values, because getView calls toString on all three.
	 */
	private List list;
	private LayoutInflater inflater;
	private Context context;

	public BirthdayListAdapter(Context context, LayoutInflater inflater,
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
		// Ids are plain positions, so they are not stable keys if the list changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView,
			ViewGroup parent) {
		Log.d(TAG,
				"position=" + position + ",convertView=" + convertView);
		Map map = (Map) list.get(position);
		View view = null;

		// Any recycled view whose id is not item_layout is discarded, and a fresh row is inflated.
		if (null != convertView && convertView.getId() == R.id.item_layout) {
			view = convertView;
		} else {
			// Passing false lets the ListView attach the row itself while still using the parent's
			// layout params.
			view = inflater.inflate(R.layout.index_birthday_item,
					parent, false);
		}

		// The tag is null only on a freshly inflated row.
		MyListViewHolder holder = (MyListViewHolder) view.getTag();
		if (holder == null) {
			holder = new MyListViewHolder();
			holder.linearLayout = (LinearLayout) view
					.findViewById(R.id.item_layout);
			holder.textView_contactName = (TextView) view
					.findViewById(R.id.contact_name);
			holder.textView_accountName = (TextView) view
					.findViewById(R.id.account_name);
			holder.textView_birthday = (TextView) view
					.findViewById(R.id.birthday);
			view.setTag(holder);
		}

		// Positions 1 and 3 get the blue drawable, and 0 and 2 get white. Both branches set the
		// background, so a recycled row never keeps its old stripe.
		if (position % 2 != 0) {
			holder.linearLayout.setBackgroundResource(R.drawable.list_bg_blue);
		} else {
			holder.linearLayout.setBackgroundColor(Color.WHITE);
		}

		holder.textView_contactName.setText(map.get("contactName").toString());
		holder.textView_accountName.setText(map.get("accountName").toString());
		holder.textView_birthday.setText("生日："+map.get("birthday").toString());

		return view;
	}

	protected class MyListViewHolder {
		public LinearLayout linearLayout;
		public TextView textView_contactName;
		public TextView textView_accountName;
		public TextView textView_birthday;
	}
}
