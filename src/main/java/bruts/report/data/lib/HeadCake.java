/*
 * Pie options read by Cake. catchCell is also written by Cake, both when a slice is pressed and
 * when no slice is selected yet.
 */
package bruts.report.data.lib;

/** 饼图的设置 */
public class HeadCake {
	//选中的扇块（值列的单元格）
	public Cell catchCell;
	//最小角度，小于它的扇块按它画
	public float min_angle = 0;
	public int name_col = 0;
	public int value_col = 0;
	//能否用手转动
	public boolean moveable = true;
	//动画：1 扇面展开，其他 由小变大
	public int tweentype = 0;
}
