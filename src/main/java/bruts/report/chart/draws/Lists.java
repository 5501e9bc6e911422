/*
 * Ranking chart. loaData collects each row's value cell, tags it with its row and sorts the cells
 * in descending order. drawself walks that order from the top, drawing rank and name, a bar scaled
 * to the largest value, and the value text. Touches are ignored, and TweenProcess grows all bars
 * together.
 */
package bruts.report.chart.draws;

import android.graphics.Canvas;
import android.graphics.Color;
import android.view.MotionEvent;

import bruts.report.chart.Draw;
import bruts.report.chart.lib.DrawAble;
import bruts.report.data.Data;
import bruts.report.data.lib.Cell;
import bruts.report.data.lib.DataList;
import bruts.report.data.lib.HeadBar;
import bruts.report.lib.DrawList;
import bruts.report.lib.Place;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * 排行图：按 headbar 的值列从大到小排，每行名次、名称、按比例的横条和值；
 * 行高由 headbar.listheightcalc 给出，没有时为36。
 */
public class Lists extends Draw {
	private HeadBar headbar;
	private Place place;
	//排好序的值单元格，row 为原来的行
	private List<Cell> rank = new ArrayList<Cell>();
	private float progress = 1;

	public Lists(Data data, DrawList drawlist) {
		super(data, drawlist);
	}

	@Override
	protected void onCreate() {
	}

	@Override
	public void loaData() {
		this.setTweentime(data.getTweenspeed());
		this.setTween(data.isCantween());
		progress = data.isCantween() ? 0 : 1;
		headbar = data.headbar;
		// When headbar.place is set it overrides the Data's place. Either one is cloned, so this
		// chart never moves the source.
		place = headbar.place == null ? data.getPlace().clone() : headbar.place.clone();
		DataList datalist = data.getData();
		// Cleared first so that reloading does not append a second copy of every row.
		rank.clear();
		for (int i = 0; i < datalist.size(); i++) {
			Cell cell = datalist.get(i, headbar.value_col);
			cell.row = i;
			rank.add(cell);
		}
		Collections.sort(rank, new Comparator<Cell>() {
			public int compare(Cell a, Cell b) {
				// The arguments are swapped to sort in descending order. Collections.sort is
				// stable, so equal values keep their row order.
				return Double.compare(b.getdv(), a.getdv());
			}
		});
	}

	@Override
	protected void drawself(Canvas canvas) {
		float top = place.T();
		// Names fill the left 40% of the width and bars take the next 45%, leaving 15% for the
		// value text.
		float barleft = place.L() + place.W() * 0.4f;
		float barwidth = place.W() * 0.45f;
		for (int i = 0; i < rank.size(); i++) {
			Cell cell = rank.get(i);
			float h = headbar.listheightcalc != null ? headbar.listheightcalc.onCalc(cell, i, data) : 36;
			// The name is looked up through the row stored in loaData, because rank order differs
			// from row order.
			String name = data.getData().get(cell.row, headbar.name_col).getSv();
			double max = rank.get(0).getdv();
			// After sorting, rank[0] holds the largest value. Example: barwidth 450, value 30, max
			// 60 and progress 0.5 give 112 after truncation. If max is not positive, no bars are
			// drawn.
			int w = max > 0 ? (int) (barwidth * cell.getdv() / max * progress) : 0;
			// The bar covers the middle 60% of the row height, leaving 20% above and below.
			DrawAble.DrawList(paint, canvas, (int) barleft, (int) (top + h * 0.2f), w, (int) (h * 0.6f),
					0xff6fa8ff, 0xff1c4e9c);
			paint.setColor(Color.BLACK);
			paint.setTextSize(h * 0.5f);
			// The baseline sits at 65% of the row and the text is half the row height, so it is
			// roughly centered.
			canvas.drawText((i + 1) + ". " + name, place.L(), top + h * 0.65f, paint);
			canvas.drawText(cell.getSv(), barleft + w + 6, top + h * 0.65f, paint);
			top += h;
		}
	}

	@Override
	public boolean ontouchprocess(MotionEvent event) {
		return false;
	}

	@Override
	protected void TweenProcess() {
		progress = (float) getTweennow() / getTweentime();
	}
}
