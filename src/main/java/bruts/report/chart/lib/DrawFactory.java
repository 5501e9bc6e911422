/*
 * Picks a chart drawer class from the data's type code, then gives it the drawing area (and, for
 * types 2 and 3, the data's screen type) before calling init, and returns the ready drawer.
 */
package bruts.report.chart.lib;

import bruts.report.chart.Draw;
import bruts.report.chart.draws.Bar;
import bruts.report.chart.draws.Cake;
import bruts.report.chart.draws.Lists;
import bruts.report.chart.draws.MulTiBar;
import bruts.report.data.Data;
import bruts.report.lib.DrawList;
import bruts.report.lib.Place;

public abstract class DrawFactory {
	public static Draw getDraw(Data data,DrawList drawlist,Place area)
	{
		Draw draw = null;
		// Type 0 gives Cake, 1 gives Lists, 2 gives Bar and 3 gives MulTiBar. Any other code
		// leaves draw null, the second switch skips it too, and null is returned.
		switch(data.getType())
		{
			case 0://饼状图
				draw = new Cake(data,drawlist);
				break;
			case 1://排行图
				draw = new Lists(data,drawlist);
				break;
			case 2://柱状图
				draw = new Bar(data, drawlist);
				break;
			case 3://多个柱状图
				draw = new MulTiBar(data,drawlist);
				break;
			default:
				break;
		}
		// The area, and for bar charts the screen type, are set before init runs.
		switch (data.getType()) {
		case 0:
			draw.setArea(area);
			draw.init();
			break;
		case 1:
			draw.setArea(area);
			draw.init();
			break;
		case 2:
			draw.setArea(area);
			draw.setScreenType(data.getScreenType());
			draw.init();
			break;
		case 3:
			draw.setArea(area);
			draw.setScreenType(data.getScreenType());
			draw.init();
			break;
		default:
			break;
			
		}
		
		return draw;
	}
}
