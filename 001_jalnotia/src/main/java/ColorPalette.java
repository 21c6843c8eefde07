/*
 * Lets the user pick a color on a hue/saturation grid and a brightness strip, showing it as a
 * swatch and a "#RRGGBB" string. init lays out the geometry and seeds the choice through setColor,
 * which converts RGB to HSB and draws into the offscreen image. paint draws the grid, then
 * paintAns draws the strip and markers and calls paintValue, which refreshes the swatch and the
 * hexa string that getColor returns. The mouse handlers change hValue, sValue and bValue and
 * redraw only what they touch.
 */
import java.applet.Applet;
import java.awt.Color;
import java.awt.Event;
import java.awt.Graphics;
import java.awt.Image;

public class ColorPalette extends Applet{
	String hexa;
	Color fColor;
	/**
	 * Pixel layout: cx, cy give the grid origin and margins, cw by ch the cell size, xsep by ysep
	 * the cell count, sat* the brightness strip, main* the grid, px, py the grid mark and sy the
	 * last strip row clicked.
	 */
	int cx,cy,cw,ch,xsep,ysep,px,py,sy,satx,saty,satw,sath,mainx,mainy,mainw,mainh;
	double hValue,sValue,bValue;
	int	pox[],poy[];
	Image offs;
	Graphics grf;

	int sr=255,sg,sb;

	Color bgColor;

	public void init(){
	ColorFormater colorFormater = new ColorFormater();

        //get the background color of the applet
        String color = this.getParameter("bgColor");
       		//if no color is given or the color is empty set the default
       		if(color == null || color.equals(""))
		{
		  color = "#CCCCCC";
		}
        bgColor = colorFormater.getColor(color);
        this.setBackground(bgColor);

		pox=new int[4];
		poy=new int[4];
		offs=createImage(size().width, size().height);
		grf=offs.getGraphics();

		cy=10;cx=10;cw=3;ch=3;xsep=64;ysep=64;hValue=0;sValue=0;bValue=1;

		// With these values the grid spans 192 by 192 pixels from (10,10) and the strip is 20 wide
		// at x 212, so sy starts at 202, the strip's bottom.
		satx=(xsep*cw)+(cx*2);satw=cx*2;saty=cy;sath=ysep*ch;sy=saty+sath;
		mainx=px=cx;mainy=py=cy;mainw=xsep*cw;mainh=ysep*ch;

		setColor("#FF0000");
		if (getParameter("Color")!=null){
			setColor(getParameter("Color"));
		}

	}


	public void setColor(String s){
		// Any channel that is not parsed stays 255: input without '#' gives white, and "#FF00"
		// keeps red and green but leaves blue at 255.
		sr=255;sg=255;sb=255;

		if (s.startsWith("#")) {
			try{
				Integer Int=new Integer(0);sr=Int.valueOf(s.substring(1,3),16).intValue();
				Int=new Integer(0);sg=Int.valueOf(s.substring(3,5),16).intValue();
				Int=new Integer(0);sb=Int.valueOf(s.substring(5,7),16).intValue();
			}catch(NumberFormatException ne){}catch(StringIndexOutOfBoundsException se){};
		}

		float[] hsb=new float[3];
		Color k=new Color(0);
		hsb=k.RGBtoHSB(sr, sg, sb, hsb);
		hValue=hsb[0];
		sValue=hsb[1];
		bValue=hsb[2];

		// For "#FF0000", hue 0 and saturation 1 put the mark at px 10, py 202.
		px=(int)(hValue*cw*xsep)+cx;
		py=(int)(sValue*ch*ysep)+cy;

		paint(grf);

	}

	public void paint(Graphics g){
	int i,j;
		grf.setColor(bgColor);
		grf.fillRect(0,0,size().width,size().height);

		// Column i sets hue i/64 and row j sets saturation j/64 at the current brightness, so the
		// grid must be redrawn whenever bValue changes.
		for (i=0;i<xsep;i++){
			for (j=0;j<ysep;j++){
				int ix,iy,col;
				float h,s,b;

				ix=(i*cw)+cx;
				iy=(j*ch)+cy;

				h=(float)((double)i/xsep);
				s=(float)((double)j/ysep);
				b=(float)(bValue);

				col=Color.HSBtoRGB(h,s,b);
				grf.setColor(new Color(col));
				grf.fillRect(ix,iy,cw,ch);
			}}
		g.drawImage(offs,0,0,this);
		paintAns(g);

	//draw frames
		g.setColor(Color.black);
		g.drawRect(satx-1, saty-1, satw+1, sath+1);
		g.drawRect(mainx-1, mainy-1, mainw+1, mainh+1);
		g.drawRect(satx+satw+cx-1, saty+24+cy, 71, 25);
		g.setColor(bgColor);
		g.draw3DRect(satx-2, saty-2, satw+3, sath+3, false);
		g.draw3DRect(mainx-2, mainy-2, mainw+3, mainh+3, false);
		g.draw3DRect(satx+satw+cx-2, saty+25+cy-2, 73, 27, false);

	}

	public void paintAns(Graphics g){
	int j,ix,iy,col;
	float h,s,b;
	// Row j keeps the current hue and saturation with brightness j/64, so the top row is black.
	for (j=0;j<ysep;j++){
		ix=(xsep*cw)+cx+cx;
		iy=(j*ch)+cy;

		h=(float)(hValue);
		s=(float)(sValue);
		b=(float)((double)j/ysep);

		col=Color.HSBtoRGB(h,s,b);
		g.setColor(new Color(col));
		g.fillRect(ix,iy,cx*2,ch);
	}
	//draw mark
	ix=(int)(hValue*cw*xsep)+cx;
	iy=(int)(sValue*ch*ysep)+cy;
	g.setColor(Color.white);g.drawRect(ix-1,iy-1,2,2);
	g.setColor(Color.black);g.drawRect(ix-2,iy-2,4,4);

	// The right-hand pointer sits at row bValue*192+10; the next one mirrors it left of the strip,
	// and the gray line joins the two.
	pox[0]=pox[3]=(xsep*cw)+cx*3+cx+2;poy[0]=poy[3]=(int)(bValue*ysep*ch)+cy;pox[1]=pox[2]=pox[0]+4;poy[1]=poy[0]+4;poy[2]=poy[0]-4;
	g.setColor(Color.white);g.fillPolygon(pox,poy,4);g.setColor(Color.black);g.drawPolygon(pox,poy,4);

	pox[0]=pox[3]=(xsep*cw)+cx*3-cx-3;poy[0]=poy[3]=(int)(bValue*ysep*ch)+cy;pox[1]=pox[2]=pox[0]-4;poy[1]=poy[0]+4;poy[2]=poy[0]-4;
	g.setColor(Color.white);g.fillPolygon(pox,poy,4);g.setColor(Color.black);g.drawPolygon(pox,poy,4);

	g.setColor(Color.gray);g.drawLine((xsep*cw)+cx*3-cx-3,poy[0],(xsep*cw)+cx*3+cx+2,poy[0]);

	paintValue(g);
	}

	public void paintValue(Graphics g){
	float h=(float)(hValue);
	float s=(float)(sValue);
	float b=(float)(bValue);
	int col=Color.HSBtoRGB(h,s,b);

	//border and fill with the new color
	g.setColor(Color.black);g.drawRect(satx+satw+cx-1,saty-1,71, 25);
	g.setColor(bgColor);g.draw3DRect(satx+satw+cx-2,saty-2, 73, 27, false);
	g.setColor(new Color(col));g.fillRect(satx+satw+cx,saty,70, 24);

		// HSBtoRGB returns 0xFFRRGGBB, a negative int; after adding 1 the truncating divisions
		// give each channel minus 255, and wk is 0. For red, col is -65535, so red 0, green -255,
		// blue -255, and adding 255 back gives "FF0000".
		col=col+1;
		int wk,red,green,blue;
		wk=col/256/256/256;col=col-wk;
		red=col/256/256;
		green=(col-red*256*256)/256;
		blue=col-(red*256*256)-(green*256);

		String wks,outs;
		wks=Integer.toString(255+red,16);if (wks.length()==1) wks="0"+wks;
		outs=wks;
		wks=Integer.toString(255+green,16);if (wks.length()==1) wks="0"+wks;
		outs=outs+wks;
		wks=Integer.toString(255+blue,16);if (wks.length()==1) wks="0"+wks;
		outs=outs+wks;

		hexa="#"+outs.toUpperCase();
		g.clearRect(satx+satw+cx,saty+25+cy, 70, 24);
		g.setColor(Color.black);g.drawString(hexa,satx+satw+cx+5,saty+41+cy);
	}

	public String getColor(){
		return hexa;
	}

	/**
	 * dt widens each hit area by one pixel, so clicks on the frame still count.
	 */
	public boolean mouseUp(Event evt, int jx, int jy) {
	int dt=1;
		if (jx>=(satx-dt) && jx<=(satx+satw+dt) && jy>=(saty-dt) && jy<=(saty+sath+dt)) {
			// A strip click takes hue and saturation from the stored mark and repaints everything,
			// since the grid depends on brightness.
			bValue=(double)(jy-saty)/sath;
			hValue=(double)(px-mainx)/mainw;
			sValue=(double)(py-mainy)/mainh;

			if (bValue<0) bValue=0;
			if (bValue>1) bValue=1;

			repaint();
			sy=jy;
		}
		if (jx>=(mainx-dt) && jx<=(mainx+mainw+dt) && jy>=(mainy-dt) && jy<=(mainy+mainh+dt)) {
			repaint(px-4,py-4,8,8);
			px=jx;py=jy;

			hValue=(double)(jx-mainx)/mainw;
			sValue=(double)(jy-mainy)/mainh;

			// The caps keep the mark in the last cell: 0.999*192 truncates to 191, so the mark
			// stays at x 201 or less.
			if (hValue<0) hValue=0;if (hValue>.999) hValue=.999;
			if (sValue<0) sValue=0;if (sValue>.995) sValue=.995;
			Graphics ag=getGraphics();
			paintAns(ag);
			ag.dispose();

		}
	return true;
	}


	public boolean mouseDrag(Event evt, int jx, int jy) {
	int dt=1;
		// Dragging updates only the swatch and hex text; px, py and sy stay put, so outside both
		// areas the last clicked values are used.
		if (jx>=(satx-dt) && jx<=(satx+satw+dt) && jy>=(saty-dt) && jy<=(saty+sath+dt)) {
			bValue=(double)(jy-saty)/sath;
			hValue=(double)(px-mainx)/mainw;
			sValue=(double)(py-mainy)/mainh;
		}
		else if (jx>=(mainx-dt) && jx<=(mainx+mainw+dt) && jy>=(mainy-dt) && jy<=(mainy+mainh+dt)) {
			bValue=(double)(sy-saty)/sath;
			hValue=(double)(jx-mainx)/mainw;
			sValue=(double)(jy-mainy)/mainh;

		}
		else {
			bValue=(double)(sy-saty)/sath;
			hValue=(double)(px-mainx)/mainw;
			sValue=(double)(py-mainy)/mainh;
		}

		if (bValue<0) bValue=0;
		if (bValue>1) bValue=1;

		if (hValue<0) hValue=0;if (hValue>.999) hValue=.999;
		if (sValue<0) sValue=0;if (sValue>.995) sValue=.995;

		Graphics vg=getGraphics();
		paintValue(vg);
		vg.dispose();
	return true;
	}

	/**
	 * Skips the default background clear before paint, which would make the applet flicker.
	 */
	public void update(Graphics g){
		paint(g);
	}
}
