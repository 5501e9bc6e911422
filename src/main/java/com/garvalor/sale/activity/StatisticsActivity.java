/*
 * Fetches sales statistics for the report ID passed in the launching intent and draws them as a
 * pie or bar chart on a `Report` view from the bruts.report library. onCreate builds the query
 * dialog, reads `selectedID`, sets the default range from January 1 of the current year to today,
 * and calls updateDisplay and then displayChart. displayChart maps the ID to a server endpoint and
 * chart type, posts the date range read back from the dialog's button texts, and hands the
 * response to doReport. doReport parses the JSON "list" into label and value arrays, and pieChart
 * or barchart add one `Data` to the report's draw list. Dialog IDs 0, 1 and 2 stand for the start
 * date picker, the end date picker and the query dialog.
 */
package com.garvalor.sale.activity;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import bruts.report.Report;
import bruts.report.chart.Draw;
import bruts.report.data.Data;
import bruts.report.data.lib.Cell;
import bruts.report.data.lib.ColorBox;
import bruts.report.data.lib.Row;
import bruts.report.data.lib.lisnener.ClickLisnener;
import bruts.report.data.lib.lisnener.DrawInstall;
import bruts.report.data.lib.lisnener.DrawListInLisnener;
import bruts.report.data.lib.lisnener.TouchLisnener;
import bruts.report.lib.DrawList;
import bruts.report.lib.Place;
import bruts.report.lib.Point;
import bruts.report.lib.Text;

import com.garvalor.sale.R;
import com.garvalor.sale.util.Constants;
import com.garvalor.sale.util.DateTime;
import com.garvalor.sale.util.Network;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StatisticsActivity extends Activity {
	private static final String TAG = "SaleAnalysisActivity";

	public static Typeface font = Typeface.create(Typeface.DEFAULT, Typeface.BOLD);

	Report report = null;

	/**
	 * Pie chart geometry in pixels; `radius` is passed to `Place` as both its third and fourth
	 * arguments.
	 */
	private float pie_left = 80;
	private float pie_top = 20;
	private float radius = 300;

	private float blockLeft = 100;
	private float blockTop = 550;
	
	int textSize = 24;
	
	/**
	 * Passed to data.setScreenType in barchart; this class never assigns it again.
	 */
	int screenType = -1;
	  
	/**
	 * These bar layout values stay zero until doReport's bar or line branch sets them, and
	 * barchart reads them after that.
	 */
	int data_headbar_distance;
	int data_headbar_stepmin;
	int data_headbar_buttommargin;
	int data_headbar_text_size;
	
    float text_size;
    
    /**
     * Box holding the popup that appears when a bar is touched; the two texts in it are offset by
     * the margins below.
     */
    Place toast_place;
    
    Place y_place;
    Place x_place;
    
    int marginLeft;
    int marginBottom;
    int marginTop;
    int numberLeft;
	  
	/**
	 * Chart area for bar and line reports, set in doReport before barchart runs.
	 */
	Place data_Place;  //位置及大小
	
	String[] ary = { "选项A", "选项B" };
	
	Dialog dialog;
	
	private String type1;
	
	private Button d_startDateBtn;
	private Button d_endDateBtn;
	
	private int start_Year;
	private int start_Month;
	private int start_Day;
	
	private int end_Year;
	private int end_Month;
	private int end_Day;
	
	/**
	 * Key that displayChart maps to an endpoint and chart type.
	 */
	String selectedID;   //从上一个界面传回的报表ID
	
	/**
	 * Where the pie's selected-slice caption is drawn; doReport sets it to (390, 160) before
	 * pieChart runs.
	 */
	private float dx,dy;
	
	Button btn_day;
	Button btn_month;
	
	/**
	 * Zero-padded end month that updateDisplay writes.
	 */
	String eMonth;
	
	// values：显示数据；
	String[] s_value;
	/**
	 * Bar and line reports fill `value`; the pie branch fills `s_value` and keeps values as
	 * strings.
	 */
	int[] value;
	
	String[] label;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.report);
		
		// Built once and returned by onCreateDialog for ID 2, so the same dialog instance is
		// reused each time it is shown.
		dialog = new Dialog(this);
		dialog.setTitle("查询");
        dialog.setContentView(R.layout.custom_dialog);
        
        // capture our View elements
		d_startDateBtn = (Button) dialog.findViewById(R.id.startDateBtn);
		d_startDateBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Opens the start date picker. onPrepareDialog resets it to the current start date
				// each time it is shown.
				showDialog(0);
			}
		});
		
		d_endDateBtn = (Button) dialog.findViewById(R.id.endDateBtn);
		d_endDateBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				showDialog(1);
			}
		});
		
		Button query = (Button) dialog.findViewById(R.id.queryBtn);
		query.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Closes the query dialog, then reloads. displayChart reads the dates from the
				// button texts that the pickers updated.
				dismissDialog(2);
				displayChart();
			}
		});
        
        Intent intent=this.getIntent();
		// The launching intent must carry a "selectedID" string extra, because displayChart calls
		// equals on this value.
		selectedID = intent.getExtras().getString("selectedID");
		
		final Calendar c = Calendar.getInstance();
		start_Year = c.get(Calendar.YEAR);
		// Calendar months are 0-based, so 0 is January; the default start is January 1 of the
		// current year.
		start_Month = 0;
		start_Day = 1;
		
		end_Year = c.get(Calendar.YEAR);
		// The default end is today's date.
		end_Month = c.get(Calendar.MONTH);
		end_Day = c.get(Calendar.DAY_OF_MONTH);

        // display the current date (this method is below)
        updateDisplay();
        
        // displayChart must run after updateDisplay, because it takes its query dates from the
        // button texts that updateDisplay writes.
        displayChart();
	}
	
	// display the current date
    private void updateDisplay() {
    	// The month is 0-based, so 1 is added before padding to two digits: start_Month 0 becomes
    	// "01" and 10 becomes "11".
    	String sMonth = (start_Month + 1) < 10 ? "0" + String.valueOf((start_Month + 1)) : String.valueOf((start_Month + 1));
    	eMonth = (end_Month + 1) < 10 ? "0" + String.valueOf((end_Month + 1)) : String.valueOf((end_Month + 1));
        // Writes yyyy-MM-dd; with start_Month 0 and start_Day 1 the text ends in "-01-01".
        d_startDateBtn.setText(
            new StringBuffer()
                    .append(start_Year).append("-")
                    .append(sMonth).append("-")
                    .append(DateTime.pad(start_Day)));
        
        d_endDateBtn.setText(
        	new StringBuffer()
        	        .append(end_Year).append("-")
        	        .append(eMonth).append("-")
        	        .append(DateTime.pad(end_Day)));
    }
	
	private void doReport(String type, String data, String url)
    {
		  
		  // The draw list is cleared so that a new query replaces the previous chart instead of
		  // drawing on top of it.
		  report= (Report) findViewById(R.id.report);
		  report.getDrawlist().clear();
		  
		  // The header bar is wired again on every report load, and its add button reopens the
		  // query dialog (ID 2).
		  Button btn_return = (Button) findViewById(R.id.headerBar_return);
			btn_return.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					finish();
				}
			});
			
			TextView title = (TextView) findViewById(R.id.headerBar_title);
			title.setText("报表");
			
			ImageButton add = (ImageButton) findViewById(R.id.add_new_button);
			add.setVisibility(View.VISIBLE);
			add.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					showDialog(2);
				}
			});
		  
		  if(type.equals("pie"))
		  {
			  // The pie's `Place` is built from left 80 and top 20, with `radius` 300 as both
			  // remaining arguments.
			  Place place= new Place(pie_left, pie_top, radius, radius);

			  dx = 380+10;
			  dy = 160;
			  
			  try {
				JSONObject json = new JSONObject(data);
				JSONArray jsonArray = json.getJSONArray("list");
				  
				// An empty list adds nothing, so the cleared report stays blank.
				if (jsonArray.length() > 0) {
					label = new String[jsonArray.length()];
					s_value = new String[jsonArray.length()];
					
					for (int i = 0; i<jsonArray.length(); i++)  
					{
						JSONArray rowArray = (JSONArray) jsonArray.get(i);
						// Each row is an array: element 0 is an index into Constants.ACCOUNT_TYPE
						// and element 1 is the value. A non-numeric index throws
						// NumberFormatException, which displayChart's catch turns into the network
						// error toast.
						label[i] = Constants.ACCOUNT_TYPE[Integer.parseInt(String.valueOf(rowArray.get(0)))];
						s_value[i] = String.valueOf(rowArray.get(1));
					}
					pieChart(label, s_value, place, blockLeft, blockTop, textSize, 0);
				}
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
		  }
		  else if(type.equals("bar"))
		  {
			  setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);   //横屏
			  
			  data_headbar_distance = 80;
			  // Bar layout: the chart `Place` is (50, 30, 700, 300), bars are 80 apart and their
			  // labels are size 18.
			  data_Place = new Place(50, 30, 700, 300);
			  data_headbar_stepmin=40;
			    data_headbar_buttommargin=50;
			    data_headbar_text_size=18;
			    
			  text_size = 30;
			  
			   // Popup box built from 50+210 and 20+30, which is 260 and 50, with 360 and 100 as
			   // its remaining arguments.
			   toast_place = new Place(50+210, 20+30, 360, 100);
			   
			  y_place=new Place(30,10,-2,-2);
			  x_place=new Place(700,300,-2,-2);  
			  
			  this.marginLeft=40;
			    this.marginBottom=10;
			    this.marginTop=40;
			    this.numberLeft=150;
			  
			  try {
					JSONObject json = new JSONObject(data);
					JSONArray jsonArray = json.getJSONArray("list");
					  
					if (jsonArray.length() > 0) {
						label = new String[jsonArray.length()];
						value = new int[jsonArray.length()];
						
						for (int i = 0; i<jsonArray.length(); i++)  
						{
							JSONArray rowArray = (JSONArray) jsonArray.get(i);
							// The endpoint name chooses which constants table labels element 0. If
							// no name matches, label[i] stays null.
							if(url.equals("getAccountPhaseOfAccountType.do"))
								label[i] = Constants.ACCOUNT_TYPE[Integer.parseInt(String.valueOf(rowArray.get(0)))];
							if(url.equals("getAccountPhaseOfIndustry.do"))
								label[i] = Constants.ACCOUNT_INDUSTRY[Integer.parseInt(String.valueOf(rowArray.get(0)))];
							if(url.equals("getAccountPhaseOfEmployees.do"))
								label[i] = Constants.ACCOUNT_COMPANY[Integer.parseInt(String.valueOf(rowArray.get(0)))];
							if(url.equals("getAccountPhaseOfProvince.do"))
								label[i] = Constants.ACCOUNT_AREA[Integer.parseInt(String.valueOf(rowArray.get(0)))];
							// The bar height comes from element 2 of the row; element 1 is not
							// read here.
							value[i] = Integer.parseInt(rowArray.get(2).toString());
						}
						barchart(label, value);
					}
				} catch (JSONException e1) {
					e1.printStackTrace();
				}
		  }
		  else if(type.equals("line"))
		  {
			  // The line report uses the same layout settings as the bar report and is also drawn
			  // by barchart.
			  setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);   //横屏
			  
			  data_headbar_distance = 80;
			  data_Place = new Place(50, 30, 700, 300);
			  data_headbar_stepmin=40;
			    data_headbar_buttommargin=50;
			    data_headbar_text_size=18;
			    
			  text_size = 30;
			  
			   toast_place = new Place(50+210, 20+30, 360, 100);
			   
			  y_place=new Place(30,10,-2,-2);
			  x_place=new Place(700,300,-2,-2);  
			  
			  this.marginLeft=40;
			    this.marginBottom=10;
			    this.marginTop=40;
			    this.numberLeft=150;
			  
			  try {
					JSONObject json = new JSONObject(data);
					JSONArray jsonArray = json.getJSONArray("list");
					  
					if (jsonArray.length() > 0) {
						label = new String[jsonArray.length()];
						value = new int[jsonArray.length()];
						
						for (int i = 0; i<jsonArray.length(); i++)  
						{
							// Line rows are objects rather than arrays: "enum_value" holds the
							// label and "num" holds the count.
							JSONObject jsonObject = (JSONObject) jsonArray.get(i);
							label[i] = jsonObject.get("enum_value").toString();
							value[i] = Integer.parseInt(jsonObject.get("num").toString());
						}
						barchart(label, value);
					}
				} catch (JSONException e1) {
					e1.printStackTrace();
				}
		  }
    }
	
	@Override
	protected Dialog onCreateDialog(int id) {
		// Managed dialogs are created once per ID and then cached, which is why onPrepareDialog
		// refreshes the picker dates.
		switch (id) {
		case 0:
			return new DatePickerDialog(this, startDateSetListener, start_Year, start_Month, start_Day);
		case 1:
			return new DatePickerDialog(this, endDateSetListener, end_Year, end_Month, end_Day);
		case 2:
			return dialog;
		}
		return null;
	}

	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		// ID 2, the query dialog, needs no preparation, so it falls through.
		switch (id) {
		case 0:
			((DatePickerDialog) dialog).updateDate(start_Year, start_Month, start_Day);
			break;
		case 1:
			((DatePickerDialog) dialog).updateDate(end_Year, end_Month, end_Day);
			break;
		}
	}

	// the callback received when the user "sets" the date in the dialog
	private DatePickerDialog.OnDateSetListener startDateSetListener = new DatePickerDialog.OnDateSetListener() {
		public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
			start_Year = year;
			start_Month = monthOfYear;
			start_Day = dayOfMonth;
			// Rewrites the button text, which is the value displayChart sends to the server.
			updateDisplay();
		}
	};
	
	private DatePickerDialog.OnDateSetListener endDateSetListener = new DatePickerDialog.OnDateSetListener() {
		public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
			end_Year = year;
			end_Month = monthOfYear;
			end_Day = dayOfMonth;
			updateDisplay();
		}
	};

	/** 显示 图表 */
    private void displayChart() {
		try {
			// Maps the report ID to an endpoint and a chart type. An unknown ID leaves "url"
			// absent, so para.get returns null and the NullPointerException is caught below, where
			// the failure is shown with nothing drawn.
			Map<String, String> para = new HashMap<String, String>();
			// Maps the report ID to an endpoint and a chart type. An unknown ID leaves "url"
			// absent, so para.get returns null and the NullPointerException is caught below, where
			// the failure is shown with nothing drawn.
			if(selectedID.equals("0_0"))
			{
				para.put("url", "getAccountType.do");
				para.put("type", "pie");
			}
			else if(selectedID.equals("0_1"))
			{
				para.put("url", "getAccountPhaseOfAccountType.do");
				para.put("type", "bar");
			}
			else if(selectedID.equals("0_2"))
			{
				para.put("url", "getAccountPhaseOfIndustry.do");
				para.put("type", "bar");
			}
			else if(selectedID.equals("0_3"))
			{
				para.put("url", "getAccountPhaseOfEmployees.do");
				para.put("type", "bar");
			}
			else if(selectedID.equals("0_4"))
			{
				para.put("url", "getAccountPhaseOfProvince.do");
				para.put("type", "bar");
			}
			else if(selectedID.equals("0_5"))
			{
				para.put("url", "getAccountCreateNum.do");
				para.put("type", "line");
			}
			
			
			// For "0_0" this gives "/report/getAccountType.do".
			String url = "/report/" + para.get("url").toString();
			String chartType = para.get("type").toString();

			
    		Map<String, String> map = new HashMap<String, String>();
    	    // Each date covers a whole day: the start gets " 00:00:00" and the end gets "
    	    // 23:59:59".
    	    map.put("startdt", d_startDateBtn.getText().toString() + " 00:00:00");
    	    map.put("enddt", d_endDateBtn.getText().toString() + " 23:59:59");
    		
			String response = Network.getInstance().post(url, map);
			
				// The bare endpoint name is passed as well, because doReport uses it to choose the
				// label table for bar reports.
				doReport(chartType, response, para.get("url").toString());
			
		} catch (Exception e) {
			// Any failure on this path ends here and shows the network error toast, including an
			// unknown ID, a failed post and a bad index in doReport.
			e.printStackTrace();
			Toast.makeText(this, Constants.MSG_NETWORK_ERROR, Toast.LENGTH_LONG).show();
		}
    }
    
    /**
     * category：数据项目名称；
     * categoryData：对应项目的数据；
     */
	private void pieChart(String[] category, String[] categoryData, Place p, float blockLeft, float blockTop, int textSize, int pieSize) {
		Data data=new Data();
		  
		  data.setPlace(p);

		  // value_col 1 reads each slice's value from column 1, which matches the rows built
		  // below: the label at column 0 and the value at column 1.
		  data.headcake.min_angle = 9;
		  data.headcake.value_col = 1;
		  data.headcake.moveable = true;
		  
		  data.colorbox = new ColorBox();
		  data.colorbox.align = 1;
		  data.colorbox.type = 0;
		  data.colorbox.place.set(blockLeft, blockTop);  // 饼图统计的颜色块
		  
		  // Draws a caption for the slice that the library holds as catchCell, in the form "label,
		  // value", at (dx, dy).
		  data.drawInstall = new DrawInstall() {
			@Override
			public void draw(Data data, Place rect, Canvas canvas,
					DrawList drawlist) {
				canvas.drawText(data.headcake.catchCell.cellcake.text.getText() + ", " + data.headcake.catchCell.getSv(), 
						dx, dy, new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));
			}
		};

		  data.setCantween(true);
		  data.headcake.tweentype = 1;
		  data.colorbox.text = new Text("色块", Color.BLACK, textSize);

		  for (int i = 0; i < category.length; i++) {
			      Row row = new Row();
			      Cell cell = new Cell(category[i]);
			      row.add(cell);
			      Cell valueCell = new Cell(categoryData[i]);
			      // Gives the value cell an empty `Text` of size 0; the slice's value is shown
			      // through the caption instead.
			      valueCell.cellcake.text = new Text("", 0, 0);
			      row.add(valueCell);
			      data.getData().add(row);
		  }
		  report.getDrawlist().add(data);

	}

	// category：数据项目名称；
	// categoryData：对应项目的数据；
	private void barchart(String[] category, int[] categoryData) {

		int distance=data_headbar_distance;
		  /**
		   * 第一个数据
		   */
		  Data data = new Data();

		  data.setType(2);
		  data.setScreenType(screenType);
		  data.setPlace(data_Place);
		  // Bar heights come from column 1 of each row, which matches the label/value rows built
		  // at the end of this method.
		  data.headbar.value_col = 1;
		  data.headbar.scalexText.setRotate(-35);
		  data.headbar.type=1;
		  
		  Text text = new Text("金额（元）",Color.BLACK,14);
			// y_place and x_place are set in doReport, so barchart must be called only after
			// doReport has set them.
			text.setPlace(y_place);
		  data.addText(text);
		  
		  	Text xtext = new Text("时间",Color.BLACK,14);
			xtext.getPlace().set(x_place);
			data.addText(xtext);

		  data.headbar.scalexText.setRotatepoint(1);
		  data.headbar.scalexText.setAlign(2);
		  data.headbar.scalexText.getPlace().setMarginleft(10);
		  data.headbar.scalexText.getPlace().setWidth(50);
		  data.headbar.scalexText.setOverflow(2);
		  
		  data.headbar.scalexText.setSize(data_headbar_text_size);
		  data.headbar.scalexText.setColor(0xff0a2856);
		  data.headbar.Textstepscalx = -5;
		  data.headbar.Textstepscaly = 0;
		  data.headbar.stepmin=data_headbar_stepmin;
		  data.headbar.buttommargin=data_headbar_buttommargin;
		  data.headbar.scaleyText.setSize(data_headbar_text_size);
		  data.headbar.scaleyText.setColor(0xff0a2856);
		  data.headbar.xstep=distance;

		  // Touching a bar whose cell is downable makes it clickCell with state 1. Any other touch
		  // sets the cell's state to 0, which hides the popup.
		  data.headbar.touchlisnener=new TouchLisnener() {
			@Override
			public void onTouch(Cell cell, Place place, boolean down,
					int state, Data data, Canvas canvas, DrawList drawlist) {
				if (cell.cellbar.downable) {
					data.headbar.clickCell = cell;
					cell.cellbar.state = 1;
				} else {
					cell.cellbar.state = 0;
				}
			}
		};
		
		data.headbar.clicklisnener=new ClickLisnener() {
			
			@Override
			public void onclick(Cell cell, Data data, Canvas canvas,
					DrawList drawlist, Draw draw, Point po) {
			}
		};
		 
	
		data.headbar.drawlistin=  new DrawListInLisnener() {
			@Override
			public void onDraw(Cell cell, Draw draw,
					Place plac, Data data, Canvas canvas, DrawList drawlist) {
				
				// Nothing is drawn until a bar has been touched and it is still in state 1.
				if (data.headbar.clickCell == null || data.headbar.clickCell.cellbar.state == 0) {
					return;
				}

				
				// The popup's first line is the label in column 0 of the touched cell's row.
				String date = data.getData().get(cell.row).get(0).getSv();
				
				Paint p = new Paint();
				p.setColor(StatisticsActivity.this.getResources().getColor(R.drawable.white));
				p.setTextSize(text_size);
				
				Paint pNumber = new Paint();
				pNumber.setColor(StatisticsActivity.this.getResources().getColor(R.drawable.index_number));
				pNumber.setTextSize(text_size);
				
				Paint p1 = new Paint();
				p1.setColor(StatisticsActivity.this.getResources().getColor(R.drawable.black));
				p1.setTextSize(text_size);
				
				float left = StatisticsActivity.this.toast_place.getLeft();
				float top = StatisticsActivity.this.toast_place.getTop();
				float right = StatisticsActivity.this.toast_place.getRight(); 
				float bottom = StatisticsActivity.this.toast_place.getBottom();
				Bitmap background = BitmapFactory.decodeResource(StatisticsActivity.this.getResources(), R.drawable.dialog_bg);
				Paint backgroundPaint = new Paint();

				// With toast_place at (260, 50) and marginLeft 40 and marginTop 40, the label
				// starts at (300, 90). The value starts 150 further right and sits marginBottom
				// above the box bottom.
				canvas.drawBitmap(background, left, top, backgroundPaint);				
				canvas.drawText(date, StatisticsActivity.this.marginLeft + left, StatisticsActivity.this.marginTop + top, p);
				canvas.drawText(cell.getSv(), StatisticsActivity.this.marginLeft + left + StatisticsActivity.this.numberLeft, bottom - StatisticsActivity.this.marginBottom, pNumber);
			}
		};
		  data.setTweenspeed(20);

		  for (int i = 0; i < category.length; i++) {
			  Row row = new Row();
			  
			  Cell cell = new Cell(category[i]);
			  row.add(cell);
			  
			  // Numeric values use the `int` constructor of `Cell`, while labels use the `String`
			  // constructor.
			  Cell valueCell = new Cell(categoryData[i]);
			  row.add(valueCell);
			  
			  data.getData().add(row);
		  }
		  report.getDrawlist().add(data);
	}
}
