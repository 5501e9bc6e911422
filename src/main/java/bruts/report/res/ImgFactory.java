/*
 * Loads a bitmap from a resource beside this class on the classpath; the draw argument is not
 * used.
 */
package bruts.report.res;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import bruts.report.chart.Draw;

import java.io.IOException;
import java.io.InputStream;

/** 图表用的图片，放在类路径的 bruts/report/res/ 下 */
public class ImgFactory {

	public static Bitmap getImg(Draw draw, String name) {
		// A relative name resolves against this class's package directory.
		InputStream in = ImgFactory.class.getResourceAsStream(name);
		Bitmap bit = BitmapFactory.decodeStream(in);
		try {
			in.close();
		} catch (IOException e) {
		}
		return bit;
	}
}
