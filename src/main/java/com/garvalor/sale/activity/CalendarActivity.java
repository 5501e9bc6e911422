/*
 * Shows a month grid in a CalendarView and turns raw touches on it into actions. A short tap on a
 * day either opens that day's events or marks the cell as selected. A longer drag moves the shown
 * month by one, and taps in the header strip step the month back or forward. When
 * LoginStatus.loginFlag is set, the keyguard is dismissed and an add button starts an insert
 * intent, while the back key is caught to ask before finishing.
 */
package com.garvalor.sale.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.garvalor.sale.R;
import com.garvalor.sale.entity.CalendarEntity;
import com.garvalor.sale.ui.CalendarView;
import com.garvalor.sale.util.DateTime;
import com.garvalor.sale.util.LoginStatus;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class CalendarActivity extends Activity implements View.OnTouchListener,
		GestureDetector.OnGestureListener {

	private String TAG = "CalendarActivity";
	private CalendarView view;
	private TextView titleView;
	private ImageButton addNewButton;
	/**
	 * Down-point coordinates saved on ACTION_DOWN; ACTION_UP compares against them to tell a tap
	 * from a drag and to pick the cell.
	 */
	private float dx, dy;

	@Override
	public void onCreate(Bundle savedInstanceState) {

		Log.d(TAG, "URI is " + getIntent().getDataString());

		// The same loginFlag gates both this window flag and the add button below.
		if (LoginStatus.loginFlag) {
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
		}
		super.onCreate(savedInstanceState);
		setContentView(R.layout.calendar_month);
		view = (CalendarView) findViewById(R.id.month);
		view.setOnTouchListener(this);
		view.setLongClickable(true);

		Button returnButton = (Button) findViewById(R.id.headerBar_return);
		returnButton.setVisibility(View.GONE);
		ImageView returnView = (ImageView) findViewById(R.id.headerBar_left_arrow);
		returnView.setVisibility(View.GONE);

		titleView = (TextView) findViewById(R.id.headerBar_title);
		titleView.setText(R.string.calendar);
		if (LoginStatus.loginFlag) {
			addNewButton = (ImageButton) findViewById(R.id.add_new_button);
			addNewButton.setVisibility(View.VISIBLE);
			addNewButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent(Intent.ACTION_INSERT,
							CalendarEntity.Model.CONTENT_URI);
					startActivity(intent);
				}
			});
		}
	}

	// 查询一天的工作日程
	public void queryEvent(String date) {
		// The day URI is BASE_URI plus "date/" and the date string, handed to whichever activity
		// handles ACTION_VIEW for it.
		Uri uri = Uri.parse(CalendarEntity.Model.BASE_URI + "date/" + date);
		Intent intent = new Intent(Intent.ACTION_VIEW, uri);
		startActivity(intent);
	}

	/**
	 * Returns the startDay value of each row in the inclusive range, in startDay order; only
	 * column 0 is read. On an empty result the cursor is after last at once, so the list comes
	 * back empty. The cursor is managed by the activity through managedQuery.
	 */
	public List<String> queryEventList(String startTime, String endTime) {
		Cursor cursor = managedQuery(
				Uri.parse(CalendarEntity.Model.BASE_URI + "groupBy_startDay/"),
				new String[] { "startDay", "c" },
				"startDay >= ? and startDay <= ?",
				new String[] { startTime, endTime }, "startDay");
		List<String> days = new ArrayList<String>();
		cursor.moveToFirst();
		while (!cursor.isAfterLast()) {
			days.add(cursor.getString(0));
			cursor.moveToNext();
		}
		return days;
	}

	/**
	 * These gesture callbacks do nothing and report each event as not consumed; all touch handling
	 * is in onTouch.
	 */
	@Override
	public boolean onDown(MotionEvent e) {
		return false;
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		return false;
	}

	@Override
	public void onLongPress(MotionEvent e) {

	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) {
		return false;
	}

	@Override
	public void onShowPress(MotionEvent e) {

	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		return false;
	}

	/**
	 * Returns true for every action so the view keeps receiving the rest of each gesture,
	 * including the ACTION_UP that does the work here.
	 */
	public boolean onTouch(View v, MotionEvent event) {

		int delta; // 月份差

		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			dx = event.getX();
			dy = event.getY();
			break;

		case MotionEvent.ACTION_UP:
			float ux = event.getX();
			float uy = event.getY();
			// Points below rectWeek_Height fall in the day grid; points above it are checked
			// against two fixed x ranges that step the month.
			if (event.getY() > view.rectWeek_Height) {
				if (Math.abs(ux - dx) < 20 && Math.abs(uy - dy) < 20) { // 如果点击宽高都是20像素之内，认为是点击事件
					// The cell comes from the down point, not the up point. For example, with
					// cellWidth 60, dx 130 gives column 2. Row 1, column 2 gives chooseNum 1*7+2 =
					// 9, the index into view.cells.
					int column = (int) Math
							.floor(dx / view.cellWidth);
					int row = (int) Math
							.floor((dy - view.rectWeek_Height)
									/ view.cellHeight);
					int chooseNum = row * 7 + column;
					String day = view.cells[chooseNum].getTitle();
					// 选中的日期
					Calendar shown = (Calendar) view.mCalendar.clone();
					// An off-month cell belongs to the previous month if it is in the first row
					// (index under 7) and to the next month otherwise, so the date is built from a
					// shifted copy and mCalendar is left as it is. E.g. off-month index 3 under a
					// March calendar yields February.
					if (!view.cells[chooseNum].getCurrentMonthFlag()) {
						shown.add(Calendar.MONTH, chooseNum < 7 ? -1 : 1);
					}
					// Calendar.MONTH is zero-based, hence the +1; the result is looked up in
					// view.days, so its format must match those entries.
					String date = new StringBuilder(shown.get(Calendar.YEAR) + "")
							.append("-").append(DateTime.pad(shown.get(Calendar.MONTH) + 1))
							.append("-").append(DateTime.pad(Integer.parseInt(day))).toString();
					// 判断当天是否有日程
					if (view.days.contains(date)) {
						queryEvent(date);
					} else {
						// With no events, the tapped cell is stored and flagged so the redraw
						// marks it as selected.
						view.row = row;
						view.column = column;
						view.isDrawSelect = true;
						// 当没有读取到任务安排，重绘view，画出选中后的View
						view.postInvalidate();
					}
				} else { // 判断手指滑动类型
					// 水平距离和垂直距离比，取其大者。以此决定是水平滑动还是垂直滑动
					float Xoffset = Math.abs(ux - dx);
					float Yoffset = Math.abs(uy - dy);
					delta = 1;
					// The larger offset picks the axis; a drag toward +x or +y goes back a month,
					// any other goes forward. E.g. ux-dx = 100 and uy-dy = 30 is horizontal and
					// positive, so delta is -1; equal offsets fall to the vertical rule.
					if (Xoffset > Yoffset) {
						delta = (ux - dx > 0) ? -1 : 1;
					} else {
						delta = (uy - dy > 0) ? -1 : 1;
					}
					// Calendar.add rolls the year over, so +1 from December gives January of the
					// next year.
					view.mCalendar.add(Calendar.MONTH, delta); // 滑动后月份改变
					view.postInvalidate(); // 重绘界面
				}
			} else {
				// 点击向前
				if (event.getX() >= 40.0F
						&& event.getX() <= 70.0F) {
					// Both ranges are inclusive pixel bounds checked on the up point only; the
					// down point is not looked at.
					delta = -1;
					view.mCalendar.add(Calendar.MONTH, delta); // 滑动后月份改变
					view.postInvalidate(); // 重绘界面
				}
				// 点击向后
				if (event.getX() >= 412.0F
						&& event.getX() <= 443.0F) {
					delta = 1;
					view.mCalendar.add(Calendar.MONTH, delta); // 滑动后月份改变
					view.postInvalidate(); // 重绘界面
				}
			}
			break;

		default:
			break;
		}

		return true;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is consumed so the activity is not finished directly; any other key falls through
		// to the default handling.
		boolean flag = false;
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:// 返回键
			quitDialog();
			flag = true;
			break;

		default:
			flag = super.onKeyDown(keyCode, event);
			break;
		}
		return flag;
	}

	/** 退出 */
	private void quitDialog() {
		// The dialog is not cancelable, so only its two buttons close it: ok dismisses and
		// finishes the activity, quit just cancels the dialog.
		final Dialog dialog = new Dialog(this, R.style.quit_dialog);
		dialog.setCancelable(false);
		dialog.setContentView(R.layout.quit_dialog);
		Button ok = (Button) dialog.findViewById(R.id.ok_button);
		ok.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dialog.dismiss();
				CalendarActivity.this.finish();
			}
		});
		Button quit = (Button) dialog.findViewById(R.id.quit_button);
		quit.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dialog.cancel();
			}
		});
		dialog.show();
	}

}
