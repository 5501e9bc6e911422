/*
 * Mutable rectangle holding left, top, width and height as floats, plus margins and extra offsets
 * that can be loaded from JSON. Charts clone it before use so they can move their own copy, and
 * Text fills in negative sizes when it measures. The single-letter accessors and the getters
 * return the same values.
 */
package bruts.report.lib;

import android.graphics.Rect;

import org.json.JSONObject;

/**
 * 位置及大小。宽高为 -2 时按内容自算（见 Text.calcPlace），值为 9999 时按绘图区排（p* 为偏移）。
 */
public class Place implements Cloneable {
	private float left;
	private float top;
	private float width;
	private float height;
	//外边距
	private float marginleft = 0;
	private float margintop = 0;
	//按绘图区排时的偏移
	private float pleft = 0;
	private float ptop = 0;
	private float pwidth = 0;
	private float pheight = 0;

	public Place(float left, float top, float width, float height) {
		set(left, top, width, height);
	}

	public Place(JSONObject json) {
		set((float) json.optDouble("left", 0), (float) json.optDouble("top", 0),
				(float) json.optDouble("width", -2), (float) json.optDouble("height", -2));
		this.marginleft = (float) json.optDouble("marginleft", 0);
		this.margintop = (float) json.optDouble("margintop", 0);
		this.pleft = (float) json.optDouble("pleft", 0);
		this.ptop = (float) json.optDouble("ptop", 0);
		this.pwidth = (float) json.optDouble("pwidth", 0);
		this.pheight = (float) json.optDouble("pheight", 0);
	}

	public void set(float left, float top, float width, float height) {
		this.left = left;
		this.top = top;
		this.width = width;
		this.height = height;
	}

	public void set(float left, float top) {
		this.left = left;
		this.top = top;
	}

	/**
	 * Copies position, size and margins, but not the p* offsets.
	 */
	public void set(Place p) {
		set(p.left, p.top, p.width, p.height);
		this.marginleft = p.marginleft;
		this.margintop = p.margintop;
	}

	/** 四边各加一个量：左、上移动，宽、高增加 */
	public void addset(float l, float t, float w, float h) {
		set(left + l, top + t, width + w, height + h);
	}

	public boolean isin(float x, float y) {
		// The edges count as inside. With a negative width or height no point is inside.
		return x >= left && x <= left + width && y >= top && y <= top + height;
	}

	public Rect Rect() {
		// The casts truncate toward zero, so fractional edges are cut off rather than rounded.
		return new Rect((int) left, (int) top, (int) (left + width), (int) (top + height));
	}

	@Override
	public Place clone() {
		try {
			// A shallow copy is a full copy here, because every field is a primitive float.
			return (Place) super.clone();
		} catch (CloneNotSupportedException e) {
			throw new RuntimeException(e);
		}
	}

	public float L() { return left; }
	public float T() { return top; }
	public float W() { return width; }
	public float H() { return height; }
	public float R() { return left + width; }
	public float B() { return top + height; }
	//中心
	public float ox() { return left + width / 2; }
	public float oy() { return top + height / 2; }
	public float mL() { return marginleft; }
	public float mT() { return margintop; }
	public float pL() { return pleft; }
	public float pT() { return ptop; }
	public float pW() { return pwidth; }
	public float pH() { return pheight; }

	public float getLeft() { return left; }
	public float getTop() { return top; }
	public float getWidth() { return width; }
	public float getHeight() { return height; }
	public float getRight() { return R(); }
	public float getBottom() { return B(); }

	public void setLeft(float left) { this.left = left; }
	public void setTop(float top) { this.top = top; }
	public void setWidth(float width) { this.width = width; }
	public void setHeight(float height) { this.height = height; }
	public void setMarginleft(float marginleft) { this.marginleft = marginleft; }
}
