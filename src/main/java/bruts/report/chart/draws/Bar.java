/*
 * Bar chart that reuses MulTiBar's drawing and touch handling without adding state or overrides.
 */
package bruts.report.chart.draws;

import bruts.report.data.Data;
import bruts.report.lib.DrawList;

/**
 * 柱状图：每行一根柱子，画法、拖动、点击和提示都与 MulTiBar 相同。MulTiBar 成对的第二根取第3列，
 * 柱状图的行只有名称和值两列，取到的是值为0的空单元格，只剩下一根柱子。
 */
public class Bar extends MulTiBar {

	public Bar(Data data, DrawList drawlist) {
		super(data, drawlist);
	}
}
