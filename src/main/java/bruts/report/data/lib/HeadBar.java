/*
 * Settings for an axis-based chart: listener callbacks, the place, y scale limits and step, axis
 * label texts, margins, label spacing, the column indexes for names and values, and ARGB colours.
 * Built either with all defaults or from a JSON object. The JSON constructor reads each known key
 * in its own try block, so a missing or mistyped key keeps that field's default and does not stop
 * the rest from being read.
 */
package bruts.report.data.lib;

import bruts.report.data.lib.lisnener.ClickLisnener;
import bruts.report.data.lib.lisnener.DrawListInLisnener;
import bruts.report.data.lib.lisnener.ListHeightCalcLisnener;
import bruts.report.data.lib.lisnener.LongPressLisnener;
import bruts.report.data.lib.lisnener.ScrollEndLisnener;
import bruts.report.data.lib.lisnener.TouchLisnener;
import bruts.report.lib.Place;
import bruts.report.lib.Text;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The listener fields and clickCell are public and are never filled by either constructor.
 */
public class HeadBar {

	//事件
	public ClickLisnener clicklisnener;
	//拖动事件
	public TouchLisnener touchlisnener;
	//长按事件
	public LongPressLisnener longpress;
	//pop后
	public ScrollEndLisnener scrollend;
	//列表的高度回调
	public ListHeightCalcLisnener listheightcalc;
	//list绘制前的回调
	public DrawListInLisnener drawlistin;
	//bar中的点击事件回调
	public Cell clickCell;
	
	/**
	 * Stays null unless the JSON holds a "place" object.
	 */
	public Place place;
	
	//y轴刻度线间距
	public double scaleystep = 0;
	//y轴刻度自动调整
	public boolean scaleauto = true;
	
	//y轴最大刻度
	public double scaleymax = 0;
	//y轴最小刻度
	public double scaleymin = 0;
	
	//x轴最小刻度
	public int scalexstep = 0;
	
	//y轴文字（前）
	public Text scaleyText= new Text();
	//x轴文字（后）
	public Text scalexText= new Text();
	
	//y轴最小间距
	public int stepmin =40;
	//绘图左边距
	public int leftmargin=10;
	//绘图下边距
	public int buttommargin=20;
	//y轴文字间隔
	public int Textstepscaly = 3;
	
	//x轴文字间隔
	public int Textstepscalx = 3;
	
	//x底线
	public int xstep=42;
	
	//name列序号
	public int name_col =0;
	//值得列序号
	public int value_col =0;
	
	/**
	 * The JSON constructor does not read type, scalexstep, xstep, the colours or moveable; they
	 * keep these defaults.
	 */
	public int type = 0;
	
	//刻度颜色
	public int y_color = 0x99000000;
	/**
	 * ARGB colours: the leading 0x99 byte gives each one the same partial alpha.
	 */
	public int x_color = 0x99220000;
	//轴颜色
	public int s_color = 0x99002200;
	//能否用手动拖动图
	public boolean moveable = true;
	
	/**
	 * Keeps every field default shown above.
	 */
	public HeadBar()
	{
		
	}
	
	/**
	 * Each catch is empty, so a bad value is silently dropped; for example, {"stepmin":"x"} leaves
	 * stepmin at 40.
	 */
	public HeadBar(JSONObject jsonobj)
	{
		try {
			this.name_col = jsonobj.getInt("name_col");
		} catch (JSONException e) {
			
		}
		try {
			this.value_col = jsonobj.getInt("value_col");
		} catch (JSONException e) {
			
		}
		try {
			this.scaleystep = jsonobj.getDouble("scaleystep");
		} catch (JSONException e) {
			
		}
		try {
			this.scaleymax = jsonobj.getDouble("scaleymax");
		} catch (JSONException e) {
			
		}
		try {
			this.scaleymin = jsonobj.getDouble("scaleymin");
		} catch (JSONException e) {
			
		}
		try {
			// The nested object is handed to Place; without the key, place stays null.
			this.place = new Place(jsonobj.getJSONObject("place"));
		} catch (JSONException e) {
			
		}
		try {
			// Without the key, the preset empty Text is kept.
			this.scaleyText = new Text(jsonobj.getJSONObject("scaleyText"));
		} catch (JSONException e) {
			
		}
		try {
			this.scalexText = new Text(jsonobj.getJSONObject("scalexText"));
		} catch (JSONException e) {
			
		}
		try {
			this.stepmin = jsonobj.getInt("stepmin");
		} catch (JSONException e) {
			
		}
		try {
			this.leftmargin = jsonobj.getInt("leftmargin");
		} catch (JSONException e) {
			
		}
		try {
			this.buttommargin = jsonobj.getInt("buttommargin");
		} catch (JSONException e) {
			
		}
		try {
			// The JSON keys are lower-case textstepscaly and textstepscalx, unlike the field
			// names.
			this.Textstepscaly = jsonobj.getInt("textstepscaly");
		} catch (JSONException e) {
			
		}
		try {
			this.Textstepscalx = jsonobj.getInt("textstepscalx");
		} catch (JSONException e) {
			
		}
		try {
			this.scaleauto = jsonobj.getBoolean("scaleauto");
		} catch (JSONException e) {
			
		}
		
		
	}
}
