/*
 * Pie chart. loaData turns the value column into start angles and sweeps stored on each Cell's
 * cellcake. drawself paints the slices with their labels, then the legend, then the Data callback.
 * ontouchprocess selects a slice on press and turns the pie while dragging. TweenProcess only sets
 * progress, which drawself uses either to grow the radius or to open the sweep, depending on
 * headcake.tweentype.
 */
package bruts.report.chart.draws;

import android.graphics.Canvas;
import android.graphics.RectF;
import android.view.MotionEvent;

import bruts.report.chart.Draw;
import bruts.report.data.Data;
import bruts.report.data.lib.Cell;
import bruts.report.data.lib.ColorBox;
import bruts.report.data.lib.DataList;
import bruts.report.data.lib.HeadCake;
import bruts.report.lib.DrawList;
import bruts.report.lib.Place;
import bruts.report.lib.Point;
import bruts.report.lib.Text;

/**
 * 饼图：值列决定扇块大小，画在 data 的 place 里（宽为直径）。按下的扇块为 headcake.catchCell 并移出一点，
 * moveable 时可拖着转；画完颜色说明后调 data.drawInstall。
 */
public class Cake extends Draw {
	/**
	 * Slice colors are used in cycle, so row i gets COLORS[i % COLORS.length] and a ninth row
	 * repeats the first color.
	 */
	private static final int[] COLORS = { 0xff3a7fd5, 0xffe8543f, 0xff5cb85c, 0xfff0ad4e,
			0xff9b59b6, 0xff1abc9c, 0xff7f8c8d, 0xffd35400 };
	private HeadCake headcake;
	private DataList datalist;
	private Place place;
	//拖动转过的角度
	private float rotate = 0;
	//动画进度 0..1
	private float progress = 1;
	//这次按下落在饼上
	private boolean hold = false;

	public Cake(Data data, DrawList drawlist) {
		super(data, drawlist);
	}

	@Override
	protected void onCreate() {
		rotate = 0;
	}

	@Override
	public void loaData() {
		this.setTweentime(data.getTweenspeed());
		this.setTween(data.isCantween());
		// Animated charts start at 0, so the first frame shows nothing; otherwise the pie is drawn
		// in full at once.
		progress = data.isCantween() ? 0 : 1;
		headcake = data.headcake;
		datalist = data.getData();
		// Cloned so that moving this chart's Place never changes the Data's own Place.
		place = data.getPlace().clone();
		double sum = 0;
		for (int i = 0; i < datalist.size(); i++) {
			sum += datalist.get(i, headcake.value_col).getdv();
		}
		// 小于 min_angle 的扇块按 min_angle 画，其余的按比例分剩下的角度
		float small = 0;
		// Example: values 1, 49 and 50 (sum 100) with min_angle 10 give raw angles 3.6, 176.4 and
		// 180. The first is raised to 10, so small = 10 and big = 356.4.
		float big = 0;
		for (int i = 0; i < datalist.size(); i++) {
			float a = (float) (datalist.get(i, headcake.value_col).getdv() / sum * 360);
			if (a < headcake.min_angle) {
				small += headcake.min_angle;
			} else {
				big += a;
			}
		}
		float start = 0;
		for (int i = 0; i < datalist.size(); i++) {
			Cell cell = datalist.get(i, headcake.value_col);
			float a = (float) (cell.getdv() / sum * 360);
			// Continuing the example: the large slices are scaled by 350/356.4, giving about
			// 173.23 and 176.77, and with the 10 the total is exactly 360.
			a = a < headcake.min_angle ? headcake.min_angle : a * (360 - small) / big;
			// The row index is recorded so each value cell knows which row it came from.
			cell.row = i;
			cell.cellcake.start = start;
			cell.cellcake.angle = a;
			cell.cellcake.color = COLORS[i % COLORS.length];
			cell.cellcake.text.setText(datalist.get(i, headcake.name_col).getSv());
			start += a;
		}
		// The first row is selected only when nothing is selected yet, so reloading keeps an
		// earlier choice.
		if (headcake.catchCell == null && datalist.size() > 0) {
			headcake.catchCell = datalist.get(0, headcake.value_col);
		}
	}

	@Override
	protected void drawself(Canvas canvas) {
		float cx = place.ox();
		float cy = place.oy();
		float r = place.W() / 2;
		if (headcake.tweentype != 1) {
			// For any tween type other than 1, the whole pie grows outward from its center.
			r *= progress;
		}
		for (int i = 0; i < datalist.size(); i++) {
			Cell cell = datalist.get(i, headcake.value_col);
			float start = cell.cellcake.start;
			float angle = cell.cellcake.angle;
			if (headcake.tweentype == 1) {
				// Type 1 scales start and sweep together, so all slices fan out from 12 o'clock
				// and reach their full angles when progress is 1.
				start *= progress;
				angle *= progress;
			}
			start += rotate;
			// Middle angle of the slice, measured clockwise from 12 o'clock. sin gives x and minus
			// cos gives y in screen coordinates, where y grows downward, so (sx, sy) is the unit
			// vector pointing out through the slice.
			double mid = Math.toRadians(start + angle / 2);
			float sx = (float) Math.sin(mid);
			float sy = (float) -Math.cos(mid);
			//选中的扇块向外移出10
			float off = cell == headcake.catchCell ? 10 : 0;
			paint.setColor(cell.cellcake.color);
			// drawArc measures from 3 o'clock, so start - 90 converts from the 12 o'clock
			// convention kept in cellcake.
			canvas.drawArc(new RectF(cx - r + sx * off, cy - r + sy * off, cx + r + sx * off, cy + r + sy * off),
					start - 90, angle, true, paint);
			Text text = cell.cellcake.text;
			// Width -2 makes calcPlace measure the current text again, because a width that is
			// already filled would otherwise be kept.
			text.getPlace().setWidth(-2);
			Place p = text.calcPlace();
			// The label is centered at 60% of the radius, along the slice's middle direction.
			p.setLeft(cx + sx * r * 0.6f - p.W() / 2);
			p.setTop(cy + sy * r * 0.6f - p.H() / 2);
			text.draw(canvas);
		}
		if (data.colorbox != null) {
			drawColorBox(canvas, data.colorbox);
		}
		if (data.drawInstall != null) {
			// The callback gets this chart's cloned place and runs after the slices and legend, so
			// whatever it draws lies on top.
			data.drawInstall.draw(data, place, canvas, drawlist);
		}
	}

	//颜色说明：每个扇块一个色块加名称
	private void drawColorBox(Canvas canvas, ColorBox box) {
		// Each swatch is a square as tall as the measured text. A vertical legend moves y down by
		// that height plus 8; a horizontal one moves x past the swatch, a gap of 6, the text and
		// 16 more.
		float x = box.place.L();
		float y = box.place.T();
		for (int i = 0; i < datalist.size(); i++) {
			Cell cell = datalist.get(i, headcake.value_col);
			// One shared Text is reused for every entry; only its content and position change.
			box.text.setText(cell.cellcake.text.getText());
			box.text.getPlace().setWidth(-2);
			Place p = box.text.calcPlace();
			float s = p.H();
			paint.setColor(cell.cellcake.color);
			if (box.type == 0) {
				canvas.drawRect(x, y, x + s, y + s, paint);
			} else {
				canvas.drawCircle(x + s / 2, y + s / 2, s / 2, paint);
			}
			p.setLeft(x + s + 6);
			p.setTop(y);
			box.text.draw(canvas);
			if (box.align == 1) {
				y += s + 8;
			} else {
				x += s + 6 + p.W() + 16;
			}
		}
	}

	@Override
	public boolean ontouchprocess(MotionEvent event) {
		float cx = place.ox();
		float cy = place.oy();
		float r = place.W() / 2;
		float x = event.getX() - cx;
		// x and y are offsets from the center, with y flipped so that positive values point up.
		float y = cy - event.getY();
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			// The hit test uses the full radius, before animation, and ignores the offset of the
			// selected slice.
			hold = x * x + y * y <= r * r;
			if (hold) {
				//按中的扇块为选中
				float a = (float) getAngle(x, y) - rotate;
				for (int i = 0; i < datalist.size(); i++) {
					Cell cell = datalist.get(i, headcake.value_col);
					// The double modulo keeps the difference in 0..360 even when it is negative.
					// For example, a = -20 and start 330 give (-350 % 360 + 360) % 360 = 10, which
					// falls inside a 40 degree slice. If several slices match, the last one wins.
					if (((a - cell.cellcake.start) % 360 + 360) % 360 < cell.cellcake.angle) {
						headcake.catchCell = cell;
					}
				}
			}
			// Returning hold asks for a redraw only when the press lands on the pie.
			return hold;
		}
		Point point = lastPoint.get();
		if (hold && headcake.moveable && point != null) {
			//随手指绕圆心转
			rotate = (float) ((rotate + getAngle(x, y) - getAngle(point.x - cx, cy - point.y)) % 360);
			return true;
		}
		return false;
	}

	@Override
	protected void TweenProcess() {
		// Rises linearly from 1/tweentime to 1.
		progress = (float) getTweennow() / getTweentime();
	}
}
