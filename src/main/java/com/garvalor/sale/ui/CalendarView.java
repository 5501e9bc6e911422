/*
 * Draws a month calendar: a year-month bar with arrow icons, a weekday bar and a 6x7 grid that
 * starts on Monday and fills the cells before and after the month with the neighbouring months'
 * days. Every onDraw reads the year and month from mCalendar, rebuilds the 42 cells and asks the
 * hosting CalendarActivity which dates have events, so that days with events get a flag. Public
 * fields expose the cell size and the selected row and column, and drawSelectedDate outlines that
 * cell last.
 */
package com.garvalor.sale.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import com.garvalor.sale.R;
import com.garvalor.sale.activity.CalendarActivity;
import com.garvalor.sale.util.DateTime;

import java.util.Calendar;
import java.util.List;

/**
 * 日历界面
 */
public class CalendarView extends View {

	private static String TAG = "CalendarView";

	// Paint对象
	private static Paint PAINT_GRAY = new Paint();
	private static Paint PAINT_BLUE;
	private static Paint PAINT_LINE;
	// 单元格高度
	public float cellHeight;
	// 单元格宽度
	public float cellWidth;
	// 选择的日期
	public int row = 0;
	/**
	 * row and column pick the cell that drawSelectedDate outlines when isDrawSelect is true; row 0
	 * is the first grid row below the weekday bar.
	 */
	public int column = 0;
	public boolean isDrawSelect = false;
	/**
	 * The canvas of the current onDraw pass, kept so that drawSelectedDate can draw without a
	 * canvas parameter.
	 */
	private Canvas mCanvas;
	public Calendar mCalendar = Calendar.getInstance();
	/**
	 * Today's month, 1-based, taken at construction and compared with the shown month to mark
	 * today.
	 */
	private int currentMonth = mCalendar.get(Calendar.MONTH) + 1;
	// Today's year and day, kept apart from mCalendar, whose day can shift as months change
	private int currentYear = mCalendar.get(Calendar.YEAR);
	private int currentDay = mCalendar.get(Calendar.DATE);

	private float rectYearMonth_Height;
	public float rectWeek_Height;
	private int year;
	private int month;
	/**
	 * 42 entries in row-major order (index row*7+column), rebuilt on every draw.
	 */
	public CalendarEvent[] cells;
	// 当月日历下方tab高度
	private int tabHeight = 40;
	private CalendarActivity calendarActivity;
	private static final float FONT_SIZE_DAY = 24;
	private static final float FONT_SIZE = 26;

	// 日历数据List
	public List<String> days;

	// 星期和日期画笔的初始化
	static {
		PAINT_GRAY.setColor(Color.GRAY);
		PAINT_GRAY.setTextAlign(Paint.Align.CENTER);
		PAINT_GRAY.setTextSize(FONT_SIZE_DAY);
		PAINT_BLUE = new Paint();
		PAINT_BLUE.setColor(Color.rgb(0x02, 0x1E, 0x49));
		PAINT_BLUE.setTextSize(FONT_SIZE);
		PAINT_BLUE.setTextAlign(Paint.Align.CENTER);
		PAINT_BLUE.setTypeface(Typeface.DEFAULT_BOLD);

		PAINT_LINE = new Paint();
		PAINT_LINE.setColor(Color.rgb(0x9D, 0xC4, 0xE6));
	}

	public CalendarView(Context context) {
		super(context);
		// Both constructors cast the context, so the view works only inside a CalendarActivity,
		// which fillArrayWithCalendar queries for event dates.
		calendarActivity = (CalendarActivity) context;
		setFocusable(true);
		setFocusableInTouchMode(true);
	}

	public CalendarView(Context context, AttributeSet attrs) {
		super(context, attrs);
		calendarActivity = (CalendarActivity) context;
		setFocusable(true);
		setFocusableInTouchMode(true);
	}

	public int getYear() {
		return mCalendar.get(Calendar.YEAR);
	}

	public int getMonth() {
		return mCalendar.get(Calendar.MONTH) + 1;
	}

	public int getDay() {
		return mCalendar.get(Calendar.DATE);
	}

	@Override
	protected void onDraw(Canvas canvas) {

		mCanvas = canvas;
		// These fields must be set before fillArrayWithCalendar, which reads year and month.
		year = getYear();
		month = getMonth();
		// 查询日历相关的计算任务数据
		cells = fillArrayWithCalendar();
		// 设置日历图标高度
		Paint rectYearMonth = new Paint();
		rectYearMonth.setColor(0xFF123163);
		rectYearMonth_Height = 70;

		// 设置星期栏图标高度
		Paint rectWeek = new Paint();
		rectWeek.setColor(0xFFAAD1F2);
		// rectWeek_Height is the bottom edge of the weekday bar (70 + 40 = 110), where the grid
		// begins.
		rectWeek_Height = rectYearMonth_Height + 40;

		mCanvas.drawRect(0, 0, getWidth(), rectYearMonth_Height, rectYearMonth);
		canvas.drawRect(0, rectYearMonth_Height, getWidth(), rectWeek_Height, rectWeek);
		// The grid fills the space between the weekday bar and the tab. For example, a 800 px tall
		// view gives (800 - 40 - 110) / 6 ≈ 108.3 px per row.
		cellHeight = (getHeight() - tabHeight - rectWeek_Height) / 6;
		cellWidth = getWidth() / 7.0f;
		// 设置年月/左一月/又一月Image图标
		Paint rectYearMonthText = new Paint();
		rectYearMonthText.setColor(Color.rgb(0x02, 0x1E, 0x49));
		rectYearMonthText.setTextSize(FONT_SIZE_DAY);

		int width_offset = 58;
		int height_offset = 6;
		String text = year + " 年 " + month + " 月";
		float x = getWidth() / 2 - width_offset;
		// The title starts 58 px left of centre, and its baseline is 35 + 6 = 41 px from the top.
		float y = rectYearMonth_Height / 2 + height_offset;

		// 年月的图标
		Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.calendar_year);
		// 使用矩阵对图片进行处理，并重新生成图片
		int bitmapWidth = bitmap.getWidth();
		int bitmapHeight = bitmap.getHeight();
		int newWidth = 180;
		int newHeight = 60;
		float scaleWidth = ((float) newWidth) / bitmapWidth;
		float scaleHeight = ((float) newHeight) / bitmapHeight;
		Matrix matrix = new Matrix();
		matrix.postScale(scaleWidth, scaleHeight);
		Bitmap newbm = Bitmap.createBitmap(bitmap, 0, 0, bitmapWidth, bitmapHeight, matrix, true);
		// 开始画画
		canvas.drawBitmap(newbm, x - 30, 6, null);
		canvas.drawText(text, x, y, rectYearMonthText);

		// 左一月/右一月Image图标
		// 左一月
		bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.calendar_left);
		// The arrows sit 30 px from each edge (the right one at width - 80), with their top 35 -
		// 30 = 5 px down.
		canvas.drawBitmap(bitmap, 30, rectYearMonth_Height / 2 - 30, null);
		// 右一月
		bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.calendar_right);
		canvas.drawBitmap(bitmap, getWidth() - 80, rectYearMonth_Height / 2 - 30, null);

		// 设置星期
		for (int i = 0; i < 7; ++i) {
			drawWeekCell(canvas, i);
		}

		draw6x7Grid(canvas);

		// Runs after the grid so that the outline stays on top of the cell images.
		drawSelectedDate();
	}

	/**
	 * 画日历上方一行的星期文字
	 */
	private void drawWeekCell(Canvas canvas, int i) {

		// 文字离格子的左和上距离
		float widthoffset = 0;
		// With FONT_SIZE 26 this moves the baseline down by 4 px.
		float heightoffset = ((FONT_SIZE - 22));

		// PAINT_BLUE is centre-aligned, so x is the middle of the column; y = (110 - 70) / 2 = 20,
		// half the weekday bar.
		float x = cellWidth / 2;
		float y = (rectWeek_Height - rectYearMonth_Height) / 2;
		// Column 0 is Monday, which matches the Monday-first layout that fillArrayWithCalendar
		// builds.
		switch (i) {

		case 0:
			canvas.drawText("周一", i * cellWidth + x - widthoffset, rectYearMonth_Height + y + heightoffset, PAINT_BLUE);
			break;

		case 1:
			canvas.drawText("周二", i * cellWidth + x - widthoffset, rectYearMonth_Height + y + heightoffset, PAINT_BLUE);
			break;
		case 2:
			canvas.drawText("周三", i * cellWidth + x - widthoffset, rectYearMonth_Height + y + heightoffset, PAINT_BLUE);

			break;
		case 3:
			canvas.drawText("周四", i * cellWidth + x - widthoffset, rectYearMonth_Height + y + heightoffset, PAINT_BLUE);

			break;
		case 4:
			canvas.drawText("周五", i * cellWidth + x - widthoffset, rectYearMonth_Height + y + heightoffset, PAINT_BLUE);

			break;
		case 5:
			canvas.drawText("周六", i * cellWidth + x - widthoffset, rectYearMonth_Height + y + heightoffset, PAINT_BLUE);
			break;
		case 6:
			canvas.drawText("周日", i * cellWidth + x - widthoffset, rectYearMonth_Height + y + heightoffset, PAINT_BLUE);
			break;

		default:
			break;
		}
	}

	/**
	 * 画日历的6行7列的格子
	 */
	void draw6x7Grid(Canvas canvas) {

		// The cells are drawn before the lines, so the lines are painted over the cell images.
		for (int i = 0; i < 6; i++) {

			for (int j = 0; j < 7; j++) {

				drawCell(canvas, i, j);
			}
		}

		for (int i = 0; i < 6; i++) {

			// Each line is the top edge of a row.
			canvas.drawLine(0, i * cellHeight + rectWeek_Height, getWidth(), i * cellHeight
					+ rectWeek_Height, PAINT_LINE);
		}

		for (int i = 0; i < 7; i++) {

			// Each line is a column's left edge and runs from the weekday bar down to the tab.
			canvas.drawLine(i * cellWidth, rectWeek_Height, i * cellWidth, getHeight() - tabHeight, PAINT_LINE);
		}
	}

	/**
	 * 画日历6*7格子中里面的一个格子
	 */
	private void drawCell(Canvas canvas, int i, int j) {
		
		float x = cellWidth / 2;
		float y = cellHeight / 2;
		// cells must already be filled by onDraw.
		CalendarEvent event = getCell(i, j);
		// 使用矩阵对图片进行处理，并重新生成图片
		Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.calendar_cell);
		int bitmapWidth = bitmap.getWidth();
		int bitmapHeight = bitmap.getHeight();
		int newWidth = 68;
		int newHeight = 98;
		float scaleWidth = ((float) newWidth) / bitmapWidth;
		float scaleHeight = ((float) newHeight) / bitmapHeight;
		Matrix matrix = new Matrix();
		matrix.postScale(scaleWidth, scaleHeight);
		// The cell image is scaled to a fixed 68x98 whatever cellWidth and cellHeight are.
		Bitmap newbm = Bitmap.createBitmap(bitmap, 0, 0, bitmapWidth, bitmapHeight, matrix, true);
		//绘制格子
		canvas.drawBitmap(newbm, j * cellWidth, i * cellHeight + rectWeek_Height, null);

		// 判断有无当前月背景
		if (!event.getCurrentMonthFlag()) {
			// 使用矩阵对图片进行处理，并重新生成图片
			bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.calendar_currentmonth);
			// The overlays reuse the matrix and source size measured from calendar_cell, so they
			// are expected to be at least as large as that image.
			newbm = Bitmap.createBitmap(bitmap, 0, 0, bitmapWidth, bitmapHeight, matrix, true);
			// 开始画画
			canvas.drawBitmap(newbm, j * cellWidth, i * cellHeight + rectWeek_Height, null);
		}

		if (event.getTodayFlag()) {
			bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.calendar_today);
			newbm = Bitmap.createBitmap(bitmap, 0, 0, bitmapWidth, bitmapHeight, matrix, true);
			// 开始画画
			canvas.drawBitmap(newbm, j * cellWidth, i * cellHeight + rectWeek_Height, null);
		}
		// 日期的文字
		canvas.drawText(event.getTitle(), j * cellWidth + x, i * cellHeight + y + rectWeek_Height + FONT_SIZE / 2,
				event.getPaint());

		if (event.getEventFlag()) {
			// 日历任务标记
			bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.calendar_flag);
			// The event flag goes 10 px left of the centre and 4 px below the day number's
			// baseline.
			canvas.drawBitmap(bitmap, j * cellWidth + x - (FONT_SIZE - 16), i
					* cellHeight + y + rectWeek_Height + FONT_SIZE / 2 + (FONT_SIZE - 22), null);
		}
	}

	/**
	 * 填充日历数组
	 */
	private CalendarEvent[] fillArrayWithCalendar() {
		// 6 rows times 7 columns, enough for any month: at most 6 leading days plus 31 days is 37.
		CalendarEvent[] ary = new CalendarEvent[42];

		for (int i = 0; i < ary.length; i++) {

			ary[i] = new CalendarEvent();
		}
		
		
		// 计算格子里每一项的数据
		int currentMonthDays = DateTime.getNumberOfDaysInMonth(year, month);
		// 获取上个月的年份和月份
		int fy, fm;
		// January's previous month is December of the year before.
		if (getMonth() == 1) {
			fy = getYear() - 1;
			fm = 12;
		} else {
			fy = getYear();
			fm = getMonth() - 1;
		}
		int lastday = DateTime.getNumberOfDaysInMonth(fy, fm);
		int firstDayOfWeek = DateTime.getWeekdayOfDateTime(year + "-" + month + "-" + "1");
		
		// The helper's 0 is mapped to 7, so a month that starts on that weekday is preceded by six
		// leading cells and its day 1 lands in the last column.
		if (firstDayOfWeek == 0) {
			firstDayOfWeek = 7;
		}
		int padding = firstDayOfWeek - 1;
		// The first leading day shown. Example: if the helper returns 3 and the previous month has
		// 31 days, padding = 2 and fd = 30, so cells 0 and 1 read 30 and 31.
		int fd = lastday - padding + 1;
		// 下个月的年份和月份
		int ty, tm;
		if (getMonth() == 12) {
			ty = getYear() + 1;
			tm = 1;
		} else {
			ty = getYear();
			tm = getMonth() + 1;
		}
		// The number of next-month days after the current month, always at least 42 - 37 = 5.
		// Continuing the example with a 31-day month: 42 - 31 - 2 = 9.
		int td = 42 - currentMonthDays - padding;

		// 获取本月/上月/下月的所有日期列表
		days = calendarActivity.queryEventList(getDate(fy, fm, fd), getDate(ty, tm, td));
		
		// fill previous month days  
        for (int i = 0; i < padding; ++i) {  
            ary[i].setTitle(String.valueOf(fd + i));  
            ary[i].setPaint(PAINT_GRAY);  
            ary[i].setCurrentMonthFlag(false);  
            if (days.contains(getDate(fy, fm, fd + i))) {  
                ary[i].setEventFlag(true);  
            }  
        }
        
        // fill current month days  
        for (int i = 1; i <= currentMonthDays; ++i) {  
            // Day i sits after the padding cells, so with padding 2 day 1 goes to index 2.
            int pos = i + padding - 1;  
            String date = getDate(year, month, i);  
            if (days.contains(date)) {  
            	ary[pos].setEventFlag(true);  
            }  
            //  判断当前日历是否为今天
 			if (currentDay == i && month == currentMonth && year == currentYear) {
 				ary[pos].setTodayFlag(true);
 			}
            ary[pos].setTitle(String.valueOf(i));  
            // 根据星期设置文字画笔颜色
            int week = DateTime.getWeekdayOfDateTime(date);  
            if (week== 0 || week == 6) {  
            	ary[pos].setPaint(PAINT_BLUE);  
            } else {  
            	ary[pos].setPaint(PAINT_BLUE);  
            }  
        } 
        
        // fill next month days
        for (int i = 1; i <= td; ++i) {
			// Trailing days continue straight after the month's last cell.
			int pos = padding + currentMonthDays + i - 1;
			ary[pos].setTitle(String.valueOf(i));
			ary[pos].setPaint(PAINT_GRAY);
			ary[pos].setCurrentMonthFlag(false);
			if (days.contains(getDate(ty, tm, i))) {
				ary[pos].setEventFlag(true);
			}
		}
        return ary;    
	}

	private CalendarEvent getCell(int i, int j) {
		return cells[i * 7 + j];
	}

	private String getDate(int year, int month, int date) {
		StringBuilder sb = new StringBuilder();
		// days.contains relies on this exact string form matching the strings that queryEventList
		// returns.
		sb.append(year).append("-").append(DateTime.pad(month)).append("-").append(DateTime.pad(date));
		return sb.toString();
	}

	/**
	 * 绘制选择
	 */
	public void drawSelectedDate() {

		Log.d(TAG, "r = " + row + ",c = " + column);
		if (isDrawSelect) {
			Paint p = new Paint();
			p.setStyle(Paint.Style.STROKE);
			p.setColor(0xFF328DE1);
			p.setStrokeWidth(3);
			float left = column * cellWidth;
			float top = row * cellHeight + rectWeek_Height;
			float right = left + cellWidth;
			float bottom = top + cellHeight;
			// A 3 px blue outline on the selected cell, drawn on the canvas saved by onDraw.
			mCanvas.drawRect(left, top, right, bottom, p);
		}
	}

}
