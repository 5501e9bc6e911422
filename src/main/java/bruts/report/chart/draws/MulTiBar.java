/*
 * Draws a scrollable bar chart with two series on an Android Canvas. loaData derives the Y scale,
 * the step sizes and each row's bar rectangle from the data, and drawself paints the axes, scale
 * lines, bars and labels from that state. Each row pairs the value-column cell with the column-2
 * cell in a Listbutton, which draws the combined bar and handles taps, state cycling and long
 * presses. Dragging changes the horizontal offset movex, which drawing subtracts and hit testing
 * adds, and reaching the scroll end or clicking a bar reruns loaData. onCreate must run before
 * loaData, and loaData before drawing or touch, because they fill listbuttons, place and the step
 * fields.
 */
package bruts.report.chart.draws;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.MotionEvent;

import bruts.report.chart.Draw;
import bruts.report.chart.lib.DrawAble;
import bruts.report.data.Data;
import bruts.report.data.lib.Cell;
import bruts.report.data.lib.DataList;
import bruts.report.data.lib.HeadBar;
import bruts.report.lib.DrawList;
import bruts.report.lib.Place;
import bruts.report.lib.Point;
import bruts.report.lib.Text;
import bruts.report.res.ImgFactory;

import java.util.ArrayList;
import java.util.List;

public class MulTiBar extends  Draw {
	private DataList datalist;
	private HeadBar headbar;
	/**
	 * Shared by all instances and loaded once in onCreate, guarded by BAR_X being null.
	 */
	private static Bitmap BAR_Y;
	private static Bitmap BAR_X;
	/**
	 * Indexed by a cell's cellbar.color in drawcube, so that value must be 0 or 1.
	 */
	private static Bitmap[] CUBE;
	private Bitmap blue;
	private Bitmap yello;
	/**
	 * Holds one entry per data row in row order, appended by the Listbutton constructor; drawself
	 * reads entry i for row i.
	 */
	private List<Listbutton> listbuttons;
	
	/**
	 * Plot rectangle resolved in loaData, where fields holding 9999 are derived from area.
	 */
	private Place place=null;
	/**
	 * Pixel height of one Y scale step; a value becomes pixels as value * step_scy_dip /
	 * headbar.scaleystep.
	 */
	private int step_scy_dip=0;
	private int step_scx_dip=0;
	private int scy_stepcount;
	private int scy_height=0;	
	private int scx_width=0;
	/**
	 * Horizontal scroll offset in pixels, clamped by calcmove to between 0 and width minus
	 * place.W().
	 */
	private float movex=0;
	/**
	 * Scrollable content width; loaData only recomputes it for type 1.
	 */
	private float width=400;
	
	private final static int SCALE_TEB=3;
	private final static int Y_WIDTH=11;
	private final static int X_HEIGHT=8;
	
	
	private final String TAG="MulTiBar";
	
	public MulTiBar(Data data, DrawList drawlist) {
		super(data, drawlist);
		
	}
	
	
	@Override
	protected void onCreate() {
		blue=ImgFactory.getImg(this,"blue_top.png");
		yello=ImgFactory.getImg(this,"yellow_top.png");
		
		listbuttons=new ArrayList<Listbutton>();
		movex=0;
		if(BAR_X==null){
			BAR_Y=ImgFactory.getImg(this,"bar_y.png");
		    BAR_X=ImgFactory.getImg(this,"bar_x.png");
		    CUBE=new Bitmap[]{
		    		ImgFactory.getImg(this,"bar_greencube.png"),
		    		ImgFactory.getImg(this,"bar_redcube.png")
		    		};
		}
		
		
	}
	
	
	
	@Override
	public void loaData() {
		// Must be cleared before rows are rebuilt, because each new Listbutton appends itself;
		// otherwise the indexes would no longer match the rows.
		listbuttons.clear();
		this.setTweentime(data.getTweenspeed());
		this.setTween(data.isCantween());
		datalist=data.getData();
		headbar=data.headbar;
		
		// With no rows the range stays 0..1.
		double scymin=0;
		double scymax=1;
		if(datalist.size()>0){
			scymin=datalist.getMin(headbar.value_col).getdv();
			scymax=datalist.getMax(headbar.value_col).getdv();
		}
		
		int datasize=datalist.size();
		// getScaleMax rounds the top value up, e.g. 123 gives 200 and 0.3 gives 0.4; a
		// non-positive maximum gives a scale top of 0.
		if(headbar.scaleauto){
			if(scymax>0){
				headbar.scaleymax=getScaleMax(scymax);
			}else{
				headbar.scaleymax=0;	
			}			
		}
		if(headbar.scaleauto){
			if(scymin<0){
				// A negative minimum is rounded away from zero the same way, e.g. -123 gives -200.
				headbar.scaleymin=getScaleMax(scymin);
			}else{
				headbar.scaleymin=0;	
			}			
		}
		
		//处理层高
		place=headbar.place==null?
				this.data.getPlace().clone():
					headbar.place.clone();		
		// The top scale label is measured so its width can be reserved to the left of the plot
		// when the left edge is derived.
		headbar.scaleyText.setText(headbar.scaleymax+"");
		int leftwid=
				(int)headbar.scaleyText.calcPlace().W()
				;				
		// 9999 marks a coordinate to take from area, and the matching p* value is added to it.
		if(place.L()==9999){
			place.setLeft(this.area.L()+leftwid+place.pL());
		}
		if(place.T()==9999){
			place.setTop(this.area.T()+place.pT());
		}
		if(place.W()==9999){
			place.setWidth(this.area.W()-leftwid+place.pW());
		}
		if(place.H()==9999){
			place.setHeight(this.area.H()+place.pH());
		}		
		scy_height=(int)(place.getHeight()-headbar.buttommargin);//距离底部
		scx_width=(int)(place.getWidth()-headbar.leftmargin);
		//Y轴分度
		if(headbar.scaleauto){			
			// Example: scy_height 320 and stepmin 40 give 300/40 = 7 steps, snapped to 5, so each
			// step is 60 px. Counts of 1 or 2 are kept as they are.
			if((scy_height-20)>headbar.stepmin){
				scy_stepcount=(scy_height-20)/headbar.stepmin;
				if(scy_stepcount>=3&&scy_stepcount<8){
					scy_stepcount=5;
				}else if(scy_stepcount>=8){
					scy_stepcount=10;
				}
				step_scy_dip=(scy_height-20)/scy_stepcount;
			}else{
				scy_stepcount=1; 
				// When there is too little height for one step, a single step spans three quarters
				// of the plot height.
				step_scy_dip=scy_height-scy_height/4;
			}
			//Y轴每一步多少刻度
		    headbar.scaleystep=headbar.scaleymax/scy_stepcount;			
		}else{			
			//Y每一步的高度小刻度
			scy_stepcount=(int)Math.ceil(headbar.scaleymax/headbar.scaleystep);
			//每一步多少高度
			step_scy_dip=(int)(headbar.scaleystep/headbar.scaleymax*(scy_height-20));
			
		}
		//x轴宽度
		if(headbar.type==1){
			width=headbar.xstep*datalist.size()+70;
			step_scx_dip=headbar.xstep;
			
		}else{
			if(headbar.scalexstep==0){
				// Splits the width evenly, capped at 92 px; max(datasize,1) avoids dividing by
				// zero when there are no rows.
				step_scx_dip=(scx_width-20)/Math.max(datasize,1);
				if(step_scx_dip>92){
					step_scx_dip=92;
				}
			}else{
				step_scx_dip=headbar.scalexstep;
			}
		}
		for(int i=0;i<datalist.size();i++){
			Cell cell=datalist.get(i, headbar.value_col);
			cell.cellbar.downable=false;
			cell.row=i;
			// Adds 2 px (type 1) or 6 px to the scaled height. Example: step_scy_dip 60,
			// scaleystep 20 and value 50 give 150 + 6 = 156.
			cell.cellbar.height=(int)(step_scy_dip*cell.getdv()/
					headbar.scaleystep)+(headbar.type==1?2:6);
			calcCube(cell,i, cell.cellbar.height);
			
			// Column 2 is always read as the second series, whatever value_col is.
			Cell subCell = datalist.get(i, 2);//第三修改潜入点的位置
			subCell.name="sub";
			subCell.cellbar.downable=false;
			subCell.row=i;
			subCell.cellbar.height=(int)(step_scy_dip*subCell.getdv()/
					headbar.scaleystep)+(headbar.type==1?2:6);
			calcCube(subCell,i, subCell.cellbar.height);
			
			Cell[]cells=new Cell[2];
			cells[0]=cell;
			cells[1]=subCell;
			// The constructor adds the button to listbuttons, so the reference is not kept here.
			new Listbutton(cells);
		   
		}
		
		
	}
	
	/**
	 * 计算小方块位置
	 * @param cell
	 * @param row
	 * @param height 
	 */
	private void calcCube(Cell cell,int row,float height){
		// Bars stand on the baseline place.T()+scy_height; type 0 bars end 2 px above it.
		float cubetop =place.T()+scy_height-height-
				(headbar.type==1?0:2);	//Y坐标 顶部小块不要会好看			
			float wids=headbar.type==1?18:38;
			// Wide slots, and all type 1 slots, put a fixed 18 or 38 px bar at the right edge of
			// the slot. Example: a step of 60 at row 2 gives a left edge of L + leftmargin + 22 +
			// 120.
			if(step_scx_dip>45||headbar.type==1){
				float cubleft =place.L()+headbar.leftmargin+(step_scx_dip-wids)+
						((float)step_scx_dip*row);
				cell.cellbar.place=new Place(cubleft,cubetop, wids, height);
			}else{
			// Narrow slots start one ninth into the slot (integer division, so 40 gives 4) and use
			// 8/9 of its width.
			float cubleft =place.L()+headbar.leftmargin+(step_scx_dip/9)+
					(step_scx_dip*row);
			cell.cellbar.place=new Place(cubleft,cubetop, step_scx_dip*8/9, height);							
			}
	}

	

	@Override
	public boolean ontouchprocess(MotionEvent event) {
		Point point=lastPoint.get();
		// Type 0 and non-moveable charts don't consume touches, so their bars get no touch
		// handling here.
		if(headbar.type==0||!headbar.moveable){
			return false;
		}
		//计算移动
		if(point!=null){		
			// Dragging right lowers movex and shows earlier rows; the delta is truncated to whole
			// pixels.
			movex -=(int)(event.getX()-point.x);		
		}		
		calcmove();
		// Every button receives every event and decides for itself whether it was hit.
		for(int i=0;i<listbuttons.size();i++){
			listbuttons.get(i).onTouch(event);
		}
		return true;
	}
	public void calcmove(){
		// Past the right end, movex is clamped and scrollend may load more data; loaData then
		// rebuilds the rows and, for type 1, width.
		if(movex>(width-place.W())){
			movex=(int)(width-place.W());		
			if(headbar.scrollend!=null){
				headbar.scrollend.onScrollend(this, data, canvas, drawlist);
				this.loaData();
			}
			
		}
		// Runs after the right-end clamp, so content no wider than the plot always rests at 0.
		if(movex<0||width<=place.W()){
			movex=0;
		}	
	}
	

	@Override
	protected void drawself(Canvas canvas) {
		
		// Axes use the fixed place; only bars and their labels are shifted by movex.
		this.drawx(canvas, new Place(
				place.L()+headbar.leftmargin,
				place.T()+scy_height-X_HEIGHT,
				scx_width,0),this.paint);
		if(headbar.type!=1)this.drawy(canvas, new Place(
				place.L()+headbar.leftmargin,
				place.T(),0
				,scy_height),this.paint);
		//Y轴值
		for(int i=1;i<=scy_stepcount;i++){
			headbar.scaleyText.setText(Cell.Dou2Str(headbar.scaleystep*i, 2));
			headbar.scaleyText.getPlace().setWidth(-2);
			this.drawscale(
					canvas, place.L()+headbar.leftmargin,
					place.T()+scy_height-step_scy_dip*i, scx_width,headbar.scaleyText,
					this.paint);			
		}
        //数据
		for(int i=0;i<datalist.size();i++){
			Cell cell=datalist.get(i, headbar.value_col);
			Cell name=datalist.get(i, headbar.name_col);
			// While tweening, the bar is laid out again from its animated factheight so it grows
			// up from the baseline.
			if(data.isCantween()){
				cell.cellbar.place.setHeight(cell.cellbar.factheight);
				calcCube(cell, i, cell.cellbar.factheight);
			}
			
			// This local copy, shifted by movex, shadows the field place for the label only.
			Place place=cell.cellbar.place.clone();
			place.setLeft(place.L()-movex);
				
				this.listbuttons.get(i).draw(canvas);
				this.drowText(canvas,place,name, paint);					
		}
		//清除头部的形成
		if(headbar.type==1){
			paint.setColor(Color.WHITE);
			canvas.drawRect(new Rect(0,0,(int)place.L()+headbar.leftmargin,(int)place.B()+200), paint);
			canvas.drawRect(new Rect((int)place.R(),0,(int)place.R()+400,(int)place.B()+200), paint);
			//Y轴值
			for(int i=1;i<=scy_stepcount;i++){
				headbar.scaleyText.setText(Cell.Dou2Str(headbar.scaleystep*i, 2));
				headbar.scaleyText.getPlace().setWidth(-2);
				this.drawscalet(
						canvas, place.L()+headbar.leftmargin,
						place.T()+scy_height-step_scy_dip*i, scx_width,headbar.scaleyText,
						this.paint);			
			}
			this.drawy(canvas, new Place(
					place.L()+headbar.leftmargin,
					place.T(),0
					,scy_height),this.paint);
		}
		
		if(headbar.drawlistin!=null){
			headbar.drawlistin.onDraw(
					headbar.clickCell, this,this.place,
					data, canvas, drawlist);
		}
		
	}
	
	/**
	 * Uses the cell's own Text, or else the shared headbar.scalexText. Unrotated labels are
	 * centred on place.ox(), and rotated ones end at it. The width read before layout is written
	 * back after drawing.
	 */
	protected void drowText(Canvas canvas,Place place,Cell cell, Paint paint){
		Text txt=cell.cellbar.text;
	    if(cell.cellbar.text==null){	    	
	    	txt=headbar.scalexText;
	    }
	     if(txt!=null){
	    	txt.setText(cell.getSv());
	    	float width=txt.getPlace().getWidth();
	    	Place p=txt.calcPlace();
	    	float wid=p.W();
	    	if(txt.getRotate()!=0){//旋转文字
	    		p.setLeft(place.ox() -(wid)+p.mL());
	    		p.setTop(place.B()+p.mT()+2+headbar.Textstepscalx);
	    	}else{
	    		p.setLeft(place.ox()-wid/2+p.mL());
	    		p.setTop(place.B()+p.mT()+2+headbar.Textstepscalx);
	    	}
	    	
	    	txt.draw(canvas);
	    	txt.getPlace().setWidth(width);
	    }	
		   
	}
	
	
	@Override
	protected void TweenProcess() {
		// Each frame adds (height - tweenheight) / tweentime, so a bar moves linearly from its
		// previous height; e.g. 0 to 100 over 10 frames adds 10 per frame. On the last frame it
		// snaps to height and stores that as the start of the next animation.
		for(int i=0;i<datalist.size()&&data.isCantween();i++){
			Cell cell=datalist.get(i, headbar.value_col);
			if(cell.cellbar.factheight!=cell.cellbar.height ){
				cell.cellbar.factheight +=(cell.cellbar.height-cell.cellbar.tweenheight)/
					this.getTweentime();			
			}
			if(this.getTweennow()==this.getTweentime()){
				cell.cellbar.tweenheight=cell. cellbar.height;
				cell.cellbar.factheight=cell.cellbar.height;
			}
		}
		
	}
	/**
	 * Rounds |max| up to the next multiple of its leading power of ten and keeps the sign. Values
	 * up to 5 are first multiplied by ten (footmin records the factor), foot becomes the highest
	 * power of ten not above max, and the first foot*i above max is taken. Example: 0.3 becomes
	 * 30, foot is 10, and the result is 40/100 = 0.4; 1000 gives 2000 because the test is strict.
	 * Callers pass only non-zero values; zero would keep the first loop running.
	 */
	private double getScaleMax(double max){
		double foot=1;
		double scaleymaxs=0;
		double footmin=1;
		double scalbase=10;
		double fu=max<0?-1:1;
		max=max*fu;
		while(5>=max){
			max*=scalbase;
			footmin*=scalbase;
		}
		while(true){
		      if((max/foot)/scalbase<1){
		    	  break;
		      }
		      foot*=scalbase;//整数位数 例如 123   1234 需foot 10*1000，123/10
		}
		
	    for (int i=1;i<=scalbase;i++){
			if(max<foot*i){
				scaleymaxs=foot*i;
				break;
			}
		}
		
		return scaleymaxs/(footmin*fu); 
	}
	//绘制分度信息
		private void drawscale(Canvas canvas,float x,float y,float width,Text scale,
				Paint paint){	
						
			if(headbar.type==1){
				paint.setColor(headbar.s_color);
				canvas.drawLine(x-2, y, x+width, y, paint);
			}else{
				float tx=x+2;
				float ty=y;
				float fy=y;
				float fx=x-3;
				paint.setColor(0xFFC8C8C8);
				canvas.drawLine(fx, fy, tx, ty, paint);
				fx=tx;
				tx=fx+Y_WIDTH-1;
				ty=fy-8;
				canvas.drawLine(fx, fy, tx, ty,  paint);
				fx=tx;
				fy=ty;
				tx=x+width;				
				canvas.drawLine(fx, fy, tx, ty,  paint);
				
			}
						
			Place plac=scale.calcPlace();
			float wi=plac.W();
			float hi=plac.H();		
			scale.getPlace().setTop(y-hi/2);
			scale.getPlace().setLeft(x-wi-3-headbar.Textstepscaly);
			scale.draw(canvas);
		}
		
		/**
		 * Places the label as drawscale does but draws only the 2 px tick, so it can sit over the
		 * white mask without a grid line.
		 */
		private void drawscalet(Canvas canvas,float x,float y,float width,Text scale,
				Paint paint){	
						
			if(headbar.type==1){
				paint.setColor(headbar.s_color);
				canvas.drawLine(x-2, y, x, y, paint);
			}
			
						
			Place plac=scale.calcPlace();
			float wi=plac.W();
			float hi=plac.H();		
			scale.getPlace().setTop(y-hi/2);
			scale.getPlace().setLeft(x-wi-3-headbar.Textstepscaly);
			scale.draw(canvas);
		}
		    //绘制Y轴
		private void drawy(Canvas canvas,Place p, Paint paint){
			if(headbar.type==1){
				paint.setColor(headbar.y_color);
				canvas.drawLine(p.L(), p.T(), p.L(),p.B(),paint);
			}else{
				Bitmap bit=BAR_Y;
				p.setWidth(Y_WIDTH);
				paint.setColor(Color.WHITE);
				int wid=bit.getWidth();
				int hid=bit.getHeight();
				int top=14;
				int bottom=20;
				int mtop=10;
				int mbottom=13;
				Place fplace=new Place(0,0,wid,top);//源位置
				Place fmplace=new Place(p.L(),p.T(),p.W(),mtop);//目标位置	
				DrawAble.drawBitmap(canvas, bit, fplace, fmplace, paint);
				fplace.set(0, top, wid, hid-top-bottom);
				fmplace.set(p.L(),p.T()+mtop-1,p.W(),p.H()-mbottom-mtop+6);
				DrawAble.drawBitmap(canvas, bit, fplace, fmplace, paint);
				fplace.set(0, hid-bottom, wid,bottom);
				fmplace.set(p.L(),p.B()-mbottom+4,p.W(),9);
				DrawAble.drawBitmap(canvas, bit, fplace, fmplace, paint);
			}
			
		}
		
		//绘制x
		private void drawx(Canvas canvas,Place p, Paint paint){
			if(headbar.type==1){
				paint.setColor(headbar.x_color);
				canvas.drawLine(p.L(), p.T()+X_HEIGHT, p.R(),p.T()+X_HEIGHT,paint);
			}else{
				Bitmap bit=BAR_X;
				p.setHeight(X_HEIGHT);
				paint.setColor(Color.WHITE);
				int wid=bit.getWidth();
				int hid=bit.getHeight();
				int left=19;
				int right=14;
				int mleft=13;
				int mright=10;
				Place fplace=new Place(0,0,left,hid);//源位置
				Place fmplace=new Place(p.L(),p.T(),mleft,p.H());//目标位置	
				DrawAble.drawBitmap(canvas, bit, fplace, fmplace, paint);
				fplace.set(left, 0, wid-left-right,hid);
				fmplace.set(p.L()+mleft-1,p.T(),p.W()-mleft-mright+2,p.H());
				DrawAble.drawBitmap(canvas, bit, fplace, fmplace, paint);
				fplace.set(wid-right, 0, right,hid);
				fmplace.set(p.R()-mright,p.T(),mright,p.H());
				DrawAble.drawBitmap(canvas, bit, fplace, fmplace, paint);
			}
		}
		
		/**
		 * Type 1 delegates to drawcubey. Otherwise it draws CUBE[ind] in three stretched slices
		 * after raising the height to at least 14 px.
		 */
		private void drawcube(Canvas canvas,int ind,Place p, Paint paint,int state,Place subPlace){
			if(headbar.type==1){
				
				if(state==1){
					paint.setColor(Color.WHITE);
					drawcubey(canvas,yello,p, subPlace);
				}else{
					paint.setColor(Color.WHITE);
					drawcubey(canvas,blue,p,subPlace);
				}
			}else{
				Bitmap bit=CUBE[ind];
				if(p.H()<14){//小Y柱图还不要会比较好
					p.setHeight(14);
				}			
				paint.setColor(Color.WHITE);
				int wid=bit.getWidth();
				int hid=bit.getHeight();
				int top=8;
				int bottom=12;
				int mtop=6;
				int mbottom=8;
				Place fplace=new Place(0,0,wid,top);//源位置
				Place fmplace=new Place(p.L(),p.T(),p.W(),mtop);//目标位置	
				DrawAble.drawBitmap(canvas, bit, fplace, fmplace, paint);
				fplace.set(0, top, wid, hid-top-bottom);
				fmplace.set(p.L(),p.T()+mtop-1,p.W(),p.H()-mbottom-mtop+2);
				DrawAble.drawBitmap(canvas, bit, fplace, fmplace, paint);
				fplace.set(0, hid-bottom, wid,bottom);
				fmplace.set(p.L(),p.B()-mbottom,p.W(),mbottom);
				DrawAble.drawBitmap(canvas, bit, fplace, fmplace, paint);
			}
			
		}
		
		
		/**
		 * The part of the bar above the sub cell's top is blue and the part from there down is
		 * yellow; when the main bar's top is below the sub cell's, the whole bar is yellow. Each
		 * region first gets the bitmap's top 3-pixel strip stretched, then the remaining rows.
		 * When getScreenType() is 0 the bar is 12 px wider.
		 */
		public void drawcubey(Canvas canvas,Bitmap bitmap,Place p,Place subPlace){
			
			int height =3;
			Rect fplace = new Rect(0, 0, bitmap.getWidth(), height);
			int right = (int)p.R();
			if(getScreenType()== 0 ){
                right += 12;
                
			}
			int split = (int)p.B();
			Bitmap bit =blue;
			if(p.T() > subPlace.T() ){
				bit = yello;
				split =(int)p.B();
			}else{
				split =(int)(subPlace.B() - subPlace.getHeight());
			}
			
			Rect topfplace = new Rect((int)p.L(), (int)p.T()+2, right, split+2);
			Rect subfplace = new Rect((int)p.L(), split+2, right, (int)p.B());
			DrawAble.drawBitmap(canvas, yello, fplace, subfplace, paint);
			DrawAble.drawBitmap(canvas, bit, fplace, topfplace, paint);
			
			//绘制下方的圆形 有圆形开始到下方的差值 就是盖住只剩下一个尖角 但是那个坐标还是上面的圆形标出来的
			Rect topfplace1 = new Rect(0, height,bit.getWidth(), bit.getHeight());	
			Rect topsubfplace = new Rect((int)p.L(), (int)p.T()+2, right, split);
			Rect subfplacesub = new Rect((int)p.L(), split+2, right, (int)p.B());			
			DrawAble.drawBitmap(canvas, yello, topfplace1, subfplacesub, paint);
			DrawAble.drawBitmap(canvas, bit, topfplace1, topsubfplace, paint);			
		}
		
		
		/**
		 * cell[0] is the value cell that is hit-tested, coloured and clicked; cell[1] only sets
		 * where the colour splits.
		 */
		public class Listbutton{
			public Cell[] cell;
			public boolean down=false;
		    public boolean click=false;	   
		    public long leventtime=0;
			public Listbutton(Cell cell[]){
			  this.cell=cell;
			  listbuttons.add(this);
			}
			public boolean onTouch(MotionEvent e){
				float x=e.getX()+movex;
				float y=e.getY();
				// Adding movex to x moves it into unscrolled content coordinates, which is what
				// the bar places use.
				Place plaf=cell[0].cellbar.place.clone();
				plaf.addset(-12, -40, 24, 40);//扩大点击范围
				// down is only set by an ACTION_DOWN inside the enlarged box; moving outside later
				// does not clear it.
				if(plaf.isin(x, y)&&e.getAction()==MotionEvent.ACTION_DOWN){
					down=true;
					cell[0].cellbar.downable=true;
				}
				leventtime=e.getDownTime();
				// Both touch listeners are told on every event, hit or not, along with the current
				// down flag.
				if(headbar.touchlisnener!=null){
					headbar.touchlisnener.onTouch(cell[0],
							place, down, cell[0].cellbar.state,
							data, canvas, drawlist);
				}
				if(cell[0].cellbar.touchlisnener!=null){
					cell[0].cellbar.touchlisnener.onTouch(cell[0], place, down, cell[0].cellbar.state,
							data, canvas, drawlist);
				}
				// A long press is reported while this bar is pressed and more than 2000 ms have
				// passed since the gesture's down time.
				if(down&&e.getEventTime()-leventtime>2000&&leventtime!=0&&headbar.longpress!=null){
					headbar.longpress.onPress(cell[0],
							data, canvas, drawlist,MulTiBar.this);
				}
				// An up inside the box counts as a click; a cancel, an outside event or an up
				// elsewhere only releases the press.
				if(e.getAction()==MotionEvent.ACTION_CANCEL||e.getAction()==MotionEvent.ACTION_UP||
						e.getAction()==MotionEvent.ACTION_OUTSIDE){
					if(down){
						if(e.getAction()==MotionEvent.ACTION_UP&&plaf.isin(x, y)){
							leventtime=0;
							click=true;
							Point point=new Point(e);
							if(headbar.clicklisnener!=null){
								headbar.clicklisnener.onclick(cell[0],
										data, canvas, drawlist,MulTiBar.this,point);
							}else{
								// Without a chart click listener the cell becomes clickCell and
								// its state cycles through 0..maxstate, e.g. maxstate 2 gives 0,
								// 1, 2, 0.
								headbar.clickCell=cell[0];
								if(cell[0].cellbar.maxstate>cell[0].cellbar.state){
									cell[0].cellbar.state++;
								}else{
									cell[0].cellbar.state=0;
								}
							}
							if(cell[0].cellbar.clicklisnener!=null){
							   cell[0].cellbar.clicklisnener.onclick(
									cell[0], data, canvas, drawlist,MulTiBar.this,point);
							}
								// loaData clears and refills listbuttons, so the loop in
								// ontouchprocess continues over the new buttons; state is kept
								// because it lives on the cells.
								loaData();
						}
						down=false;
						cell[0].cellbar.downable=false;
					}														
				}			
			    return down;
           }
		   public void draw(Canvas canvas){
			   Place plaf = cell[0].cellbar.place.clone();
			   Place subplaf =  cell[1].cellbar.place.clone();
			   // Only the main place is shifted, since drawcubey uses just the vertical edges of
			   // the sub place.
			   plaf.setLeft(plaf.L()-movex);
			  
			   drawcube(canvas,cell[0].cellbar.color,plaf,paint,0,subplaf);
			   
		   }
		public Cell[] getCell() {
			return cell;
		}
		public void setCell(Cell cell[]) {
			this.cell = cell;
		}
		
		
		}

}
