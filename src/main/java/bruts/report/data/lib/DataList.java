/*
 * Table of rows. Column access tolerates rows that are too short, and two linear scans find a
 * column's smallest and largest cell.
 */
package bruts.report.data.lib;

import java.util.ArrayList;

/** 图表的所有行 */
public class DataList extends ArrayList<Row> {
	private static final long serialVersionUID = 1L;

	/**
	 * 第 row 行第 col 列。行里没有这一列时给一个空单元格（值 0），
	 * 所以单列数据的柱状图（Bar）能走 MulTiBar 取第3列的成对画法。
	 */
	public Cell get(int row, int col) {
		Row r = get(row);
		// The fallback cell is created anew on each call, so state written to it is not kept. A
		// row index out of range still throws from ArrayList.get.
		return col < r.size() ? r.get(col) : new Cell(0);
	}

	public Cell getMin(int col) {
		// Needs at least one row. Only strictly smaller values replace the current minimum, so
		// ties keep the earliest row.
		Cell min = get(0, col);
		for (int i = 1; i < size(); i++) {
			if (get(i, col).getdv() < min.getdv()) {
				min = get(i, col);
			}
		}
		return min;
	}

	public Cell getMax(int col) {
		Cell max = get(0, col);
		for (int i = 1; i < size(); i++) {
			if (get(i, col).getdv() > max.getdv()) {
				max = get(i, col);
			}
		}
		return max;
	}
}
