/*
 * Supplies row heights for Lists; index is the rank position, not the data row.
 */
package bruts.report.data.lib.lisnener;

import bruts.report.data.Data;
import bruts.report.data.lib.Cell;

/** 排行图每行的高度 */
public interface ListHeightCalcLisnener {
	public float onCalc(Cell cell, int index, Data data);
}
