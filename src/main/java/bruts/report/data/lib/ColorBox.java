/*
 * Pie legend settings: the direction of the entries, the swatch shape, the starting position and
 * the text style that every entry copies.
 */
package bruts.report.data.lib;

import bruts.report.lib.Place;
import bruts.report.lib.Text;

/** 饼图的颜色说明：每个扇块一个色块加名称 */
public class ColorBox {
	//排列：1 竖排，其他 横排
	public int align = 0;
	//色块：0 方块，其他 圆点
	public int type = 0;
	public Place place = new Place(0, 0, 0, 0);
	//文字的样式，内容换成各行名称
	public Text text = new Text();
}
