/*
 * One table value kept both as text and as a number, together with mutable drawing state that the
 * bar and pie charts write into it. Text that does not parse gets the number 0; numeric cells get
 * their text from Dou2Str.
 */
package bruts.report.data.lib;

import bruts.report.data.lib.lisnener.ClickLisnener;
import bruts.report.data.lib.lisnener.TouchLisnener;
import bruts.report.lib.Place;
import bruts.report.lib.Text;

import java.math.BigDecimal;
import java.math.RoundingMode;

/** 一个单元格：文字值、数值，以及柱状图和饼图画它时的状态 */
public class Cell {
	public String name = "";
	//所在行
	public int row = 0;
	public CellBar cellbar = new CellBar();
	public CellCake cellcake = new CellCake();

	private String sv;
	private double dv = 0;

	/**
	 * sv must not be null: parseDouble throws NullPointerException for null, and only
	 * NumberFormatException is caught here.
	 */
	public Cell(String sv) {
		this.sv = sv;
		try {
			this.dv = Double.parseDouble(sv);
		} catch (NumberFormatException e) {
			//文字单元格，数值为0
		}
	}

	public Cell(double dv) {
		this.dv = dv;
		// Example: 40.0 is stored as the text "40", so the label matches the number without a
		// trailing ".0".
		this.sv = Dou2Str(dv, 2);
	}

	public double getdv() {
		return dv;
	}

	public String getSv() {
		return sv;
	}

	/** 保留至多 n 位小数，去掉末尾的0：40.0 为 "40"，2.505 为 "2.51" */
	public static String Dou2Str(double d, int n) {
		// BigDecimal.valueOf starts from the double's shortest decimal text, so values round as
		// they are written rather than from their binary expansion.
		return BigDecimal.valueOf(d).setScale(n, RoundingMode.HALF_UP)
				.stripTrailingZeros().toPlainString();
	}

	/** 柱状图中的柱子 */
	public static class CellBar {
		public Place place;
		//目标高度、动画中的高度、动画起点高度
		public float height = 0;
		public float factheight = 0;
		public float tweenheight = 0;
		//柱子图片序号
		public int color = 0;
		//为 null 时用 headbar.scalexText 标注
		public Text text;
		//按下中
		public boolean downable = false;
		//状态，点一下加一，超过 maxstate 回到0
		public int state = 0;
		public int maxstate = 1;
		public TouchLisnener touchlisnener;
		public ClickLisnener clicklisnener;
	}

	/** 饼图中的扇块，角度从12点起顺时针 */
	public static class CellCake {
		//扇块上的文字，内容由 Cake 填为该行名称
		public Text text = new Text();
		public int color = 0;
		public float start = 0;
		public float angle = 0;
	}
}
