/*
 * Base for chart drawers: it holds the drawing area, the chart data, the draw list, the screen
 * type and a shared paint. Its static helpers copy bitmaps onto a canvas and fill a box with a
 * vertical colour gradient, and getAngle turns an x,y offset into degrees.
 */
package bruts.report.chart.lib;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

import bruts.report.data.Data;
import bruts.report.lib.DrawList;
import bruts.report.lib.Place;

public abstract class DrawAble {

	/**
	 * Starts as a zero-sized place until setArea replaces it.
	 */
	protected Place area = new Place(0f,0f,0f,0f);
	
	protected Data data = new Data();
	
	protected DrawList drawlist;
	
	private int screenType;
	
	/**
	 * Anti-aliasing and bitmap filtering smooth the edges and the scaled bitmaps drawn with this
	 * paint.
	 */
	protected Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
	
	public DrawAble(){
	}
	
	public Data getData() {
		return data;
	}
	public void setData(Data data) {
		this.data = data;
	}
	public DrawList getDrawlist() {
		return drawlist;
	}
	public void setDrawlist(DrawList drawlist) {
		this.drawlist = drawlist;
	}
	public Paint getPaint() {
		return paint;
	}
	public void setPaint(Paint paint) {
		this.paint = paint;
	}
	
	
	/**
	 * Scales the whole bitmap to fill the situation rectangle.
	 */
	public static void drawBitmap(Canvas canvas, Bitmap bitmap, Place situation, Paint paint)
	{	
		//以bitmap大小为基准，画到指定位置situation
		canvas.drawBitmap(bitmap,new Rect(0,0,bitmap.getWidth(),bitmap.getHeight()), situation.Rect(), paint);
	}
	public static void drawBitmap(Canvas canvas, Bitmap bitmap,Paint paint)
	{
		//从坐标（0，0）开始画bitmap
		canvas.drawBitmap(bitmap,new Rect(0,0,bitmap.getWidth(),bitmap.getHeight()),new Rect(0,0,bitmap.getWidth(),bitmap.getHeight()), paint);
	}
	public static void drawBitmap(Canvas canvas, Bitmap bitmap, Place source, Place situation, Paint paint)
	{
		//裁剪
		canvas.drawBitmap(bitmap,source.Rect(), situation.Rect(), paint);	
	}
	public static void drawBitmap(Canvas canvas, Bitmap bitmap, Rect source, Rect situation, Paint paint)
	{
		//裁剪
		canvas.drawBitmap(bitmap,source, situation, paint);	
	}
	/**
	 * Fills the w by h box at x,y with a top-to-bottom gradient from colour cbeg to colour cend,
	 * one row per step. The alpha bytes of both colours are ignored and every row is opaque. If h
	 * is zero or less, nothing is drawn.
	 */
	public static void DrawList(Paint paint,Canvas canvas,int x,int y,int w,int h,int cbeg,int cend)
	{
		int r=(cbeg >> 16 & 0xFF);
		int r2=(cend >> 16 & 0xFF);
		int g=( cbeg >> 8 & 0xFF);
		int g2=(cend >> 8 & 0xFF);
		int b=(cbeg & 0xFF);
		int b2=(cend  & 0xFF);
		for(int i=0;i<h;i++)
		{
			// f is the row's share of h in 16.16 fixed point. With h 4 and i 2, f is 32768, so red
			// going from 0 to 200 gives 0 + (200*32768 >> 16) = 100. The last row stops one step
			// short of cend.
			int f =((i << 16) / h);
			int red=(  r+( (  ((r2-r)*f) >>16  )  )   );
			int green=(  g+( (  ((g2-g)*f) >>16  )  )   );
			int blue=(   b+( (  ((b2-b)*f) >>16  )  )   );
			
			paint.setARGB(255, red, green, blue);
			// Other rows are 1.5 high so each one overlaps the next; the last row is exactly 1
			// high so the fill ends at y+h.
			if(i==h-1)
				canvas.drawRect(x, y+i, x+w, y+i+1, paint);
			else
				canvas.drawRect(x, y+i, x+w, y+i+1.5f, paint);
		}
		
	}
	/**
	 * Returns degrees measured from the positive y direction turning toward positive x, from 0 up
	 * to under 360. (1,0) gives 90, (1,-1) gives 135, (-1,0) gives 270 and (-1,1) gives 315, while
	 * (0,0) and (0,1) match no branch and give 0.
	 */
	public double getAngle(double x,double y )
	{
		double angle=0;
		//先计算斜边
		double b=Math.sqrt( (x*x) + (y*y) );
		if(x>0 && y >=0)//1象限
		{
			angle=(Math.asin(x/b)/Math.PI)*180;
		}
		else if(x>=0 && y <0)//2象限
		{
			angle=(Math.asin(-y/b)/Math.PI)*180+90;
		}
		else if(x<0 && y<=0)//3象限
		{
			angle=(Math.asin(-x/b)/Math.PI)*180+180;
		}
		else if(x<0 && y>=0)//4象限
		{
			angle=(Math.asin(+y/b)/Math.PI)*180+270;
		}
		return angle;
	}
	public Place getArea() {
		return area;
	}
	public void setArea(Place area) {
		this.area = area;
	}
	public int getScreenType() {
		return screenType;
	}
	public void setScreenType(int screenType) {
		this.screenType = screenType;
	}
}
