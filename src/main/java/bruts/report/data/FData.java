/*
 * Abstract holder for one chart's content and settings: a DataList of values, a Column
 * description, an integer type code, an optional place, a title, extra text labels, and counters
 * and flags for a tween animation. The constructor fills data and column so they start non-null,
 * while place stays null until set.
 */
package bruts.report.data;

import bruts.report.data.lib.Column;
import bruts.report.data.lib.DataList;
import bruts.report.lib.Place;
import bruts.report.lib.Text;

import java.util.ArrayList;
import java.util.List;

public abstract class FData {
	/**
	 * Starts as an empty string.
	 */
	public String md5 ="";
	//data
	protected DataList data;
	/**
	 * The tween counters start at 20 steps, at step 0, with tweening off.
	 */
	public int tweentime=20;
	public int tweennow=0;
	public int tweentimechange=20;
	public boolean tween= false;
	protected Text title = new Text();
	protected int tweenspeed = 20;
	
	//column
	protected Column column;

	/**
	 * Type code 0 unless set; DrawFactory switches on getType of its Data argument.
	 */
	protected int type = 0;

	/**
	 * getPlace returns null until setPlace is called.
	 */
	protected Place place = null;
	
	protected boolean overflow = true;
	
	//绘制文字
	protected List<Text> textdraw = new ArrayList<Text>();
	
	//是否能动
	protected boolean cantween = true;
	
	//bar,多柱状图中横坐标下的文字
	public int rownum = 0;
	
	public int screenType = 0;
	
	/**
	 * Fresh DataList and Column objects, so getData and getColumn return non-null values unless a
	 * setter passes null.
	 */
	public FData()
	{
		this.data = new DataList();
		this.column = new Column();
	}
	
	public DataList getData() {
		return data;
	}

	public void setData(DataList data) {
		this.data = data;
	}

	public Column getColumn() {
		return column;
	}

	public void setColumn(Column column) {
		this.column = column;
	}

	public Place getPlace() {
		return place;
	}

	public void setPlace(Place place) {
		this.place = place;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public boolean isOverflow() {
		return overflow;
	}

	public void setOverflow(boolean overflow) {
		this.overflow = overflow;
	}

	public boolean isCantween() {
		return cantween;
	}

	public void setCantween(boolean cantween) {
		this.cantween = cantween;
	}

	public List<Text> getTextdraw() {
		return textdraw;
	}

	/**
	 * Replaces the list object itself, so later addText calls append to the caller's list.
	 */
	public void setTextdraw(List<Text> textdraw) {
		this.textdraw = textdraw;
	}
	
	/**
	 * Appends to the current textdraw list; duplicates are kept.
	 */
	public void addText(Text text)
	{
		this.textdraw.add(text);
	}

	public int getTweenspeed() {
		return tweenspeed;
	}

	public void setTweenspeed(int tweenspeed) {
		this.tweenspeed = tweenspeed;
	}

	public int getRownum() {
		return rownum;
	}

	public void setRownum(int rownum) {
		this.rownum = rownum;
	}

	public Text getTitle() {
		return title;
	}

	public void setTitle(Text title) {
		this.title = title;
	}

	public int getScreenType() {
		return screenType;
	}

	public void setScreenType(int screenType) {
		this.screenType = screenType;
	}
}
