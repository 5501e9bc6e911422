/*
 * One row of cells, indexed by column number as DataList.get reads it.
 */
package bruts.report.data.lib;

import java.util.ArrayList;

/** 一行数据 */
public class Row extends ArrayList<Cell> {
	private static final long serialVersionUID = 1L;
}
