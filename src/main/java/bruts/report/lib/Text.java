/*
 * Text with a style, its own Place and a private Paint that is reused on every call. calcPlace
 * sizes the place from the text when width or height is negative and returns that same object, so
 * callers position the text by editing it. draw then aligns, rotates and clips around that place.
 */
package bruts.report.lib;

import android.graphics.Canvas;
import android.graphics.Paint;

import org.json.JSONObject;

/**
 * 一段文字及其位置。align 0 左 1 中 2 右；rotate 为旋转角度，rotatepoint 0 绕左上角、1 绕右上角；
 * overflow 1 时超出宽度的部分不画。
 */
public class Text {
	private String text = "";
	private int color = 0xff000000;
	private float size = 14;
	/**
	 * Both sizes start at -2, so the first calcPlace measures the text.
	 */
	private Place place = new Place(0, 0, -2, -2);
	private int rotate = 0;
	private int rotatepoint = 0;
	private int align = 0;
	private int overflow = 0;
	private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public Text() {
	}

	public Text(String text, int color, int size) {
		this.text = text;
		this.color = color;
		this.size = size;
	}

	/**
	 * Missing keys keep the defaults. rotatepoint and overflow are never read from JSON.
	 */
	public Text(JSONObject json) {
		this.text = json.optString("text", "");
		this.color = json.optInt("color", color);
		this.size = (float) json.optDouble("size", size);
		this.rotate = json.optInt("rotate", 0);
		this.align = json.optInt("align", 0);
		JSONObject p = json.optJSONObject("place");
		if (p != null) {
			this.place = new Place(p);
		}
	}

	private Paint paint() {
		// Color and size are copied into the paint on every use, so changes made through the
		// setters take effect.
		paint.setColor(color);
		paint.setTextSize(size);
		return paint;
	}

	/** 宽或高为负（自算）时填入文字的大小，返回的就是本文字的位置 */
	public Place calcPlace() {
		Paint p = paint();
		if (place.W() < 0) {
			// Only a negative width is replaced. Once filled it stays, so a later setText does not
			// resize the place, which is why callers set the width back to -2 before measuring.
			place.setWidth(p.measureText(text));
		}
		if (place.H() < 0) {
			Paint.FontMetrics fm = p.getFontMetrics();
			// The height is the font's ascent-to-descent span, not the height of this particular
			// string.
			place.setHeight(fm.descent - fm.ascent);
		}
		return place;
	}

	public void draw(Canvas canvas) {
		Place pl = calcPlace();
		Paint p = paint();
		float x = pl.L();
		p.setTextAlign(Paint.Align.LEFT);
		if (align == 1) {
			x = pl.ox();
			p.setTextAlign(Paint.Align.CENTER);
		} else if (align == 2) {
			x = pl.R();
			p.setTextAlign(Paint.Align.RIGHT);
		}
		// save and restore keep the rotation and clip from affecting later drawing on the shared
		// canvas.
		canvas.save();
		if (rotate != 0) {
			canvas.rotate(rotate, rotatepoint == 1 ? pl.R() : pl.L(), pl.T());
		}
		if (overflow == 1) {
			canvas.clipRect(pl.Rect());
		}
		// ascent is negative, so subtracting it moves the baseline down until the top of the text
		// sits at the place's top.
		canvas.drawText(text, x, pl.T() - p.getFontMetrics().ascent, p);
		canvas.restore();
	}

	public String getText() { return text; }
	public void setText(String text) { this.text = text; }
	public void setColor(int color) { this.color = color; }
	public void setSize(int size) { this.size = size; }
	public Place getPlace() { return place; }
	public void setPlace(Place place) { this.place = place; }
	public int getRotate() { return rotate; }
	public void setRotate(int rotate) { this.rotate = rotate; }
	public void setRotatepoint(int rotatepoint) { this.rotatepoint = rotatepoint; }
	public void setAlign(int align) { this.align = align; }
	public void setOverflow(int overflow) { this.overflow = overflow; }
}
