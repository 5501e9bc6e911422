/*
 * Per-chart configuration: whatever FData carries, plus public option objects for the bar and pie
 * charts. The legend and the after-draw callback stay null until a caller sets them.
 */
package bruts.report.data;

import bruts.report.data.lib.ColorBox;
import bruts.report.data.lib.HeadBar;
import bruts.report.data.lib.HeadCake;
import bruts.report.data.lib.lisnener.DrawInstall;

/** 一个图表的数据及设置：柱状图用 headbar，饼图用 headcake、colorbox 和 drawInstall */
public class Data extends FData {
	public HeadBar headbar = new HeadBar();
	public HeadCake headcake = new HeadCake();
	//饼图的颜色说明，为 null 时不画
	public ColorBox colorbox;
	//饼图画完后的回调
	public DrawInstall drawInstall;
}
